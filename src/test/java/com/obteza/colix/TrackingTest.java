package com.obteza.colix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obteza.colix.activity_route.EtiqFiche;
import com.obteza.colix.common.objet.Map;
import com.obteza.sqytrace.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import colix.backend.BackendServer;

/** The truck content, the parcel tracking search, the shuttle position, the depot map. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TrackingTest extends AppDriver {
    @After
    public void tearDown() {
        network(true);
    }

    static boolean shows(final Activity screen, final String text) {
        for (final String t : shown(screen.getWindow().getDecorView(), View.NO_ID)) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** A finger tap on the middle of a view. */
    static void tap(final View view) {
        final int[] at = new int[2];
        view.getLocationInWindow(at);
        final float x = at[0] + view.getWidth() / 2f;
        final float y = at[1] + view.getHeight() / 2f;
        final long t = SystemClock.uptimeMillis();
        final View root = view.getRootView();
        final MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        final MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Control_Tracking search(final String code, final String clientId) throws ClassNotFoundException {
        final Control_Tracking tracking = AppDriver.<Control_Tracking>staffScreen(R.id.menu_tracking).get();
        ((EditText) tracking.findViewById(R.id.T_colis_temp)).setText(code);
        ((EditText) tracking.findViewById(R.id.T_idclient)).setText(clientId);
        tracking.findViewById(R.id.bt_go).performClick();
        return tracking;
    }

    static EtiqFiche waitForFiche() throws ClassNotFoundException {
        waitUntil("the parcel page", () -> nextStarted() != null
                && EtiqFiche.class.getName().equals(nextStarted().getComponent().getClassName()));
        final EtiqFiche fiche = open(nextStarted());
        waitUntil("the parcel row", () -> shows(fiche, "CX0000000"));
        return fiche;
    }

    @Test
    public void truckScreenListsTheDriversParcels() throws ClassNotFoundException {
        final Control_Dashboard dashboard = loginToDashboard("chauffeur1", "pass1");
        dashboard.findViewById(R.id.bt_dashcam).performClick();
        final ActivityController<Control_Camion> screen = controller(nextStarted());
        final Control_Camion camion = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil("the truck content", () -> camion.recyclerView.getChildCount() == 2);
        assertTrue(shows(camion, "CX00000001"));
        assertTrue(shows(camion, "CX00000002"));
        assertEquals("2", camion.camCode.getText().toString());
        assertEquals("R1", camion.labelRoute.getText().toString());
        assertEquals("chauffeur1", camion.labelCamion.getText().toString());
        assertTrue(backend.calls.stream().anyMatch(c -> "GetCamionAndroid".equals(c.get("method"))
                && "chauffeur1".equals(c.get("user"))));
        // Out of coverage: the network mark shows.
        assertEquals(View.GONE, camion.reseauButton.getVisibility());
        network(false);
        assertEquals(View.VISIBLE, camion.reseauButton.getVisibility());
        // Back on the screen after leaving it, the refresh counts down again.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("15", camion.counterLabel.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("14", camion.counterLabel.getText().toString());
    }

    @Test
    public void knownParcelShowsItsEvents() throws ClassNotFoundException {
        search("cx00000001", "");
        final EtiqFiche fiche = waitForFiche();
        assertTrue(shows(fiche, "CX00000001"));
        final RecyclerView list = fiche.findViewById(R.id.recycler_view);
        tap(list.getChildAt(0));
        waitUntil("the events", () -> list.getAdapter().getItemCount() == 3);
        // The parcel's card fills the screen: the user swipes up to its events.
        list.scrollBy(0, list.getHeight());
        settle();
        assertTrue(shows(fiche, "Par QUAI1"));
        assertTrue(shows(fiche, "Par CHAUFFEUR1"));
        // The loading event has a place: its map button opens the map there.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.map).performClick();
        final Map map = open(nextStarted());
        assertEquals(48.8412, map.mapLocation.position.latitude, 1e-6);
        assertEquals(2.2999, map.mapLocation.position.longitude, 1e-6);
        // Opened with no depot, the map screen still opens.
        assertTrue(Robolectric.buildActivity(Map.class).setup().get().mapLocation == null);
    }

    @Test
    public void eachParcelShowsOnlyItsOwnEventsAndTheirImages() throws ClassNotFoundException {
        // An answer with two parcels, each with its events.
        final Intent answer = new Intent(RuntimeEnvironment.getApplication(), EtiqFiche.class);
        answer.putExtra("Contenu", "<ETIQS><ETIQ><NUM>CX00000001</NUM><DATE_CREATION>2025-01-06 08:00:00</DATE_CREATION>"
                + "<DETA><DETA_STATUT>CRE</DETA_STATUT><DETA_USER>quai1</DETA_USER></DETA></ETIQ>"
                + "<ETIQ><NUM>CX00000002</NUM><DATE_CREATION>2025-01-06 08:05:00</DATE_CREATION>"
                + "<DETA><DETA_STATUT>CRE</DETA_STATUT><DETA_USER>quai1</DETA_USER></DETA>"
                + "<DETA><DETA_STATUT>CAM</DETA_STATUT><DETA_USER>chauffeur1</DETA_USER></DETA></ETIQ></ETIQS>");
        final EtiqFiche two = open(answer);
        waitUntil("the parcel rows", () -> shows(two, "CX00000001"));
        final RecyclerView rows = two.findViewById(R.id.recycler_view);
        tap(rows.getChildAt(0));
        waitUntil("the first parcel's event", () -> rows.getAdapter().getItemCount() > 2);
        settle();
        assertEquals(3, rows.getAdapter().getItemCount());

        // Events without an image, then gate scans, which show the gate's image, down a long list.
        for (int i = 0; i < 8; i++) {
            final BackendServer.Row event = new BackendServer.Row();
            event.put("num", "CX00000002");
            event.put("statut", i < 4 ? "CAM" : "HUB");
            event.put("user", i < 4 ? "chauffeur1" : "carrier.gate");
            event.put("date", "2025-01-06 10:0" + i + ":00");
            backend.events.add(event);
        }
        search("cx00000002", "");
        final EtiqFiche fiche = waitForFiche();
        final RecyclerView list = fiche.findViewById(R.id.recycler_view);
        tap(list.getChildAt(0));
        waitUntil("the events", () -> list.getAdapter().getItemCount() == 10);
        for (int i = 0; i < 20; i++) {
            list.scrollBy(0, list.getHeight() / 2);
            settle();
        }
        int gates = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            final View row = list.getChildAt(i);
            if (!shown(row, R.id.detaUser).contains("Par CARRIER.GATE")) {
                continue;
            }
            gates++;
            assertEquals(View.VISIBLE, row.findViewById(R.id.detaSign).getVisibility());
        }
        assertTrue(gates > 0);
    }

    @Test
    public void unknownNumberShowsTheMessage() throws ClassNotFoundException {
        final Control_Tracking tracking = search("XX99999999", "");
        waitUntil("the answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals(tracking.getString(R.string.erreur_tracking), ShadowToast.getTextOfLatestToast());
        assertTrue(nextStarted() == null
                || !EtiqFiche.class.getName().equals(nextStarted().getComponent().getClassName()));
    }

    @Test
    public void clientIdFindsItsParcelAndAShortOneIsRefused() throws ClassNotFoundException {
        final Control_Tracking tracking = search("", "12345");
        assertEquals(tracking.getString(R.string.erreur_idclient_min), ShadowToast.getTextOfLatestToast());
        ((EditText) tracking.findViewById(R.id.T_idclient)).setText("cmd100003");
        tracking.findViewById(R.id.bt_go).performClick();
        final EtiqFiche fiche = waitForFiche();
        assertTrue(shows(fiche, "CX00000003"));
    }

    @Test
    public void shuttleScreenShowsTheShuttlePosition() throws ClassNotFoundException {
        final Control_Dashboard dashboard = loginToDashboard("chauffeur1", "pass1");
        final Control_Tracking_Navette navette = AppDriver.<Control_Tracking_Navette>openFromMenu(dashboard, R.id.menu_navette).get();
        navette.findViewById(R.id.bt_go).performClick();
        final TextView legend = navette.findViewById(R.id.T_legende);
        waitUntil("the shuttle position", () -> legend.getVisibility() == View.VISIBLE);
        assertEquals("Navette R1 le 06 janv. 2025 à 09:30", legend.getText().toString());
        assertEquals(48.8020, navette.navetteLatitude, 1e-6);
        assertEquals(2.3310, navette.navetteLongitude, 1e-6);
    }

    @Test
    public void noShuttleOnTheRouteShowsTheServersMessage() throws ClassNotFoundException {
        final Control_Dashboard dashboard = loginToDashboard("quai1", "pass2");
        final Control_Tracking_Navette navette = AppDriver.<Control_Tracking_Navette>openFromMenu(dashboard, R.id.menu_navette).get();
        navette.findViewById(R.id.bt_go).performClick();
        final TextView legend = navette.findViewById(R.id.T_legende);
        waitUntil("the answer", () -> legend.getVisibility() == View.VISIBLE);
        assertEquals("Aucune navette", legend.getText().toString());
    }
}
