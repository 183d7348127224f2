package unnamed;

import android.content.DialogInterface;

import com.obteza.colix.Control_Saisie;
import com.obteza.colix.Control_Tri;
import com.obteza.colix.MyActivity;

import java.util.ArrayList;

/**
 * Row picked in a list dialog. Kind 0: a nearby depot for the entry screen; kind 1: a nearby depot for the sorting
 * screen (host is its NearDepotTask); kind 2: a chauffeur or tour, whose code is checked by TourCodeSender.
 */
public final class DialogItemListener implements DialogInterface.OnClickListener {

    public final Object host;
    public final ArrayList list;
    public final int kind;

    public DialogItemListener(Object host, ChauffeurAdapter adapter, ArrayList list, int kind) {
        this.host = host;
        this.list = list;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        switch (kind) {
            case 0: {
                Control_Saisie saisie = (Control_Saisie) host;
                saisie.depotInput.setText(((ShareRecord) list.get(which)).depotCode);
                saisie.submitDepot();
                return;
            }
            case 1: {
                Control_Tri tri = ((NearDepotTask) host).tri;
                tri.depotInput.setText(((ShareRecord) list.get(which)).depotCode);
                tri.validateDepot();
                return;
            }
            default:
                new TourCodeSender((MyActivity) host, ((DataRecord) list.get(which)).label).execute(null);
        }
    }
}
