package unnamed;

import android.content.DialogInterface;

import com.obteza.colix.Control_Pudo;

/**
 * getI, set at construction, chooses the action. The clicked button index i is not used.
 */
public final class PudoDialogClickListener implements DialogInterface.OnClickListener {
    public final int getI;

    public final Control_Pudo verifier;

    public PudoDialogClickListener(Control_Pudo v, int i) {
        this.getI = i;
        this.verifier = v;

    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.getI) {
            // Resets alerted and the error text before clearing.
            case 0: {
                Control_Pudo userVerifier = verifier;

                userVerifier.alerted = false;
                userVerifier.etiq.errorText = "";

                userVerifier.clearColis();
                break;
            }
            // Clears the field's error text and loading flag before confirmColis runs.
            case 1: {
                Control_Pudo userVerifier = verifier;
                PudoSearch actionAfterEnteringCodeTextField = userVerifier.etiq;
                actionAfterEnteringCodeTextField.errorText = "";
                actionAfterEnteringCodeTextField.loading = false;

                userVerifier.confirmColis();
                break;
            }
            // Any other getI also empties the entered code before the field is reset and the colis
            // cleared.
            default:
                Control_Pudo userVerifier = verifier;

                userVerifier.etiq.setCode("");
                PudoSearch actionAfterEnteringCodeTextField1 = userVerifier.etiq;
                actionAfterEnteringCodeTextField1.errorText = "";
                actionAfterEnteringCodeTextField1.loading = false;

                userVerifier.clearColis();
                break;
        }
    }
}
