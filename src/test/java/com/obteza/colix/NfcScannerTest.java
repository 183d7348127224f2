package com.obteza.colix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.util.Size;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.obteza.sqytrace.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import colix.backend.BackendServer;
import colix.scanner.FrameSource;

/**
 * A staff badge read on the entry screens (NFC tag by foreground dispatch, HCE
 * broadcast), the standalone NFC reader, and the camera scanner returning its code to the screen
 * that opened it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NfcScannerTest extends AppDriver {
    private static final String CARD = "COLIX-CARD-0001";
    private static final byte[] UID = {0x04, (byte) 0xA1, 0x3C, 0x7F};
    /** A formatted tag with nothing written on it. */
    private static final NdefMessage BLANK = new NdefMessage(new NdefRecord(NdefRecord.TNF_EMPTY, null, null, null));

    @Before
    public void setUp() {
        // The phone has an NFC radio.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // And a back camera, as the camera service lists it.
        final CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(camera).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(camera).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadowOf(camera).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new Size(320, 240)).addOutputSize(ImageFormat.PRIVATE, new Size(320, 240)).build());
        shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
    }

    /** What a staff badge holds: one NDEF text record. */
    private static NdefMessage badgeText(final String text) {
        return new NdefMessage(NdefRecord.createTextRecord("fr", text));
    }

    /** The badge as the NFC service hands it: a tag with UID 04A13C7F and its NDEF technology. */
    private static Tag badge(final NdefMessage message) {
        final Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 144);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_ONLY);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        return Tag.createMockTag(UID, new int[]{TagTechnology.NDEF}, new Bundle[]{ndef}, 0L);
    }

    /**
     * The badge is held to the phone while the screen is in front: as the NFC service does, the
     * tag fills in the PendingIntent the screen gave to enableForegroundDispatch (no filters, so
     * TAG_DISCOVERED) and the intent reaches the running screen through onNewIntent.
     */
    private static void tapBadge(final ActivityController<?> screen, final String text) throws Exception {
        tapBadge(screen, badgeText(text));
    }

    private static void tapBadge(final ActivityController<?> screen, final NdefMessage message) throws Exception {
        final PendingIntent dispatch = shadowOf(NfcAdapter.getDefaultAdapter(screen.get())).getIntent();
        assertNotNull("foreground dispatch enabled", dispatch);
        final Intent tag = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
        tag.putExtra(NfcAdapter.EXTRA_TAG, badge(message));
        tag.putExtra(NfcAdapter.EXTRA_ID, UID);
        tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
        dispatch.send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, tag);
        final Intent delivered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.get().getClass().getName(), delivered.getComponent().getClassName());
        assertTrue((delivered.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        screen.newIntent(delivered);
    }

    private void assertBadgeRecorded(final Control_Saisie saisie, final String sn) {
        waitUntil("the badge answer", () -> !saisie.nfcBusy && !backend.cardScans.isEmpty());
        assertTrue(backend.calls.stream().anyMatch(c -> "GetCardData".equals(c.s("method")) && CARD.equals(c.s("tag"))));
        final BackendServer.Row scan = backend.cardScans.get(0);
        assertEquals("quai1", scan.s("user"));
        assertEquals("etiq", scan.s("type"));
        assertEquals(saisie.etiquette.current.buildReference("S"), scan.s("old"));
        assertEquals("STAG0001|" + CARD + "|" + sn, scan.s("new"));
        assertEquals("Jean Martin", scan.s("nom"));
        assertTrue(saisie.etiquette.signed);
        assertEquals("JEAN MARTIN", saisie.etiquette.current.tagCode);
        assertEquals(sn, MyActivity.lastTagId);
    }

    @Test
    public void badgeTappedOnTheEntryScreenIsLookedUpAndRecorded() throws Exception {
        final ActivityController<Control_Saisie> saisie = staffScreen(R.id.menu_saisie);
        tapBadge(saisie, CARD);
        assertBadgeRecorded(saisie.get(), "04A13C7F");
        assertEquals("TAG0001|" + CARD + "|04A13C7F", saisie.get().etiquette.current.tagSerial);
    }

    @Test
    public void hceBroadcastOnTheEntryScreenIsLookedUpAndRecorded() throws Exception {
        final ActivityController<Control_Saisie> saisie = staffScreen(R.id.menu_saisie);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("fr.colix.cardnfc.HCE_DATA")
                .putExtra("sn", "HCE-42").putExtra("payload", CARD));
        assertBadgeRecorded(saisie.get(), "HCE-42");
    }

    @Test
    public void unknownBadgeIsRefusedAndTheNextBadgeIsRead() throws Exception {
        final ActivityController<Control_Saisie> saisie = staffScreen(R.id.menu_saisie);
        tapBadge(saisie, "CARTE-INCONNUE");
        waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null && !saisie.get().nfcBusy);
        assertEquals(saisie.get().getString(R.string.err_tag), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.cardScans.isEmpty());
        assertFalse(saisie.get().etiquette.signed);
        // A blank tag (one empty record) is refused the same way.
        ShadowToast.reset();
        tapBadge(saisie, BLANK);
        waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null && !saisie.get().nfcBusy);
        assertEquals(saisie.get().getString(R.string.err_tag), ShadowToast.getTextOfLatestToast());

        tapBadge(saisie, CARD);
        assertBadgeRecorded(saisie.get(), "04A13C7F");
    }

    @Test
    public void badgeTappedOnThePudoScreenFillsTheName() throws Exception {
        final ActivityController<Control_Pudo> pudo = staffScreen(R.id.menu_pudo);
        // A blank tag (one empty record) is refused; the name stays to type or to read from a badge.
        tapBadge(pudo, BLANK);
        waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null && !pudo.get().nfcBusy);
        assertEquals(pudo.get().getString(R.string.err_tag), ShadowToast.getTextOfLatestToast());
        tapBadge(pudo, CARD);
        waitUntil("the badge answer", () -> !pudo.get().nfcBusy && !backend.cardScans.isEmpty());
        assertEquals("STAG0001|" + CARD + "|04A13C7F", backend.cardScans.get(0).s("new"));
        assertEquals("JEAN MARTIN", ((EditText) pudo.get().findViewById(R.id.T_nom)).getText().toString());
    }

    @Test
    public void hceCompanionAppOpensThePudoScreenWithTheBadge() throws Exception {
        loginToDashboard("quai1", "pass2");
        // The companion app fr.colix.cardnfc starts the screen that declares its action.
        final Intent hce = new Intent("fr.colix.cardnfc.HCE_ACTION").addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("sn", "HCE-42").putExtra("payload", CARD);
        final List<ResolveInfo> screens =
                RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(hce, 0);
        assertEquals(1, screens.size());
        hce.setClassName(RuntimeEnvironment.getApplication(), screens.get(0).activityInfo.name);
        final Control_Pudo pudo = open(hce);
        waitUntil("the badge answer", () -> !pudo.nfcBusy && !backend.cardScans.isEmpty());
        assertEquals("STAG0001|" + CARD + "|HCE-42", backend.cardScans.get(0).s("new"));
        assertEquals("JEAN MARTIN", ((EditText) pudo.findViewById(R.id.T_nom)).getText().toString());
    }

    @Test
    public void nfcReaderShowsTheBadgeText() {
        // The system starts the reader for an NDEF text/plain tag (its manifest filter).
        final NdefMessage message = badgeText(CARD);
        final Intent discovered = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .setType("text/plain").addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(NfcAdapter.EXTRA_TAG, badge(message)).putExtra(NfcAdapter.EXTRA_ID, UID)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message})
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        final List<ResolveInfo> readers =
                RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(discovered, 0);
        assertEquals(1, readers.size());
        assertEquals(NfcActivity.class.getName(), readers.get(0).activityInfo.name);
        Robolectric.buildActivity(NfcActivity.class, discovered).setup();
        waitUntil("the badge text", () -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nfc_badge_lu, CARD), ShadowToast.getTextOfLatestToast());
    }

    /** A camera picture showing the code as a CODE_128 barcode, drawn with zxing's writer. */
    private static Bitmap pictureOf(final String code) throws Exception {
        final BitMatrix bars = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 480, 160);
        final Bitmap picture = Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                picture.setPixel(x, y, bars.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return picture;
    }

    @Test
    public void cameraScanReturnsTheDepotCodeToTheEntryScreen() throws Exception {
        final ActivityController<Control_Saisie> saisie = staffScreen(R.id.menu_saisie);
        // The double-tap guard counts from the device's uptime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        saisie.get().findViewById(R.id.bt_depot).performClick();
        final ShadowActivity.IntentForResult launch = shadowOf(saisie.get()).getNextStartedActivityForResult();
        assertEquals(BarcodeActivityX.class.getName(), launch.intent.getComponent().getClassName());
        saisie.pause().stop();

        final ActivityController<BarcodeActivityX> scanner = Robolectric.buildActivity(BarcodeActivityX.class, launch.intent).setup();
        waitUntil("the camera bound", () -> scanner.get().getImageAnalysis() != null);
        final Bitmap blank = Bitmap.createBitmap(480, 160, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        FrameSource.deliver(scanner.get().getImageAnalysis(), blank);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("no code in the frame: the scanner stays open", scanner.get().isFinishing());
        FrameSource.deliver(scanner.get().getImageAnalysis(), pictureOf("D001"));
        waitUntil("the scanner's answer", () -> scanner.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner.get()).getResultCode());
        final Intent result = shadowOf(scanner.get()).getResultIntent();
        assertEquals("D001", result.getStringExtra("barcode"));
        scanner.pause().stop().destroy();

        saisie.restart();
        shadowOf(saisie.get()).receiveResult(launch.intent, Activity.RESULT_OK, result);
        saisie.resume();
        waitUntil("the depot", () -> "D001".equals(saisie.get().etiquette.current.depot));
        assertEquals("D001", ((EditText) saisie.get().findViewById(R.id.T_depot)).getText().toString());
        assertEquals("", ((EditText) saisie.get().findViewById(R.id.T_colis_temp)).getText().toString());
    }

    @Test
    public void cancelledScanLeavesTheEntryScreenAsItWas() throws Exception {
        final ActivityController<Control_Saisie> saisie = staffScreen(R.id.menu_saisie);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        final int events = backend.events.size();
        saisie.get().findViewById(R.id.bt_cb).performClick();
        final ShadowActivity.IntentForResult launch = shadowOf(saisie.get()).getNextStartedActivityForResult();
        final ActivityController<BarcodeActivityX> scanner = Robolectric.buildActivity(BarcodeActivityX.class, launch.intent).setup();
        scanner.get().findViewById(R.id.bt_annuler).performClick();
        assertTrue(scanner.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner.get()).getResultCode());
        shadowOf(saisie.get()).receiveResult(launch.intent, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) saisie.get().findViewById(R.id.T_colis_temp)).getText().toString());
        assertEquals(events, backend.events.size());
    }
}
