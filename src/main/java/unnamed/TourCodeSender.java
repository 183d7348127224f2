/*
 * Runs a background job whose callbacks all switch on mode. onStart takes a wake lock with a
 * 30-second timeout and shows a progress dialog when a screen is available; doInBackground talks
 * to the server or the local tables; onResult releases the lock, closes the dialog and applies the
 * outcome. The callbacks hand results over through ok, resultTokens and target as well as the
 * return value, so onResult relies on what doInBackground left in those fields.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

import com.obteza.colix.Control_Dashboard;
import com.obteza.colix.Control_Photo;
import com.obteza.colix.MyActivity;
import com.obteza.colix.utilitaire.HexBinary;
import com.obteza.sqytrace.R;

import java.util.ArrayList;

/* Mode 0 checks a tour code; mode 1 sends the signature and event of a photo screen. */
public final class TourCodeSender extends DbHelperBase {
    /**
     * Fixed by the constructor used: 0 for the (MyActivity, String) one, 1 for the
     * (Control_Photo, Control_Photo) one. Every callback switches on it, and any value other than
     * 0 takes the photo path.
     */
    public final int mode;
    /**
     * Set only in onStart, and left null when the activity is finishing or destroyed in mode 0, or
     * when target is null in mode 1.
     */
    public TaskProgressDialog progressDialog = null;
    /**
     * In mode 0 it is replaced by its uppercase form when the first lookup finds no route. In mode
     * 1 it is the screen used for the dialog text, and onResult closes the dialog only when it is
     * non-null.
     */
    public Object target;
    public final Object host;
    /**
     * In mode 0 it is true once a route is found; in mode 1 true means onResult stores a local
     * copy of the event, set when offline, on an empty reply or on any error.
     */
    public boolean ok = false;
    /**
     * In mode 0 it holds the split "OK;code;route" line, and onResult reads [1] and [2]. In
     * mode 1 it is reused for the location pair, with longitude at [0] and latitude at [1].
     */
    public String[] resultTokens;
    /**
     * Null when no PowerManager is available; onStart acquires it and onResult releases it.
     */
    public PowerManager.WakeLock wakeLock;

    /**
     * host is cast to Activity in onStart and to MyActivity in onResult, so it must be both. The
     * tour code is kept in target.
     */
    public TourCodeSender(MyActivity host, String tourCode) {
        super();
        this.mode = 0;

        this.target = tourCode;
        this.host = host;

        // A partial wake lock keeps the CPU running while the job works, even if the screen goes
        // off.
        PowerManager pm = (PowerManager) host.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Lock Colix:");
        }
    }

    private void ignoreProgress(Integer progress) {
    }

    /**
     * Updates the dialog's progress and the latest status message, closing it at 100 or more if
     * still active; with no dialog the first call throws NullPointerException, which is caught, so
     * the call does nothing.
     */
    public void updateProgress(int percent) {
        try {
            this.progressDialog.setProgress(percent);
            this.progressDialog.setMessage(ColixAppState.lastMessage);
            if (percent >= 100 && this.progressDialog != null && TaskProgressDialog.isActive()) {
                TaskProgressDialog.dismiss();
            }
        } catch (NullPointerException | IllegalArgumentException e) {
        }
    }

    @Override
    public final Object doInBackground(Object param) {
        switch (this.mode) {
            case 0: {
                Boolean result;
                try {
                    ColixAppState.instance.setStatusFromRes(0, R.string.sendserveur_txt);
                    // This branch sets neither ok nor resultTokens, so result and onResult read
                    // whatever those fields hold when the loop ends.
                    if (ColixAppState.isReady) {
                        // The loop below ends only once ColixAppState.lastCode reaches 100, so the
                        // code run on this thread has to raise it to 100.
                        new Thread(new DispatchRunnable(this, 18)).start();
                        // Wait until the sending thread reports completion
                        while (ColixAppState.lastCode < 100) {
                            // The loop polls without sleeping; when isExecutorDown reports true it
                            // forces the dialog to 100 instead of publishing, but keeps waiting
                            // for lastCode.
                            if (isExecutorDown()) {
                                updateProgress(100);
                            } else {
                                publishProgress(ColixAppState.lastCode);
                            }
                        }
                    } else {
                        // Otherwise the tour code is looked up in the local table, first as typed
                        // and then uppercased.
                        TableDao dao = new TableDao(ColixAppState.instance.appContext, 0);
                        String route = dao.findChauffeurByCode((String) this.target).route;
                        if (route.compareTo("") == 0) {
                            String upperCode = ((String) this.target).toUpperCase();
                            this.target = upperCode;
                            route = dao.findChauffeurByCode(upperCode).route;
                        }
                        // This builds the same shape onResult expects. For example, "ab12"
                        // found as "AB12" with route "R7" gives {"OK", "AB12", "R7"}. A code still
                        // without a route is not found, and ok stays false.
                        String line = "OK;" + this.target + ";" + route;
                        this.ok = route.compareTo("") != 0;
                        this.resultTokens = line.split(";");
                    }
                    result = this.ok;
                } catch (Throwable e) {
                    // Any failure, including a failed lookup or cast, yields false, so
                    // onResult leaves the session untouched.
                    result = Boolean.FALSE;
                }
                return result;
            }
            default: {
                Control_Photo photo = (Control_Photo) this.host;
                // Without signature bytes the signature step is skipped and only the event is
                // sent.
                if (photo.signature.signatureBytes != null) {
                    // Only an OK or NOK answer leaves the block before the local insert, so a
                    // refused signature is not stored either.
                    sendSignature: {
                        if (ColixAppState.isReady) {
                            ArrayList<RequestParam> params = new ArrayList<>();
                            params.add(new RequestParam("user", ColixAppState.login));
                            params.add(new RequestParam("pwd", ColixAppState.password));
                            params.add(new RequestParam("num", photo.signature.number));
                            params.add(new RequestParam("nom", photo.signature.name));
                            params.add(new RequestParam("qte", String.valueOf(photo.signature.quantity)));
                            params.add(new RequestParam("reserve", String.valueOf(photo.signature.reserve)));
                            params.add(new RequestParam("com", photo.signature.comment));
                            // The signature bytes travel as a hex string built by HexBinary.
                            params.add(new RequestParam("signature", new HexBinary().encode(photo.signature.signatureBytes)));
                            try {
                                String response = HttpRequestHelper.call("SendSignatureV3", params);
                                if (response.equals("OK")) {
                                    break sendSignature;
                                }
                                if (response.equals("NOK")) {
                                    break sendSignature;
                                }
                            } catch (Throwable e) {
                                // A thrown call is handled as an unexpected answer below.
                            }
                        }
                        // Offline or unexpected answer: keep the signature locally
                        new TableDao(ColixAppState.instance.appContext, 7).insertSignature(photo.signature);
                    }
                    // envoi becomes 1 whether the signature was sent, refused or stored locally.
                    photo.signature.envoi = 1;
                }
                try {
                    if (ColixAppState.isReady) {
                        ArrayList<RequestParam> params = new ArrayList<>();
                        params.add(new RequestParam("user", ColixAppState.login));
                        params.add(new RequestParam("pwd", ColixAppState.password));
                        params.add(new RequestParam("num", photo.etiquetteData.current.num));
                        params.add(new RequestParam("evenement", photo.etiquetteData.current.statusId));
                        params.add(new RequestParam("depot", photo.etiquetteData.current.depot));
                        // stamp is empty and envoi_differe is "0" for this live send; the local
                        // copy in onResult carries its own stamp.
                        params.add(new RequestParam("stamp", ""));
                        params.add(new RequestParam("id_sig", photo.etiquetteData.current.buildReference("P")));
                        params.add(new RequestParam("nom", photo.etiquetteData.current.nom));
                        params.add(new RequestParam("envoi_differe", "0"));
                        this.resultTokens = ColixAppState.instance.currentGpsData();
                        params.add(new RequestParam("lon", this.resultTokens[0]));
                        params.add(new RequestParam("lat", this.resultTokens[1]));
                        params.add(new RequestParam("change_route", photo.etiquetteData.routeMismatch ? "1" : "0"));
                        params.add(new RequestParam("code_qualite", ""));
                        params.add(new RequestParam("dep_user", photo.etiquetteData.current.depotUser));
                        String response = HttpRequestHelper.call("SendEvenementV4", params);
                        // An empty reply is handled like a failure and leads to a local copy; OK
                        // or NOK shows feedback and leaves ok false, and any other reply does
                        // nothing here.
                        if (response.compareTo("") == 0) {
                            this.ok = true;
                        } else {
                            String[] parts = response.split(";");
                            if (parts[0].compareTo("OK") == 0) {
                                new UserFeedback(photo, 22).notifySuccess();
                            } else if (parts[0].compareTo("NOK") == 0) {
                                new UserFeedback(photo, 22).notifyError();
                            }
                        }
                    } else {
                        // Offline here, and on any error below, ok is set so onResult keeps a
                        // local copy of the event.
                        this.ok = true;
                    }
                } catch (Throwable e) {
                    this.ok = true;
                }
                // Mode 1 always returns null. onResult reads the outcome from ok.
                return null;
            }
        }
    }

    @Override
    public final void onStart() {
        switch (this.mode) {
            case 0: {
                Activity act = (Activity) this.host;
                PowerManager.WakeLock lock = this.wakeLock;
                if (lock != null) {
                    // The timeout releases the lock after 30 s even if onResult never runs.
                    lock.acquire(30000L);
                }
                // The dialog is skipped for a finishing or destroyed activity; the wake lock is
                // still taken.
                if (act != null && !act.isFinishing() && !act.isDestroyed()) {
                    this.progressDialog = new TaskProgressDialog(21, false);
                    this.progressDialog.show(ColixAppState.instance.appContext, act.getString(R.string.dialog_title_chauffeur_txt));
                }
                return;
            }
            default: {
                // target must be a Control_Photo here; it is used only as the Context for the
                // dialog message.
                Context context = (Control_Photo) this.target;
                Control_Photo photo = (Control_Photo) this.host;
                PowerManager.WakeLock lock = this.wakeLock;
                if (lock != null) {
                    lock.acquire(30000L);
                }
                photo.enableButtons();
                photo.etiquetteData.error = "";
                if (context != null) {
                    ColixAppState.setStatus(0, " ");
                    this.progressDialog = new TaskProgressDialog(21, false);
                    this.progressDialog.show(ColixAppState.instance.appContext, context.getString(R.string.envoi_msg));
                }
                return;
            }
        }
    }

    @Override
    public final void onResult(Object value) {
        switch (this.mode) {
            case 0: {
                // Mode 0 of doInBackground always returns a non-null Boolean, so unboxing it below
                // cannot fail on null.
                Boolean result = (Boolean) value;
                try {
                    // RuntimeException covers a null lock and a lock the 30-second timeout already
                    // released.
                    this.wakeLock.release();
                } catch (RuntimeException e) {
                }
                try {
                    updateProgress(100);
                } catch (NullPointerException e2) {
                }
                MyActivity activity = (MyActivity) this.host;
                String[] tokens = this.resultTokens;
                // Controls are enabled first and disabled again only when a follow-up update
                // starts.
                activity.enableControls();
                if (result) {
                    // The tour code is stored as the depot.
                    ColixAppState.depot = tokens[1];
                    ColixAppState.route = tokens[2];
                    MyActivity.refreshSession();
                    String name = activity.getClass().getName();
                    activity.disableControls();
                    // The UpdateTask's third argument is false only when the host is
                    // Control_Dashboard itself.
                    new UpdateTask(activity, false, name.compareTo(Control_Dashboard.class.getName()) != 0).execute(null);
                }
                return;
            }
            default: {
                Control_Photo photo = (Control_Photo) this.host;
                if (this.ok) {
                    // Keep a copy of the event locally, stamped with position and time
                    EtiquetteDetail copy = new EtiquetteDetail();
                    // If cloning fails, a blank detail is still stamped and stored.
                    try {
                        copy = (EtiquetteDetail) photo.etiquetteData.current.clone();
                    } catch (CloneNotSupportedException e) {
                        e.getMessage();
                    }
                    copy.sig = photo.etiquetteData.current.buildReference("P");
                    // The position is read again here, so the stored copy may differ from the one
                    // sent.
                    String[] location = ColixAppState.instance.currentGpsData();
                    this.resultTokens = location;
                    copy.lon = location[0];
                    copy.lat = location[1];
                    copy.stamp = ColixAppState.nowParisDateTime();
                    if (!new TableDao(ColixAppState.instance.appContext, 4).insertEtiquetteDetail(copy)) {
                        photo.etiquetteData.error = "";
                    }
                }
                try {
                    PowerManager.WakeLock lock = this.wakeLock;
                    if (lock != null) {
                        lock.release();
                    }
                } catch (RuntimeException e) {
                }
                photo.disableButtons();
                // Mirrors onStart in mode 1, where the dialog exists only when target is non-null.
                if (this.target != null) {
                    updateProgress(100);
                }
                // The screen shows success feedback and finishes in every case, including when the
                // event was only stored locally.
                new UserFeedback(photo, 22).notifySuccess();
                photo.finish();
                return;
            }
        }
    }

    @Override
    public final void onProgress(Integer percent) {
        // Mode 1 ignores progress; in mode 0 any failure while updating forces 100, which tries to
        // close the dialog.
        switch (this.mode) {
            case 0:
                try {
                    if (this.host != null) {
                        updateProgress(percent);
                    }
                } catch (Throwable th) {
                    updateProgress(100);
                }
                return;
            default:
                return;
        }
    }

    /**
     * The PowerManager comes from target, so target must be non-null here even though onStart
     * checks it.
     */
    public TourCodeSender(Control_Photo photo, Control_Photo target) {
        super();
        this.mode = 1;
        this.host = photo;
        this.target = target;
        PowerManager pm = (PowerManager) target.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Lock Colix:");
        }
    }
}
