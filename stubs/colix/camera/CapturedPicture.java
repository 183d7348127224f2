/*
 * Stand-in for the device camera's shot: the picture CameraX's ImageCapture hands to the photo
 * screen's OnImageCapturedCallback after the shutter is pressed. The machine has no camera, so a
 * test plays the camera: it hands this picture to unnamed.CaptureCallbacks.onCaptureSuccess, the
 * callback the photo screen gives to ImageCapture.takePicture, as CameraX would hand a real shot.
 * The picture is a painted bitmap (or one the test gives); getPlanes() holds it as JPEG bytes.
 */
package colix.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.Image;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public final class CapturedPicture implements ImageProxy {
    public final Bitmap bitmap;
    public final byte[] jpeg;
    public Rect cropRect;
    public boolean closed = false;

    /** A 640x480 picture: a brown parcel on a grey floor, with a label. */
    public CapturedPicture() {
        this(paint());
    }

    public CapturedPicture(Bitmap bitmap) {
        this.bitmap = bitmap;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        jpeg = out.toByteArray();
        cropRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    static Bitmap paint() {
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.GRAY);
        Paint p = new Paint();
        p.setColor(Color.rgb(150, 100, 50));
        c.drawRect(160, 120, 480, 360, p);
        p.setColor(Color.WHITE);
        c.drawRect(240, 200, 400, 260, p);
        p.setColor(Color.BLACK);
        p.setTextSize(28);
        c.drawText("COLIX", 270, 240, p);
        return b;
    }

    @Override public void close() { closed = true; }
    @Override public Rect getCropRect() { return cropRect; }
    @Override public void setCropRect(Rect rect) { cropRect = rect; }
    @Override public int getFormat() { return ImageFormat.JPEG; }
    @Override public int getHeight() { return bitmap.getHeight(); }
    @Override public int getWidth() { return bitmap.getWidth(); }
    @Override public Image getImage() { return null; }
    @Override public Bitmap toBitmap() { return bitmap; }

    @Override
    public PlaneProxy[] getPlanes() {
        return new PlaneProxy[]{new PlaneProxy() {
            @Override public int getRowStride() { return 0; }
            @Override public int getPixelStride() { return 0; }
            @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(jpeg); }
        }};
    }

    @Override
    public ImageInfo getImageInfo() {
        return new ImageInfo() {
            @Override public TagBundle getTagBundle() { return TagBundle.emptyBundle(); }
            @Override public long getTimestamp() { return 0; }
            @Override public int getRotationDegrees() { return 0; }
            @Override public void populateExifData(ExifData.Builder builder) { }
        };
    }
}
