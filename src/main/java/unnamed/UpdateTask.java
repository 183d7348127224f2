package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.Toast;

import com.obteza.colix.Control_Dashboard;
import com.obteza.colix.Control_Login;
import com.obteza.colix.MyActivity;
import com.obteza.sqytrace.R;

/**
 * Downloads configuration updates from the back-end (depots, services,
 * logins, statuses, formats, subcontractors, drivers).  When requested,
 * the user is taken to {@link Control_Dashboard} once the load completes.
 *
 * <p>A partial wake-lock is held while the download runs and released
 * in {@link #onResult}.
 */
public final class UpdateTask extends DbHelperBase {

    /** The calling activity, used to navigate to the dashboard. */
    public final MyActivity activity;
    /** CPU wake-lock held during the download. */
    public PowerManager.WakeLock wakeLock;
    /** Spinner shown while the download is in progress. */
    public TaskProgressDialog progressDialog = null;
    /** If {@code true}, all stored update timestamps are reset before downloading. */
    public final boolean resetDates;
    /** If {@code true}, the dashboard is opened and the caller closed after the download. */
    public final boolean closeOnFinish;

    /**
     * @param activity      the calling activity
     * @param resetDates    whether to reset all update timestamps before downloading
     * @param closeOnFinish whether to open the dashboard and close the caller after the download
     */
    public UpdateTask(MyActivity activity, boolean resetDates, boolean closeOnFinish) {
        this.activity = activity;
        this.resetDates = resetDates;
        this.closeOnFinish = closeOnFinish;

        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Lock Colix:");
        }
    }

    /**
     * Launch the configuration download operation.
     *
     * @return {@code "clos"} if the calling activity should be closed,
     *         {@code "ok"} on success, or {@code ""} on failure
     */
    @Override
    public final Object doInBackground(Object args) {
        try {
            if (ColixAppState.isReady) {
                if (resetDates) {
                    // Each category's stored update timestamp gets the same early value; this must
                    // happen before the update thread starts.
                    SettingsStore.put("maj_depot", "1970-01-01 00:00:01");
                    SettingsStore.put("maj_presta", "1970-01-01 00:00:01");
                    SettingsStore.put("maj_login", "1970-01-01 00:00:01");
                    SettingsStore.put("maj_statut", "1970-01-01 00:00:01");
                    SettingsStore.put("maj_format", "1970-01-01 00:00:01");
                    SettingsStore.put("maj_sous_traitant", "1970-01-01 00:00:01");
                    SettingsStore.put("maj_chauffeur", "1970-01-01 00:00:01");
                }

                // The update runs on its own thread; this task only polls ColixAppState.lastCode.
                new Thread(new Runner(7)).start();

                // Wait for the update thread to finish, reporting its progress.
                while (ColixAppState.lastCode < 100) {
                    // The loop ends only when lastCode reaches 100. Executor shutdown only forces
                    // the spinner to 100 and does not end the loop.
                    if (!isExecutorDown()) {
                        publishProgress(ColixAppState.lastCode);
                    } else {
                        updateProgress(100);
                    }
                }
            }

            // "clos" is also returned when isReady is false and nothing was downloaded; "ok" is not.
            return closeOnFinish ? "clos" : ColixAppState.isReady ? "ok" : "";
        } catch (Throwable ignored) {
            // On "", onResult shows neither the toast nor the dashboard.
            return "";
        }
    }

    /**
     * Release the wake-lock, hide the progress spinner, and navigate to the
     * dashboard or show a confirmation toast depending on the result.
     */
    @Override
    public final void onResult(Object output) {
        String result = (String) output;
        try {
            if (wakeLock != null) wakeLock.release();
        } catch (RuntimeException ignored) {
        }

        try {
            updateProgress(100);
        } catch (NullPointerException ignored) {
        }

        if (result.compareTo("clos") == 0 && activity instanceof Control_Login && ((Control_Login) activity).returnToPrevious) {
            // Login opened from the dashboard ("RETOUR"): it goes back there instead of opening a second one.
            ((Control_Login) activity).exitLogin();
            return;
        }
        // "clos" opens the dashboard and finishes the caller; any other non-empty result shows the
        // toast.
        if (result.compareTo("clos") == 0) {
            Intent intent = new Intent(activity, Control_Dashboard.class);
            activity.startActivity(intent);
            activity.finish();
        } else if (result.compareTo("") != 0) {
            Toast.makeText(
                    ColixAppState.instance.appContext,
                    R.string.dialog_maj_config,
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    @Override
    public final void onStart() {
        // The 900000 ms (15 minute) timeout bounds how long the CPU is kept awake.
        if (wakeLock != null) wakeLock.acquire(900000L);

        // The spinner is shown only while the activity is alive.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            ColixAppState.setStatus(0, " ");

            progressDialog = new TaskProgressDialog(21, false);
            Context appContext = ColixAppState.instance.appContext;
            progressDialog.show(appContext,
                    appContext.getString(R.string.dialog_maj_title));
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
            if (activity != null) {
                updateProgress(progress);
            }
        } catch (Throwable ignored) {
            // Any failure while updating progress forces the spinner to 100 so it gets dismissed.
            updateProgress(100);
        }
    }
}
