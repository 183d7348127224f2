package unnamed;

import android.view.View;

import androidx.camera.core.ImageCapture;

import com.obteza.colix.Control_Photo_core;

/**
 * Shutter of the photo screen: takes one picture on the screen's executor. CameraX hands the shot
 * to CaptureCallbacks.
 */
public final class CaptureClickListener implements View.OnClickListener {
    public final Control_Photo_core photo;
    public final ImageCapture imageCapture;
    public final int kind;

    public CaptureClickListener(Control_Photo_core photo, ImageCapture imageCapture, int kind) {
        this.photo = photo;
        this.imageCapture = imageCapture;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        imageCapture.takePicture(photo.executor, new CaptureCallbacks(photo));
    }
}
