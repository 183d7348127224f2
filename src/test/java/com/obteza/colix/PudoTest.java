package com.obteza.colix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import colix.backend.BackendServer;
import unnamed.DatabaseOpenHelper;
import unnamed.SignatureRecord;

/**
 * The pickup/drop-off point screen (Control_Pudo). The person, the PUDO status, the
 * parcels sent one by one (SendPudoEvenement) or kept in pudo_mouv offline, the customer
 * references of a carrier return, the links to the signature, photo and quantity, and the
 * session kept across a restart.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PudoTest extends AppDriver {
    private ActivityController<Control_Pudo> screen;
    private Control_Pudo pudo;

    @Before
    public void setUp() {
        // A new process: no scan or photo started within the last second.
        MyActivity.resetTimer();
    }

    @After
    public void tearDown() {
        network(true);
    }

    /** The screens the app asked to open since the last call; the last one. */
    private static Intent lastStarted() {
        Intent last = null;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            last = next;
        }
        return last;
    }

    private void openFrom(final Intent intent) {
        assertEquals(Control_Pudo.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(Control_Pudo.class, intent).setup();
        pudo = screen.get();
        settle();
    }

    /** Logs in as depot staff and opens the screen from the dashboard menu; a new user gets the tutorial first. */
    private void openPudo() throws Exception {
        final Control_Dashboard dashboard = loginToDashboard("quai1", "pass2");
        shadowOf(dashboard).clickMenuItem(R.id.menu_pudo);
        openFrom(lastStarted());
        assertTrue("first use: the tutorial", pudo.showcaseView != null && pudo.showcaseView.isShowing());
        assertFalse(pudo.colisInput.isEnabled());
        closeTutorial(pudo);
    }

    private static void type(final EditText field, final String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private void pickStatus(final String statut) {
        final List rows = pudo.statutList;
        for (int i = 0; i < rows.size(); i++) {
            if (statut.equals(((HashMap) rows.get(i)).get("Id"))) {
                pudo.statutSpinner.setSelection(i);
            }
        }
        waitUntil("the status " + statut, () -> statut.equals(pudo.etiq.query.statut));
    }

    /** Identifies the person by the typed name, then picks the status. */
    private void start(final String nom, final String statut) {
        type(pudo.nomInput, nom);
        waitUntil("the name", () -> pudo.statutSpinner.isEnabled());
        pickStatus(statut);
        assertTrue(pudo.colisInput.isEnabled());
    }

    /** Types a parcel code and waits until it is listed. */
    private void send(final String code) {
        final int before = pudo.etiq.history.size();
        type(pudo.colisInput, code);
        waitUntil("the answer for " + code, () -> pudo.etiq.history.size() > before && !pudo.sendingTask);
    }

    private String text(final int id) {
        return ((TextView) pudo.findViewById(id)).getText().toString();
    }

    private AlertDialog shownDialog() {
        waitUntil("a dialog", () -> pudo.currentDialog != null && pudo.currentDialog.isShowing());
        return pudo.currentDialog;
    }

    private static String message(final AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private List<String> pudoEvents() {
        return backend.pudoEvents.stream().map(e -> e.s("num") + "/" + e.s("statut") + "/" + e.s("nom"))
                .collect(Collectors.toList());
    }

    // ------------------------------------------------------------------ the screen

    @Test
    public void newUserRecordsADepositThenAPickupOfSeveralParcels() throws Exception {
        openPudo();
        start("Durand", "REC");
        send("CX00000001");
        send("CX00000003");
        // A valid code the server does not know: listed, counted unknown, and the server's text shown.
        type(pudo.colisInput, "CX99999999");
        final AlertDialog unknown = shownDialog();
        assertEquals("Colis inconnu", message(unknown));
        unknown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the dialog closed", () -> !unknown.isShowing());
        assertEquals("3", text(R.id.lab_colis));
        assertEquals(pudo.getString(R.string.nb_inconnu, 1), text(R.id.lab_colis_inc));
        assertEquals(List.of("CX00000001/REC/DURAND", "CX00000003/REC/DURAND", "CX99999999/REC/DURAND"), pudoEvents());
        assertEquals("REC", backend.parcels.get("CX00000001").s("etiq_statut"));
        assertFalse("name and status are locked once a parcel is listed", pudo.statutSpinner.isEnabled());

        // The next person: a new form (menu "annuler"), then the pickup of two parcels.
        shadowOf(pudo).clickMenuItem(R.id.menu_annuler);
        waitUntil("the empty form", () -> pudo.etiq.history.isEmpty());
        start("Martin", "EXP");
        send("CX00000001");
        send("CX00000003");
        assertEquals("2", text(R.id.lab_colis));
        assertEquals(pudo.getString(R.string.nb_inconnu, 0), text(R.id.lab_colis_inc));
        assertEquals(List.of("CX00000001/EXP/MARTIN", "CX00000003/EXP/MARTIN"), pudoEvents().subList(3, 5));
        assertEquals("1", backend.parcels.get("CX00000001").s("etiq_solde"));
        // Each form has its own signature reference, which links its events with its signature.
        final String deposit = backend.pudoEvents.get(0).s("sign");
        final String pickup = backend.pudoEvents.get(3).s("sign");
        assertTrue(pickup, pickup.matches("S\\d{14}_\\d+_quai1"));
        assertEquals(pickup, backend.pudoEvents.get(4).s("sign"));
        assertEquals(deposit, backend.pudoEvents.get(2).s("sign"));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void offlineOrUnansweredTheEventIsKeptInPudoMouv() throws Exception {
        openPudo();
        start("Durand", "REC");
        network(false);
        send("CX00000001");
        assertTrue(backend.pudoEvents.isEmpty());
        try (Cursor c = DatabaseOpenHelper.instance.getReadableDatabase().rawQuery(
                "select mouv_num, mouv_statut, mouv_nom, mouv_login, mouv_sig, mouv_depot from pudo_mouv", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("CX00000001", c.getString(0));
            assertEquals("REC", c.getString(1));
            assertEquals("DURAND", c.getString(2));
            assertEquals("quai1", c.getString(3));
            assertEquals(pudo.etiq.query.computeSignature(), c.getString(4));
            assertEquals("D001", c.getString(5));
        }
        assertEquals("1", text(R.id.lab_colis));
        assertEquals(pudo.getString(R.string.nb_envoi, 1, 0), text(R.id.nb_envoi));

        // Online again, but the server gives no answer: the event is kept as well.
        network(true);
        stop();
        send("CX00000003");
        assertEquals("2", text(R.id.lab_colis));
        assertEquals(pudo.getString(R.string.nb_envoi, 2, 0), text(R.id.nb_envoi));
    }

    @Test
    public void aParcelAlreadyListedIsRefused() throws Exception {
        openPudo();
        start("Durand", "REC");
        send("CX00000001");
        type(pudo.colisInput, "cx00000001");
        final AlertDialog refused = shownDialog();
        assertEquals(pudo.getString(R.string.erreur_doublon), message(refused));
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the dialog closed", () -> !refused.isShowing());
        assertEquals(1, backend.pudoEvents.size());
        assertEquals("1", text(R.id.lab_colis));
        assertEquals("", pudo.colisInput.getText().toString());
        // The acknowledged warning does not come back with the next answer.
        pudo.qteButton.performClick();
        waitUntil("the quantity", () -> pudo.getString(R.string.qte_recu).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pudo.currentDialog.isShowing());
    }

    @Test
    public void aRefusedBadgeLeavesTheNameToType() throws Exception {
        openPudo();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("fr.colix.cardnfc.HCE_DATA")
                .putExtra("sn", "HCE-99").putExtra("payload", "CARTE-INCONNUE"));
        waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null && !pudo.nfcBusy);
        assertEquals(pudo.getString(R.string.err_tag), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.cardScans.isEmpty());
        assertFalse(pudo.etiq.checked);
        assertEquals("", pudo.nomInput.getText().toString());
        assertTrue(pudo.nomInput.isEnabled());
        start("Durand", "REC");
        send("CX00000001");
        assertEquals(List.of("CX00000001/REC/DURAND"), pudoEvents());
    }

    @Test
    public void theSessionSurvivesARestartAndTheDashboardResumesIt() throws Exception {
        openPudo();
        // The name is typed, then the screen is rebuilt (rotation, or the system restarting it).
        pudo.nomInput.setText("Durand");
        screen.recreate();
        pudo = screen.get();
        settle();
        assertEquals("DURAND", pudo.nomInput.getText().toString());
        pickStatus("REC");
        send("CX00000001");
        assertEquals("DURAND", backend.pudoEvents.get(0).s("nom"));
        assertEquals("D001", backend.pudoEvents.get(0).s("depot"));

        // Back to the dashboard: it opens the unfinished session again.
        shadowOf(pudo).clickMenuItem(R.id.menu_dashboard);
        open(lastStarted());
        openFrom(lastStarted());
        assertEquals("1", text(R.id.lab_colis));
        assertEquals("DURAND", pudo.nomInput.getText().toString());
        assertEquals("REC", ((HashMap) pudo.statutSpinner.getSelectedItem()).get("Id"));
        assertEquals("CX00000001", ((TextView) pudo.recyclerView.getChildAt(0).findViewById(R.id.colis_num)).getText().toString());
        send("CX00000003");
        assertEquals(backend.pudoEvents.get(0).s("sign"), backend.pudoEvents.get(1).s("sign"));
    }

    @Test
    public void aCarrierReturnAsksTheCustomerReferencesAndTheSignature() throws Exception {
        openPudo();
        start("Durand", "RTK");
        // 12345678 (Relais Plus) needs two customer references before it is sent.
        type(pudo.colisInput, "12345678");
        waitUntil("the first reference", () -> pudo.layoutRef1.getVisibility() == View.VISIBLE);
        assertTrue(backend.pudoEvents.isEmpty());
        type(pudo.refClient1Input, "XYZ");
        waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals(pudo.getString(R.string.erreur_id), ShadowToast.getTextOfLatestToast());
        type(pudo.refClient1Input, "cmd123456");
        waitUntil("the second reference", () -> pudo.layoutRef2.getVisibility() == View.VISIBLE);
        // A second reference of no allowed format is refused; its row stays for the next try.
        ShadowToast.reset();
        type(pudo.refClient2Input, "XYZ");
        waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals(pudo.getString(R.string.erreur_id), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, pudo.layoutRef2.getVisibility());
        final int before = pudo.etiq.history.size();
        type(pudo.refClient2Input, "87654321");
        waitUntil("the answer", () -> pudo.etiq.history.size() > before && !pudo.sendingTask);
        final BackendServer.Row event = backend.pudoEvents.get(0);
        assertEquals("12345678/RTK/DURAND", event.s("num") + "/" + event.s("statut") + "/" + event.s("nom"));
        assertEquals("CMD123456", event.s("numclient1"));
        assertEquals("87654321", event.s("numclient2"));
        assertEquals(View.GONE, pudo.layoutRef1.getVisibility());
        // The next parcel's carrier asks for no reference: none is sent with it.
        send("CX00000001");
        assertEquals("", backend.pudoEvents.get(1).s("numclient1"));
        assertEquals("", backend.pudoEvents.get(1).s("numclient2"));

        // A return is left only once signed.
        shadowOf(pudo).clickMenuItem(R.id.menu_annuler);
        assertEquals(pudo.getString(R.string.dialog_msg_sign_alerte), ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(R.id.lab_colis));
        shadowOf(pudo).clickMenuItem(R.id.menu_sig);
        final ShadowActivity.IntentForResult sign = shadowOf(pudo).getNextStartedActivityForResult();
        assertEquals(Control_Signature.class.getName(), sign.intent.getComponent().getClassName());
        final SignatureRecord record = sign.intent.getParcelableExtra("signature");
        assertEquals(event.s("sign"), record.number);
        assertEquals(2, record.quantity);
        assertEquals("DURAND", record.name);
        // The signature screen answers as SignatureTask does once the signature is sent.
        final Intent done = new Intent().putExtra("status", "done").putExtra("flag", 501).putExtra("signature", record);
        shadowOf(pudo).receiveResult(sign.intent, Activity.RESULT_OK, done);
        assertEquals(pudo.getString(R.string.dialog_msg_sign_envoye), ShadowToast.getTextOfLatestToast());
        shadowOf(pudo).clickMenuItem(R.id.menu_annuler);
        waitUntil("the empty form", () -> pudo.etiq.history.isEmpty());
        assertEquals("0", text(R.id.lab_colis));
    }

    @Test
    public void thePhotoAndTheQuantityGetTheScreensData() throws Exception {
        openPudo();
        start("Durand", "REC");
        send("CX00000001");

        shadowOf(pudo).clickMenuItem(R.id.menu_photo);
        final Intent photo = lastStarted();
        assertNotNull(photo);
        assertEquals(Control_Photo.class.getName(), photo.getComponent().getClassName());
        assertEquals("CX00000001", photo.getStringExtra("num"));
        assertEquals("D001", photo.getStringExtra("depot"));

        final int calls = backend.calls.size();
        pudo.qteButton.performClick();
        waitUntil("the quantity", () -> pudo.getString(R.string.qte_recu).equals(ShadowToast.getTextOfLatestToast()));
        final BackendServer.Row asked = backend.calls.subList(calls, backend.calls.size()).stream()
                .filter(c -> "GetQteRestante".equals(c.s("method"))).findFirst().get();
        assertEquals("REC", asked.s("evenement"));
        assertEquals("D001", asked.s("depot"));
        assertEquals("2", text(R.id.nb_cam));
    }
}
