package unnamed;

import android.content.DialogInterface;

import com.obteza.colix.Control_Saisie;

/**
 * Buttons of the entry screen's check dialogs that go on with the parcel: kind 3 "oui" of the load
 * confirmation, kind 4 "oui" of the route change (the event is sent as a route change), kind 5
 * "non" of the route change (sent without changing the route).
 */
public final class ConfirmClickHandler implements DialogInterface.OnClickListener {
    public final Control_Saisie saisie;
    public final boolean force;
    public final int kind;

    public ConfirmClickHandler(Control_Saisie saisie, boolean force, int kind) {
        this.saisie = saisie;
        this.force = force;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        saisie.etiquette.dayMismatch = false;
        // routeMismatch left set tells SendTask to send change_route=1.
        saisie.etiquette.routeMismatch = kind == 4;
        saisie.continueAfterCheck();
    }
}
