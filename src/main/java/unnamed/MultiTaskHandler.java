package unnamed;

import android.app.ActivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.obteza.colix.BarcodeActivityX;
import com.obteza.colix.barcodescannerX.BarcodeGraphic;
import com.obteza.colix.barcodescannerX.GraphicOverlay;

import java.util.List;

public final class MultiTaskHandler implements OnSuccessListener {

    public final Object target;
    public final Object extra;
    public final long amount;

    public final int kind;



    public MultiTaskHandler(BarcodeProcessor processor, long amount, GraphicOverlay extra) {
        this.kind = 4;
        this.target = processor;
        this.amount = amount;
        this.extra = extra;
    }

    public MultiTaskHandler(Object o, Object o2, long j, int i) {
        this.kind = i;
        this.target = o;
        this.extra = o2;
        this.amount = j;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public void onSuccess(Object obj) {
        BarcodeProcessor processor = (BarcodeProcessor) this.target;
        long j = this.amount;
        GraphicOverlay overlay = (GraphicOverlay) this.extra;
        long elapsedRealtime = SystemClock.elapsedRealtime() - j;
        processor.frameCount++;
        processor.runFrameCount++;
        processor.totalLatency += elapsedRealtime;
        processor.maxLatency = Math.max(elapsedRealtime, processor.maxLatency);
        processor.minLatency = Math.min(elapsedRealtime, processor.minLatency);
        if (processor.runFrameCount == 1) {
            int i = processor.frameCount;
            long j2 = processor.totalLatency;
            long j3 = j2 / i;
            ActivityManager activityManager = processor.activityManager;
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
        }
        synchronized (overlay.lock) {
            overlay.graphics.clear();
        }
        overlay.postInvalidate();
        List list = (List) obj;
        list.isEmpty();
        for (int i2 = 0; i2 < list.size(); i2++) {
            Barcode result = (Barcode) list.get(i2);
            overlay.add(new BarcodeGraphic(overlay, result));
            if (result != null) {
                String data = result.getRawValue();
                if (data != null && !data.isEmpty()) {
                    BarcodeActivityX activity = processor.activity;
                    activity.getClass();
                    new Handler(Looper.getMainLooper()).post(new ActivityRunnable(3, activity, result));
                }
            }
        }
        overlay.postInvalidate();
    }

}
