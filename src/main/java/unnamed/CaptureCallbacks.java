package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;

import com.obteza.colix.Control_Photo_core;

import java.io.ByteArrayOutputStream;
import java.util.Objects;

/**
 * Receives the picture taken by CaptureClickListener: it becomes the zoom bitmap and the JPEG bytes
 * of the screen's signature, then DelayedTask 0 to 4 bring the buttons back.
 */
public final class CaptureCallbacks extends ImageCapture.OnImageCapturedCallback {
    public final Control_Photo_core host;

    public CaptureCallbacks(Control_Photo_core host) {
        this.host = host;
    }

    @Override
    public void onCaptureSuccess(@NonNull ImageProxy img) {
        Objects.requireNonNull(img);
        // The display rotation code (0 to 3) the capture was set up with at bind time.
        int rotationCode = host.getWindowManager().getDefaultDisplay().getRotation();
        // rotation code to degrees
        int angle;
        // Codes 1 to 3 map to quarter turns; 0 and any other value give 0.
        switch(rotationCode){
            case Surface.ROTATION_90:
                angle = 90;
                break;
            case Surface.ROTATION_180:
                angle = 180;
                break;
            case Surface.ROTATION_270:
                angle = 270;
                break;
            case Surface.ROTATION_0:
            default:
                angle = 0;
                break;
        }
        // Front camera rotates by 270 - angle, otherwise 90 - angle. For angle 90 that is
        // 180 and 0; for angle 270 it is 0 and -180.
        if(Objects.equals(host.cameraSelector, CameraSelector.DEFAULT_FRONT_CAMERA)){
            Bitmap loupe=img.toBitmap();
            int loupeWidth = loupe.getWidth();
            int loupeHeight = loupe.getHeight();
            Matrix matrix = new Matrix() ;
            matrix.setRotate(270 - angle) ;
            host.loupeBitmap = Bitmap.createBitmap(loupe, 0, 0, loupeWidth, loupeHeight, matrix, true) ;
        } else {
            Bitmap loupe=img.toBitmap();
            int loupeWidth = loupe.getWidth();
            int loupeHeight = loupe.getHeight();
            Matrix matrix = new Matrix() ;
            matrix.setRotate(90 - angle) ;
            host.loupeBitmap = Bitmap.createBitmap(loupe, 0, 0, loupeWidth, loupeHeight, matrix, true) ;
        }
        // The image is closed only after its bitmap was built and must not be used past
        // this line.
        img.close() ;

        // compress the rotated bitmap and keep it as JPEG bytes
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream() ;
            // If compress throws, data keeps its previous value.
            host.loupeBitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream) ;
            host.signature.signatureBytes = stream.toByteArray() ;
        } catch (Exception ignore) {
        }

        // Posts to one looper run in order, so DelayedTask 0 to 4 run one after another, after
        // the bitmap above is built.
        new Handler(Looper.getMainLooper()).post(new DelayedTask(this, 0));
        new Handler(Looper.getMainLooper()).post(new DelayedTask(this, 1));
        new Handler(Looper.getMainLooper()).post(new DelayedTask(this, 2));
        new Handler(Looper.getMainLooper()).post(new DelayedTask(this, 3));
        new Handler(Looper.getMainLooper()).post(new DelayedTask(this, 4));
    }
}
