package unnamed;

import android.content.DialogInterface;

import com.obteza.colix.Control_Saisie;

/**
 * Buttons of the entry screen's dialogs that stop the current parcel: kind 0 "aucun retour" of
 * the returns dialog (nothing to take back, the entry goes on), kind 1 OK of the error dialog,
 * kind 4 "non" of the load confirmation, kind 5 "annuler" of the door dialog. The parcel is
 * dropped and, in a camera scan series, the camera opens for the next one.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final Control_Saisie saisie;
    public final int kind;

    public DialogClickHandler(Control_Saisie saisie, int kind) {
        this.saisie = saisie;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (kind == 0) {
            saisie.requestRefresh();
            return;
        }
        saisie.etiquette.routeMismatch = false;
        saisie.etiquette.dayMismatch = false;
        saisie.etiquette.setColis("");
        saisie.handleNoColis();
    }
}
