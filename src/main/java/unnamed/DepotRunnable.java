package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.obteza.colix.Control_Saisie;
import com.obteza.sqytrace.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * A depot typed on the entry screen that the local etiq_depot table does not know. Kind 1 runs on
 * a worker thread: it asks the server for the depot (GetDepotAndroid) and stores the row it gets.
 * Kind 2 then accepts the depot on the screen, kind 3 refuses it.
 */
public final class DepotRunnable implements Runnable {
    public final Control_Saisie saisie;
    public final String depotCode;
    public final int kind;

    public DepotRunnable(Control_Saisie saisie, String depotCode, int kind) {
        this.saisie = saisie;
        this.depotCode = depotCode;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                boolean found = false;
                String stored = depotCode;
                try {
                    ArrayList params = new ArrayList();
                    params.add(new RequestParam("user", ColixAppState.login));
                    params.add(new RequestParam("pwd", ColixAppState.password));
                    params.add(new RequestParam("depot", depotCode));
                    Document doc = XmlUtils.parse(HttpRequestHelper.call("GetDepotAndroid", params));
                    NodeList rows = doc == null ? null : doc.getElementsByTagName("ROW");
                    if (rows != null && rows.getLength() > 0) {
                        // The row's columns are its child tags.
                        ContentValues values = new ContentValues();
                        NodeList columns = rows.item(0).getChildNodes();
                        for (int i = 0; i < columns.getLength(); i++) {
                            Node column = columns.item(i);
                            if (column instanceof Element) {
                                values.put(((Element) column).getTagName(), column.getTextContent());
                            }
                        }
                        SQLiteDatabase db = (SQLiteDatabase) new TableDao(ColixAppState.instance.appContext, 2).context;
                        stored = values.getAsString("depot_code");
                        db.delete("etiq_depot", "depot_code = ?", new String[]{stored});
                        found = db.insert("etiq_depot", null, values) != -1;
                    }
                } catch (Throwable ignored) {
                }
                saisie.runOnUiThread(new DepotRunnable(saisie, found ? stored : depotCode, found ? 2 : 3));
                return;
            }
            case 2:
                saisie.depotInput.setText(depotCode);
                saisie.submitDepot();
                return;
            default:
                saisie.depotInput.setText("");
                saisie.showAlert(saisie.getString(R.string.avertissement), saisie.getString(R.string.erreur_depot), true);
                saisie.depotInput.requestFocus();
                saisie.updateControlState();
        }
    }
}
