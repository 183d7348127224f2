package colix.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import androidx.concurrent.futures.ResolvableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * STAND-IN for the camera under CameraX (ProcessCameraProvider and the device camera), which this
 * machine lacks. The barcode scanner binds its use cases here where it would bind them to
 * ProcessCameraProvider. There is no camera device: bindToLifecycle gives no Camera (no torch) and
 * the preview stays empty. A camera frame is handed in with deliver(Bitmap): it reaches, as a
 * YUV_420_888 ImageProxy (the picture's luminance in the Y plane), the analyzer set on every
 * ImageAnalysis bound to a started owner, on that analyzer's executor, as CameraX would hand it.
 */
public final class FrameSource {

    private static final FrameSource instance = new FrameSource();

    /** The bound use cases and their owners. */
    private final Map<UseCase, LifecycleOwner> bound = new LinkedHashMap<>();

    public static ListenableFuture<FrameSource> getInstance(Context context) {
        final ResolvableFuture<FrameSource> ready = ResolvableFuture.create();
        ready.set(instance);
        return ready;
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        synchronized (bound) {
            for (UseCase useCase : useCases) {
                if (useCase != null) {
                    bound.put(useCase, owner);
                }
            }
        }
        return null;
    }

    public void unbind(UseCase... useCases) {
        synchronized (bound) {
            for (UseCase useCase : useCases) {
                bound.remove(useCase);
            }
        }
    }

    /**
     * Hands one camera frame showing the picture to the bound analyzers. Owners that are destroyed
     * are dropped, as CameraX unbinds them; owners that are not started get no frame.
     */
    public static void deliver(Bitmap picture) {
        List<ImageAnalysis> targets = new ArrayList<>();
        synchronized (instance.bound) {
            for (Map.Entry<UseCase, LifecycleOwner> entry : new ArrayList<>(instance.bound.entrySet())) {
                Lifecycle.State state = entry.getValue().getLifecycle().getCurrentState();
                if (state == Lifecycle.State.DESTROYED) {
                    instance.bound.remove(entry.getKey());
                } else if (entry.getKey() instanceof ImageAnalysis && state.isAtLeast(Lifecycle.State.STARTED)) {
                    targets.add((ImageAnalysis) entry.getKey());
                }
            }
        }
        for (ImageAnalysis analysis : targets) {
            final ImageAnalysis.Analyzer analyzer = (ImageAnalysis.Analyzer) read(analysis, "mSubscribedAnalyzer");
            Executor executor = (Executor) read(analysis, "mSubscribedAnalyzerExecutor");
            if (analyzer != null && executor != null) {
                final Frame frame = new Frame(picture);
                executor.execute(() -> analyzer.analyze(frame));
            }
        }
    }

    /** The analyzer ImageAnalysis.setAnalyzer keeps (camera-core 1.5.3 has no public getter). */
    private static Object read(ImageAnalysis analysis, String name) {
        try {
            Field field = ImageAnalysis.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(analysis);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** One YUV_420_888 frame: the picture's luminance, neutral chroma, no rotation. */
    public static final class Frame implements ImageProxy {
        private final int width;
        private final int height;
        private final PlaneProxy[] planes;
        private final long timestamp = System.nanoTime();
        private Rect cropRect;
        public boolean closed;

        public Frame(Bitmap picture) {
            width = picture.getWidth();
            height = picture.getHeight();
            int[] pixels = new int[width * height];
            picture.getPixels(pixels, 0, width, 0, 0, width, height);
            byte[] luma = new byte[width * height];
            for (int i = 0; i < pixels.length; i++) {
                int r = (pixels[i] >> 16) & 0xff, g = (pixels[i] >> 8) & 0xff, b = pixels[i] & 0xff;
                luma[i] = (byte) ((299 * r + 587 * g + 114 * b) / 1000);
            }
            int chromaWidth = (width + 1) / 2, chromaHeight = (height + 1) / 2;
            byte[] chroma = new byte[chromaWidth * chromaHeight];
            java.util.Arrays.fill(chroma, (byte) 128);
            planes = new PlaneProxy[]{plane(luma, width), plane(chroma, chromaWidth), plane(chroma.clone(), chromaWidth)};
            cropRect = new Rect(0, 0, width, height);
        }

        private static PlaneProxy plane(final byte[] bytes, final int rowStride) {
            return new PlaneProxy() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(bytes);
                }
            };
        }

        @Override
        public void close() {
            closed = true;
        }

        @Override
        public Rect getCropRect() {
            return cropRect;
        }

        @Override
        public void setCropRect(Rect rect) {
            cropRect = rect == null ? new Rect(0, 0, width, height) : rect;
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public PlaneProxy[] getPlanes() {
            return planes;
        }

        @Override
        public ImageInfo getImageInfo() {
            return new ImageInfo() {
                @Override
                public TagBundle getTagBundle() {
                    return TagBundle.emptyBundle();
                }

                @Override
                public long getTimestamp() {
                    return timestamp;
                }

                @Override
                public int getRotationDegrees() {
                    return 0;
                }

                @Override
                public void populateExifData(ExifData.Builder builder) {
                }
            };
        }

        @Override
        public Image getImage() {
            return null;
        }
    }
}
