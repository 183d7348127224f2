package com.obteza.colix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obteza.colix.service.ClassGps;
import com.obteza.sqytrace.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import colix.backend.BackendServer;
import unnamed.TaskProgressDialog;
import unnamed.ColixAppState;
import unnamed.CreaEtiq;
import unnamed.DatabaseOpenHelper;
import unnamed.EtiquetteDetail;
import unnamed.NetworkStateCallback;
import unnamed.PreferencesProvider;

/**
 * The first-start tutorial, the dashboard (statistics, refresh, tutorial, menu,
 * resumed session, re-login) and the driver's tour choice.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DashboardTest extends AppDriver {
    private static String text(final Activity screen, final int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Presses the button of the tutorial shown on the screen, as the user taps it. */
    private static void tapTutorial(final MyActivity screen) {
        screen.showcaseView.findViewById(R.id.showcase_button).performClick();
    }

    private static String tutorialButton(final MyActivity screen) {
        return ((Button) screen.showcaseView.findViewById(R.id.showcase_button)).getText().toString();
    }

    /** Opens the dashboard after a login and waits for its statistics to be drawn. */
    private static Control_Dashboard withStatistics(final String user, final String password) throws Exception {
        final Control_Dashboard dashboard = loginToDashboard(user, password);
        waitUntil("the statistics", () -> !dashboard.qteTotalText.getText().toString().isEmpty()
                && !TaskProgressDialog.isActive());
        return dashboard;
    }

    private static Intent takeStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** chauffeur1 logs in online and takes the first tour, so the phone keeps the tour list. */
    private static void loggedInOnceOnline() {
        final Control_Login first = openLogin();
        typeAndGo(first, "chauffeur1", "pass1");
        waitUntil("the tour list", () -> first.currentDialog != null && first.currentDialog.isShowing());
        pickTour(first, 0);
        waitUntil("the dashboard", () -> nextStarted() != null);
        takeStarted();
    }

    private static boolean called(final BackendServer backend, final String method) {
        return backend.calls.stream().anyMatch(c -> method.equals(c.s("method")));
    }

    @Test
    public void firstStartTutorialAdvancesThenClosesAndGivesTheLoginBack() {
        final Control_Login login = openLogin();
        assertTrue(login.showcaseView.isShowing());
        assertFalse(login.goButton.isEnabled());
        assertFalse(login.loginField.isEnabled());
        assertEquals(View.GONE, login.findViewById(R.id.back).getVisibility());
        assertEquals(login.getString(R.string.next), tutorialButton(login));

        tapTutorial(login);
        assertTrue(login.showcaseView.isShowing());
        assertEquals(login.getString(R.string.next), tutorialButton(login));
        tapTutorial(login);
        assertEquals(login.getString(R.string.close), tutorialButton(login));
        tapTutorial(login);

        assertNull(login.showcaseView);
        assertTrue(login.goButton.isEnabled());
        assertTrue(login.loginField.isEnabled());
        assertTrue(login.passwordField.isEnabled());
        assertEquals(View.VISIBLE, login.findViewById(R.id.back).getVisibility());

        // Shown once only: the next start opens the login screen ready to use.
        final Control_Login again = openLogin();
        assertNull(again.showcaseView);
        assertTrue(again.goButton.isEnabled());
    }

    @Test
    public void permissionsAreAskedOneAfterTheOtherAndARefusalIsSaid() {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CALL_PHONE);
        final Control_Login login = openLogin();
        final List<Integer> asked = new ArrayList<>();
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        while (request != null && !asked.contains(request.requestCode)) {
            assertNull(login.showcaseView);
            asked.add(request.requestCode);
            // The user refuses the camera and accepts the others; the system answers the screen.
            final boolean accepted = !Manifest.permission.CAMERA.equals(request.requestedPermissions[0]);
            if (accepted) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
            }
            login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{accepted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
            if (!accepted) {
                assertEquals("Permission caméra refusée", ShadowToast.getTextOfLatestToast());
            }
            request = shadowOf(login).getLastRequestedPermission();
        }
        // Location, camera, background location, notifications, phone calls; then the screen is ready.
        assertEquals(Arrays.asList(5, 4, 6, 7, 3), asked);
        assertTrue(login.showcaseView.isShowing());
    }

    @Test
    public void dashboardShowsTheStatisticsOfTheDownloadedParcels() throws Exception {
        final Control_Dashboard dashboard = withStatistics("quai1", "pass2");
        // quai1 works at depot D001 without a route: the stand-in's parcels at D001 are
        // CX00000001 (2.5 kg), CX00000002 (1.2 kg) and 12345678 (0.8 kg).
        assertEquals(String.format(dashboard.getString(R.string.connecte_en_tant), "quai1"), text(dashboard, R.id.textLogin));
        assertEquals(String.format(dashboard.getString(R.string.version), "1.0"), text(dashboard, R.id.textVersion));
        assertEquals("3", text(dashboard, R.id.qteTotal));
        assertEquals("5 Kgs", text(dashboard, R.id.poiTotal));
        assertEquals("0 Kgs", text(dashboard, R.id.poiATT));
        assertEquals("5 Kgs", text(dashboard, R.id.poiCAM));
        assertEquals("5 Kgs", text(dashboard, R.id.poiARR));
        assertEquals("0 Kgs", text(dashboard, R.id.poiRestant));
        assertEquals("0 km", text(dashboard, R.id.textViewDistanceRestante));
        assertEquals(View.GONE, dashboard.findViewById(R.id.my_dash_ramasse).getVisibility());
        assertEquals(View.GONE, dashboard.astreinteIcon.getVisibility());
        // Coming to the front also starts the position tracking.
        assertEquals(ClassGps.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aDriverIsWarnedOfLockerReturnsToCollect() throws Exception {
        // A return waiting in the Montreuil locker (route R2), where nothing is to be delivered.
        final BackendServer.Row back = new BackendServer.Row();
        back.put("etiq_num", "AB654321");
        back.put("etiq_presta", "A062");
        back.put("etiq_statut", "ATT");
        back.put("etiq_retour", "1");
        back.put("etiq_solde", "0");
        back.put("etiq_depot_actuel", "D004");
        back.put("etiq_depot_fin", "D010");
        back.put("depot_route", "R2-01");
        back.put("etiq_service", "NS");
        back.put("etiq_poids", "1");
        back.put("etiq_astreinte", "0");
        backend.parcels.put("AB654321", back);

        final Control_Login login = openLogin();
        typeAndGo(login, "chauffeur1", "pass1");
        waitUntil("the tour list", () -> login.currentDialog != null && login.currentDialog.isShowing());
        pickTour(login, 1);
        waitUntil("the dashboard", () -> nextStarted() != null);
        final Control_Dashboard dashboard = open(takeStarted());
        waitUntil("the warning", () -> dashboard.currentDialog != null && dashboard.currentDialog.isShowing());
        final String warning = ((TextView) dashboard.currentDialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(warning, warning.startsWith("Attention! Il y a 1 locker(s)"));
        assertTrue(warning, warning.contains("- D004 - 93100 Montreuil"));
    }

    @Test
    public void refreshRecountsTheParcelsHeldOnThePhone() throws Exception {
        final Control_Dashboard dashboard = withStatistics("quai1", "pass2");
        assertEquals("3", text(dashboard, R.id.qteTotal));
        // A parcel that reached the depot since the last count.
        final ContentValues parcel = new ContentValues();
        parcel.put("etiq_num", "CX00000009");
        parcel.put("etiq_depot_actuel", "D001");
        parcel.put("etiq_depot_fin", "D002");
        parcel.put("etiq_poids", 2);
        parcel.put("etiq_retour", 0);
        parcel.put("etiq_solde", 0);
        DatabaseOpenHelper.instance.getWritableDatabase().insert("etiq_att", null, parcel);

        dashboard.findViewById(R.id.bt_go).performClick();
        waitUntil("the new count", () -> "4".equals(text(dashboard, R.id.qteTotal)));
        assertEquals("7 Kgs", text(dashboard, R.id.poiTotal));
    }

    @Test
    public void dashboardTutorialDimsItsLastPageAndGivesTheMenuBack() throws Exception {
        final Control_Dashboard dashboard = withStatistics("quai1", "pass2");
        assertTrue(dashboard.showcaseView.isShowing());
        assertFalse(dashboard.controlsEnabled);
        tapTutorial(dashboard);
        tapTutorial(dashboard);
        tapTutorial(dashboard);
        assertEquals(dashboard.getString(R.string.close), tutorialButton(dashboard));
        assertEquals(0.4f, dashboard.mainView.getAlpha(), 0.001f);
        tapTutorial(dashboard);
        assertNull(dashboard.showcaseView);
        assertEquals(1f, dashboard.mainView.getAlpha(), 0.001f);
        waitUntil("the menu", () -> dashboard.toolbar.getMenu().findItem(R.id.menu_saisie) != null);
    }

    @Test
    public void menuOffersTheAppsScreens() throws Exception {
        final Control_Dashboard dashboard = withStatistics("quai1", "pass2");
        menuReady(dashboard);
        final Menu menu = dashboard.toolbar.getMenu();
        final List<String> shown = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                shown.add(menu.getItem(i).getTitle().toString());
            }
        }
        assertEquals(Arrays.asList("Rechercher un dépôt", "Contenu du camion", "Envoyer les données", "Paramètres",
                "Annuler la saisie", "Photo du colis", "Signature", "Tableau de bord", "Saisie des colis",
                "Point relais", "Tri des retours", "Groupage", "Créer un groupe", "Suivi de colis",
                "Suivi de la navette", "Ma tournée", "Fiche camion", "Mentions légales", "Photo de profil",
                "Changer d'utilisateur", "Quitter"), shown);
        assertTrue(menu.performIdentifierAction(R.id.menu_item_camion, 0));
        assertEquals(Control_Camion.class.getName(), takeStarted().getComponent().getClassName());
    }

    @Test
    public void driverPicksATourAndReachesTheDashboard() throws Exception {
        final Control_Login login = openLogin();
        typeAndGo(login, "chauffeur1", "pass1");
        waitUntil("the tour list", () -> login.currentDialog != null && login.currentDialog.isShowing());
        final ListView tours = login.currentDialog.getListView();
        assertEquals(2, tours.getAdapter().getCount());
        final View first = tours.getAdapter().getView(0, null, tours);
        assertEquals("T01 - Tournée Paris Ouest", ((TextView) first).getText().toString());
        tours.performItemClick(first, 0, 0);

        waitUntil("the dashboard", () -> nextStarted() != null);
        assertEquals(Control_Dashboard.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(backend.calls.stream().anyMatch(c -> "sendTourneAndroid".equals(c.s("method"))
                && "T01".equals(c.s("code")) && "chauffeur1".equals(c.s("user"))));
        assertEquals("T01", backend.users.get("chauffeur1").s("tour"));
        assertEquals("R1", PreferencesProvider.get(Colix.instance).getString("config_route", ""));
        assertEquals("T01", PreferencesProvider.get(Colix.instance).getString("config_depot", ""));

        final Control_Dashboard dashboard = open(takeStarted());
        waitUntil("the statistics", () -> !dashboard.qteTotalText.getText().toString().isEmpty());
        assertEquals(String.format(dashboard.getString(R.string.connecte_en_tant), "chauffeur1"), text(dashboard, R.id.textLogin));
        assertEquals("28 kms", text(dashboard, R.id.textViewDistanceRestante));
        // The return waiting at D002 (route R1-02) makes one depot to collect on route R1.
        assertEquals("1", text(dashboard, R.id.qteRam));
    }

    @Test
    public void offlineTheToursComeFromThePhone() {
        loggedInOnceOnline();

        // The network goes away, then the driver logs in again.
        final NetworkStateCallback network = ColixAppState.instance.networkCallback;
        network.onLost(ShadowNetwork.newInstance(1));
        try {
            final int callsOnline = backend.calls.size();
            final Control_Login login = openLogin();
            waitUntil("the tour list", () -> login.currentDialog != null && login.currentDialog.isShowing());
            pickTour(login, 1);
            waitUntil("the dashboard", () -> nextStarted() != null);
            assertEquals(Control_Dashboard.class.getName(), takeStarted().getComponent().getClassName());
            assertEquals("T02", ColixAppState.depot);
            assertEquals("R2", ColixAppState.route);
            assertEquals(callsOnline, backend.calls.size());
        } finally {
            // The network comes back (the online flag outlives the test).
            network.onAvailable(ShadowNetwork.newInstance(1));
        }
    }

    @Test
    public void offlineATourWithoutARouteIsRefused() {
        final BackendServer.Row tour = new BackendServer.Row();
        tour.put("chauffeur_code", "T03");
        tour.put("chauffeur_nom", "Tournée sans route");
        backend.chauffeurs.put("T03", tour);
        loggedInOnceOnline();

        network(false);
        try {
            final Control_Login login = openLogin();
            waitUntil("the tour list", () -> login.currentDialog != null && login.currentDialog.isShowing());
            pickTour(login, 2);
            settle();
            waitUntil("the check", () -> !TaskProgressDialog.isActive());
            assertNull(nextStarted());
            assertEquals("T01", ColixAppState.depot);
        } finally {
            network(true);
        }
    }

    @Test
    public void noTourOnTheServerIsSaid() {
        backend.chauffeurs.clear();
        final Control_Login login = openLogin();
        typeAndGo(login, "chauffeur1", "pass1");
        waitUntil("the answer", () -> login.currentDialog != null && login.currentDialog.isShowing());
        assertEquals(login.getString(R.string.dialog_title_chauffeur_vide_3),
                ((TextView) login.currentDialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(nextStarted());
    }

    @Test
    public void refusedTourKeepsTheDriverOnTheLoginScreen() {
        final Control_Login login = openLogin();
        typeAndGo(login, "chauffeur1", "pass1");
        waitUntil("the tour list", () -> login.currentDialog != null && login.currentDialog.isShowing());
        backend.chauffeurs.remove("T01");
        pickTour(login, 0);
        waitUntil("the refusal", () -> called(backend, "sendTourneAndroid") && !TaskProgressDialog.isActive());
        assertNull(nextStarted());
        assertEquals("D001", ColixAppState.depot);
        assertTrue(login.goButton.isEnabled());
    }

    @Test
    public void unfinishedSortingIsReopenedWithoutAskingTheTourAgain() throws Exception {
        // The sorting screen saves its entry as it goes (Control_Tri.saveToPreferences).
        final CreaEtiq session = new CreaEtiq();
        final EtiquetteDetail parcel = new EtiquetteDetail();
        parcel.num = "CX00000001";
        parcel.depot = "D002";
        session.details.add(parcel);
        PreferencesProvider.get(Colix.instance).edit().putString("control_tri", new Gson().toJson(session)).commit();

        final Control_Login login = openLogin();
        typeAndGo(login, "chauffeur1", "pass1");
        waitUntil("the dashboard", () -> nextStarted() != null);
        assertFalse(called(backend, "GetListeTourneAndroid"));
        open(takeStarted());

        final Intent resumed = takeStarted();
        assertNotNull(resumed);
        assertEquals(Control_Tri.class.getName(), resumed.getComponent().getClassName());
        final Control_Tri tri = open(resumed);
        assertEquals(1, tri.label.details.size());
        assertEquals("CX00000001", tri.label.details.get(0).num);
    }

    @Test
    public void reloginFromTheMenuReturnsToTheDashboard() throws Exception {
        final Control_Dashboard dashboard = withStatistics("quai1", "pass2");
        menuReady(dashboard);
        dashboard.toolbar.getMenu().performIdentifierAction(R.id.menu_login, 0);
        final Intent intent = takeStarted();
        assertTrue(intent.getBooleanExtra("RETOUR", false));
        final Control_Login login = open(intent);
        waitUntil("the login to end", login::isFinishing);

        assertNull("a second dashboard was opened", takeStarted());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        dashboard.qteTotalText.setText("");
        shadowOf(dashboard).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        waitUntil("the refreshed statistics", () -> "3".equals(text(dashboard, R.id.qteTotal)));
    }
}
