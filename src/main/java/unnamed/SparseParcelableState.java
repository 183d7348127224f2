/*
 * Saved state that carries a SparseArray of Parcelables alongside the parent's state, written as a
 * count, a key array and a value array and read back in that same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public final class SparseParcelableState
extends SavedStateBase {
    public static final Parcelable.Creator<SparseParcelableState> CREATOR =
            new StateCreator(4);
    public SparseArray<Parcelable> sparseParcelables;

    public SparseParcelableState(Parcelable parcelable) {
        super(parcelable);
    }

    public SparseParcelableState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        int size = parcel.readInt();
        // The key array is pre-sized from the count just read, as readIntArray expects the written
        // length.
        int[] array = new int[size];
        parcel.readIntArray(array);
        Parcelable[] parcelableArray =
                parcel.readParcelableArray(classLoader);
        this.sparseParcelables = new SparseArray<>(size);
        for (int i = 0; i < size; ++i) {
            // append suits keys arriving in ascending order, which keyAt gives on the writing
            // side.
            this.sparseParcelables.append(array[i], parcelableArray[i]);
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        int start = 0;
        SparseArray sparseArray = this.sparseParcelables;
        // A null array is written as size 0, so it reads back as an empty SparseArray rather than
        // null.
        int size = sparseArray != null ? sparseArray.size() : 0;
        parcel.writeInt(size);
        int[] array = new int[size];
        Parcelable[] parcelableArray = new Parcelable[size];
        for (int i = start; i < size; ++i) {
            array[i] = this.sparseParcelables.keyAt(i);
            parcelableArray[i] = this.sparseParcelables.valueAt(i);
        }
        parcel.writeIntArray(array);
        parcel.writeParcelableArray(parcelableArray, flags);
    }
}
