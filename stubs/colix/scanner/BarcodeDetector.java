package colix.scanner;

import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for ML Kit's on-device barcode detector (BarcodeScanning.getClient()), whose model
 * needs Android native code: it decodes the luminance (Y) plane of a camera frame with zxing
 * (served). process() answers, like ML Kit's BarcodeScanner.process, a Task with the codes found
 * in the frame: a zxing Result each (getText() = the raw value), an empty list when none is found.
 */
public final class BarcodeDetector implements Closeable {

    private final MultiFormatReader reader = new MultiFormatReader();

    public static BarcodeDetector getClient() {
        return new BarcodeDetector();
    }

    public Task<List<Result>> process(ImageProxy frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        ImageProxy.PlaneProxy plane = frame.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer().duplicate();
        byte[] luma = new byte[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                luma[row * width + col] = buffer.get(row * plane.getRowStride() + col * plane.getPixelStride());
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        List<Result> results = new ArrayList<>();
        try {
            results.add(reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(luma, width, height, 0, 0, width, height, false))), hints));
        } catch (ReaderException e) {
            // no readable code in this frame
        } finally {
            reader.reset();
        }
        return Tasks.forResult(results);
    }

    @Override
    public void close() {
    }
}
