package unnamed;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.gms.tasks.OnSuccessListener;
import com.obteza.colix.BarcodeActivityX;
import com.obteza.colix.barcodescannerX.GraphicOverlay;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class MultiTaskHandler implements DatabaseFunction, CompleterResolver, SynchronizedAction, OnSuccessListener {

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

    @Override
    public Object apply(Object obj) {
        String[] strArr = new String[2];
        String str = (String) this.target;
        strArr[0] = str;
        LogEventDropped.Reason reason = (LogEventDropped.Reason) this.extra;
        SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) obj;
        strArr[1] = Integer.toString(reason.getNumber());
        if (((Boolean) EventStore.tryWithCursor(sQLiteDatabase.rawQuery("SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?", strArr), new CursorMapper(18))).booleanValue()) {
            sQLiteDatabase.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + " + this.amount + " WHERE log_source = ? AND reason = ?", new String[]{str, Integer.toString(reason.getNumber())});
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("log_source", str);
            contentValues.put("reason", Integer.valueOf(reason.getNumber()));
            contentValues.put("events_dropped_count", Long.valueOf(this.amount));
            sQLiteDatabase.insert("log_event_dropped", null, contentValues);
        }
        return null;
    }

    @Override
    public Object execute() {
        EventScheduler scheduler = (EventScheduler) this.target;
        EventKey key = (EventKey) this.extra;
        ((EventStore) scheduler.store).recordTimedKey(new TimedKey(((TimeSource) scheduler.clock).getTime() + this.amount, key));
        return null;
    }

    @Override
    public Object attachCompleter(androidx.concurrent.futures.b completer) {
        switch (this.kind) {
            case 0: {
                ChainedFuture chained = (ChainedFuture) this.target;
                ScheduledExecutorService executor = (ScheduledExecutorService) this.extra;
                FutureUtils.propagate(chained, completer);
                ListenableFutureBase delegate = chained.delegate;
                if (!delegate.isDone()) {
                    ScheduledFuture future = executor.schedule(new TaskRunnable2(7, completer, chained), this.amount, TimeUnit.MILLISECONDS);
                    delegate.addListener(new ScheduledFutureListener(future, 1), MathUtils.defaultExecutor());
                }
                return "TimeoutFuture[" + chained + "]";
            }
            default: {
                PendingFuture pending = (PendingFuture) this.target;
                ScheduledExecutorService executor = (ScheduledExecutorService) this.extra;
                FutureUtils.propagate(pending, completer);
                if (!pending.isDone()) {
                    ScheduledFuture future = executor.schedule(new TimeoutRunnable(completer, pending, this.amount), this.amount, TimeUnit.MILLISECONDS);
                    pending.addListener(new ScheduledFutureListener(future, 0), MathUtils.defaultExecutor());
                }
                return "TimeoutFuture[" + pending + "]";
            }
        }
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
            DetectedBarcode result = (DetectedBarcode) list.get(i2);
            overlay.add(new BarcodeGraphic(overlay, result));
            if (result != null) {
                BarcodeData data = result.data;
                if (data.getContent() != null && !data.getContent().isEmpty()) {
                    BarcodeActivityX activity = processor.activity;
                    activity.getClass();
                    new Handler(Looper.getMainLooper()).post(new ActivityRunnable(3, activity, result));
                }
            }
        }
        overlay.postInvalidate();
    }

}
