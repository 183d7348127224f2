package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Saved view state holding a checked flag across configuration changes.
 */
public final class SavedState extends AbsSavedStateBase {
    /** Creator for parcel deserialization. */
    public static final Parcelable.Creator<SavedState> CREATOR = new StateCreator(8);
    /** Saved check state. */
    public boolean checked;

    public SavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        if (loader == null) {
            loader = SavedState.class.getClassLoader();
        }
        // The read order must match writeToParcel: superclass state first, then one int where 1
        // means checked.
        checked = source.readInt() == 1;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(checked ? 1 : 0);
    }

    public SavedState(Parcelable superState) {
        super(superState);
    }
}
