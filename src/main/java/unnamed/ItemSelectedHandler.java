package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.obteza.colix.Control_Group_Crea;
import com.obteza.colix.Control_Pudo;
import com.obteza.colix.Control_Saisie;

import java.util.HashMap;
import java.util.List;

/**
 * Copies the row picked in a screen's spinner into its form: the event status (Saisie kind 2,
 * Pudo kind 1) or the depot (Group_Crea kind 0). The rows are the "Id"/"Value" maps of the list
 * the spinner was built from.
 */
public final class ItemSelectedHandler implements AdapterView.OnItemSelectedListener {
    public final Object host;
    public final int kind;

    public ItemSelectedHandler(Object host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    private static String idAt(List list, int position) {
        String id = (String) ((HashMap) list.get(position)).get("Id");
        return id == null ? "" : id;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 0: {
                Control_Group_Crea crea = (Control_Group_Crea) host;
                crea.etiqState.setDepot(idAt(crea.depotList, position));
                return;
            }
            case 1: {
                Control_Pudo pudo = (Control_Pudo) host;
                pudo.etiq.query.statut = idAt(pudo.statutList, position).trim().toUpperCase(pudo.etiq.locale);
                pudo.requestRefresh();
                return;
            }
            default: {
                Control_Saisie saisie = (Control_Saisie) host;
                saisie.etiquette.setStatusId(idAt(saisie.statusList, position));
                saisie.requestRefresh();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
