package unnamed;

import androidx.camera.view.PreviewView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obteza.colix.barcodescannerX.GraphicOverlay;

/**
 * The views of the scanner layout (barcode_capture) that BarcodeActivityX works with.
 */
public final class CaptureViews {
    public FloatingActionButton cancelButton;
    public FloatingActionButton flashButton;
    public GraphicOverlay graphicOverlay;
    public PreviewView previewView;
}
