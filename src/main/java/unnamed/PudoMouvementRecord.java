package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A PUDO event: the parcel being entered on the PUDO screen, an entry of its history, or a row of
 * pudo_mouv waiting to be resent.
 */
public final class PudoMouvementRecord implements Parcelable, Cloneable {
    public long id;
    public String colisCode = "";
    public String depot = "";
    public String statut = "";
    public String date = "";
    public String stamp = "";
    public String sig = "";
    public int envoi;
    public String login;
    public String pwd;
    public int nbEnvoi;
    public String nom = "";
    public String refClient1 = "";
    public String refClient2 = "";
    /** Presta code of the parcel, found when its code is checked. */
    public String codeDetail = "";
    /** Badge read for this event. */
    public String mouvement = "";
    /** 1 when the server answered that the parcel is unknown. */
    public int status;
    public String sessionId = "";

    /** A new event belongs to the logged-in user and his depot; a later resend uses his credentials. */
    public PudoMouvementRecord() {
        login = ColixAppState.login;
        pwd = ColixAppState.password;
        depot = ColixAppState.depot;
    }

    /** The reference of the signature that goes with this PUDO session. */
    public String computeSignature() {
        // A form started after a reset has no session yet: it gets its own, as PudoSearch builds it.
        if (sessionId.compareTo("") == 0)
            sessionId = ColixAppState.nowCompactStamp() + "_" + ColixAppState.versionCode + "_" + ColixAppState.login;
        return "S" + sessionId;
    }

    public String presta() {
        return codeDetail;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public PudoMouvementRecord(Parcel in) {
        id = in.readLong();
        colisCode = in.readString();
        depot = in.readString();
        statut = in.readString();
        date = in.readString();
        stamp = in.readString();
        sig = in.readString();
        envoi = in.readInt();
        login = in.readString();
        pwd = in.readString();
        nbEnvoi = in.readInt();
        nom = in.readString();
        refClient1 = in.readString();
        refClient2 = in.readString();
        codeDetail = in.readString();
        mouvement = in.readString();
        status = in.readInt();
        sessionId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(colisCode);
        out.writeString(depot);
        out.writeString(statut);
        out.writeString(date);
        out.writeString(stamp);
        out.writeString(sig);
        out.writeInt(envoi);
        out.writeString(login);
        out.writeString(pwd);
        out.writeInt(nbEnvoi);
        out.writeString(nom);
        out.writeString(refClient1);
        out.writeString(refClient2);
        out.writeString(codeDetail);
        out.writeString(mouvement);
        out.writeInt(status);
        out.writeString(sessionId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PudoMouvementRecord> CREATOR = new Parcelable.Creator<PudoMouvementRecord>() {
        @Override
        public PudoMouvementRecord createFromParcel(Parcel in) {
            return new PudoMouvementRecord(in);
        }

        @Override
        public PudoMouvementRecord[] newArray(int size) {
            return new PudoMouvementRecord[size];
        }
    };
}
