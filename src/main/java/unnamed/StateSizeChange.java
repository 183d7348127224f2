/*
 * Immutable pair of a size-change type and its float amount, both fixed at construction.
 */
package unnamed;

import com.google.android.material.shape.StateListSizeChange$SizeChangeType;

public final class StateSizeChange {
    public final float value;
    public final StateListSizeChange$SizeChangeType sizeChangeType;

    public StateSizeChange(StateListSizeChange$SizeChangeType sizeChangeType, float value) {
        this.sizeChangeType = sizeChangeType;
        this.value = value;
    }
}
