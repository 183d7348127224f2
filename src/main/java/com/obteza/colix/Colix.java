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

import com.google.firebase.FirebaseApp;
import com.obteza.colix.service.SendLocalWorker;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import unnamed.ColixAppState;
import unnamed.ColorUtils;
import unnamed.EnqueueBlock;
import unnamed.HttpRequestHelper;
import unnamed.ImageTransform;
import unnamed.MultiDexSupport;
import unnamed.NetworkCallbacks;
import unnamed.NetworkStateCallback;
import unnamed.NullChecks;
import unnamed.PeriodicRequest;
import unnamed.PeriodicRequestBuilder;
import unnamed.SerialExecutorImpl;
import unnamed.UniqueWorkContinuation;
import unnamed.WorkLogger;
import unnamed.WorkRequestBuilder;
import unnamed.WorkSpecData;
import unnamed.WorkTaskExecutor;

/**
 * Application entry point. It forces the French locale, initializes Firebase, creates the shared
 * ColixAppState once, listens for network changes and schedules the periodic location-send worker.
 */
public class Colix extends Application {
    public static Colix instance;

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Multidex is installed right after the base context is attached, before other classes
        // load.
        MultiDexSupport.install(this);
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // Both the JVM default locale and the resource configuration are set to French, so
        // formatting and resources agree.
        Locale.setDefault(Locale.FRANCE);
        Configuration config = getResources().getConfiguration();
        config.setLocale(Locale.FRANCE);
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());

        FirebaseApp.initializeApp(this);
        Colix.instance = this;
        // Setup runs only when no state exists yet. If an instance already exists, nothing below
        // runs.
        if (ColixAppState.instance == null) {
            ColixAppState.instance = new ColixAppState();
            ColixAppState.instance.refreshDelay = "15";
            ColixAppState.instance.busy = false;
            ColixAppState.instance.pendingCount = 0;
            ColixAppState.instance.errorCount = 0;
            ColixAppState.instance.connected = false;
            ColixAppState.instance.appContext = this;
            ColixAppState.instance.colixContext = this;
            ColixAppState.loadConfig();
            try {
                // On NameNotFoundException the version fields and extraInfo stay unset.
                PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                ColixAppState.applicationVersion = pkgInfo.versionName;
                ColixAppState.applicationCounter = pkgInfo.versionCode;
                if (pkgInfo.applicationInfo != null)
                    ColixAppState.extraInfo = pkgInfo.applicationInfo.dataDir;
                else
                    ColixAppState.extraInfo = this.getFilesDir().getAbsolutePath();
            } catch (PackageManager.NameNotFoundException e) {
                String exp = e.getMessage();
            } // try

            ColixAppState.instance.connectivityManager = (ConnectivityManager) this.getSystemService( CONNECTIVITY_SERVICE);
            ColixAppState.instance.uiHelper = new NetworkStateCallback();

            // API 24 and later follow the default network. Older versions register for any network
            // with internet capability.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                NetworkCallbacks.registerDefault(ColixAppState.instance.connectivityManager, ColixAppState.instance.uiHelper);
            }
            else {
                NetworkRequest req = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
                ColixAppState.instance.connectivityManager.registerNetworkCallback(req, ColixAppState.instance.uiHelper);
            }
            TimeUnit timeUnit = TimeUnit.MINUTES;

            // Create a new PeriodicWorkRequest for our worker.
            NullChecks.checkParameter(timeUnit, "repeatIntervalTimeUnit");
            WorkRequestBuilder builder = new PeriodicRequestBuilder(1, SendLocalWorker.class);
            WorkSpecData workSpec = (WorkSpecData) builder.workSpec;
            // 3 minutes is 180000 ms, which is below the 900000 ms (15 minute) minimum, so the
            // interval becomes 900000.
            long repeatMillis = timeUnit.toMillis(3);
            workSpec.getClass();
            long j = 900000;

            // Interval and flex are raised to the 15 and 5 minute minimums.
            if (repeatMillis < j) {
                WorkLogger.getInstance().getClass();
            }
            long intervalMillis = repeatMillis < j ? j : repeatMillis;

            if (repeatMillis < j) {
                repeatMillis = j;
            }

            if (intervalMillis < j) {
                WorkLogger.getInstance().getClass();
            }
            workSpec.intervalDuration = intervalMillis >= j ? intervalMillis : j;
            long j2 = 300000;

            if (repeatMillis < j2) {
                WorkLogger.getInstance().getClass();
            }
            if (repeatMillis > workSpec.intervalDuration) {
                WorkLogger.getInstance().getClass();
            }
            // Flex is clamped to the range 300000 to intervalDuration. Here repeatMillis was
            // already raised to 900000, so flex equals the full 900000 interval.
            workSpec.flexDuration = HttpRequestHelper.coerceIn(repeatMillis, j2, workSpec.intervalDuration);
            PeriodicRequest periodicWork = (PeriodicRequest) builder.build();
            androidx.work.impl.b instance = androidx.work.impl.b.Z(this);
            // Enqueue the periodic work request.
            String name = "sendLocationWork";
            // KEEP never equals UPDATE, so the else branch always runs.
            if (ExistingPeriodicWorkPolicy.KEEP == ExistingPeriodicWorkPolicy.UPDATE) {
                ImageTransform wm = instance.i.m;
                String str2 = "enqueueUniquePeriodic_".concat(name);

                SerialExecutorImpl executor = ((WorkTaskExecutor) instance.k).serialExecutor;
                NullChecks.checkExpression(executor, "getSerialTaskExecutor(...)");
                ColorUtils.launchOperation(wm, str2, executor, new EnqueueBlock(5, instance, periodicWork));
            } else {
                ExistingWorkPolicy existingWorkPolicy = ExistingWorkPolicy.KEEP;
                // KEEP leaves an already enqueued "sendLocationWork" in place instead of replacing
                // it.
                new UniqueWorkContinuation(instance, name, existingWorkPolicy, Collections.singletonList(periodicWork), 0).enqueue();
                return;
            }
        }
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
        // Unregisters only if both the manager and the callback were set up.
        if (ColixAppState.instance.connectivityManager != null &&  ColixAppState.instance.uiHelper != null)
            ColixAppState.instance.connectivityManager.unregisterNetworkCallback(ColixAppState.instance.uiHelper);
    }

}
