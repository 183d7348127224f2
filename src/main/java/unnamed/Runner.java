package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * Worker run on its own thread. Kind 3 sends the position (ClassGps, every 5 minutes at most); kind 7 is the
 * configuration download of UpdateTask, which reports through ColixAppState.setStatus and always ends with code 100,
 * which ends the caller's wait.
 */
public final class Runner implements Runnable {

    /** Download categories (the maj_ keys) and the local table each one fills. */
    private static final String[] CATEGORIES = {"depot", "presta", "login", "statut", "format", "sous_traitant", "chauffeur", "att"};
    private static final String[] TABLES = {"etiq_depot", "etiq_presta", "etiq_user", "etiq_statut", "etiq_format", "soustraitant", "chauffeur", "etiq_att"};

    public final int kind;

    public Runner(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
                LocalDataSender.sendGeoUpdate();
                return;
            case 7:
                downloadConfig();
                return;
        }
    }

    /**
     * One GetConfigAndroid call per category with the date of its last update. An answer with rows replaces the
     * whole local table and stores the answer's DATE as the new last update; an answer without rows, NOK or ""
     * leaves the table as it is.
     */
    private void downloadConfig() {
        ColixAppState.setStatus(0, " ");
        try {
            SQLiteDatabase db = (SQLiteDatabase) new TableDao(ColixAppState.instance.appContext, 1).context;
            for (int i = 0; i < CATEGORIES.length; i++) {
                ColixAppState.setStatus(i * 100 / CATEGORIES.length, CATEGORIES[i]);
                ArrayList<RequestParam> params = new ArrayList<>();
                params.add(new RequestParam("user", ColixAppState.login));
                params.add(new RequestParam("pwd", ColixAppState.password));
                params.add(new RequestParam("table", CATEGORIES[i]));
                params.add(new RequestParam("date", SettingsStore.get("maj_" + CATEGORIES[i])));
                String answer = HttpRequestHelper.call("GetConfigAndroid", params);
                if (!answer.startsWith("<")) {
                    continue;
                }
                Element table = XmlUtils.parse(answer).getDocumentElement();
                NodeList rows = table.getElementsByTagName("ROW");
                if (rows.getLength() == 0) {
                    continue;
                }
                db.beginTransaction();
                try {
                    db.delete(TABLES[i], null, null);
                    for (int r = 0; r < rows.getLength(); r++) {
                        ContentValues values = new ContentValues();
                        NodeList columns = rows.item(r).getChildNodes();
                        for (int c = 0; c < columns.getLength(); c++) {
                            Node column = columns.item(c);
                            if (column.getNodeType() == Node.ELEMENT_NODE) {
                                values.put(column.getNodeName(), column.getTextContent());
                            }
                        }
                        db.insert(TABLES[i], null, values);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                SettingsStore.put("maj_" + CATEGORIES[i], table.getAttribute("DATE"));
            }
        } catch (Throwable e) {
        } finally {
            ColixAppState.setStatus(100, "");
        }
    }
}
