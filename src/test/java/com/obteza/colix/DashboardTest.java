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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.obteza.colix.activity_route.DepotFiche;
import com.obteza.colix.activity_route.RoutePage;
import com.obteza.colix.activity_route.SousTraitantFiche;
import com.obteza.colix.service.ClassGps;
import com.obteza.colix.service.SendLocalWorker;
import com.obteza.sqytrace.R;

import org.junit.After;
import org.junit.Before;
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
import java.util.LinkedHashMap;
import java.util.List;

import colix.backend.BackendServer;
import unnamed.BackendFactoryRegistry;
import unnamed.ColixAppState;
import unnamed.CreaEtiq;
import unnamed.DatabaseOpenHelper;
import unnamed.EtiquetteDetail;
import unnamed.NetworkStateCallback;
import unnamed.PreferencesFragment;
import unnamed.PreferencesProvider;
import unnamed.TableDao;

/**
 * The first-start tutorial, the dashboard (statistics, refresh, tutorial, menu,
 * resumed session, re-login) and the driver's tour choice.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DashboardTest {
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = AppDriver.start();
    }

    @After
    public void tearDown() {
        AppDriver.stop();
    }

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

    /** Taps through the dashboard's tutorial, then waits for the menu it held back. */
    private static void closeTutorial(final Control_Dashboard dashboard) {
        while (dashboard.showcaseView != null) {
            tapTutorial(dashboard);
        }
        AppDriver.waitUntil("the menu", () -> dashboard.toolbar.getMenu().findItem(R.id.menu_saisie) != null);
    }

    /** Opens the dashboard after a login and waits for its statistics to be drawn. */
    private static Control_Dashboard dashboard(final String user, final String password) throws Exception {
        final Control_Dashboard dashboard = AppDriver.loginToDashboard(user, password);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AppDriver.waitUntil("the statistics", () -> !dashboard.qteTotalText.getText().toString().isEmpty()
                && !BackendFactoryRegistry.isActive());
        return dashboard;
    }

    private static Intent takeStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static boolean called(final BackendServer backend, final String method) {
        return backend.calls.stream().anyMatch(c -> method.equals(c.s("method")));
    }

    /** No one-time upload of the app is waiting or running (the periodic one waits 15 minutes). */
    private static boolean noUploadUnderWay() {
        try {
            final WorkManager work = WorkManager.getInstance(Colix.instance);
            final List<WorkInfo> periodic = work.getWorkInfosForUniqueWork("sendLocationWork").get();
            return work.getWorkInfosByTag(SendLocalWorker.class.getName()).get().stream()
                    .filter(w -> periodic.stream().noneMatch(p -> p.getId().equals(w.getId())) || w.getState() == WorkInfo.State.RUNNING)
                    .allMatch(w -> w.getState().isFinished());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a row of the tour list. */
    private static void pickTour(final MyActivity screen, final int row) {
        final ListView tours = screen.currentDialog.getListView();
        tours.performItemClick(tours.getAdapter().getView(row, null, tours), row, row);
    }

    @Test
    public void firstStartTutorialAdvancesThenClosesAndGivesTheLoginBack() {
        final Control_Login login = AppDriver.openLogin();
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
        final Control_Login again = AppDriver.openLogin();
        assertNull(again.showcaseView);
        assertTrue(again.goButton.isEnabled());
    }

    @Test
    public void permissionsAreAskedOneAfterTheOtherAndARefusalIsSaid() {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CALL_PHONE);
        final Control_Login login = AppDriver.openLogin();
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
        final Control_Dashboard dashboard = dashboard("quai1", "pass2");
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

        final Control_Login login = AppDriver.openLogin();
        AppDriver.typeAndGo(login, "chauffeur1", "pass1");
        AppDriver.waitUntil("the tour list", () -> login.currentDialog != null && login.currentDialog.isShowing());
        pickTour(login, 1);
        AppDriver.waitUntil("the dashboard", () -> AppDriver.nextStarted() != null);
        final Control_Dashboard dashboard = AppDriver.open(takeStarted());
        AppDriver.waitUntil("the warning", () -> dashboard.currentDialog != null && dashboard.currentDialog.isShowing());
        final String warning = ((TextView) dashboard.currentDialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(warning, warning.startsWith("Attention! Il y a 1 locker(s)"));
        assertTrue(warning, warning.contains("- D004 - 93100 Montreuil"));
    }

    @Test
    public void refreshRecountsTheParcelsHeldOnThePhone() throws Exception {
        final Control_Dashboard dashboard = dashboard("quai1", "pass2");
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
        AppDriver.waitUntil("the new count", () -> "4".equals(text(dashboard, R.id.qteTotal)));
        assertEquals("7 Kgs", text(dashboard, R.id.poiTotal));
    }

    @Test
    public void dashboardTutorialDimsItsLastPageAndGivesTheMenuBack() throws Exception {
        final Control_Dashboard dashboard = dashboard("quai1", "pass2");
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
        AppDriver.waitUntil("the menu", () -> dashboard.toolbar.getMenu().findItem(R.id.menu_saisie) != null);
    }

    @Test
    public void eachMenuEntryOpensItsScreen() throws Exception {
        final Control_Dashboard dashboard = dashboard("quai1", "pass2");
        closeTutorial(dashboard);
        dashboard.findViewById(R.id.bt_dashcam).performClick();
        assertEquals(Control_Camion.class.getName(), takeStarted().getComponent().getClassName());

        final LinkedHashMap<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.menu_item_camion, Control_Camion.class);
        screens.put(R.id.menu_item_tech, PreferencesActivity.class);
        screens.put(R.id.menu_dashboard, Control_Dashboard.class);
        screens.put(R.id.menu_saisie, Control_Saisie.class);
        screens.put(R.id.menu_pudo, Control_Pudo.class);
        screens.put(R.id.menu_tri, Control_Tri.class);
        screens.put(R.id.menu_group, Control_Group.class);
        screens.put(R.id.menu_group_crea, Control_Group_Crea.class);
        screens.put(R.id.menu_tracking, Control_Tracking.class);
        screens.put(R.id.menu_navette, Control_Tracking_Navette.class);
        screens.put(R.id.menu_route, RoutePage.class);
        screens.put(R.id.menu_soustraitant, SousTraitantFiche.class);
        screens.put(R.id.menu_legal, Control_Legal.class);
        screens.put(R.id.menu_photo_profil, Control_Photo_profil.class);
        screens.put(R.id.menu_login, Control_Login.class);
        final Menu menu = dashboard.toolbar.getMenu();
        for (final java.util.Map.Entry<Integer, Class<?>> entry : screens.entrySet()) {
            final String name = dashboard.getResources().getResourceEntryName(entry.getKey());
            assertTrue(name + " shown", menu.findItem(entry.getKey()).isVisible());
            assertTrue(name, menu.performIdentifierAction(entry.getKey(), 0));
            final Intent started = takeStarted();
            assertNotNull(name + " opens nothing", started);
            assertEquals(name, entry.getValue().getName(), started.getComponent().getClassName());
            assertNotNull(name + " not in the manifest", dashboard.getPackageManager().resolveActivity(started, 0));
        }
        // The search field of the toolbar opens the page of the depot typed.
        final MenuItem search = menu.findItem(R.id.menu_item_actionview);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("D002", true);
        final Intent fiche = takeStarted();
        assertEquals(DepotFiche.class.getName(), fiche.getComponent().getClassName());
        assertEquals("D002", fiche.getStringExtra("recherche_depot"));
    }

    @Test
    public void sendToServerUploadsTheEntriesKeptOnThePhone() throws Exception {
        final Control_Dashboard dashboard = dashboard("quai1", "pass2");
        closeTutorial(dashboard);
        // The uploads started by the dashboard itself are over.
        AppDriver.waitUntil("the dashboard's uploads", DashboardTest::noUploadUnderWay);
        // A delivery recorded while the network was away.
        final EtiquetteDetail event = new EtiquetteDetail();
        event.num = "CX00000003";
        event.statusId = "LDE";
        event.depot = "D001";
        event.user = "quai1";
        event.pwd = "pass2";
        new TableDao(dashboard, 4).insertEtiquetteDetail(event);

        dashboard.toolbar.getMenu().performIdentifierAction(R.id.sendserveur, 0);
        AppDriver.waitUntil("the upload", () -> backend.events.stream()
                .anyMatch(e -> "CX00000003".equals(e.s("num")) && "LDE".equals(e.s("statut"))));
    }

    @Test
    public void driverPicksATourAndReachesTheDashboard() throws Exception {
        final Control_Login login = AppDriver.openLogin();
        AppDriver.typeAndGo(login, "chauffeur1", "pass1");
        AppDriver.waitUntil("the tour list", () -> login.currentDialog != null && login.currentDialog.isShowing());
        final ListView tours = login.currentDialog.getListView();
        assertEquals(2, tours.getAdapter().getCount());
        final View first = tours.getAdapter().getView(0, null, tours);
        assertEquals("T01 - Tournée Paris Ouest", ((TextView) first).getText().toString());
        tours.performItemClick(first, 0, 0);

        AppDriver.waitUntil("the dashboard", () -> AppDriver.nextStarted() != null);
        assertEquals(Control_Dashboard.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        assertTrue(backend.calls.stream().anyMatch(c -> "sendTourneAndroid".equals(c.s("method"))
                && "T01".equals(c.s("code")) && "chauffeur1".equals(c.s("user"))));
        assertEquals("T01", backend.users.get("chauffeur1").s("tour"));
        assertEquals("R1", PreferencesProvider.get(Colix.instance).getString("config_route", ""));
        assertEquals("T01", PreferencesProvider.get(Colix.instance).getString("config_depot", ""));

        final Control_Dashboard dashboard = AppDriver.open(takeStarted());
        AppDriver.waitUntil("the statistics", () -> !dashboard.qteTotalText.getText().toString().isEmpty());
        assertEquals(String.format(dashboard.getString(R.string.connecte_en_tant), "chauffeur1"), text(dashboard, R.id.textLogin));
        assertEquals("28 kms", text(dashboard, R.id.textViewDistanceRestante));
    }

    @Test
    public void offlineTheToursComeFromThePhone() {
        final Control_Login first = AppDriver.openLogin();
        AppDriver.typeAndGo(first, "chauffeur1", "pass1");
        AppDriver.waitUntil("the tour list", () -> first.currentDialog != null && first.currentDialog.isShowing());
        pickTour(first, 0);
        AppDriver.waitUntil("the dashboard", () -> AppDriver.nextStarted() != null);
        takeStarted();

        // The network goes away, then the driver logs in again.
        final NetworkStateCallback network = ColixAppState.instance.uiHelper;
        network.onLost(ShadowNetwork.newInstance(1));
        try {
            final int callsOnline = backend.calls.size();
            final Control_Login login = AppDriver.openLogin();
            AppDriver.waitUntil("the tour list", () -> login.currentDialog != null && login.currentDialog.isShowing());
            pickTour(login, 1);
            AppDriver.waitUntil("the dashboard", () -> AppDriver.nextStarted() != null);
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
    public void noTourOnTheServerIsSaid() {
        backend.chauffeurs.clear();
        final Control_Login login = AppDriver.openLogin();
        AppDriver.typeAndGo(login, "chauffeur1", "pass1");
        AppDriver.waitUntil("the answer", () -> login.currentDialog != null && login.currentDialog.isShowing());
        assertEquals(login.getString(R.string.dialog_title_chauffeur_vide_3),
                ((TextView) login.currentDialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(AppDriver.nextStarted());
    }

    @Test
    public void refusedTourKeepsTheDriverOnTheLoginScreen() {
        final Control_Login login = AppDriver.openLogin();
        AppDriver.typeAndGo(login, "chauffeur1", "pass1");
        AppDriver.waitUntil("the tour list", () -> login.currentDialog != null && login.currentDialog.isShowing());
        backend.chauffeurs.remove("T01");
        pickTour(login, 0);
        AppDriver.waitUntil("the refusal", () -> called(backend, "sendTourneAndroid") && !BackendFactoryRegistry.isActive());
        assertNull(AppDriver.nextStarted());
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

        final Control_Login login = AppDriver.openLogin();
        AppDriver.typeAndGo(login, "chauffeur1", "pass1");
        AppDriver.waitUntil("the dashboard", () -> AppDriver.nextStarted() != null);
        assertFalse(called(backend, "GetListeTourneAndroid"));
        AppDriver.open(takeStarted());

        final Intent resumed = takeStarted();
        assertNotNull(resumed);
        assertEquals(Control_Tri.class.getName(), resumed.getComponent().getClassName());
        final Control_Tri tri = AppDriver.open(resumed);
        assertEquals(1, tri.label.details.size());
        assertEquals("CX00000001", tri.label.details.get(0).num);
    }

    @Test
    public void reloginFromTheMenuReturnsToTheDashboard() throws Exception {
        final Control_Dashboard dashboard = dashboard("quai1", "pass2");
        closeTutorial(dashboard);
        dashboard.toolbar.getMenu().performIdentifierAction(R.id.menu_login, 0);
        final Intent intent = takeStarted();
        assertTrue(intent.getBooleanExtra("RETOUR", false));
        final Control_Login login = AppDriver.open(intent);
        AppDriver.waitUntil("the login to end", login::isFinishing);

        assertNull("a second dashboard was opened", takeStarted());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        dashboard.qteTotalText.setText("");
        shadowOf(dashboard).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        AppDriver.waitUntil("the refreshed statistics", () -> "3".equals(text(dashboard, R.id.qteTotal)));
    }

    @Test
    public void settingsChangedFromTheMenuAreTakenBackByTheDashboard() throws Exception {
        final Control_Dashboard dashboard = dashboard("quai1", "pass2");
        closeTutorial(dashboard);
        dashboard.toolbar.getMenu().performIdentifierAction(R.id.menu_item_tech, 0);
        final Intent intent = takeStarted();
        final PreferencesActivity settings = AppDriver.open(intent);
        // The user turns the camera scan off and leaves.
        ((PreferencesFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .findPreference("config_camera").performClick();
        settings.finish();
        ShadowToast.reset();
        shadowOf(dashboard).receiveResult(intent, shadowOf(settings).getResultCode(), null);

        assertEquals(dashboard.getString(R.string.dialog_fin_modif), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferencesProvider.get(Colix.instance).getBoolean("config_camera", true));
        // Later dialogs open on the dashboard again, not on the closed settings screen.
        assertEquals(dashboard, ColixAppState.instance.appContext);
    }
}
