package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One parcel: the parcel scanned into a group (number, depot, group number), a row of a depot's
 * parcel list, or a tracked parcel with its events in details.
 */
public final class Colis implements Parcelable {
    public long id;
    public Locale locale = Locale.FRANCE;
    public String num = "";
    public String depot = "";
    public String groupNum = "";
    public int scanState;
    public String dateCreation;
    public String dateSolde;
    public String prestaName;
    public String clientNumber;
    public String statusNumber;
    public String statusText;
    public String weight;
    public String comment;
    public String departDepot;
    public String departCp;
    public String departVille;
    public String currentDepot;
    public String currentDepotCode;
    public String arrivalLon;
    public String arrivalLat;
    public String arrivalDepot;
    public String arrivalCp;
    public String arrivalVille;
    public int retour;
    /** EtiquetteDetail events of a tracked parcel. */
    public ArrayList details = new ArrayList();

    public Colis() {
    }

    public void setNumber(String number) {
        num = number == null ? "" : number;
    }

    public void setGroup(String group) {
        groupNum = group == null ? "" : group;
    }

    /** Only the group-scan fields travel in a parcel. */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(num);
        out.writeString(depot);
        out.writeString(groupNum);
        out.writeInt(scanState);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Colis> CREATOR = new Parcelable.Creator<Colis>() {
        @Override
        public Colis createFromParcel(Parcel in) {
            Colis colis = new Colis();
            colis.id = in.readLong();
            colis.num = in.readString();
            colis.depot = in.readString();
            colis.groupNum = in.readString();
            colis.scanState = in.readInt();
            return colis;
        }

        @Override
        public Colis[] newArray(int size) {
            return new Colis[size];
        }
    };
}
