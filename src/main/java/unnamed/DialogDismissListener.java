/*
 * Forwards a dialog dismissal to the fragment's onDismiss.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.fragment.app.j;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final j fragment;

    public DialogDismissListener(j fragment) {
        this.fragment = fragment;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        j fragment = this.fragment;
        Dialog dialog = fragment.mDialog;
        // The fragment's own dialog is passed on, not the interface given to onDismiss, and
        // nothing happens when the fragment holds no dialog.
        if (dialog != null) {
            fragment.onDismiss(dialog);
        }
    }
}
