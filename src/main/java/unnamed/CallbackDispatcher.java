package unnamed;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.obteza.colix.BarcodeActivityX;

/**
 * The scanner's frame analyzer (kind 0): each camera frame goes to the activity's barcode
 * processor, with the overlay to draw on.
 */
public final class CallbackDispatcher implements ImageAnalysis.Analyzer {

    public final BarcodeActivityX activity;
    public final int kind;

    public CallbackDispatcher(BarcodeActivityX activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void analyze(ImageProxy image) {
        BarcodeProcessor processor = activity.getBarcodeProcessor();
        if (processor == null) {
            image.close();
            return;
        }
        processor.processImageProxy(image, activity.getViews().graphicOverlay);
    }
}
