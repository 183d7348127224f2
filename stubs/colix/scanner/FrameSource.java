package colix.scanner;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

/**
 * STAND-IN for the device camera under CameraX, which this machine lacks: a run or test plays the
 * camera. deliver(analysis, picture) hands one camera frame showing the picture, as a YUV_420_888
 * ImageProxy (the picture's luminance in the Y plane), to the analyzer the app set on its
 * ImageAnalysis, on that analyzer's executor, as CameraX would hand it.
 */
public final class FrameSource {

    public static void deliver(ImageAnalysis analysis, Bitmap picture) {
        final ImageAnalysis.Analyzer analyzer = (ImageAnalysis.Analyzer) read(analysis, "mSubscribedAnalyzer");
        Executor executor = (Executor) read(analysis, "mSubscribedAnalyzerExecutor");
        if (analyzer != null && executor != null) {
            final Frame frame = new Frame(picture);
            executor.execute(() -> analyzer.analyze(frame));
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
        private final byte[][] bytes;
        private final int[] rowStrides;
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
            bytes = new byte[][]{luma, chroma, chroma.clone()};
            rowStrides = new int[]{width, chromaWidth, chromaWidth};
            cropRect = new Rect(0, 0, width, height);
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
            final Image.Plane[] media = getImage().getPlanes();
            PlaneProxy[] planes = new PlaneProxy[media.length];
            for (int i = 0; i < planes.length; i++) {
                final Image.Plane plane = media[i];
                planes[i] = new PlaneProxy() {
                    @Override
                    public int getRowStride() {
                        return plane.getRowStride();
                    }

                    @Override
                    public int getPixelStride() {
                        return plane.getPixelStride();
                    }

                    @Override
                    public ByteBuffer getBuffer() {
                        return plane.getBuffer();
                    }
                };
            }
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

        /** The same frame as the camera's media Image. */
        @Override
        public Image getImage() {
            return new Image() {
                @Override
                public int getFormat() {
                    return Frame.this.getFormat();
                }

                @Override
                public int getWidth() {
                    return width;
                }

                @Override
                public int getHeight() {
                    return height;
                }

                @Override
                public long getTimestamp() {
                    return timestamp;
                }

                @Override
                public int getTransform() {
                    return 0;
                }

                @Override
                public int getScalingMode() {
                    return 0;
                }

                @Override
                public Plane[] getPlanes() {
                    Plane[] planes = new Plane[bytes.length];
                    for (int i = 0; i < planes.length; i++) {
                        final int plane = i;
                        planes[i] = new Plane() {
                            @Override
                            public int getRowStride() {
                                return rowStrides[plane];
                            }

                            @Override
                            public int getPixelStride() {
                                return 1;
                            }

                            @Override
                            public ByteBuffer getBuffer() {
                                return ByteBuffer.wrap(bytes[plane]);
                            }
                        };
                    }
                    return planes;
                }

                @Override
                public void close() {
                    Frame.this.close();
                }
            };
        }
    }
}
