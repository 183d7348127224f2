package com.obteza.colix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obteza.colix.activity_route.EtiqFiche;
import com.obteza.colix.common.objet.Map;
import com.obteza.sqytrace.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


/** The truck content, the parcel tracking search, the shuttle position, the depot map. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TrackingTest {
    @Before
    public void setUp() {
        AppDriver.start();
    }

    @After
    public void tearDown() {
        network(true);
        AppDriver.stop();
    }

    /** The system tells the app the network came back or was lost. */
    static void network(final boolean up) {
        final ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (final ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (up) {
                callback.onAvailable(cm.getActiveNetwork());
            } else {
                callback.onLost(cm.getActiveNetwork());
            }
        }
        pass(Duration.ofMillis(100));
    }

    /** The driver logs in and picks the first tour of the list the app shows (T01, route R1). */
    static Control_Dashboard loginDriver() throws ClassNotFoundException {
        final Control_Login login = AppDriver.openLogin();
        AppDriver.typeAndGo(login, "chauffeur1", "pass1");
        AppDriver.waitUntil("the tour list", () -> login.currentDialog != null && login.currentDialog.getListView() != null
                && login.currentDialog.getListView().getAdapter() != null);
        final ListView tours = login.currentDialog.getListView();
        tours.performItemClick(tours.getAdapter().getView(0, null, tours), 0, 0);
        AppDriver.waitUntil("the dashboard", () -> AppDriver.nextStarted() != null);
        return AppDriver.open(AppDriver.nextStarted());
    }

    /** The screen the app opens for a menu entry, picked as the user picks it. */
    static <T extends Activity> T openFromMenu(final Activity screen, final int menuId) throws ClassNotFoundException {
        final Intent before = AppDriver.nextStarted();
        assertTrue(shadowOf(screen).clickMenuItem(menuId));
        assertTrue(AppDriver.nextStarted() != before);
        return AppDriver.open(AppDriver.nextStarted());
    }

    /** The user waits: time goes on for the app's timers. */
    static void pass(final Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Every text the user can read on the screen, from top to bottom. */
    static List<String> texts(final View view) {
        final List<String> out = new ArrayList<>();
        if (view.isShown() && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    static boolean shows(final Activity screen, final String text) {
        for (final String t : texts(screen.getWindow().getDecorView())) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Waits for the app's worker threads while the screen keeps drawing (its clock goes on). */
    static void waitFor(final String what, final java.util.function.BooleanSupplier condition) {
        AppDriver.waitUntil(what, () -> {
            pass(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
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
        final Control_Dashboard dashboard = AppDriver.loginToDashboard("quai1", "pass2");
        final Control_Tracking tracking = openFromMenu(dashboard, R.id.menu_tracking);
        ((EditText) tracking.findViewById(R.id.T_colis_temp)).setText(code);
        ((EditText) tracking.findViewById(R.id.T_idclient)).setText(clientId);
        tracking.findViewById(R.id.bt_go).performClick();
        return tracking;
    }

    static EtiqFiche waitForFiche() throws ClassNotFoundException {
        AppDriver.waitUntil("the parcel page", () -> AppDriver.nextStarted() != null
                && EtiqFiche.class.getName().equals(AppDriver.nextStarted().getComponent().getClassName()));
        final EtiqFiche fiche = AppDriver.open(AppDriver.nextStarted());
        waitFor("the parcel row", () -> shows(fiche, "CX0000000"));
        return fiche;
    }

    @Test
    public void truckScreenListsTheDriversParcels() throws ClassNotFoundException {
        final Control_Dashboard dashboard = loginDriver();
        dashboard.findViewById(R.id.bt_dashcam).performClick();
        final Control_Camion camion = AppDriver.open(AppDriver.nextStarted());
        pass(Duration.ofSeconds(1));
        AppDriver.waitUntil("the truck content", () -> camion.recyclerView.getChildCount() == 2);
        assertTrue(shows(camion, "CX00000001"));
        assertTrue(shows(camion, "CX00000002"));
        assertEquals("2", camion.camCode.getText().toString());
        assertEquals("R1", camion.labelRoute.getText().toString());
        assertEquals("chauffeur1", camion.labelCamion.getText().toString());
        assertTrue(AppDriver.backend.calls.stream().anyMatch(c -> "GetCamionAndroid".equals(c.get("method"))
                && "chauffeur1".equals(c.get("user"))));
        // Out of coverage: the network mark shows.
        assertEquals(View.GONE, camion.reseauButton.getVisibility());
        network(false);
        assertEquals(View.VISIBLE, camion.reseauButton.getVisibility());
    }

    @Test
    public void knownParcelShowsItsEvents() throws ClassNotFoundException {
        search("cx00000001", "");
        final EtiqFiche fiche = waitForFiche();
        assertTrue(shows(fiche, "CX00000001"));
        final RecyclerView list = fiche.findViewById(R.id.recycler_view);
        tap(list.getChildAt(0));
        waitFor("the events", () -> list.getAdapter().getItemCount() == 3);
        // The parcel's card fills the screen: the user swipes up to its events.
        list.scrollBy(0, list.getHeight());
        pass(Duration.ofMillis(100));
        assertTrue(shows(fiche, "Par QUAI1"));
        assertTrue(shows(fiche, "Par CHAUFFEUR1"));
        // The loading event has a place: its map button opens the map there.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.map).performClick();
        final Map map = AppDriver.open(AppDriver.nextStarted());
        assertEquals(48.8412, map.mapLocation.position.latitude, 1e-6);
        assertEquals(2.2999, map.mapLocation.position.longitude, 1e-6);
    }

    @Test
    public void unknownNumberShowsTheMessage() throws ClassNotFoundException {
        final Control_Tracking tracking = search("XX99999999", "");
        AppDriver.waitUntil("the answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals(tracking.getString(R.string.erreur_tracking), ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.nextStarted() == null
                || !EtiqFiche.class.getName().equals(AppDriver.nextStarted().getComponent().getClassName()));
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
        final Control_Dashboard dashboard = loginDriver();
        final Control_Tracking_Navette navette = openFromMenu(dashboard, R.id.menu_navette);
        navette.findViewById(R.id.bt_go).performClick();
        final TextView legend = navette.findViewById(R.id.T_legende);
        AppDriver.waitUntil("the shuttle position", () -> legend.getVisibility() == View.VISIBLE);
        assertEquals("Navette R1 le 06 janv. 2025 à 09:30", legend.getText().toString());
        assertEquals(48.8020, navette.navetteLatitude, 1e-6);
        assertEquals(2.3310, navette.navetteLongitude, 1e-6);
    }

    @Test
    public void noShuttleOnTheRouteShowsTheServersMessage() throws ClassNotFoundException {
        final Control_Dashboard dashboard = AppDriver.loginToDashboard("quai1", "pass2");
        final Control_Tracking_Navette navette = openFromMenu(dashboard, R.id.menu_navette);
        navette.findViewById(R.id.bt_go).performClick();
        final TextView legend = navette.findViewById(R.id.T_legende);
        AppDriver.waitUntil("the answer", () -> legend.getVisibility() == View.VISIBLE);
        assertEquals("Aucune navette", legend.getText().toString());
    }
}
