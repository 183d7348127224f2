package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;

import androidx.camera.core.ImageProxy;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;
import com.obteza.colix.BarcodeActivityX;
import com.obteza.colix.barcodescannerX.GraphicOverlay;

/**
 * Runs the barcode detector on the scanner's camera frames. MultiTaskHandler (kind 4) gets each
 * frame's codes: it keeps the latency figures below, redraws the overlay and returns the first code
 * to the activity.
 */
public final class BarcodeProcessor {

    public final BarcodeActivityX activity;
    public final ActivityManager activityManager;
    public final BarcodeScanner scanner;
    public int frameCount;
    public int runFrameCount;
    public long totalLatency;
    public long maxLatency;
    public long minLatency = Long.MAX_VALUE;
    public boolean stopped;

    public BarcodeProcessor(BarcodeActivityX activity, Context context) {
        this.activity = activity;
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        this.scanner = BarcodeScanning.getClient();
    }

    /**
     * The frame is closed once the detector is done with it, so the camera sends the next one.
     * Frames that arrive after stop() are only closed.
     */
    public void processImageProxy(final ImageProxy image, GraphicOverlay overlay) {
        if (stopped) {
            image.close();
            return;
        }
        overlay.setImageSourceInfo(image.getWidth(), image.getHeight());
        scanner.process(InputImage.fromMediaImage(image.getImage(), image.getImageInfo().getRotationDegrees()))
                .addOnSuccessListener(new MultiTaskHandler(this, SystemClock.elapsedRealtime(), overlay))
                .addOnCompleteListener(task -> image.close());
    }

    public void stop() {
        stopped = true;
        scanner.close();
    }
}
