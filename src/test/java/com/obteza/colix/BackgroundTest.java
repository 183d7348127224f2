package com.obteza.colix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.os.SystemClock;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;
import com.obteza.colix.service.ClassGps;
import com.obteza.colix.service.MyFirebaseMessagingService;
import com.obteza.colix.service.SendLocalWorker;
import com.obteza.sqytrace.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetwork;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

import colix.backend.BackendServer;
import unnamed.ColixAppState;
import unnamed.DatabaseOpenHelper;
import unnamed.EtiquetteDetail;
import unnamed.PreferencesProvider;
import unnamed.SignatureRecord;
import unnamed.TableDao;

/**
 * The background parts. The GPS service the dashboard starts, the deferred upload of what
 * was stored offline (SendLocalWorker run by WorkManager), the push messages, the token
 * registration and the network watch.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BackgroundTest extends AppDriver {
    @After
    public void tearDown() {
        if (!ColixAppState.isReady) {
            ColixAppState.instance.networkCallback.onAvailable(ShadowNetwork.newInstance(1));
        }
    }

    // ------------------------------------------------------------------ helpers

    /** SendLocalWorker runs WorkManager holds (the periodic one included). */
    private static List<WorkInfo> work() throws Exception {
        return WorkManager.getInstance(Colix.instance).getWorkInfosByTag(SendLocalWorker.class.getName()).get();
    }

    private static int succeeded() throws Exception {
        int n = 0;
        for (final WorkInfo info : work()) {
            n += info.getState() == WorkInfo.State.SUCCEEDED ? 1 : 0;
        }
        return n;
    }

    /** No one-time run left to do and the periodic one not running. */
    private static boolean workIdle() {
        try {
            final UUID periodic = WorkManager.getInstance(Colix.instance)
                    .getWorkInfosForUniqueWork("sendLocationWork").get().get(0).getId();
            for (final WorkInfo info : work()) {
                if (info.getState() == WorkInfo.State.RUNNING
                        || !info.getId().equals(periodic) && !info.getState().isFinished()) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The "send to the server" menu item, clicked as the user does, and the run it queues, to its end. */
    private static void sendFromMenu(final MyActivity screen) throws Exception {
        waitUntil("earlier runs", BackgroundTest::workIdle);
        final int before = succeeded();
        shadowOf(screen).clickMenuItem(R.id.sendserveur);
        waitUntil("the worker run", () -> {
            try {
                return succeeded() > before && workIdle();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private static int rows(final String table) {
        return count("select count(*) from " + table);
    }

    private static Location fix(final double lat, final double lon, final long time) {
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(8);
        location.setSpeed(10);
        location.setTime(time);
        return location;
    }

    /** The GPS service the screen asked the system to start, created and started as the system does. */
    private static ClassGps startedGps() {
        final Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the dashboard starts the GPS service", start);
        assertEquals(ClassGps.class.getName(), start.getComponent().getClassName());
        final ClassGps gps = Robolectric.buildService(ClassGps.class, start).create().startCommand(0, 1).get();
        settle();
        return gps;
    }

    private static EtiquetteDetail event(final String num, final String user, final String pwd) {
        final EtiquetteDetail e = new EtiquetteDetail();
        e.num = num;
        e.statusId = "CAM";
        e.depot = "D001";
        e.stamp = "20250101120000";
        e.user = user;
        e.pwd = pwd;
        e.lon = "2.35";
        e.lat = "48.85";
        return e;
    }

    private static SignatureRecord signature(final String num, final String user, final String pwd) {
        final SignatureRecord s = new SignatureRecord();
        s.number = num;
        s.name = "Client " + num;
        s.signatureBytes = new byte[]{1, 2, 3, 4};
        s.quantity = 2;
        s.login = user;
        s.pwd = pwd;
        return s;
    }

    // ------------------------------------------------------------------ the GPS service

    @Test
    public void dashboardStartsTheGpsServiceWhichKeepsAndSendsTheFix() throws Exception {
        loginToDashboard("chauffeur1", "pass1");
        final ClassGps gps = startedGps();
        assertEquals(2701, shadowOf(gps).getLastForegroundNotificationId());
        assertEquals("location_channel", shadowOf(gps).getLastForegroundNotification().getChannelId());
        waitUntil("the dashboard's worker run", BackgroundTest::workIdle);
        final int seeded = backend.positions.size();

        final LocationManager lm = (LocationManager) Colix.instance.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix(48.8566, 2.3522, System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(48.8566, ColixAppState.instance.lastLocation.getLatitude(), 1e-9);
        waitUntil("the position sent", () -> backend.positions.size() >= seeded + 2);
        final List<BackendServer.Row> sent = backend.positions.subList(seeded, backend.positions.size());
        assertEquals("SendGeo", sent.get(0).s("method"));
        assertEquals("SendGeoGCMV2", sent.get(1).s("method"));
        assertEquals("36.0", sent.get(0).s("vitesse"));
        for (final BackendServer.Row p : sent) {
            assertEquals("chauffeur1", p.s("user"));
            assertEquals(48.8566, Double.parseDouble(p.s("lat")), 1e-9);
            assertEquals(2.3522, Double.parseDouble(p.s("lon")), 1e-9);
        }

        // A better fix a minute later is kept, but the next send waits for the five minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        shadowOf(lm).simulateLocation(fix(48.86, 2.36, System.currentTimeMillis() + 60000));
        shadowOf(Looper.getMainLooper()).idle();
        gps.executor.submit(() -> { }).get();
        assertEquals(48.86, ColixAppState.instance.lastLocation.getLatitude(), 1e-9);
        assertEquals(seeded + 2, backend.positions.size());
    }

    // ------------------------------------------------------------------ rules and error paths

    /** A fix older than 15 minutes is refreshed through the service when the app asks for its position. */
    @Test
    public void staleFixIsRefreshedThroughTheService() throws Exception {
        loginToDashboard("quai1", "pass2");
        startedGps();
        final LocationManager lm = (LocationManager) Colix.instance.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix(45.0, 4.0, System.currentTimeMillis() - 20 * 60000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45.0, ColixAppState.instance.lastLocation.getLatitude(), 1e-9);

        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(46.0, 5.0, System.currentTimeMillis()));
        final long start = System.currentTimeMillis();
        final String[] gpsData = ColixAppState.instance.currentGpsData();
        assertTrue("the service answered before the 5 s wait", System.currentTimeMillis() - start < 5000);
        assertEquals("5.0", gpsData[0]);
        assertEquals("46.0", gpsData[1]);
    }

    @Test
    public void storedRowsAreResentByTheWorkerAndRemoved() throws Exception {
        final Control_Dashboard dashboard = loginToDashboard("quai1", "pass2");
        waitUntil("the dashboard's worker run", BackgroundTest::workIdle);
        new TableDao(Colix.instance, 4).insertEtiquetteDetail(event("CX00000001", "quai1", "pass2"));
        final ContentValues pudo = new ContentValues();
        pudo.put("mouv_num", "CX00000002");
        pudo.put("mouv_statut", "LIV");
        pudo.put("mouv_depot", "D001");
        pudo.put("mouv_login", "quai1");
        pudo.put("mouv_pwd", "pass2");
        pudo.put("mouv_nom", "Dupont");
        pudo.put("mouv_numclient1", "C1");
        DatabaseOpenHelper.instance.getWritableDatabase().insert("pudo_mouv", null, pudo);
        new TableDao(Colix.instance, 7).insertSignature(signature("SIG1", "quai1", "pass2"));
        final int events = backend.events.size();
        final int pudoEvents = backend.pudoEvents.size();

        sendFromMenu(dashboard);
        assertEquals("SendEvenementV4", backend.events.get(events).s("method"));
        assertEquals("CX00000001", backend.events.get(events).s("num"));
        assertEquals("1", backend.events.get(events).s("envoi_differe"));
        assertEquals(pudoEvents + 1, backend.pudoEvents.size());
        assertEquals("C1", backend.pudoEvents.get(pudoEvents).s("numclient1"));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, backend.images.get("sign/SIG1"));
        assertEquals(0, rows("etiq_mouv"));
        assertEquals(0, rows("pudo_mouv"));
        assertEquals(0, rows("signatures"));
    }

    /** A signature the server refuses stays for the next runs, and is given up after three more refusals. */
    @Test
    public void refusedSignatureStaysThenIsGivenUp() throws Exception {
        final Control_Dashboard dashboard = loginToDashboard("quai1", "pass2");
        waitUntil("the dashboard's worker run", BackgroundTest::workIdle);
        new TableDao(Colix.instance, 7).insertSignature(signature("SIG2", "quai1", "old-password"));

        sendFromMenu(dashboard);
        assertTrue(backend.signatures.isEmpty());
        assertEquals(1, rows("signatures"));
        sendFromMenu(dashboard);
        sendFromMenu(dashboard);
        assertEquals(1, rows("signatures"));
        sendFromMenu(dashboard);
        assertEquals(0, rows("signatures"));
    }

    @Test
    public void offlineTheRowsWaitAndGoOnceTheNetworkIsBack() throws Exception {
        final Control_Dashboard dashboard = loginToDashboard("quai1", "pass2");
        waitUntil("the dashboard's worker run", BackgroundTest::workIdle);
        final ConnectivityManager cm = (ConnectivityManager) Colix.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        final Network network = ShadowNetwork.newInstance(1);
        for (final ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ColixAppState.isReady);
        assertEquals(Boolean.FALSE, ColixAppState.networkLive.getValue());

        new TableDao(Colix.instance, 4).insertEtiquetteDetail(event("CX00000003", "quai1", "pass2"));
        final int events = backend.events.size();
        sendFromMenu(dashboard);
        assertEquals(1, rows("etiq_mouv"));
        assertEquals(events, backend.events.size());

        for (final ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ColixAppState.isReady);
        assertEquals(Boolean.TRUE, ColixAppState.networkLive.getValue());
        sendFromMenu(dashboard);
        assertEquals(0, rows("etiq_mouv"));
        assertEquals("CX00000003", backend.events.get(events).s("num"));
    }

    // ------------------------------------------------------------------ push and token

    private static Notification posted(final int count) {
        final NotificationManager nm = (NotificationManager) Colix.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(count, shadowOf(nm).size());
        return shadowOf(nm).getNotification(0);
    }

    @Test
    public void pushMessagePostsANotification() {
        final MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage.Builder("colix@fcm.googleapis.com")
                .addData("titre", "Tournée")
                .addData("message", "Votre tournée de demain commence à 7 h au dépôt D001.")
                .build());
        Notification n = posted(1);
        assertEquals("colix_channel_id", n.getChannelId());
        assertEquals("Colix: Tournée", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Votre tournée de demain commence à 7 h au dépôt D001.",
                n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // A notification payload (the console's form) replaces it.
        fcm.onMessageReceived(new RemoteMessage.Builder("colix@fcm.googleapis.com")
                .addData("gcm.n.e", "1")
                .addData("gcm.n.title", "Info")
                .addData("gcm.n.body", "Dépôt fermé")
                .build());
        n = posted(1);
        assertEquals("Colix: Info", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Dépôt fermé", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void newTokenIsRegisteredAndKept() throws Exception {
        loginToDashboard("quai1", "pass2");
        PreferencesProvider.get(Colix.instance).edit().putString("config_googleID", "old-token").commit();
        final MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        fcm.onNewToken("new-token");
        waitUntil("the token kept",
                () -> "new-token".equals(PreferencesProvider.get(Colix.instance).getString("config_googleID", "")));
        assertEquals(1, backend.tokens.size());
        assertEquals("quai1", backend.tokens.get(0).s("user"));
        assertEquals("old-token", backend.tokens.get(0).s("old_sn"));
        assertEquals("new-token", backend.tokens.get(0).s("gcm_sn"));
    }
}
