package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.obteza.colix.Control_Saisie;

/**
 * OK of the door dialog of the entry screen (kind 1): the typed door is kept for the session and
 * the parcel checks go on.
 */
public final class InputClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final Control_Saisie saisie;
    public final EditText input;

    public InputClickHandler(int kind, Control_Saisie saisie, EditText input) {
        this.kind = kind;
        this.saisie = saisie;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        saisie.etiquette.porte = input.getText().toString().trim().toUpperCase(saisie.etiquette.locale);
        saisie.validateColis();
    }
}
