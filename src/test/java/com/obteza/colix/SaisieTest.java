package com.obteza.colix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obteza.sqytrace.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import colix.backend.BackendServer;
import com.obteza.colix.service.ClassGps;
import unnamed.ColixAppState;
import unnamed.DatabaseOpenHelper;
import unnamed.PreferencesProvider;
import unnamed.SignatureRecord;

/**
 * The parcel entry screen (Control_Saisie), opened from the dashboard menu and driven
 * through its fields against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SaisieTest extends AppDriver {
    @Before
    public void setUp() {
        // The system reports the default network to the callback the app registers.
        network(true);
    }

    @After
    public void tearDown() {
        // Back online: isReady is process-wide and the next test class starts online.
        network(true);
    }

    /** Logs in, then opens the entry screen from the dashboard menu, as a user taps it. */
    private static Control_Saisie openSaisie(final String user, final String pwd) throws Exception {
        final Control_Saisie saisie = AppDriver.<Control_Saisie>openFromMenu(loginToDashboard(user, pwd), R.id.menu_saisie).get();
        settle();
        // A new user first gets the tutorial: "next" up to its end.
        closeTutorial(saisie);
        return saisie;
    }

    /** The user takes a moment: the screen's one-second double-tap guard lapses. */
    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Types the depot and presses the keyboard's Done key. */
    private static void typeDepot(final Control_Saisie s, final String depot) {
        assertTrue("the depot field takes input", s.depotInput.isEnabled());
        s.depotInput.setText(depot);
        s.depotInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
    }

    private static void pickStatus(final Control_Saisie s, final String statut) {
        assertTrue("the status list takes input", s.statusSpinner.isEnabled());
        for (int i = 0; i < s.statusList.size(); i++) {
            if (statut.equals(((HashMap) s.statusList.get(i)).get("Id"))) {
                s.statusSpinner.setSelection(i);
            }
        }
        settle();
        assertEquals(statut, s.etiquette.current.statusId);
    }

    /** A keyboard-wedge scanner: the code's characters, then Enter (key down and key up). */
    private static void scan(final Control_Saisie s, final String code) {
        assertTrue("the parcel field takes input", s.colisInput.isEnabled());
        s.colisInput.requestFocus();
        s.colisInput.setText(code);
        s.colisInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        s.colisInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        awaitAnswer(s);
    }

    /** The send starts on the main thread's next turn; then its answer comes back. */
    private static void awaitAnswer(final Control_Saisie s) {
        settle();
        waitUntil("the answer", () -> !s.sendingTask);
        settle();
    }

    private static String text(final Control_Saisie s, final int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    /** The events the stand-in received from the entry screen. */
    private static List<String> sent(final BackendServer b) {
        return b.events.stream().filter(e -> "SendEvenementV4".equals(e.s("method")))
                .map(e -> e.s("num") + "/" + e.s("statut") + "/" + e.s("depot")).collect(Collectors.toList());
    }

    private static int etiqMouv(final String num) {
        return count("select count(*) from etiq_mouv where mouv_num = ?", num);
    }

    private static AlertDialog shownDialog(final Control_Saisie s) {
        assertNotNull("a dialog", s.currentDialog);
        assertTrue("the dialog is shown", s.currentDialog.isShowing());
        return s.currentDialog;
    }

    private static String message(final AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void newUserRecordsSeveralParcelsOneUnknown() throws Exception {
        final Control_Saisie s = openSaisie("quai1", "pass2");
        typeDepot(s, "d001");
        assertEquals("D001", s.etiquette.current.depot);
        pickStatus(s, "HUB");

        scan(s, "CX00000001");
        scan(s, "cx00000003");
        // The last one with the camera: its code comes back from the scanner screen.
        pause();
        s.cbFab.performClick();
        final Intent camera = nextStarted();
        assertEquals(BarcodeActivityX.class.getName(), camera.getComponent().getClassName());
        assertEquals(350, camera.getIntExtra("flag", 0));
        pause();
        shadowOf(s).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("barcode", "CX99999999").putExtra("flag", 350));
        awaitAnswer(s);

        assertEquals(List.of("CX00000001/HUB/D001", "CX00000003/HUB/D001"), sent(backend));
        assertEquals("3", text(s, R.id.lab_colis));
        assertEquals(s.getString(R.string.nb_inconnu, 1), text(s, R.id.lab_colis_inc));
        assertEquals(3, s.colisList.getAdapter().getItemCount());
        assertEquals("CX99999999", ((TextView) s.colisList.getChildAt(0).findViewById(R.id.colis_num)).getText().toString());
        assertEquals(0, etiqMouv("CX00000001"));
        // A camera series: the scanner opens again for the next parcel.
        assertTrue(nextStarted() != camera);
        assertEquals(BarcodeActivityX.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void offlineTheEventIsKeptInEtiqMouv() throws Exception {
        final Control_Saisie s = openSaisie("quai1", "pass2");
        typeDepot(s, "D001");
        pickStatus(s, "HUB");
        network(false);

        scan(s, "CX00000002");

        assertEquals(1, etiqMouv("CX00000002"));
        // What the deferred upload will send (SendLocalWorker): the event and who made it.
        try (Cursor c = DatabaseOpenHelper.instance.getReadableDatabase().rawQuery(
                "select mouv_statut, mouv_depot, mouv_login, mouv_pwd, mouv_sig from etiq_mouv where mouv_num = 'CX00000002'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("HUB", c.getString(0));
            assertEquals("D001", c.getString(1));
            assertEquals("quai1", c.getString(2));
            assertEquals("pass2", c.getString(3));
            assertEquals(s.etiquette.current.buildReference("S"), c.getString(4));
        }
        assertTrue(sent(backend).isEmpty());
        assertEquals("1", text(s, R.id.lab_colis));
        assertEquals(s.getString(R.string.nb_envoi, 1, 0), text(s, R.id.nb_envoi));
    }

    @Test
    public void codeCheckRefusesBadShapesAndDuplicates() throws Exception {
        final Control_Saisie s = openSaisie("quai1", "pass2");
        typeDepot(s, "D001");
        pickStatus(s, "HUB");

        scan(s, "CX1234");
        assertEquals(s.getString(R.string.erreur_num), message(shownDialog(s)));
        shownDialog(s).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        // A 15-character label carries its own check digit (index 12).
        scan(s, "ABCD111111115XA");
        assertEquals(s.getString(R.string.erreur_num), message(shownDialog(s)));
        shownDialog(s).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        scan(s, "ABCD111111114XA");
        assertEquals("1", text(s, R.id.lab_colis));

        scan(s, "CX00000001");
        scan(s, "CX00000001");
        assertEquals(s.getString(R.string.erreur_doublon), message(shownDialog(s)));

        assertEquals(List.of("CX00000001/HUB/D001"), sent(backend));
        assertEquals("2", text(s, R.id.lab_colis));
    }

    @Test
    public void depotChecksUnknownReturnsAndServerLookup() throws Exception {
        final Control_Saisie s = openSaisie("quai1", "pass2");

        typeDepot(s, "D999");
        waitUntil("the refusal", () -> s.currentDialog != null && s.currentDialog.isShowing());
        assertEquals(s.getString(R.string.erreur_depot), message(shownDialog(s)));
        assertEquals("", s.etiquette.current.depot);
        shownDialog(s).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // D002 holds a parcel waiting to go back: the returns dialog asks for it.
        typeDepot(s, "D002");
        assertEquals(s.getString(R.string.retour_texte), message(shownDialog(s)));
        shownDialog(s).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("D002", s.etiquette.current.depot);

        // A depot opened after the configuration download is asked from the server and kept.
        backend.loadSeed("[depot]\ndepot_code = D005\ndepot_nom = Relais Vanves\ndepot_lat = 48.82\ndepot_lon = 2.29\n");
        typeDepot(s, "D005");
        waitUntil("the depot from the server", () -> "D005".equals(s.etiquette.current.depot));
        assertEquals("D005", s.depotInput.getText().toString());
        try (Cursor c = DatabaseOpenHelper.instance.getReadableDatabase()
                .rawQuery("select depot_nom from etiq_depot where depot_code = 'D005'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Relais Vanves", c.getString(0));
        }
    }

    @Test
    public void nearestDepotFromTheServerThenFromTheLocalTableOffline() throws Exception {
        final Control_Saisie s = openSaisie("quai1", "pass2");
        gpsFix(48.8450, 2.3050);

        s.findDepotFab.performClick();
        waitUntil("the server's depots", () -> s.currentDialog != null && s.currentDialog.isShowing());
        assertEquals(1, backend.calls.stream().filter(c -> "GetNearDepot".equals(c.s("method"))).count());
        assertEquals(1, shownDialog(s).getListView().getAdapter().getCount());
        assertTrue(firstRow(shownDialog(s)).contains("Dépôt Paris 15"));
        shownDialog(s).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();

        network(false);
        s.findDepotFab.performClick();
        waitUntil("the local depots", () -> s.currentDialog != null && s.currentDialog.isShowing());
        assertEquals(1, backend.calls.stream().filter(c -> "GetNearDepot".equals(c.s("method"))).count());
        final ListView rows = shownDialog(s).getListView();
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(firstRow(shownDialog(s)).contains("Dépôt Paris 15"));
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        settle();
        assertEquals("D001", s.etiquette.current.depot);
        assertEquals("D001", s.depotInput.getText().toString());
    }

    @Test
    public void savedSessionIsResumedByTheDashboardAndResetClearsIt() throws Exception {
        final Control_Saisie s = openSaisie("quai1", "pass2");
        typeDepot(s, "D001");
        pickStatus(s, "HUB");
        scan(s, "CX00000001");

        shadowOf(s).clickMenuItem(R.id.menu_dashboard);
        open(nextStarted());
        settle();
        final Intent resumed = nextStarted();
        assertEquals(Control_Saisie.class.getName(), resumed.getComponent().getClassName());
        final Control_Saisie again = open(resumed);
        settle();
        assertEquals("1", text(again, R.id.lab_colis));
        assertEquals("D001", again.depotInput.getText().toString());
        scan(again, "CX00000003");
        assertEquals(List.of("CX00000001/HUB/D001", "CX00000003/HUB/D001"), sent(backend));
        assertEquals("2", text(again, R.id.lab_colis));

        shadowOf(again).clickMenuItem(R.id.menu_annuler);
        settle();
        assertEquals("0", text(again, R.id.lab_colis));
        assertEquals("", again.depotInput.getText().toString());
        assertTrue(again.depotInput.isEnabled());
        assertEquals("", again.etiquette.current.statusId);
        assertEquals("", PreferencesProvider.get(Colix.instance).getString("control_saisie", ""));
        shadowOf(again).clickMenuItem(R.id.menu_dashboard);
        open(nextStarted());
        settle();
        assertEquals(Control_Dashboard.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void photoAndSignatureScreensGetTheEntryAndTheSignatureComesBack() throws Exception {
        final Control_Saisie s = openSaisie("quai1", "pass2");
        typeDepot(s, "D001");
        pickStatus(s, "HUB");
        scan(s, "CX00000003");
        final String sessionSig = s.etiquette.current.buildReference("S");

        pause();
        shadowOf(s).clickMenuItem(R.id.menu_photo);
        final Intent photo = nextStarted();
        assertEquals(Control_Photo.class.getName(), photo.getComponent().getClassName());
        assertEquals("CX00000003", photo.getStringExtra("num"));
        assertEquals(sessionSig, photo.getStringExtra("nom"));
        assertEquals("D001", photo.getStringExtra("depot"));

        pause();
        shadowOf(s).clickMenuItem(R.id.menu_sig);
        final Intent sig = nextStarted();
        assertEquals(Control_Signature.class.getName(), sig.getComponent().getClassName());
        final SignatureRecord given = sig.getParcelableExtra("signature");
        assertEquals(sessionSig, given.number);
        assertEquals(1, given.quantity);
        assertEquals("D001", given.depot);
        // The signature screen's answer, as SignatureTask returns it.
        final Intent done = new Intent().putExtra("status", "done").putExtra("flag", 501).putExtra("signature", given);
        shadowOf(s).receiveResult(sig, Activity.RESULT_OK, done);
        settle();
        assertTrue(s.etiquette.signed);
        assertEquals(s.getString(R.string.dialog_msg_sign_envoye), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void driverDeliveringSignsOnlyOnceNoParcelIsLeftForTheDepot() throws Exception {
        final Control_Saisie s = openSaisie("chauffeur1", "pass1");
        typeDepot(s, "D002");
        shownDialog(s).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        s.findViewById(R.id.bt_lde).performClick();
        settle();
        assertEquals("LDE", s.etiquette.current.statusId);

        // How many parcels of the truck are left for this depot.
        s.qteFab.performClick();
        waitUntil("the quantity", () -> !s.sendingTask);
        settle();
        assertEquals("1", text(s, R.id.nb_cam));

        scan(s, "12345678");
        shadowOf(s).clickMenuItem(R.id.menu_sig);
        waitUntil("the quantity", () -> !s.sendingTask);
        settle();
        assertEquals(s.getString(R.string.select_colis3) + " 1 " + s.getString(R.string.select_colis4), ShadowToast.getTextOfLatestToast());

        // A parcel for another depot is refused.
        scan(s, "CX00000002");
        assertEquals(s.getString(R.string.dialog_saisie_msg_depot1) + "D003", message(shownDialog(s)));
        shownDialog(s).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        scan(s, "CX00000001");
        assertEquals(List.of("12345678/LDE/D002", "CX00000001/LDE/D002"), sent(backend));
        shadowOf(s).clickMenuItem(R.id.menu_sig);
        waitUntil("the signature screen", () -> nextStarted().getComponent().getClassName().equals(Control_Signature.class.getName()));
        assertEquals(s.getString(R.string.dialog_msg_livre), message(shownDialog(s)));
        final SignatureRecord given = nextStarted().getParcelableExtra("signature");
        assertEquals(2, given.quantity);

        // Unsigned, the delivery is left only once the depot is open, by the clock (Paris time):
        // the depot opens halfway between 08:00 and now.
        final LocalTime now = LocalTime.now(ZoneId.of("Europe/Paris"));
        final LocalTime opens = LocalTime.of(8, 0).plusSeconds(Duration.between(LocalTime.of(8, 0), now).getSeconds() / 2);
        DatabaseOpenHelper.instance.getWritableDatabase().execSQL("update etiq_depot set depot_h_deb = ? where depot_code = 'D002'",
                new Object[]{opens.format(DateTimeFormatter.ofPattern("HH:mm:ss"))});
        shadowOf(s).clickMenuItem(R.id.menu_annuler);
        settle();
        assertEquals(now.isBefore(LocalTime.of(8, 0)) ? "2" : "0", text(s, R.id.lab_colis));
    }

    private static String firstRow(final AlertDialog d) {
        final ListView rows = d.getListView();
        return ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString();
    }

    /** Starts the GPS service the dashboard asked for, then the device gets a fix. */
    private static void gpsFix(final double lat, final double lon) {
        final Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ClassGps.class.getName(), service.getComponent().getClassName());
        final LocationManager lm = (LocationManager) Colix.instance.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(ClassGps.class, service).create();
        final Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        settle();
        assertEquals(lat, ColixAppState.instance.lastLocation.getLatitude(), 1e-6);
    }
}
