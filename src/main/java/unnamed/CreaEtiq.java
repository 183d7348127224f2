package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.obteza.sqytrace.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A label being worked on (current: its number, depot and event code) with the labels already
 * handled (details: the parcels of the entry screen, the returns sent on the sorting screen, the
 * truck content). Passed as the "Etiq" extra and saved as JSON under "control_saisie" or
 * "control_tri".
 */
public final class CreaEtiq implements Parcelable {
    public EtiquetteDetail current = new EtiquetteDetail();
    public ArrayList<EtiquetteDetail> details = new ArrayList<>();
    public String error = "";
    public boolean refreshPending = false;
    public boolean checked = false;
    public boolean signed = false;
    public boolean routeMismatch = false;
    public boolean dayMismatch = false;
    public String quantity = "";
    public String porte = "";
    public String noColisFlag = "0";
    /** Weight sent with SendPoid. */
    public String etiqPoids = "";
    /** Events waiting in etiq_mouv, and signatures waiting in signatures (set by refreshCounts()). */
    public int sentCount;
    public int totalCount;
    public Locale locale = Locale.getDefault();

    public CreaEtiq() {
    }

    public void setDepot(String depot) {
        current.depot = depot == null ? "" : depot;
    }

    /** A non-empty number that is no known parcel code sets error (erreur_num). */
    public void setColis(String number) {
        current.num = number == null ? "" : number.trim().toUpperCase(locale);
        if (current.num.compareTo("") != 0 && !new PostalCodeValidator(current.num).isValidCode()) {
            error = ColixAppState.instance.appContext.getString(R.string.erreur_num);
        }
    }

    /** Event code of the current label, such as "NOT". */
    public void setStatusId(String code) {
        current.statusId = code;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity == null ? "" : quantity;
    }

    /** Starts over: no label handled, an empty current label and no message. */
    public void reset() {
        details.clear();
        current = new EtiquetteDetail();
        error = "";
        signed = false;
        routeMismatch = false;
        dayMismatch = false;
        quantity = "";
        porte = "";
    }

    public void clearEtiquettes() {
        details.clear();
    }

    /** Recounts what waits in the local queues to be sent. */
    public void refreshCounts() {
        TableDao table = new TableDao(ColixAppState.instance.appContext, 4);
        Cursor curs = ((SQLiteDatabase) table.context).rawQuery("select count(mouv_id) as 'nb' from etiq_mouv", null);
        curs.moveToFirst();
        sentCount = curs.getInt(0);
        curs.close();
        totalCount = new TableDao(ColixAppState.instance.appContext, 7).countSignatures();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(current, flags);
        out.writeList(details);
        out.writeString(error);
        out.writeString(quantity);
        out.writeString(porte);
        out.writeString(noColisFlag);
        out.writeString(etiqPoids);
        out.writeBooleanArray(new boolean[]{refreshPending, checked, signed, routeMismatch, dayMismatch});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CreaEtiq> CREATOR = new Parcelable.Creator<CreaEtiq>() {
        @Override
        public CreaEtiq createFromParcel(Parcel in) {
            CreaEtiq etiq = new CreaEtiq();
            etiq.current = in.readParcelable(EtiquetteDetail.class.getClassLoader());
            in.readList(etiq.details, EtiquetteDetail.class.getClassLoader());
            etiq.error = in.readString();
            etiq.quantity = in.readString();
            etiq.porte = in.readString();
            etiq.noColisFlag = in.readString();
            etiq.etiqPoids = in.readString();
            boolean[] flags = new boolean[5];
            in.readBooleanArray(flags);
            etiq.refreshPending = flags[0];
            etiq.checked = flags[1];
            etiq.signed = flags[2];
            etiq.routeMismatch = flags[3];
            etiq.dayMismatch = flags[4];
            return etiq;
        }

        @Override
        public CreaEtiq[] newArray(int size) {
            return new CreaEtiq[size];
        }
    };
}
