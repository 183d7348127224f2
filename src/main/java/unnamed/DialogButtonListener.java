package unnamed;

import android.content.DialogInterface;

/**
 * Button of the information and choice dialogs (lockers warning, nearby depots, chauffeur list); kind tells the
 * dialog it belongs to. Every button closes its dialog.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {

    public final int kind;

    public DialogButtonListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
