package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The progress dialog of the background tasks (kind 21). One dialog at a time, kept in a static
 * field so that any task can ask whether it is showing and dismiss it. Updates may come from a
 * worker thread, so they are posted to the main thread.
 */
public final class TaskProgressDialog {
    public static ProgressDialog dialog;

    public final int kind;
    public final boolean cancelable;

    public TaskProgressDialog(final int kind, final boolean cancelable) {
        this.kind = kind;
        this.cancelable = cancelable;
    }

    /**
     * context must be an Activity. An older dialog still showing is dismissed first.
     */
    public void show(final Context context, final String title) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage("");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void setProgress(final int percent) {
        final ProgressDialog current = dialog;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(() -> current.setProgress(percent));
        }
    }

    public void setMessage(final String message) {
        final ProgressDialog current = dialog;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(() -> current.setMessage(message));
        }
    }

    public static boolean isActive() {
        return dialog != null && dialog.isShowing();
    }

    public static void dismiss() {
        final ProgressDialog current = dialog;
        dialog = null;
        if (current != null && current.isShowing()) {
            // Dialog.dismiss may be called from any thread; it is carried out on the dialog's own.
            current.dismiss();
        }
    }
}
