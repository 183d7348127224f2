package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * AppCompat dialog builder whose title, message, icon, view and cancelable flag can also be set
 * through the public params object; they are applied when the dialog is created.
 */
public final class AlertDialogBuilder extends AlertDialog.Builder {
    public final AlertParams params = new AlertParams();

    public AlertDialogBuilder(final Context context) {
        super(context);
    }

    // The single button of the permission explanations.
    public AlertDialogBuilder setConfirmListener(final DialogInterface.OnClickListener listener) {
        setPositiveButton(android.R.string.ok, listener);
        return this;
    }

    @Override
    public AlertDialog create() {
        if (params.title != null) {
            setTitle(params.title);
        }
        if (params.message != null) {
            setMessage(params.message);
        }
        if (params.icon != null) {
            setIcon(params.icon);
        }
        if (params.iconId != 0) {
            setIcon(params.iconId);
        }
        if (params.view != null) {
            setView(params.view);
        }
        setCancelable(params.cancelable);
        return super.create();
    }
}
