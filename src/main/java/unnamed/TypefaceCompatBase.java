/*
 * Collects unrelated static helpers beside groups of instance hooks that subclasses fill in:
 * typeface loading, interpolation over time points, and drag callbacks on child views. Typefaces
 * are built either by abstract factories or by copying font bytes into a temporary cache file and
 * loading it from its path, and a variant is chosen by its weight and italic distance from the
 * request. Two-float vectors travel as single longs, x in the high 32 bits and y in the low. The
 * vector helpers unpack both floats, work on them, and repack through PackedFloats.pack when they
 * return a vector. Other helpers walk toolbar children, copy or gzip streams, validate arguments,
 * map camera errors and unbind chains of observer nodes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat;
import androidx.camera.core.CameraUnavailableException;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.obteza.colix.Colix;
import com.obteza.colix.utilitaire.HexBinary;
import com.obteza.sqytrace.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public abstract class TypefaceCompatBase {
    public static final androidx.datastore.core.a lock = new androidx.datastore.core.a();
    public static final Sentinel nullValue = new Sentinel("NULL", 6);
    public static final Sentinel uninitializedValue = new Sentinel("UNINITIALIZED", 6);
    public static final PoolSizeHolder sharedPool = new PoolSizeHolder(11);

    public abstract Typeface createFromFontFamilyFiles(Context context, FontFamilyEntry fontFamilyEntry, Resources resources, int i);

    public abstract void setTypefaceStyle(Typeface typeface, boolean z);

    /**
     * Checks only direct children of the toolbar, in child order, and returns every TextView whose
     * text equals the given sequence by content via TextUtils.equals, where two nulls count as
     * equal; the list is empty when nothing matches.
     */
    public static ArrayList findTextViews(MaterialToolbar materialToolbar, CharSequence charSequence) {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < materialToolbar.getChildCount(); i++) {
            View childAt = materialToolbar.getChildAt(i);
            if (childAt instanceof TextView) {
                TextView textView = (TextView) childAt;
                if (TextUtils.equals(textView.getText(), charSequence)) {
                    arrayList.add(textView);
                }
            }
        }
        return arrayList;
    }

    // The high 32 bits of a packed value hold the x component.
    public static final float unpackX(long j) {
        // Shifting right by 32 and then casting to int keeps exactly the upper word, so the sign
        // extension from the shift never reaches the result.
        return Float.intBitsToFloat((int) (j >> 32));
    }

    // The low 32 bits of a packed value hold the y component.
    public static final float unpackY(long j) {
        return Float.intBitsToFloat((int) (j & 4294967295L));
    }

    public abstract void setStyleFlag(int i);

    public abstract void onLoadFailed(int i);

    /**
     * Streams the input into a gzip-compressed file in 8 KB chunks; a read that returns zero or -1
     * ends the copy. finish writes the gzip trailer before the stream is closed, and the close in
     * finally runs even when a read or write throws. This method does not close the input stream,
     * so the caller still has to close it.
     */
    public static void writeGzipFile(File file, InputStream inputStream) throws IOException {
        byte[] bArr = new byte[8192];
        GZIPOutputStream gZIPOutputStream = null;
        try {
            gZIPOutputStream = new GZIPOutputStream(new FileOutputStream(file));
            while (true) {
                int read = inputStream.read(bArr);
                if (read <= 0) {
                    break;
                }
                gZIPOutputStream.write(bArr, 0, read);
            }
            gZIPOutputStream.finish();
        } finally {
            CommonUtils.closeQuietly(gZIPOutputStream);
        }
    }

    /**
     * isWhitespace accepts tab, newline and similar controls but rejects no-break spaces, while
     * isSpaceChar accepts every Unicode space separator, including no-break spaces, so the OR
     * treats both kinds as blank.
     */
    public static final boolean isBlankChar(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /**
     * Blends from f toward f2 by the fraction f3: lerp(10, 20, 0.25) = 0.25*20 + 0.75*10 = 12.5.
     * f3 is not clamped, so values outside 0..1 extrapolate.
     */
    public static float lerp(float f, float f2, float f3) {
        return (f3 * f2) + ((1.0f - f3) * f);
    }

    /**
     * Alternates characters starting with the first string, which must be as long as the second or
     * exactly one longer, or the method throws. Example: "ace" and "bd" give "abcde", because the
     * last character of "ace" has no partner.
     */
    public static String interleave(String str, String str2) {
        int length = str.length() - str2.length();
        if (length < 0 || length > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }
        StringBuilder sb = new StringBuilder(str.length() + str2.length());
        for (int i = 0; i < str.length(); i++) {
            sb.append(str.charAt(i));
            if (str2.length() > i) {
                sb.append(str2.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * Subtracts component-wise: (5, 7) minus (2, 3) packs (3, 4).
     */
    public static final long minusPacked(long j, long j2) {
        return PackedFloats.pack(unpackX(j) - unpackX(j2), unpackY(j) - unpackY(j2));
    }

    public static void scanParentsForHint(EditorInfo editorInfo, InputConnection inputConnection, TextView textView) {
        // Returns early when there is no input connection or the editor already has hint text.
        if (inputConnection == null || editorInfo.hintText != null) {
            return;
        }
        // Walks up the view hierarchy without inspecting any parent.
        for (ViewParent parent = textView.getParent(); parent instanceof View; parent = parent.getParent()) {
        }
    }

    public static final long addPacked(long j, long j2) {
        return PackedFloats.pack(unpackX(j2) + unpackX(j), unpackY(j2) + unpackY(j));
    }

    /**
     * Only ObserverFragment instances are handled, and each is cast to ObserverNode. The node's
     * adapter is remembered first. Then its bound fields are cleared, and its observer is
     * unregistered from the adapter before both references are nulled, because once they are
     * nulled the adapter can no longer be reached. Finally the remembered adapter is unbound
     * recursively, so a chain of nested nodes is released from the top down.
     */
    public static void unbindTree(FragmentResult fragmentResult) {
        if (!(fragmentResult instanceof ObserverFragment)) {
            return;
        }
        ObserverFragment observerFragment = (ObserverFragment) fragmentResult;
        ArrayList arrayList = new ArrayList();
        ObserverNode observerNode = (ObserverNode) observerFragment;
        ExpandableAdapter expandableAdapter = observerNode.adapter;
        if (expandableAdapter != null) {
            arrayList.add(expandableAdapter);
        }
        observerNode.boundState = null;
        observerNode.boundCallback = null;
        observerNode.boundListener = null;
        observerNode.boundCache = null;
        FragmentResult fragmentResult2 = observerNode.adapter;
        // Unregistering needs both the adapter and the observer; if either is null, the adapter's
        // observer list is left untouched.
        if (fragmentResult2 != null && observerNode.observer != null) {
            fragmentResult2.observers.unregisterObserver(observerNode.observer);
        }
        observerNode.adapter = null;
        observerNode.observer = null;
        for (int size = arrayList.size() - 1; size >= 0; size--) {
            unbindTree((FragmentResult) arrayList.get(size));
        }
        arrayList.clear();
    }

    /**
     * The pool size is the processor count minus one, clamped to 2..4: 8 cores give min(7, 4) = 4
     * threads, and 2 cores give max(2, 1) = 2. The flag is passed unchanged to the thread factory.
     */
    public static final ExecutorService newThreadPool(boolean z) {
        PriorityThreadFactory priorityThreadFactory = new PriorityThreadFactory(z);
        int availableProcessors = Runtime.getRuntime().availableProcessors() - 1;
        ExecutorService newFixedThreadPool = Executors.newFixedThreadPool(Math.max(2, Math.min(availableProcessors, 4)), priorityThreadFactory);
        NullChecks.checkValue(newFixedThreadPool, "newFixedThreadPool(...)");
        return newFixedThreadPool;
    }

    public static void setDrawableTint(Drawable drawable, int i) {
        drawable.setTint(i);
    }

    /**
     * Skips the case where both arguments are the same throwable, because Throwable.addSuppressed
     * rejects self-suppression with IllegalArgumentException. When BuildInfo.sdkInt is known and
     * below 19, it calls the cached reflective method instead, does nothing if that method is
     * null, and rethrows any failure from invoke unchanged through sneakyThrow. A null sdkInt
     * falls through to the direct call.
     */
    public static void addSuppressedException(Throwable th, Throwable th2) {
        NullChecks.checkParam(th, "<this>");
        NullChecks.checkParam(th2, "exception");
        if (th != th2) {
            Integer num = BuildInfo.sdkInt;
            if (num != null && num.intValue() < 19) {
                Method method = ReflectionCache.addSuppressed;
                if (method != null) {
                    try {
                        method.invoke(th, th2);
                    } catch (Throwable th3) {
                        throw sneakyThrow(th3);
                    }
                    return;
                }
                return;
            }
            th.addSuppressed(th2);
        }
    }

    public static void setDrawableTintList(Drawable drawable, ColorStateList colorStateList) {
        drawable.setTintList(colorStateList);
    }

    public static void setDrawableTintMode(Drawable drawable, PorterDuff.Mode mode) {
        drawable.setTintMode(mode);
    }

    /**
     * Accepts 1 and above; zero or a negative level throws, with the value appended to the
     * message.
     */
    public static final void checkParallelism(int i) {
        if (i < 1) {
            throw new IllegalArgumentException(ConfigUtils.appendIntToString(i, "Expected positive parallelism level, but got ").toString());
        }
    }

    /**
     * Multiplies both components: scale 2 on (1.5, -3) gives (3, -6).
     */
    public static final long scalePacked(float f, long j) {
        return PackedFloats.pack(unpackX(j) * f, unpackY(j) * f);
    }

    /**
     * Accepts radixes 2 through 36 inclusive, the same range as Character.MIN_RADIX to
     * Character.MAX_RADIX. Anything else throws, with the rejected value and the allowed span in
     * the message.
     */
    public static void checkRadix(int i) {
        if (2 <= i && i < 37) {
            return;
        }
        StringBuilder sb = SqlBuilder.concat(i, "radix ", " was not in valid range ");
        sb.append(new IntSpan(2, 36, 1));
        throw new IllegalArgumentException(sb.toString());
    }

    /**
     * Reads one attribute from the framework's Animation_Activity style and returns its resource
     * id, or -1 when the attribute is absent or is not a resource reference. The TypedArray is
     * recycled before returning because the framework pools these instances.
     */
    public static int getResourceIdFromAttr(Context context, int i) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(android.R.style.Animation_Activity, new int[]{i});
        int resourceId = obtainStyledAttributes.getResourceId(0, -1);
        obtainStyledAttributes.recycle();
        return resourceId;
    }

    /**
     * Reads until end of input into a deque of chunks and joins them once at the end, so no buffer
     * is copied repeatedly as the data grows. Each chunk is filled completely before the next is
     * allocated, so only the last chunk can be partial, and joinChunks relies on that. The total
     * is capped at 2147483639 bytes, just below Integer.MAX_VALUE.
     */
    public static byte[] readAllBytes(ByteInput byteInput) throws IOException {
        ArrayDeque arrayDeque = new ArrayDeque(20);
        // highestOneBit(0) is 0, so this evaluates to max(128, 0) = 128 and the first chunk is 128
        // bytes.
        int bufferSize = Math.min(8192, Math.max(128, Integer.highestOneBit(0) * 2));
        int i = 0;
        while (i < 2147483639) {
            // The chunk size is trimmed so that the running total can never pass the cap.
            int min = Math.min(bufferSize, 2147483639 - i);
            byte[] bArr = new byte[min];
            arrayDeque.add(bArr);
            int i2 = 0;
            while (i2 < min) {
                int read = byteInput.read(bArr, i2, min - i2);
                if (read == -1) {
                    return joinChunks(arrayDeque, i);
                }
                i2 += read;
                i += read;
            }
            // Grow the next chunk, saturating at the int range.
            long grown = (long) bufferSize * (bufferSize < 4096 ? 4 : 2);
            // Chunk sizes run 128, 512, 2048, 8192, 16384 and onward: each size is multiplied by
            // four while it is below 4096 and doubled after that.
            if (grown > 2147483647L) {
                bufferSize = Integer.MAX_VALUE;
            } else if (grown < -2147483648L) {
                bufferSize = Integer.MIN_VALUE;
            } else {
                bufferSize = (int) grown;
            }
        }
        // The input has filled the cap exactly at this point. If one more byte is still available,
        // the data cannot fit in an array and OutOfMemoryError is thrown; if the input has ended,
        // the full-size result is returned.
        if (byteInput.read() != -1) {
            throw new OutOfMemoryError("input is too large to fit in a byte array");
        }
        return joinChunks(arrayDeque, 2147483639);
    }

    public abstract double valueAt(double d);

    /**
     * Maps one point through the registry's matrix and uses the registry's points array as scratch
     * space. The first two entries of that array are overwritten with the point and then with the
     * mapped result.
     */
    public static final long transformPacked(long j, BackendFactoryRegistry backendFactoryRegistry) {
        float unpackX = unpackX(j);
        float unpackY = unpackY(j);
        float[] fArr = (float[]) backendFactoryRegistry.points;
        fArr[0] = unpackX;
        fArr[1] = unpackY;
        ((Matrix) backendFactoryRegistry.matrix).mapPoints(fArr);
        long pack = PackedFloats.pack(fArr[0], fArr[1]);
        float intBitsToFloat = Float.intBitsToFloat((int) (pack >> 32));
        return PackedFloats.pack(intBitsToFloat, Float.intBitsToFloat((int) (pack & 4294967295L)));
    }

    /**
     * Concatenates the chunks in order into an array of exactly i bytes and removes the chunks it
     * uses from the deque. When the first chunk already has i bytes, it is returned without
     * copying. Example: chunks of 128 and 512 bytes with i = 300 copy the first chunk into a
     * 300-byte array, leaving 172 bytes, which are taken from the start of the second chunk and
     * placed at offset 128. If i is smaller than the first chunk, copyOf truncates and the loop
     * never runs.
     */
    public static byte[] joinChunks(ArrayDeque arrayDeque, int i) {
        if (arrayDeque.isEmpty()) {
            return new byte[0];
        }
        byte[] bArr = (byte[]) arrayDeque.remove();
        if (bArr.length == i) {
            return bArr;
        }
        int length = i - bArr.length;
        byte[] copyOf = Arrays.copyOf(bArr, i);
        while (length > 0) {
            byte[] bArr2 = (byte[]) arrayDeque.remove();
            int min = Math.min(length, bArr2.length);
            System.arraycopy(bArr2, 0, copyOf, i - length, min);
            length -= min;
        }
        return copyOf;
    }

    /**
     * Reasons 1 through 5 keep their value, 10001 becomes 6, and every other reason becomes 0. The
     * original exception is passed along with the new code.
     */
    public static CameraUnavailableException mapCameraException(CameraAccessExceptionCompat cameraAccessExceptionCompat) {
        int i;
        int reason = cameraAccessExceptionCompat.getReason();
        if (reason == 1) {
            i = 1;
        } else if (reason == 2) {
            i = 2;
        } else if (reason == 3) {
            i = 3;
        } else if (reason != 4) {
            i = 5;
            if (reason != 5) {
                i = reason != 10001 ? 0 : 6;
            }
        } else {
            i = 4;
        }
        return new CameraUnavailableException(i, cameraAccessExceptionCompat);
    }

    /**
     * A WrappingDrawable yields null; any other drawable, including null, is returned unchanged.
     */
    public static Drawable unwrapDrawable(Drawable drawable) {
        if (drawable instanceof WrappingDrawable) {
            ((DrawableDelegate) (WrappingDrawable) drawable).getClass();
            drawable = null;
        }
        return drawable;
    }

    public abstract double derivativeAt(double d);

    /**
     * Creates a platform ImageReader from the width, height, image format and maximum image count,
     * and wraps it in a PostalCodeValidator.
     */
    public static PostalCodeValidator newImageReader(int i, int i2, int i3, int i4) {
        ImageReader newInstance = ImageReader.newInstance(i, i2, i3, i4);
        return new PostalCodeValidator(newInstance);
    }

    public TypefaceCompatBase() {
        new ConcurrentHashMap<>();
    }

    public TypefaceCompatBase(int i) {
    }

    /**
     * Divides both components. Float division by zero gives infinities or NaN instead of throwing,
     * which is why normalizePacked checks the length first.
     */
    public static final long dividePacked(float f, long j) {
        return PackedFloats.pack(unpackX(j) / f, unpackY(j) / f);
    }

    /**
     * Sums the products of matching components: (1, 2) with (3, 4) gives 3 + 8 = 11.
     */
    public static final float dotPacked(long j, long j2) {
        return (unpackX(j2) * unpackX(j)) + (unpackY(j2) * unpackY(j));
    }

    /**
     * Identical characters match at once, and with z false nothing else is tried. Otherwise the
     * characters are compared in upper case, and then as the lower-case forms of those upper-case
     * forms, because some characters have uppercase forms that differ while their lowercase forms
     * agree.
     */
    public static final boolean charsEqualIgnoreCase(char c, char c2, boolean z) {
        if (c == c2) {
            return true;
        }
        if (!z) {
            return false;
        }
        char upperCase = Character.toUpperCase(c);
        char upperCase2 = Character.toUpperCase(c2);
        return upperCase == upperCase2 || Character.toLowerCase(upperCase) == Character.toLowerCase(upperCase2);
    }

    /**
     * Follows the adapter link through nested ObserverNodes until it reaches an ExpandableAdapter.
     * It returns null when the chain ends in null or in a node that is neither type.
     */
    public static Object findNodeOfType(FragmentResult fragmentResult) {
        if (ExpandableAdapter.class.isInstance(fragmentResult)) {
            return ExpandableAdapter.class.cast(fragmentResult);
        }
        if (fragmentResult instanceof ObserverNode) {
            return findNodeOfType(((ObserverNode) fragmentResult).adapter);
        }
        return null;
    }

    public abstract double[] getTimePoints();

    public abstract void fillPosition(double d, double[] dArr);

    public abstract void fillPositionFloat(double d, float[] fArr);

    public abstract void setTypeface(Typeface typeface);

    public abstract void fillDerivative(double d, double[] dArr);

    /**
     * Picks the implementation from i. A single time point always forces mode 2. Mode 0 gives a
     * FallbackInterpolator, mode 2 gives a SingleSegmentInterpolator holding only the first time
     * and the first value row, and any other mode gives a SplineInterpolator. The spline keeps
     * references to both arrays as passed and sizes its slopes to the number of components in a
     * value row.
     */
    public static TypefaceCompatBase createInterpolator(int i, double[] dArr, double[][] dArr2) {
        if (dArr.length == 1) {
            i = 2;
        }
        if (i == 0) {
            return new FallbackInterpolator(dArr, dArr2);
        }
        if (i == 2) {
            double d = dArr[0];
            double[] dArr3 = dArr2[0];
            SingleSegmentInterpolator singleSegmentInterpolator = new SingleSegmentInterpolator();
            singleSegmentInterpolator.value = d;
            singleSegmentInterpolator.values = dArr3;
            return singleSegmentInterpolator;
        }
        SplineInterpolator splineInterpolator = new SplineInterpolator();
        int length = dArr2[0].length;
        splineInterpolator.slopes = new double[length];
        splineInterpolator.times = dArr;
        splineInterpolator.values = dArr2;
        if (length > 2) {
            double d2 = 0.0d;
            for (int i2 = 0; i2 < dArr.length; i2++) {
                double d3 = dArr2[i2][0];
                if (i2 > 0) {
                    Math.hypot(d3 - d2, d3 - d2);
                }
                d2 = d3;
            }
        }
        return splineInterpolator;
    }

    /**
     * Returns the first direct child that is an ActionMenuView, or null if there is none.
     */
    public static ActionMenuView findActionMenuView(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View childAt = toolbar.getChildAt(i);
            if (childAt instanceof ActionMenuView) {
                return (ActionMenuView) childAt;
            }
        }
        return null;
    }

    /**
     * Divides the vector by its Euclidean length: (3, 4) has length 5 and becomes (0.6, 0.8). The
     * negated test rejects a NaN length as well as zero.
     */
    public static final long normalizePacked(long j) {
        float length = (float) Math.sqrt((unpackY(j) * unpackY(j)) + (unpackX(j) * unpackX(j)));
        if (!(length > 0.0f)) {
            throw new IllegalArgumentException("Can't get the direction of a 0-length vector");
        }
        return dividePacked(length, j);
    }

    /**
     * Identifies the navigation button by reference: it is the first ImageButton child whose
     * drawable is the same object that getNavigationIcon returns. Returns null when the toolbar
     * has no navigation icon or when no child holds it.
     */
    public static ImageButton findNavigationButton(Toolbar toolbar) {
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon == null) {
            return null;
        }
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View childAt = toolbar.getChildAt(i);
            if (childAt instanceof ImageButton) {
                ImageButton imageButton = (ImageButton) childAt;
                if (imageButton.getDrawable() == navigationIcon) {
                    return imageButton;
                }
            }
        }
        return null;
    }

    /**
     * These default hooks return 0 or do nothing, so a subclass overrides only the ones it needs.
     */
    public int getOffsetForView(View view) {
        return 0;
    }

    public int getDefaultOffset() {
        return 0;
    }

    public void onChildAttached(View view, int i) {
    }

    public abstract void onChildLayout(View view, int i, int i2);

    public abstract void onChildTranslate(View view, float f, float f2);

    public abstract int clampViewLeft(View view, int i);

    public abstract int clampViewTop(View view, int i);

    public abstract boolean canDragView(View view, int i);

    public void onStateChanged(int i) {
    }

    public void onRangeChanged(int i, int i2) {
    }

    /**
     * Posts a MainThreadTask carrying i, the constant 3 and this instance to the main looper. The
     * task runs later on the main thread, even when this method is called from that thread.
     */
    public void dispatchOnMainThread(int i) {
        new Handler(Looper.getMainLooper()).post(new MainThreadTask(i, 3, this));
    }

    public abstract Typeface createFromFontInfo(Context context, FontVariant[] fontVariantArr, int i);

    /**
     * The base version always throws, so only a subclass that overrides this method can handle the
     * call.
     */
    public Typeface createFromFontInfoWithFallback(Context context, List list, int i) {
        throw new IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+");
    }

    /**
     * Returns null when no cache file is available, when copying the stream reports failure, or
     * when font creation throws a RuntimeException. After the null check, the temporary file is
     * deleted in finally on every path, including success.
     */
    public Typeface createFromInputStream(Context context, InputStream inputStream) {
        File cacheFile = TypefaceFileUtils.getCacheFile(context);
        if (cacheFile == null) {
            return null;
        }
        try {
            if (!TypefaceFileUtils.copyStreamToFile(cacheFile, inputStream)) {
                return null;
            }
            return Typeface.createFromFile(cacheFile.getPath());
        } catch (RuntimeException unused) {
            return null;
        } finally {
            cacheFile.delete();
        }
    }

    /**
     * Follows the same flow as createFromInputStream, except that it copies the resource with id i
     * into the cache file.
     */
    public Typeface createFromResources(Context context, Resources resources, int i, String str, int i2) {
        File cacheFile = TypefaceFileUtils.getCacheFile(context);
        if (cacheFile == null) {
            return null;
        }
        try {
            if (!TypefaceFileUtils.copyResourceToFile(cacheFile, resources, i)) {
                return null;
            }
            return Typeface.createFromFile(cacheFile.getPath());
        } catch (RuntimeException unused) {
            return null;
        } finally {
            cacheFile.delete();
        }
    }

    /**
     * The bit of i with value 1 requests bold (target weight 700, otherwise 400), and the bit with
     * value 2 requests italic. Each variant scores twice its weight distance plus 1 for an italic
     * mismatch, so weight dominates and italic only breaks ties. Example: a bold, non-italic
     * request over a non-italic weight 600 (score 200) and an italic weight 700 (score 1) picks
     * the 700. Equal scores keep the earlier variant, and an empty array returns null.
     */
    public FontVariant findBestFont(FontVariant[] fontVariantArr, int i) {
        Object sharedLock = LockHolder.LOCK;
        boolean z = (i & 1) == 0;
        boolean z2 = (i & 2) != 0;
        int i2 = z ? 400 : 700;
        FontVariant fontVariant = null;
        int i3 = Integer.MAX_VALUE;
        for (FontVariant fontVariant2 : fontVariantArr) {
            int abs = (Math.abs(fontVariant2.weight - i2) * 2) + (fontVariant2.italic == z2 ? 0 : 1);
            if (fontVariant == null || i3 > abs) {
                i3 = abs;
                fontVariant = fontVariant2;
            }
        }
        return fontVariant;
    }

    // Rethrows checked reflection exceptions without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the throwable is thrown as it is, whatever its
        // type. The RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
