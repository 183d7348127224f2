/*
 * Holds the state of one parcel code search: the query record, error and result text, and counts
 * read from local database tables. Construction stamps the query's session id and loads the
 * counts; setCode normalizes a code and checks it through validate. The object is Parcelable,
 * written and read back field by field in one fixed order.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Locale;

public final class PudoSearch implements Parcelable {

    public boolean active = true;
    public boolean found = false;
    public boolean checked = false;
    public String resolvedName = "";
    public String label = "";
    public String errorText = "";
    public int pudoCount = 0;
    public int mouvCount = 0;
    public String zipCode = "0";
    public boolean loading = false;
    public PudoMouvementRecord query = new PudoMouvementRecord();
    public final ArrayList<PudoMouvementRecord> history = new ArrayList<>();
    public final Locale locale = Locale.getDefault();

    public PudoSearch() {
        // sessionId is the stamp, version code and login joined by underscores.
        query.sessionId = ColixAppState.nowCompactStamp();
        query.sessionId += ("_" + ColixAppState.versionCode);
        query.sessionId += ("_" + ColixAppState.login);
        refreshCount();
    }

    /**
     * Queries run again on each call, so the counts reflect the tables at that moment; pudoCount
     * is the number of non-null mouv_id values in pudo_mouv.
     */
    public final void refreshCount() {
        TableDao table = new TableDao(ColixAppState.instance.appContext, 6);
        Cursor cursor = ((SQLiteDatabase) table.context).rawQuery(
                "select count(mouv_id) as 'nb' from pudo_mouv", null);
        cursor.moveToFirst();
        pudoCount = cursor.getInt(0);
        cursor.close();
        // mouvCount comes from a second table helper's signature count.
        table = new TableDao(ColixAppState.instance.appContext, 7);
        mouvCount = table.countSignatures();
    }

    public final void setCode(String value) {
        // The stored code is trimmed and upper-cased in the locale captured at construction.
        query.colisCode = value.trim().toUpperCase(locale);
        // Only an exactly empty value clears codeDetail and both client references; any other
        // value, even one made of spaces, is validated with no message and the code is cleared
        // when invalid.
        if ("".compareTo(value) != 0) {
            if (!validate("")) {
                query.colisCode = "";
            }
        } else query.codeDetail = query.refClient1 = query.refClient2 = "";
    }

    public final boolean validate(final String message) {
        boolean valid;
        final String code = query.colisCode.toUpperCase().trim();

        // A non-empty message stays as errorText even when the code is valid; the generic error
        // is used only when it is empty.
        errorText = message;
        final PostalCodeValidator validator = new PostalCodeValidator(code);
        // A valid code stores the validator's type code as resolvedName, while an invalid one
        // leaves resolvedName as it was.
        if ((valid = validator.isValidCode())) resolvedName = validator.typeCode;
        else {
            if (errorText.compareTo("") == 0)
                errorText = ColixAppState.instance.appContext.getString(com.obteza.sqytrace.R.string.erreur_num);
        }
        return valid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Written in the order the Parcel constructor reads them back, so a change to one side
        // needs the same change to the other.
        out.writeBooleanArray(new boolean[]{active, found, checked});
        out.writeString(label);
        out.writeString(resolvedName);
        out.writeString(errorText);
        out.writeInt(pudoCount);
        out.writeInt(mouvCount);
        out.writeString(zipCode);
        out.writeList(history);
        out.writeParcelable(query, 0);
    }

    public static final Parcelable.Creator<PudoSearch> CREATOR = new ParcelableCreator(8);

    public PudoSearch(Parcel in) {
        boolean flags[];

        flags = new boolean[3];
        in.readBooleanArray(flags);
        active = flags[0];
        found = flags[1];
        checked = flags[2];
        label = in.readString();
        resolvedName = in.readString();
        errorText = in.readString();
        pudoCount = in.readInt();
        mouvCount = in.readInt();
        zipCode = in.readString();
        // history and query are read back with PudoMouvementRecord's class loader.
        in.readList(history, PudoMouvementRecord.class.getClassLoader());
        query = in.readParcelable(PudoMouvementRecord.class.getClassLoader());
    }
}
