/*
 * Runs as a three-phase task that the base class must call in order. onStart takes a 30 s partial
 * wake lock and disables controls. doInBackground skips labels that the adapter already lists and
 * otherwise posts user, pwd, etiq and depot to SendDepotRetour, parsing a "status;message" reply.
 * onResult releases the lock, re-enables controls and picks the feedback from sent, alreadySent,
 * failed and label.error. It clears the inputs and, on most paths, resets the current label and
 * restarts the scanner.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;

import com.obteza.colix.Control_Tri;
import com.obteza.sqytrace.R;

import java.util.ArrayList;

/**
 * Sends the scanned return label and its depot to the server, then updates the list of returned parcels.
 */
public final class DepotReturnTask extends DbHelperBase{
    /**
     * Held for at most 30 s and released in onResult.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * True after an "OK" reply and also when the label is already listed.
     */
    public boolean sent = false;
    /**
     * Set only by the exception path. It selects the failure signal.
     */
    public boolean failed = false;
    /**
     * Skips both the network call and adding the label to the list a second time.
     */
    public boolean alreadySent = false;
    public final Control_Tri control;

    public DepotReturnTask(Control_Tri owner) {
        control = owner;
    }

    @Override
    public void onStart() {
        PowerManager pm = (PowerManager) control.getSystemService(Context.POWER_SERVICE);
        if(pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Lock Colix:");
        }
        if(wakeLock != null) {
            wakeLock.acquire(30000); // 30 seconds
        }
        control.disableControls();
    }

    @Override
    public Object doInBackground(Object params) {
        try {
            // When offline, neither flag is set and no message exists, so onResult signals
            // failure.
            if(ColixAppState.isReady) {
                if(control.adapter != null &&
                        control.adapter.contains(control.label.current.num)) {
                    sent = true;
                    alreadySent = true;
                }
                if(!alreadySent) {
                    //Send the colis to the server.
                    ArrayList<RequestParam> nameValuePairs = new ArrayList<>();
                    String login = ColixAppState.login;
                    nameValuePairs.add(new RequestParam("user", login));
                    String passWord = ColixAppState.password;

                    nameValuePairs.add(new RequestParam("pwd", passWord));
                    String colisNumber = control.label.current.num;


                    nameValuePairs.add(new RequestParam("etiq", colisNumber));
                    String depot = control.label.current.depot;

                    nameValuePairs.add(new RequestParam("depot", depot));

                    String results = HttpRequestHelper.call("SendDepotRetour", nameValuePairs);
                    // An empty reply sets the generic error.
                    if(results.compareTo("") != 0) {
                        // A first field other than OK reads the second field: "NOK" maps to a
                        // localized message, and any other text is shown as sent.
                        String[] split = results.split(";");
                        if(split[0].compareTo("OK") == 0) {
                            sent = true;
                        }
                        else {
                            if (split[1].compareTo("NOK") == 0) {
                                control.label.error = control.getString(R.string.erreur_colis);
                            }
                            else {
                                control.label.error = split[1];
                            }
                        }
                    }
                    else {
                        control.label.error = control.getString(R.string.erreur);
                    }
                }
            }
        }
        catch(NullPointerException | ArrayIndexOutOfBoundsException e) {
            failed = true;
            control.label.error = control.getString(R.string.erreur_envoi_colis);
        }
        return null;
    }

    /**
     *          Displays failure and success feedback, clears the inputs and restarts the scanner if needed.
     */
    @Override
    public void onResult(Object nothing) {
        try {
            if(wakeLock != null) {
                wakeLock.release();
            }
        }
        catch(RuntimeException e) {}
        control.enableControls();
        boolean camera = false;
        if(!failed) {
            if(!sent) {
                // A message keeps camera false, so the error text stays and the scanner is not
                // restarted. With no message (for example offline), the error feedback is given
                // and the flow restarts.
                if(control.label.error.compareToIgnoreCase("") != 0) {
                    control.label.setColis("");
                    control.colisInput.setText("");
                    control.depotColisInput.setText("");
                    control.showErrorDialog();
                }
                else {
                    new UserFeedback(control, 22).notifyError();
                    camera = true;
                }
            }
            else {
                new UserFeedback(control, 22).notifySuccess();
                if(!alreadySent) {
                    //If sent, add the colis in the array, so that it can be displayed in the list.
                    try
                    {
						// Stores a copy, because current is reset below (state 0, cleared number).
						EtiquetteDetail clone = (EtiquetteDetail) control.label.current.clone();
						control.label.details.add(clone);
                        if(control.adapter != null){
                            control.adapter.refresh();
                        }
                    }
                    catch(CloneNotSupportedException e) {}
                }
                camera = true;
            }
        }
        else {
            new UserFeedback(control, 22).notifyError();
            camera = true;
        }
        // Inputs are cleared on every path.
        control.label.setColis("");
        control.colisInput.setText("");
        control.depotColisInput.setText("");
        // Resets the error and label state, saves it, and restarts the scanner only if the label
        // came from a scan.
        if(camera) {
            control.label.error = "";
            control.scheduleRefresh();
            control.label.current.state = 0;
            control.saveToPreferences();
            if(control.colisScanned) {
                control.startScanner("colis");
            }
        }
    }

    @Override
    public void onProgress(Integer params) {}

}
