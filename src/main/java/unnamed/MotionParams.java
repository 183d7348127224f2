/*
 * Holds motion settings parsed from a view's Motion styled attributes. The static attrIndexMap
 * turns each styleable index into a case number from 1 to 10, so that readAttributes can switch on
 * it. readAttributes sets hasValues and fills fields from the TypedArray. copyFrom takes over a
 * subset of those fields from another instance.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseIntArray;

public final class MotionParams {

    public static final SparseIntArray attrIndexMap = new SparseIntArray();

    static {
        attrIndexMap.append(MotionStyleable.Motion_motionPathRotate, 1);
        attrIndexMap.append(MotionStyleable.Motion_pathMotionArc, 2);
        attrIndexMap.append(MotionStyleable.Motion_transitionEasing, 3);
        attrIndexMap.append(MotionStyleable.Motion_drawPath, 4);
        attrIndexMap.append(MotionStyleable.Motion_animateRelativeTo, 5);
        attrIndexMap.append(MotionStyleable.Motion_animateCircleAngleTo, 6);
        attrIndexMap.append(MotionStyleable.Motion_motionStagger, 7);
        attrIndexMap.append(MotionStyleable.Motion_quantizeMotionSteps, 8);
        attrIndexMap.append(MotionStyleable.Motion_quantizeMotionPhase, 9);
        attrIndexMap.append(MotionStyleable.Motion_quantizeMotionInterpolator, 10);
    }

    public int pathRotateMode;
    public String easingName;
    public int arcMode;
    public int drawPathMode;
    public float rotateValue;
    public float staggerValue;
    public int easingMode;
    public boolean hasValues;
    public int quantizeSteps;
    public float quantizePhase;
    public int interpolatorResId;
    public String interpolatorName;
    public int interpolatorType;

    /**
     * Copies only hasValues, pathRotateMode, easingName, arcMode, drawPathMode, rotateValue and
     * staggerValue. easingMode and the quantize and interpolator fields keep their current values.
     */
    public final void copyFrom(final MotionParams other) {
        this.hasValues = other.hasValues;
        this.pathRotateMode = other.pathRotateMode;
        this.easingName = other.easingName;
        this.arcMode = other.arcMode;
        this.drawPathMode = other.drawPathMode;
        this.rotateValue = other.rotateValue;
        this.staggerValue = other.staggerValue;
    }

    public final void readAttributes(final Context context, final AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, MotionStyleable.Motion);
        this.hasValues = true;
        final int n = a.getIndexCount();

        // Only attributes present in the set are visited. Each read falls back to the field's
        // current value, except drawPathMode, which falls back to 0.
        for (int i = 0; i < n; ++i) {
            final int attr = a.getIndex(i);
            // SparseIntArray.get returns 0 for an unmapped index, which matches no case, so that
            // attribute is skipped.
            switch (attrIndexMap.get(attr)) {
                case 1:
                    this.rotateValue = a.getFloat(attr, this.rotateValue);
                    break;

                case 2:
                    this.arcMode = a.getInt(attr, this.arcMode);
                    break;

                case 3:
                    // Type 3 is TypedValue.TYPE_STRING, so a literal easing string is kept as it
                    // is; otherwise the integer value indexes EasingNames.ALL.
                    if (a.peekValue(attr).type == 3) {
                        this.easingName = a.getString(attr);
                    } else {
                        this.easingName = EasingNames.ALL[a.getInteger(attr, 0)];
                    }
                    break;

                case 4:
                    this.drawPathMode = a.getInt(attr, 0);
                    break;

                case 5:
                    this.pathRotateMode = ConstraintIds.lookup(a, attr, this.pathRotateMode);
                    break;

                case 6:
                    this.easingMode = a.getInteger(attr, this.easingMode);
                    break;

                case 7:
                    this.staggerValue = a.getFloat(attr, this.staggerValue);
                    break;

                case 8:
                    this.quantizeSteps = a.getInteger(attr, this.quantizeSteps);
                    break;

                case 9:
                    this.quantizePhase = a.getFloat(attr, this.quantizePhase);
                    break;

                case 10:
                    // Type 1 is TypedValue.TYPE_REFERENCE: a valid resource id sets
                    // interpolatorType to -2. A string with a slash after its first character is
                    // read as a resource (-2), and any other string as a named interpolator (-1).
                    // Any other type is read as an integer, defaulting to interpolatorResId.
                    final int type = a.peekValue(attr).type;
                    if (type == 1) {
                        this.interpolatorResId = a.getResourceId(attr, -1);
                        if (this.interpolatorResId != -1) {
                            this.interpolatorType = -2;
                        }
                    } else if (type == 3) {
                        this.interpolatorName = a.getString(attr);
                        if (this.interpolatorName.indexOf("/") > 0) {
                            this.interpolatorResId = a.getResourceId(attr, -1);
                            this.interpolatorType = -2;
                        } else {
                            this.interpolatorType = -1;
                        }
                    } else {
                        this.interpolatorType = a.getInteger(attr, this.interpolatorResId);
                    }
                    break;
            }
        }
        // Returns the TypedArray to its pool; it must not be used after this line.
        a.recycle();
    }
}
