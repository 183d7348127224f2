package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Helpers of the tour list and of the depot distance search. */
public final class TourMessageHandler {

    /**
     * Keeps the tour list answer (CHAUFFEUR elements) in table chauffeur, so the list is still there offline: each
     * code gets its name, new codes are added, and the hub and route of known codes stay as synchronised.
     */
    public static void handle(String tourXml) {
        SQLiteDatabase db = (SQLiteDatabase) new TableDao(ColixAppState.instance.appContext, 0).context;
        NodeList chauffeurs = XmlUtils.parse(tourXml).getElementsByTagName("CHAUFFEUR");
        for (int i = 0; i < chauffeurs.getLength(); i++) {
            Element chauffeur = (Element) chauffeurs.item(i);
            ContentValues values = new ContentValues();
            values.put("chauffeur_code", XmlUtils.getElementText(chauffeur, "CHAUFFEUR_ID"));
            values.put("chauffeur_nom", XmlUtils.getElementText(chauffeur, "CHAUFFEUR_NOM"));
            if (db.update("chauffeur", values, "chauffeur_code=?", new String[]{values.getAsString("chauffeur_code")}) == 0) {
                db.insert("chauffeur", null, values);
            }
        }
    }

    /** Degrees written as text, in radians. */
    public static double toRadians(String degrees) {
        return Math.toRadians(Double.parseDouble(degrees));
    }
}
