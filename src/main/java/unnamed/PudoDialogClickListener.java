package unnamed;

import android.content.DialogInterface;

import com.obteza.colix.Control_Pudo;

/**
 * Buttons of the PUDO screen's dialogs: action, set at construction, chooses what a click does; the
 * clicked button's index is not used.
 */
public final class PudoDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;

    public final Control_Pudo pudo;

    public PudoDialogClickListener(Control_Pudo pudo, int action) {
        this.action = action;
        this.pudo = pudo;

    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            // Resets alerted and the error text before clearing.
            case 0: {
                pudo.alerted = false;
                pudo.etiq.errorText = "";

                pudo.clearColis();
                break;
            }
            // Clears the field's error text and loading flag before confirmColis runs.
            case 1: {
                pudo.etiq.errorText = "";
                pudo.etiq.loading = false;

                pudo.confirmColis();
                break;
            }
            // Any other action also empties the entered code before the field is reset and the colis
            // cleared.
            default:
                pudo.etiq.setCode("");
                pudo.etiq.errorText = "";
                pudo.etiq.loading = false;

                pudo.clearColis();
                break;
        }
    }
}
