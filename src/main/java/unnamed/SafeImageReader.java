/*
 * Wraps an Android ImageReader behind the ImageReaderProxy interface, and adds static helpers that
 * choose and check dynamic ranges. Every instance method takes the shared lock before it touches
 * the reader, so listener changes, image acquisition and close never interleave. The two acquire
 * methods wrap each image in an AndroidImageProxy and turn the "ImageReaderContext is not
 * initialized" error into a null result. resolveRange chooses a range through isSupportedRange and
 * isCompatible, while updateConstraints narrows a caller's constraint set in place.
 */
package unnamed;

import android.hardware.camera2.CameraCharacteristics;
import android.media.Image;
import android.media.ImageReader;
import android.text.TextUtils;
import android.view.Surface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SafeImageReader implements ImageReaderProxy {
    /**
     * The characteristics constructor fills this with the result of
     * ImageCallback.fromCharacteristics instead of a plain object.
     */
    public Object lock;
    /**
     * Set to true when the listener is cleared and to false when one is set; the characteristics
     * constructor uses it instead to record whether capability 18 is reported.
     */
    public boolean paused;
    /**
     * Each instance method casts this to ImageReader, so only an instance built from an
     * ImageReader can use those methods.
     */
    public final Object reader;

    /**
     * The task and options arguments are not read; reader gets an empty list and paused keeps its
     * default of false.
     */
    public SafeImageReader(PendingTask task, ConfigOptions options) {
        lock = new Object();
        reader = new ArrayList<>();
    }

    public SafeImageReader(ImageReader reader) {
        lock = new Object();
        paused = true;
        this.reader = reader;
    }

    /**
     * A null capability array leaves paused false.
     */
    public SafeImageReader(CameraCharacteristicsWrapper characteristics) {
        reader = characteristics;
        lock = ImageCallback.fromCharacteristics(characteristics);
        int[] capabilities = (int[]) characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        boolean supported = false;
        if (capabilities != null) {
            for (int i : capabilities) {
                // 10-bit dynamic range capability
                if (i == 18) {
                    supported = true;
                    break;
                }
            }
        }
        paused = supported;
    }

    /**
     * Preconditions throws when the second range is not fully specified. A 0 in the first range's
     * encoding or bit depth matches any value, and encoding 2 matches any encoding except 1.
     * Example: first (encoding 2, depth 0) against (encoding 3, depth 10) is compatible; against
     * (encoding 1, depth 8) it is not; first (3, 10) against (3, 8) fails on bit depth.
     */
    public static boolean isCompatible(DynamicRange dynamicRange1,
                                       DynamicRange dynamicRange2) {
        Preconditions.checkArgument(dynamicRange2.isFullySpecified(), "Fully specified range is not actually fully specified.");
        boolean flag = false;
        boolean flag1;
        if (dynamicRange1.encoding == 2 &&
                dynamicRange2.encoding == 1) {
            flag1 = false;
        } else {
            flag1 = true;
        }
        if (flag1) {
            boolean flag2;
            if (dynamicRange1.encoding == 2 ||
                    dynamicRange1.encoding == 0 ||
                    dynamicRange1.encoding == dynamicRange2.encoding) {
                flag2 = true;
            } else {
                flag2 = false;
            }
            if (flag2) {
                boolean flag3;
                if (dynamicRange1.bitDepth == 0 || dynamicRange1.bitDepth == dynamicRange2.bitDepth) {
                    flag3 = true;
                } else {
                    flag3 = false;
                }
                if (flag3) {
                    flag = true;
                } else {
                    flag = false;
                }
            }
        }
        return flag;
    }

    /**
     * When the candidate in the second argument is missing from the supported set, the method only
     * logs and returns false; otherwise compatibility with the first argument decides.
     */
    public static boolean isSupportedRange(DynamicRange dynamicRange, DynamicRange dynamicRange1 ,HashSet hashset) {
        if (!hashset.contains(dynamicRange1)) {
            dynamicRange.toString();
            dynamicRange1.toString();
            Logger.debug("DynamicRangeResolver");
            return false;
        } else {
            return isCompatible(dynamicRange, dynamicRange1);
        }
    }

    /**
     * Returns null at once when the source encoding is 1. Otherwise it tries the candidates in the
     * set's insertion order, and the first one that is not encoding 1, is in the supported set and
     * is compatible with the source wins. A null result means no candidate qualified.
     */
    public static DynamicRange resolveRange(DynamicRange source,
                                            LinkedHashSet linkedhashset, HashSet hashset) {
        DynamicRange dynamicRange;
        dynamicRange = null;
        if (source.encoding == 1)
            return dynamicRange;
        Iterator iterator = linkedhashset.iterator();
        do
        {
            if (!iterator.hasNext())
                break;
            DynamicRange range = (DynamicRange)iterator.next();
            // A null or not fully specified candidate throws here instead of being skipped.
            Preconditions.checkNotNull(range, "Fully specified DynamicRange cannot be null.");
            int i = range.encoding;
            Preconditions.checkArgument(range.isFullySpecified(), "Fully specified DynamicRange must have fully defined encoding.");
            if (i == 1)
                continue;
            DynamicRange range1 = range;
            DynamicRange dynamicRange1 = source;
            DynamicRange dynamicRange2 = dynamicRange1;
            if (!isSupportedRange(dynamicRange2, range1, hashset))
                continue;
            dynamicRange = range;
            break;
        } while(true);
        return dynamicRange;
    }

    /**
     * Changes the caller's set so that it keeps only the constraints also returned for the range;
     * an empty provider result leaves it unchanged. Example: existing {A, B} with range
     * constraints {B, C} becomes {B}; with {C} the set is emptied and an exception is thrown.
     */
    public static void updateConstraints(HashSet s1, DynamicRange dynamicRange, ImageCallback _callback) {
        Preconditions.checkArgument(!s1.isEmpty(), "Cannot update already-empty constraints.");
        ConstraintProvider constraintprovider = (ConstraintProvider)_callback.provider;
        Set set = constraintprovider.getConstraints(dynamicRange);
        if (!set.isEmpty()) {
            // The copy is taken before retainAll so the error message can still list the original
            // constraints.
            HashSet hashset = new HashSet(s1);
            s1.retainAll(set);
            if (s1.isEmpty()) {
                String s = "\n  ";
                String s3 = TextUtils.join(s, set);
                s3 = String.format("Constraints of dynamic range cannot be combined with existing constraints.\nDynamic range:\n  %s\nConstraints:\n  %s\nExisting constraints:\n  %s", new Object[] {
                        dynamicRange, s3, TextUtils.join("\n  ", hashset)
                });
                throw new IllegalArgumentException(s3);
            }
        }
    }

    /**
     * Returns null when the reader has no image or reports the uninitialized-context error; any
     * other runtime exception reaches the caller.
     */
    @Override
    public final ImageProxy acquireLatestImage2() {
        Object obj = lock;
        synchronized (obj) {
            Image image;
            try {
                image = ((ImageReader)reader).acquireLatestImage();
            }
            catch (RuntimeException runtimeexception) {
                if (!"ImageReaderContext is not initialized".equals(runtimeexception.getMessage()))
                    throw runtimeexception;
                image = null;
            }
            if (image != null)
                return new AndroidImageProxy(image);
        }
        return null;
    }

    @Override
    public final int getImageFormat2() {
        Object obj;
        obj = lock;
        synchronized(obj) {
            ImageReader _reader = (ImageReader)reader;
            return _reader.getImageFormat();
        }
    }

    @Override
    public final void close()
    {
        Object obj;
        obj = lock;
        synchronized(obj) {
            ((ImageReader)reader).close();
            return ;
        }
    }

    /**
     * paused is set under the same lock that setOnImageAvailableListener2 uses, so the flag and
     * the registered listener stay in step.
     */
    @Override
    public final void clearOnImageAvailableListener()
    {
        Object obj;
        obj = lock;
        synchronized(obj) {
            paused = true;
            ((ImageReader)reader).setOnImageAvailableListener(null, null);
            return ;
        }
    }

    /**
     * Replaces any earlier listener. The adapter receives this proxy, the caller's executor and
     * the subscriber, and the reader posts its callbacks on the main-thread handler from
     * ColorUtils.
     */
    @Override
    public final void setOnImageAvailableListener2(Subscriber _subscriber, Executor executor)
    {
        Object obj;
        obj = lock;
        synchronized(obj) {
            paused = false;
            ImageReader _reader = (ImageReader)reader;
            ListenerAdapter _listener = new ListenerAdapter(this, executor, _subscriber);
            _reader.setOnImageAvailableListener(_listener, ColorUtils.mainThreadHandler());
            return ;
        }
    }

    /**
     * Like the other getters, this reads the reader while holding the lock and returns its value
     * unchanged.
     */
    @Override
    public final int getHeight()
    {
        Object obj;
        obj = lock;
        synchronized(obj) {
            return ((ImageReader)reader).getHeight();
        }
    }

    @Override
    public final Surface getSurface()
    {
        Object obj;
        obj = lock;
        synchronized(obj) {
            return ((ImageReader)reader).getSurface();
        }
    }

    @Override
    public final int getWidth()
    {
        Object obj;
        obj = lock;
        synchronized(obj) {
            return ((ImageReader)reader).getWidth();
        }
    }

    @Override
    public final int getMaxImages2()
    {
        Object obj;
        obj = lock;
        synchronized(obj) {
            return ((ImageReader)reader).getMaxImages();
        }
    }

    /**
     * Works like acquireLatestImage2, but takes the next queued image instead of skipping to the
     * newest one.
     */
    @Override
    public final ImageProxy acquireNextImage()
    {
        Object obj = lock;
        synchronized (obj) {
            Image image;
            try {
                image = ((ImageReader)reader).acquireNextImage();
            }
            catch (RuntimeException runtimeexception) {
                if (!"ImageReaderContext is not initialized".equals(runtimeexception.getMessage()))
                    throw runtimeexception;
                image = null;
            }
            if (image != null)
                return new AndroidImageProxy(image);
        }
        return null;
    }
}
