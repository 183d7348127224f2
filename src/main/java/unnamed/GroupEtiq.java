package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.obteza.sqytrace.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A group being filled on the group screen: the group label number and the parcel being scanned
 * (colis), the parcels already in the group (colisList) and the group's depot (remoteId, from
 * GetDepotEtiq). Saved as JSON under "control_group" and passed as the "Etiq" extra.
 */
public final class GroupEtiq implements Parcelable {
    public ArrayList<Colis> colisList = new ArrayList<>();
    public Colis colis = new Colis();
    /** Depot label of the group; empty until the server has given it. */
    public String remoteId = "";
    public String uid = "";
    public String camCount = "";
    public String errorMessage = "";
    public boolean dirty = false;
    public boolean busy = false;
    public Locale locale = Locale.getDefault();

    public GroupEtiq() {
    }

    public void setGroupNumber(String number) {
        colis.setGroup(number == null ? "" : number.trim().toUpperCase(locale));
    }

    /** Makes code the current parcel of the group; "" clears it. A code that fails the check sets errorMessage. */
    public void addColis(String code) {
        colis.setNumber(code == null ? "" : code.trim().toUpperCase(locale));
        colis.depot = remoteId;
        if (colis.num.compareTo("") != 0 && !new PostalCodeValidator(colis.num).isValidCode()) {
            errorMessage = ColixAppState.instance.appContext.getString(R.string.erreur_num);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(colisList);
        out.writeParcelable(colis, flags);
        out.writeString(remoteId);
        out.writeString(uid);
        out.writeString(camCount);
        out.writeString(errorMessage);
        out.writeBooleanArray(new boolean[]{dirty, busy});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GroupEtiq> CREATOR = new Parcelable.Creator<GroupEtiq>() {
        @Override
        public GroupEtiq createFromParcel(Parcel in) {
            GroupEtiq group = new GroupEtiq();
            group.colisList = in.createTypedArrayList(Colis.CREATOR);
            group.colis = in.readParcelable(Colis.class.getClassLoader());
            group.remoteId = in.readString();
            group.uid = in.readString();
            group.camCount = in.readString();
            group.errorMessage = in.readString();
            boolean[] flags = new boolean[2];
            in.readBooleanArray(flags);
            group.dirty = flags[0];
            group.busy = flags[1];
            return group;
        }

        @Override
        public GroupEtiq[] newArray(int size) {
            return new GroupEtiq[size];
        }
    };
}
