/*
 * Handles a successful barcode-detection task. It updates latency counters on the
 * BarcodeProcessor, redraws the GraphicOverlay with one BarcodeGraphic per barcode, and posts each
 * barcode with a non-empty raw value to the activity on the main thread. processor and overlay are
 * stored as Object and cast back in onSuccess, so they must be a BarcodeProcessor and a
 * GraphicOverlay. startTime must come from SystemClock.elapsedRealtime for the latency to be
 * meaningful.
 */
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

    public final Object processor;
    public final Object overlay;
    public final long startTime;

    public final int kind;



    /**
     * Fixes kind at 4. onSuccess never reads kind, so both constructors behave the same.
     */
    public MultiTaskHandler(BarcodeProcessor processor, long startTime, GraphicOverlay overlay) {
        this.kind = 4;
        this.processor = processor;
        this.startTime = startTime;
        this.overlay = overlay;
    }

    public MultiTaskHandler(Object processor, Object overlay, long startTime, int kind) {
        this.kind = kind;
        this.processor = processor;
        this.overlay = overlay;
        this.startTime = startTime;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public void onSuccess(Object obj) {
        BarcodeProcessor processor = (BarcodeProcessor) this.processor;
        GraphicOverlay overlay = (GraphicOverlay) this.overlay;
        // A start of 1000 ms and a success at 1045 ms give 45 ms, which is added to the total and
        // compared against the max and min.
        long latency = SystemClock.elapsedRealtime() - startTime;
        processor.frameCount++;
        processor.runFrameCount++;
        processor.totalLatency += latency;
        processor.maxLatency = Math.max(latency, processor.maxLatency);
        processor.minLatency = Math.min(latency, processor.minLatency);
        // Runs only on the first frame of a run. A total of 450 ms over 10 frames would average 45
        // ms.
        if (processor.runFrameCount == 1) {
            int frameCount = processor.frameCount;
            long totalLatency = processor.totalLatency;
            long averageLatency = totalLatency / frameCount;
            ActivityManager activityManager = processor.activityManager;
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
        }
        // The graphics list is cleared under the overlay's lock so it is not changed mid-access.
        synchronized (overlay.lock) {
            overlay.graphics.clear();
        }
        overlay.postInvalidate();
        List list = (List) obj;
        list.isEmpty();
        for (int i = 0; i < list.size(); i++) {
            Barcode result = (Barcode) list.get(i);
            // A graphic is added for every element, including a null one, before the null check
            // below.
            overlay.add(new BarcodeGraphic(overlay, result));
            if (result != null) {
                String data = result.getRawValue();
                if (data != null && !data.isEmpty()) {
                    BarcodeActivityX activity = processor.activity;
                    activity.getClass();
                    // Each qualifying barcode gets its own post, so the activity handles it on the
                    // UI thread whatever thread this callback runs on.
                    new Handler(Looper.getMainLooper()).post(new ActivityRunnable(3, activity, result));
                }
            }
        }
        // postInvalidate may be called off the UI thread. This second call redraws with the newly
        // added graphics.
        overlay.postInvalidate();
    }

}
