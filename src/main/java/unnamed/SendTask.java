package unnamed;

import android.content.Context;
import android.os.PowerManager;

import com.obteza.colix.Control_Saisie;

import java.util.ArrayList;

/**
 * Sends the parcel event of the entry screen (SendEvenementV4), the way the photo screen sends its
 * own. Offline, with the offline box ticked, on an empty answer or on an error, the event is kept
 * in etiq_mouv for the deferred upload. The parcel then joins the screen's list; a parcel the
 * server refuses (NOK) is kept as unknown (incomplete = 1).
 */
public final class SendTask extends DbHelperBase {
    public final Control_Saisie saisie;
    /** true when the event has to be kept on the device. */
    public boolean keepLocally = false;
    public String[] answer = null;
    /** Longitude at [0], latitude at [1]. */
    public String[] location = new String[]{"", ""};
    public PowerManager.WakeLock wakeLock;

    public SendTask(Control_Saisie saisie) {
        super();
        this.saisie = saisie;
        PowerManager pm = (PowerManager) saisie.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Lock Colix:");
        }
    }

    @Override
    public void onStart() {
        if (wakeLock != null) {
            wakeLock.acquire(30000L);
        }
        saisie.disableControls();
    }

    @Override
    public Object doInBackground(Object arg) {
        CreaEtiq etiq = saisie.etiquette;
        EtiquetteDetail event = etiq.current;
        try {
            location = ColixAppState.instance.currentGpsData();
            if (ColixAppState.isReady && !ColixAppState.offlineBlocked) {
                ArrayList<RequestParam> params = new ArrayList<>();
                params.add(new RequestParam("user", ColixAppState.login));
                params.add(new RequestParam("pwd", ColixAppState.password));
                params.add(new RequestParam("num", event.num));
                params.add(new RequestParam("evenement", event.statusId));
                params.add(new RequestParam("depot", event.depot));
                params.add(new RequestParam("stamp", saisie.stamp));
                params.add(new RequestParam("id_sig", event.buildReference("S")));
                params.add(new RequestParam("nom", event.nom));
                params.add(new RequestParam("envoi_differe", "0"));
                params.add(new RequestParam("lon", location[0]));
                params.add(new RequestParam("lat", location[1]));
                params.add(new RequestParam("change_route", etiq.routeMismatch ? "1" : "0"));
                params.add(new RequestParam("code_qualite", ""));
                params.add(new RequestParam("dep_user", ColixAppState.depot));
                String response = HttpRequestHelper.call("SendEvenementV4", params);
                if (response.compareTo("") == 0) {
                    keepLocally = true;
                } else {
                    answer = response.split(";");
                }
            } else {
                keepLocally = true;
            }
        } catch (Throwable e) {
            keepLocally = true;
        }
        return null;
    }

    @Override
    public void onResult(Object result) {
        try {
            if (wakeLock != null) {
                wakeLock.release();
            }
        } catch (RuntimeException e) {
        }
        CreaEtiq etiq = saisie.etiquette;
        EtiquetteDetail copy;
        try {
            copy = (EtiquetteDetail) etiq.current.clone();
        } catch (CloneNotSupportedException e) {
            copy = new EtiquetteDetail();
        }
        copy.sig = etiq.current.buildReference("S");
        copy.depotUser = ColixAppState.depot;
        copy.lon = location[0];
        copy.lat = location[1];
        copy.stamp = ColixAppState.nowParisDateTime();
        if (keepLocally) {
            // Kept for SendLocalWorker, which sends it with envoi_differe=1.
            new TableDao(ColixAppState.instance.appContext, 4).insertEtiquetteDetail(copy);
            new UserFeedback(saisie, 22).notifySuccess();
        } else if (answer[0].compareTo("OK") == 0) {
            new UserFeedback(saisie, 22).notifySuccess();
        } else {
            copy.incomplete = 1;
            new UserFeedback(saisie, 22).notifyError();
        }
        etiq.details.add(copy);
        etiq.routeMismatch = false;
        etiq.setColis("");
        saisie.enableControls();
        saisie.colisAdapter.refresh();
        saisie.handleNoColis();
    }
}
