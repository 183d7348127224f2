/*
 * Application subclass that prepares process-wide state at startup before any activity runs.
 * onCreate forces a French locale, initializes Firebase and stores itself in the static instance
 * field. On the first creation it builds the shared ColixAppState with default values, loaded
 * configuration, package version data and the data directory. It then registers a network callback
 * and enqueues a unique periodic SendLocalWorker job. onTerminate unregisters that callback, and
 * getWorkManagerConfiguration supplies the configuration WorkManager reads when it initializes on
 * demand.
 */
package com.obteza.colix;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;
import com.obteza.colix.service.SendLocalWorker;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import unnamed.ColixAppState;
import unnamed.HttpRequestHelper;
import unnamed.NetworkStateCallback;

public class Colix extends Application implements androidx.work.Configuration.Provider {
    public static Colix instance;

    /**
     * WorkManager is initialized on demand with the default configuration, the first time
     * onCreate below asks for it (the manifest declares no WorkManagerInitializer).
     */
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        // Setting the default process name to the package name makes the app's main process the
        // one WorkManager uses for scheduling.
        return new androidx.work.Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install comes after super.attachBaseContext and before onCreate, so classes in
        // secondary dex files can load on devices without native multidex support.
        MultiDex.install(this);
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // Both the JVM default locale and the resource configuration are set, so string formatting
        // and resource lookup use French whatever the device language is.
        Locale.setDefault(Locale.FRANCE);
        Configuration config = getResources().getConfiguration();
        config.setLocale(Locale.FRANCE);
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());

        FirebaseApp.initializeApp(this);
        Colix.instance = this;
        // The setup below runs only while ColixAppState.instance is null. If the singleton already
        // exists, the defaults, the network registration and the work enqueue are all skipped.
        if (ColixAppState.instance == null) {
            ColixAppState.instance = new ColixAppState();
            ColixAppState.instance.dayCutoffHour = "15";
            ColixAppState.instance.permBusy = false;
            ColixAppState.instance.permIndex = 0;
            ColixAppState.instance.permStep = 0;
            ColixAppState.instance.trackingEnabled = false;
            // Both context fields start as the Application; activities such as Control_Camion
            // later overwrite appContext with themselves in onCreate and onResume.
            ColixAppState.instance.appContext = this;
            ColixAppState.instance.colixContext = this;
            ColixAppState.loadConfig();
            try {
                // On NameNotFoundException the version fields and dataDir stay unset.
                PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                ColixAppState.versionName = pkgInfo.versionName;
                ColixAppState.versionCode = pkgInfo.versionCode;
                if (pkgInfo.applicationInfo != null)
                    ColixAppState.dataDir = pkgInfo.applicationInfo.dataDir;
                else
                    ColixAppState.dataDir = this.getFilesDir().getAbsolutePath();
            } catch (PackageManager.NameNotFoundException e) {
            } // try

            ColixAppState.instance.connectivityManager = (ConnectivityManager) this.getSystemService( CONNECTIVITY_SERVICE);
            ColixAppState.instance.networkCallback = new NetworkStateCallback();

            // registerDefaultNetworkCallback exists from API 24 (N). Older devices instead
            // register a request that asks for the INTERNET capability.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                ColixAppState.instance.connectivityManager.registerDefaultNetworkCallback(ColixAppState.instance.networkCallback);
            }
            else {
                NetworkRequest req = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
                ColixAppState.instance.connectivityManager.registerNetworkCallback(req, ColixAppState.instance.networkCallback);
            }

            // Create a new PeriodicWorkRequest for our worker.
            // 3 minutes is 180000 ms, which is below the 900000 ms (15 minute) minimum, so the
            // interval becomes 900000.
            long repeatMillis = TimeUnit.MINUTES.toMillis(3);
            long minIntervalMillis = PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS;

            // Interval and flex are raised to the 15 and 5 minute minimums.
            long intervalMillis = repeatMillis < minIntervalMillis ? minIntervalMillis : repeatMillis;

            if (repeatMillis < minIntervalMillis) {
                repeatMillis = minIntervalMillis;
            }

            long minFlexMillis = PeriodicWorkRequest.MIN_PERIODIC_FLEX_MILLIS;

            // Traced: repeatMillis is already 900000 after the raise above, max(900000, 300000) is
            // 900000, and min(900000, 900000) is 900000. The flex window therefore spans the whole
            // interval.
            long flexMillis = Math.min(Math.max(repeatMillis, minFlexMillis), intervalMillis);
            PeriodicWorkRequest periodicWork = new PeriodicWorkRequest.Builder(SendLocalWorker.class, intervalMillis, TimeUnit.MILLISECONDS, flexMillis, TimeUnit.MILLISECONDS).build();
            WorkManager workManager = WorkManager.getInstance(this);
            // Enqueue the periodic work request.
            String name = "sendLocationWork";
            if (ExistingPeriodicWorkPolicy.KEEP == ExistingPeriodicWorkPolicy.UPDATE) {
                workManager.enqueueUniquePeriodicWork(name, ExistingPeriodicWorkPolicy.UPDATE, periodicWork);
            } else {
                // KEEP leaves any work already enqueued under this name in place, so restarting
                // the process does not reset its schedule.
                workManager.enqueueUniquePeriodicWork(name, ExistingPeriodicWorkPolicy.KEEP, periodicWork);
                return;
            }
        }
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
        // Both references are null-checked before unregistering, because the registration above
        // only happens when onCreate built the singleton.
        if (ColixAppState.instance.connectivityManager != null &&  ColixAppState.instance.networkCallback != null)
            ColixAppState.instance.connectivityManager.unregisterNetworkCallback(ColixAppState.instance.networkCallback);
    }

}
