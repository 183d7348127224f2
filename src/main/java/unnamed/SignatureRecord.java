package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A signature or a photo with what goes with it; a row of the signatures table while it waits to
 * be sent. The name, quantities, reserve and comment travel to the server with the image.
 */
public final class SignatureRecord implements Parcelable {
    public long id;
    public String number = "";
    public String name = "";
    public byte[] signatureBytes;
    public String date = "";
    public int envoi;
    public int attempts;
    public int quantity;
    public int emptyQuantity;
    public int fullQuantity;
    public int moduleQuantity;
    public int reserve;
    public String comment = "";
    public String login;
    public String pwd;
    // Not stored in the table: shown on the signature screen.
    public String depot = "";
    public String presta = "";

    /** A new record belongs to the logged-in user, whose credentials a later resend uses. */
    public SignatureRecord() {
        login = ColixAppState.login;
        pwd = ColixAppState.password;
    }

    public SignatureRecord(Parcel in) {
        id = in.readLong();
        number = in.readString();
        name = in.readString();
        signatureBytes = in.createByteArray();
        date = in.readString();
        envoi = in.readInt();
        attempts = in.readInt();
        quantity = in.readInt();
        emptyQuantity = in.readInt();
        fullQuantity = in.readInt();
        moduleQuantity = in.readInt();
        reserve = in.readInt();
        comment = in.readString();
        login = in.readString();
        pwd = in.readString();
        depot = in.readString();
        presta = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(number);
        out.writeString(name);
        out.writeByteArray(signatureBytes);
        out.writeString(date);
        out.writeInt(envoi);
        out.writeInt(attempts);
        out.writeInt(quantity);
        out.writeInt(emptyQuantity);
        out.writeInt(fullQuantity);
        out.writeInt(moduleQuantity);
        out.writeInt(reserve);
        out.writeString(comment);
        out.writeString(login);
        out.writeString(pwd);
        out.writeString(depot);
        out.writeString(presta);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SignatureRecord> CREATOR = new Parcelable.Creator<SignatureRecord>() {
        @Override
        public SignatureRecord createFromParcel(Parcel in) {
            return new SignatureRecord(in);
        }

        @Override
        public SignatureRecord[] newArray(int size) {
            return new SignatureRecord[size];
        }
    };
}
