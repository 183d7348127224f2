package com.obteza.colix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obteza.sqytrace.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import colix.backend.BackendServer;
import unnamed.ColixAppState;
import unnamed.DatabaseOpenHelper;
import unnamed.SignatureRecord;

/** The signature screen opened from the entry screen, drawn, sent with SendSignatureV5 or kept offline. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SignatureTest extends AppDriver {
    private Control_Saisie saisie;
    private Intent asked;

    @After
    public void tearDown() {
        // The network state is process-wide: the next test starts online, as the system reports it.
        ColixAppState.instance.networkCallback.onAvailable(ShadowNetwork.newInstance(1));
    }

    /**
     * The depot user records one parcel on the entry screen (depot D001, status HUB) and asks for
     * the signature from the menu: the signature screen the app starts, with the caller's record.
     */
    private Control_Signature openSignatureFromEntryScreen() throws Exception {
        saisie = AppDriver.<Control_Saisie>staffScreen(R.id.menu_saisie).get();
        TriGroupTest.type(saisie, R.id.T_depot, "D001");
        waitUntil("the depot", () -> saisie.findViewById(R.id.CB_statut).isEnabled());
        final Spinner status = saisie.findViewById(R.id.CB_statut);
        for (int i = 0; i < status.getCount(); i++) {
            if ("HUB".equals(((HashMap) status.getItemAtPosition(i)).get("Id"))) {
                status.setSelection(i);
            }
        }
        waitUntil("the status", () -> saisie.findViewById(R.id.T_colis_temp).isEnabled());
        TriGroupTest.type(saisie, R.id.T_colis_temp, "CX00000003");
        waitUntil("the parcel listed", () -> saisie.colisAdapter.items.size() == 1);
        shadowOf(saisie).clickMenuItem(R.id.menu_sig);
        asked = nextStarted();
        assertEquals(Control_Signature.class.getName(), asked.getComponent().getClassName());
        assertEquals(501, asked.getIntExtra("flag", 0));
        return open(asked);
    }

    /** A finger stroke across the pad, as the touch screen delivers it. */
    private static void drawStroke(final Control_Signature screen) {
        final long t = SystemClock.uptimeMillis();
        screen.signatureView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        screen.signatureView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 60, 0));
        screen.signatureView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 30, 0));
    }

    private static void fillAndSend(final Control_Signature screen, final boolean reserve) {
        assertFalse("Go waits for a signature", screen.goButton.isEnabled());
        drawStroke(screen);
        assertTrue(screen.goButton.isEnabled());
        ((EditText) screen.findViewById(R.id.T_nom)).setText("Jean Martin");
        ((EditText) screen.findViewById(R.id.T_com)).setText("RAS");
        ((CheckBox) screen.findViewById(R.id.CKB_reserve)).setChecked(reserve);
        screen.findViewById(R.id.bt_go).performClick();
        waitUntil("the signature screen to close", screen::isFinishing);
    }

    @Test
    public void drawnSignatureReachesTheServerAsAnImage() throws Exception {
        final Control_Signature screen = openSignatureFromEntryScreen();
        assertEquals("1", ((EditText) screen.findViewById(R.id.T_qte)).getText().toString());
        fillAndSend(screen, true);

        final String num = ((SignatureRecord) asked.getParcelableExtra("signature")).number;
        // The parcel's event carries the same reference, which ties the signature to it.
        assertEquals(num, backend.events.get(backend.events.size() - 1).s("id_sig"));
        final BackendServer.Row sent = backend.signatures.get(num);
        assertNotNull("SendSignatureV5 received " + num, sent);
        assertEquals("V5", sent.s("version"));
        assertEquals("Jean Martin", sent.s("nom"));
        assertEquals("1", sent.s("qte"));
        assertEquals("RAS", sent.s("com"));
        assertEquals("1", sent.s("reserve"));
        final byte[] image = backend.images.get("sign/" + num);
        assertEquals((byte) 0xFF, image[0]);
        assertEquals((byte) 0xD8, image[1]);
        assertEquals(0, storedSignatures());

        // The result goes back to the entry screen with its flag.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        final Intent result = shadowOf(screen).getResultIntent();
        assertEquals(501, result.getIntExtra("flag", 0));
        assertEquals("done", result.getStringExtra("status"));
        shadowOf(saisie).receiveResult(asked, Activity.RESULT_OK, result);
        assertTrue(saisie.etiquette.signed);
        assertEquals(saisie.getString(R.string.dialog_msg_sign_envoye), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineSignatureIsStoredLocally() throws Exception {
        final Control_Signature screen = openSignatureFromEntryScreen();
        ColixAppState.instance.networkCallback.onLost(ShadowNetwork.newInstance(1));
        final int callsBefore = backend.calls.size();
        fillAndSend(screen, false);

        assertEquals(callsBefore, backend.calls.size());
        assertEquals(1, storedSignatures());
        try (Cursor c = DatabaseOpenHelper.instance.getReadableDatabase()
                .rawQuery("select sig_num, sig_nom, sig_data from signatures", null)) {
            c.moveToFirst();
            assertEquals(((SignatureRecord) asked.getParcelableExtra("signature")).number, c.getString(0));
            assertEquals("Jean Martin", c.getString(1));
            assertEquals((byte) 0xFF, c.getBlob(2)[0]);
        }
        assertEquals(501, shadowOf(screen).getResultIntent().getIntExtra("flag", 0));

        // Back online, the menu's "send to server" sends what was kept.
        ColixAppState.instance.networkCallback.onAvailable(ShadowNetwork.newInstance(1));
        shadowOf(saisie).clickMenuItem(R.id.sendserveur);
        final String num = ((SignatureRecord) asked.getParcelableExtra("signature")).number;
        waitUntil("the kept signature sent", () -> backend.signatures.containsKey(num));
        assertEquals("V3", backend.signatures.get(num).s("version"));
        waitUntil("the kept signature removed", () -> storedSignatures() == 0);
    }

    @Test
    public void signatureNeedsANameAndADrawing() throws Exception {
        final Control_Signature screen = openSignatureFromEntryScreen();
        drawStroke(screen);
        screen.findViewById(R.id.bt_go).performClick();
        assertTrue(screen.currentDialog.isShowing());
        assertEquals(screen.getString(R.string.erreur_nom),
                ((TextView) screen.currentDialog.findViewById(android.R.id.message)).getText().toString());
        screen.currentDialog.dismiss();

        // The menu's "annuler" wipes the pad: Go waits for a new drawing.
        shadowOf(screen).clickMenuItem(R.id.menu_annuler);
        assertTrue(screen.signatureView.path.isEmpty());
        assertFalse(screen.goButton.isEnabled());
        assertFalse(screen.isFinishing());
        for (final BackendServer.Row call : backend.calls) {
            assertFalse(call.s("method").startsWith("SendSignature"));
        }

        // Back answers "cancel" to the caller.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        assertEquals("cancel", shadowOf(screen).getResultIntent().getStringExtra("status"));
        assertEquals(501, shadowOf(screen).getResultIntent().getIntExtra("flag", 0));
    }

    /**
     * The PUDO screen gives no depot with its record. For a user whose base decides the case
     * fields by the depot's prefix, the screen must still open, send, and answer the PUDO screen.
     */
    @Test
    public void signatureFromThePudoScreenReturnsToIt() throws Exception {
        backend.users.get("quai1").put("user_base", "trspetit");
        final Control_Pudo pudo = AppDriver.<Control_Pudo>staffScreen(R.id.menu_pudo).get();
        final Spinner status = pudo.findViewById(R.id.CB_statut);
        for (int i = 0; i < status.getCount(); i++) {
            if ("REC".equals(((HashMap) status.getItemAtPosition(i)).get("Id"))) {
                status.setSelection(i);
            }
        }
        waitUntil("the status", () -> "REC".equals(pudo.etiq.query.statut));
        TriGroupTest.type(pudo, R.id.T_nom, "Jean Martin");
        TriGroupTest.type(pudo, R.id.T_colis_temp, "12345678");
        waitUntil("the parcel listed", () -> pudo.colisAdapter.items.size() == 1);
        shadowOf(pudo).clickMenuItem(R.id.menu_sig);
        final Intent pudoAsked = nextStarted();
        assertEquals(501, pudoAsked.getIntExtra("flag", 0));

        final Control_Signature screen = open(pudoAsked);
        assertEquals(View.GONE, screen.findViewById(R.id.rl_caisse).getVisibility());
        assertEquals("JEAN MARTIN", ((EditText) screen.findViewById(R.id.T_nom)).getText().toString());
        drawStroke(screen);
        screen.findViewById(R.id.bt_go).performClick();
        waitUntil("the signature screen to close", screen::isFinishing);

        final String num = ((SignatureRecord) pudoAsked.getParcelableExtra("signature")).number;
        assertTrue(backend.signatures.containsKey(num));
        shadowOf(pudo).receiveResult(pudoAsked, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals(pudo.getString(R.string.dialog_msg_sign_envoye), ShadowToast.getTextOfLatestToast());
    }

    private static int storedSignatures() {
        return count("select count(*) from signatures");
    }
}
