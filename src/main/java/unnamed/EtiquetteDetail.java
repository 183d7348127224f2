package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One parcel label event: the label being entered on a screen, a row of etiq_mouv waiting to be
 * resent, a line of a truck's content, or a tracking detail (DETA) row.
 */
public final class EtiquetteDetail implements Parcelable, Cloneable {
    public long id;
    public String num = "";
    public String depot = "";
    public String depotUser = "";
    public String statusId = "";
    public String date = "";
    public String time = "";
    public String stamp = "";
    public String sig = "";
    public int envoi;
    public String user;
    public String pwd;
    public int nbEnvoi;
    public String lon = "";
    public String lat = "";
    public String nom = "";
    // Tracking detail
    public String statutType = "";
    public String statutNom = "";
    public String description = "";
    public String signUrl = "";
    public int errorCode;
    // Truck content
    public String finalDepot = "";
    // Entry screens
    public int state;
    public int incomplete;
    public String tagCode = "";
    public String tagSerial = "";
    public String sessionId = "";

    /** A new event belongs to the logged-in user, whose credentials a later resend uses. */
    public EtiquetteDetail() {
        user = ColixAppState.login;
        pwd = ColixAppState.password;
    }

    /**
     * The reference that ties a signature or a photo to this label's events: the prefix ("S"
     * signature, "P" photo) followed by a session key made on the first call and kept after.
     */
    public String buildReference(String prefix) {
        if (sessionId.compareTo("") == 0)
            sessionId = ColixAppState.nowCompactStamp() + "_" + ColixAppState.versionCode + "_" + ColixAppState.login;
        return prefix + sessionId;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public EtiquetteDetail(Parcel in) {
        id = in.readLong();
        num = in.readString();
        depot = in.readString();
        depotUser = in.readString();
        statusId = in.readString();
        date = in.readString();
        time = in.readString();
        stamp = in.readString();
        sig = in.readString();
        envoi = in.readInt();
        user = in.readString();
        pwd = in.readString();
        nbEnvoi = in.readInt();
        lon = in.readString();
        lat = in.readString();
        nom = in.readString();
        statutType = in.readString();
        statutNom = in.readString();
        description = in.readString();
        signUrl = in.readString();
        errorCode = in.readInt();
        finalDepot = in.readString();
        state = in.readInt();
        incomplete = in.readInt();
        tagCode = in.readString();
        tagSerial = in.readString();
        sessionId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(num);
        out.writeString(depot);
        out.writeString(depotUser);
        out.writeString(statusId);
        out.writeString(date);
        out.writeString(time);
        out.writeString(stamp);
        out.writeString(sig);
        out.writeInt(envoi);
        out.writeString(user);
        out.writeString(pwd);
        out.writeInt(nbEnvoi);
        out.writeString(lon);
        out.writeString(lat);
        out.writeString(nom);
        out.writeString(statutType);
        out.writeString(statutNom);
        out.writeString(description);
        out.writeString(signUrl);
        out.writeInt(errorCode);
        out.writeString(finalDepot);
        out.writeInt(state);
        out.writeInt(incomplete);
        out.writeString(tagCode);
        out.writeString(tagSerial);
        out.writeString(sessionId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<EtiquetteDetail> CREATOR = new Parcelable.Creator<EtiquetteDetail>() {
        @Override
        public EtiquetteDetail createFromParcel(Parcel in) {
            return new EtiquetteDetail(in);
        }

        @Override
        public EtiquetteDetail[] newArray(int size) {
            return new EtiquetteDetail[size];
        }
    };
}
