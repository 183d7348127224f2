/*
 * Background service that tracks the device position through the network and GPS providers. Each
 * fix is checked by isBetterLocation; an accepted fix is kept in lastLocation, copied into the app
 * state, broadcast locally with its coordinates, and triggers a Runner(3) upload on a
 * single-thread executor at most once every five minutes. onCreate runs from the constructor and
 * again from onStartCommand; the null checks on the thread, handler and executor keep those
 * repeated calls from creating duplicates. When a provider's status changes, a LocationRunnable is
 * posted to a background handler thread and the caller waits up to five seconds on a latch.
 */
package com.obteza.colix.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obteza.colix.Colix;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import unnamed.ColixAppState;
import unnamed.DispatchRunnable;
import unnamed.LocationRunnable;
import unnamed.ResourceUtils;
import unnamed.Runner;

public class ClassGps extends Service implements LocationListener {

    /**
     * No separator is added, giving "com.obteza.colix.service.ClassGpsLocationBroadcast".
     */
    public static final String LOCATION_BROADCAST_ACTION = ClassGps.class.getName() + "LocationBroadcast";
    public Location lastLocation;
    public LocationManager locationManager;
    public ExecutorService executor;
    public Handler handler;
    public HandlerThread locationThread;

    /**
     * Starting at 0 makes the first accepted fix upload at once, since any current time minus 0
     * exceeds 300000 ms.
     */
    public long lastUploadTime = 0;

    /**
     * startLocationUpdates needs every permission in this list before it registers for updates.
     */
    public final String[] locationPermissions={
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Calling onCreate here registers the instance in the app state and sets up the thread and
     * executor as soon as the object is built.
     */
    public ClassGps() {
        onCreate();
    }

    /**
     * Decides whether a new fix replaces the current best one, checking age first, then accuracy,
     * then provider. Example: a fix 60 s newer with accuracy 50 m against 20 m gives accuracyDelta
     * 30. That is less accurate but not significantly so, so the fix is accepted only when both
     * fixes come from the same provider.
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }
        // This check comes after the null test, so a mock fix is still accepted when no earlier
        // fix exists.
        if (location.isFromMockProvider()) {
            return false;
        }
        // Fixes more than 120000 ms (two minutes) apart are judged on age alone.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > 120000;
        boolean isSignificantlyOlder = timeDelta < -120000;
        boolean isNewer = timeDelta > 0;
        if (isSignificantlyNewer) {
            return true;
        }
        if (isSignificantlyOlder) {
            return false;
        }

        // The int cast truncates, so 10.7 m against 10.2 m gives 0 and the fix counts as neither
        // more nor less accurate.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        String provider = location.getProvider();
        String previousProvider = currentBestLocation.getProvider();
        // Two null providers count as the same provider.
        boolean isFromSameProvider = provider == null ? previousProvider == null :
                provider.equals(previousProvider);

        // A more accurate fix wins even when it is older, as long as it is within two minutes.
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else {
            return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
        }
    }

    /**
     * Sets trackingEnabled to false and stops if a permission is missing or both providers are
     * off. Otherwise it registers this listener with each enabled provider and seeds lastLocation
     * from their last known fixes.
     */
    public final void startLocationUpdates() {
        try {
            if (!ColixAppState.instance.allPermissionsGranted(locationPermissions)) {
                ColixAppState.instance.trackingEnabled = false;
                return;
            }
            if (ResourceUtils.checkSelfPermission(Colix.instance, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ColixAppState.instance.trackingEnabled = false;
                return;
            }
            ColixAppState.instance.trackingEnabled = true;
            locationManager = (LocationManager) Colix.instance.getSystemService(LOCATION_SERVICE);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!gpsEnabled && !networkEnabled) {
                ColixAppState.instance.trackingEnabled = false;
                return;
            }
            // Updates come at most every 5000 ms and only after 10 m of movement. The network fix
            // is checked first, so a GPS fix replaces it only if isBetterLocation prefers the GPS
            // fix.
            if (networkEnabled && locationManager != null) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, this);
                Location locationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // A latitude of exactly 0 is treated as no fix.
                if (locationNetwork != null && locationNetwork.getLatitude() != 0) {
                    if (isBetterLocation(locationNetwork, lastLocation)) {
                        lastLocation = locationNetwork;
                        ColixAppState.instance.lastLocation = lastLocation;
                    }
                }
            }
            if (gpsEnabled && locationManager != null) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
                Location locationGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (locationGps != null && locationGps.getLatitude() != 0) {
                    if (isBetterLocation(locationGps, lastLocation)) {
                        lastLocation = locationGps;
                        ColixAppState.instance.lastLocation = lastLocation;
                    }
                }
            }
            if (lastLocation != null) {
                ColixAppState.instance.trackingEnabled = true;
                ColixAppState.instance.lastLocation = lastLocation;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Creates the background thread and handler if they are missing, then posts the
     * LocationRunnable. If that fails with a NullPointerException, the latch is counted down so
     * the caller does not wait out its full timeout.
     */
    public final void requestLocation(final CountDownLatch latch) {
        if (locationThread == null) {
            locationThread = new HandlerThread("LocationThread");
            locationThread.start();
        }
        try {
            if (handler == null) {
                handler = new Handler(locationThread.getLooper());
            }
            handler.post(new LocationRunnable(20, this, latch));
        } catch (NullPointerException exception) {
            latch.countDown();
        }
    }

    /**
     * Unregisters only when coarse location is still granted; removeUpdates stops the callbacks to
     * this listener.
     */
    public final void stopLocationUpdates() {
        if (ResourceUtils.checkSelfPermission(Colix.instance, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Nullable
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        ColixAppState.instance.gpsService = this;

        if (locationThread == null) {
            locationThread = new HandlerThread("LocationThread");
            locationThread.start();
        }

        if (handler == null) {
            handler = new Handler(locationThread.getLooper());
        }

        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        try {
            if (Colix.instance != null) {
                startLocationUpdates();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The executor is shut down first, so queued uploads can still finish. Then the looper thread
     * quits after its pending messages, and the location updates are removed last.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            executor.shutdown();
        }
        if (handler != null) {
            handler = null;
        }
        if (locationThread != null) {
            locationThread.quitSafely();
        }
        stopLocationUpdates();
    }

    /**
     * The broadcast goes out only when the fix is accepted, carrying the coordinates in
     * "extra_latitude" and "extra_longitude".
     */
    @Override
    public final void onLocationChanged(Location location) {
        boolean locationChanged = false;
        if (isBetterLocation(location, lastLocation)) {
            locationChanged = true;
            lastLocation = location;
            ColixAppState.instance.lastLocation = location;
        }
        if (locationChanged) {
            Intent intent = new Intent(LOCATION_BROADCAST_ACTION);
            intent.putExtra("extra_latitude", lastLocation.getLatitude());
            intent.putExtra("extra_longitude", lastLocation.getLongitude());
            try {
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } catch (NullPointerException ex) {
            }
            long currentTime = System.currentTimeMillis();
            // Example: a fix accepted at 0 s uploads; one at 200 s does not; one at 320 s uploads,
            // because 320000 minus 0 is at least 300000.
            if (currentTime - lastUploadTime >= 300000) { // 5 minutes
                lastUploadTime = currentTime;
                executor.execute(new Runner(3));
            }
        }
    }

    /**
     * Blocks the calling thread until the latch is counted down or 5 seconds pass. An interrupt is
     * re-flagged on the thread instead of being lost.
     */
    @Override
    public final void onProviderDisabled(String provider) {
        final CountDownLatch latch = new CountDownLatch(1);
        requestLocation(latch);
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public final void onProviderEnabled(String provider) {
        // Only the GPS and network providers trigger a request; other providers return at once.
        if (!provider.equals(LocationManager.GPS_PROVIDER) &&
                !provider.equals(LocationManager.NETWORK_PROVIDER)) {
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        requestLocation(latch);
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Re-registers the instance and, after 100 ms, posts DispatchRunnable(this, 19) on the main
     * thread. It then runs onCreate again, which calls startLocationUpdates again.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        ColixAppState.instance.gpsService = this;
        if (Colix.instance != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new DispatchRunnable(this, 19), 100);
        }
        onCreate();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Waits the same way as the provider callbacks, up to 5 seconds.
     */
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        final CountDownLatch latch = new CountDownLatch(1);
        requestLocation(latch);
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

}
