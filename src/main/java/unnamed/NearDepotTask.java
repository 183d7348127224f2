package unnamed;

import android.content.Context;
import android.os.PowerManager;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.obteza.colix.Control_Tri;
import com.obteza.sqytrace.R;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Asynchronously fetches the list of nearby depots from the back-end.
 * On success, opens a depot-selection dialog; on a blank or error
 * response it shows an informational dialog instead.
 *
 * <p>A partial wake-lock is held for the duration of the network call.
 */
public final class NearDepotTask extends DbHelperBase {

    /** The calling activity, whose input fields and dialog are managed. */
    public final Control_Tri tri;
    /** The activity the progress spinner is shown for. */
    public final Control_Tri spinnerActivity;
    /** CPU wake-lock held during the network call. */
    public PowerManager.WakeLock wakeLock;
    /** Spinner shown while the network call is in progress. */
    public TaskProgressDialog progressDialog = null;
    /** Raw XML response from the server. */
    public String depotXml = "";

    /**
     * @param tri              the calling activity (input fields and dialogs)
     * @param spinnerActivity  the activity of the progress spinner
     */
    public NearDepotTask(Control_Tri tri, Control_Tri spinnerActivity) {
        super();
        this.tri = tri;
        this.spinnerActivity = spinnerActivity;

        // getSystemService can return null. The lock then stays null, and every later use checks
        // wakeLock before touching it.
        PowerManager pm = (PowerManager) spinnerActivity.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Lock Colix:");
        }
    }

    /**
     * Query the back-end for nearby depots.
     *
     * @return {@code null} (result is accessed via {@link #depotXml})
     */
    @Override
    public final Object doInBackground(Object args) {
        try {
            ArrayList<RequestParam> params = new ArrayList<>();
            params.add(new RequestParam("user", ColixAppState.login));
            params.add(new RequestParam("pwd", ColixAppState.password));
            params.add(new RequestParam("presta", ""));

            // The response goes into depotXml instead of being returned, because onResult reads
            // the field and ignores its argument.
            depotXml = HttpRequestHelper.call("GetNearDepotRetour", params);
        } catch (Throwable ignored) {
            // Any failure, network or otherwise, leaves depotXml empty, so onResult shows the
            // empty-result dialog.
            depotXml = "";
        }
        return null;
    }

    /**
     * Release the wake-lock, re-enable input fields, and show the
     * appropriate dialog based on the response.
     */
    @Override
    public final void onResult(Object result) {
        try {
            // release() throws once the 30 s timeout from onStart has already freed the lock, so
            // that case is ignored.
            if (wakeLock != null) wakeLock.release();
        } catch (RuntimeException ignored) {
        }

        // Input is re-enabled before any parsing, so the fields come back even when the dialog
        // code below throws.
        tri.enableControls();
        tri.updateButtonStates();

        try {
            // Both "NOK" and an empty response count as no depots found.
            if (depotXml.compareTo("NOK") != 0 && depotXml.compareTo("") != 0) {
                final ArrayList<ShareRecord> depots = new ArrayList<>();
                NodeList depotNodes = XmlUtils.parse(depotXml).getElementsByTagName("DEPOT");

                for (int i = 0; i < depotNodes.getLength(); i++) {
                    Element element = (Element) depotNodes.item(i);
                    String id = XmlUtils.getElementText(element, "DEPOT_ID");
                    // The label is name, postcode, city and country joined by single spaces, e.g.
                    // "Depot 75001 Paris FR".
                    String label = XmlUtils.getElementText(element, "DEPOT_NOM")
                            + " " + XmlUtils.getElementText(element, "DEPOT_CP")
                            + " " + XmlUtils.getElementText(element, "DEPOT_VILLE")
                            + " " + XmlUtils.getElementText(element, "DEPOT_PAYS");

                    ShareRecord record = new ShareRecord();
                    // id is the position in the list, not the depot id; the depot id goes into
                    // setDepotCode.
                    record.id = i;
                    record.setDepotCode(id);
                    record.setDepotName(label);
                    depots.add(record);
                }

                final ChauffeurAdapter depotAdapter =
                        new ChauffeurAdapter(tri, depots, 1);

                final AlertDialogBuilder builder =
                        new AlertDialogBuilder(ColixAppState.instance.appContext);
                AlertParams params = (AlertParams) builder.params;
                params.iconId = R.mipmap.ic_launcher;
                builder.setTitle(R.string.dialog_title_near_depot);
                builder.setNegativeButton(R.string.annuler, new DialogButtonListener(7));
                // Not cancelable, so the dialog closes only through its button or a list choice.
                params.cancelable = false;
                builder.setAdapter(depotAdapter,
                        new DialogItemListener(this, depotAdapter, depots, 1));

                // Any dialog already showing is dismissed first, so only one currentDialog is on
                // screen before the reference is replaced.
                AlertDialog dlg = tri.currentDialog;
                if (dlg != null && dlg.isShowing()) {
                    tri.currentDialog.dismiss();
                }
                AlertDialog created = tri.currentDialog = builder.create();
                try {
                    // show() throws BadTokenException when the activity window is gone; the dialog
                    // is then simply not shown.
                    created.show();
                } catch (WindowManager.BadTokenException ignored) {
                }
            } else {
                final AlertDialogBuilder builder =
                        new AlertDialogBuilder(ColixAppState.instance.appContext);
                AlertParams params = (AlertParams) builder.params;
                params.iconId = R.mipmap.ic_launcher;
                builder.setTitle(R.string.dialog_title_near_depot_vide);
                builder.setMessage(R.string.dialog_title_near_depot_vide_5);
                builder.setPositiveButton(R.string.ok, new DialogButtonListener(8));
                params.cancelable = false;

                AlertDialog dlg = tri.currentDialog;
                if (dlg != null && dlg.isShowing()) {
                    tri.currentDialog.dismiss();
                }
                AlertDialog created = tri.currentDialog = builder.create();
                try {
                    created.show();
                } catch (WindowManager.BadTokenException ignored) {
                }
            }
        } catch (NullPointerException ignored) {
        }

        try {
            // Progress 100 makes updateProgress dismiss the spinner.
            if (spinnerActivity != null) {
                updateProgress(100);
            }
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public final void onStart() {
        // The 30000 ms timeout frees the lock even if onResult never runs.
        if (wakeLock != null) wakeLock.acquire(30000L);
        tri.disableControls();

        // The spinner is shown only while the activity is alive, because a dialog on a finishing
        // activity would fail.
        if (spinnerActivity != null
                && !spinnerActivity.isFinishing()
                && !spinnerActivity.isDestroyed()) {
            ColixAppState.setStatus(0, " ");
            progressDialog = new TaskProgressDialog(21, false);
            progressDialog.show(ColixAppState.instance.appContext,
                    spinnerActivity.getString(R.string.search_attente));
        }
    }

    /**
     * Update the spinner with the current progress and status message,
     * dismissing it once progress reaches 100.
     */
    public final void updateProgress(int progress) {
        try {
            progressDialog.setProgress(progress);
            progressDialog.setMessage(ColixAppState.lastMessage);

            // Dismissal happens only at 100 or more; smaller values just refresh the progress and
            // message.
            if (progress >= 100 && progressDialog != null
                    && TaskProgressDialog.isActive()) {
                TaskProgressDialog.dismiss();
            }
        } catch (IllegalArgumentException ignored) {
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public final void onProgress(Integer progress) {
        try {
            if (spinnerActivity != null) {
                updateProgress(progress);
            }
        } catch (NullPointerException ignored) {
            updateProgress(100);
        }
    }
}
