package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator of the app's parcelled state; the kind given at construction picks the class
 * rebuilt (8: PudoSearch, 9: ShareRecord).
 */
public final class ParcelableCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelableCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        switch (kind) {
            case 9:
                return ShareRecord.readFromParcel(in);
            case 8:
            default:
                return new PudoSearch(in);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 9:
                return new ShareRecord[size];
            case 8:
            default:
                return new PudoSearch[size];
        }
    }
}
