/*
 * Handles a click on a dialog list item by calling the params' click listener with the
 * controller's dialog and the clicked position, then dismissing the dialog unless the params ask
 * to keep it open.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class DialogItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertParams params;
    public final DialogController controller;

    public DialogItemClickListener(AlertParams alertParams, DialogController dialogController) {
        this.params = alertParams;
        this.controller = dialogController;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int id, long j) {
        AlertParams alertParams = this.params;
        alertParams.onClickListener.onClick(this.controller.dialog, id);
        if (alertParams.keepOpen) {
            return;
        }
        this.controller.dialog.dismiss();
    }
}
