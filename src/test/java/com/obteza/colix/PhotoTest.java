package com.obteza.colix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obteza.colix.activity_route.EtiqFiche;
import com.squareup.picasso.PicassoProvider;

import com.obteza.sqytrace.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.HashMap;

import colix.backend.BackendServer;
import colix.camera.CapturedPicture;
import unnamed.CaptureCallbacks;

/** The parcel photo (sent with its event, or kept on the phone offline) and the profile photo. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhotoTest extends AppDriver {
    @After
    public void tearDown() {
        network(true);
    }

    /** Depot staff record a parcel on the entry screen (opened from the dashboard menu). */
    private static Control_Saisie recordParcel(final String num) throws Exception {
        final Control_Saisie s = AppDriver.<Control_Saisie>staffScreen(R.id.menu_saisie).get();
        s.depotInput.setText("D001");
        s.depotInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        for (int i = 0; i < s.statusList.size(); i++) {
            if ("HUB".equals(((HashMap) s.statusList.get(i)).get("Id"))) {
                s.statusSpinner.setSelection(i);
            }
        }
        settle();
        s.colisInput.requestFocus();
        s.colisInput.setText(num);
        s.colisInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        s.colisInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitUntil("the parcel in the list", () -> !s.sendingTask && s.colisAdapter.getItemCount() == 1);
        return s;
    }

    /** Opens the screen for a menu entry as the user picks it (after a moment, as a user does). */
    private static <T extends Control_Photo_core> T openPhoto(final MyActivity screen, final int menuId) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final T photo = AppDriver.<T>openFromMenu(screen, menuId).get();
        settle();
        return photo;
    }

    /** The camera hands the shot to the screen's capture callback, as CameraX does after the shutter. */
    private static void shoot(final Control_Photo_core photo) {
        new CaptureCallbacks(photo).onCaptureSuccess(new CapturedPicture());
        settle();
        assertEquals(View.VISIBLE, photo.sendButton.getVisibility());
        assertNotNull(photo.signature.signatureBytes);
    }

    private static void send(final Control_Photo_core photo) {
        photo.findViewById(R.id.bt_send).performClick();
        waitUntil("the send", photo::isFinishing);
    }

    @Test
    public void parcelPhotoReachesTheServerWithItsEvent() throws Exception {
        final Control_Saisie s = recordParcel("CX00000003");
        final Control_Photo photo = openPhoto(s, R.id.menu_photo);
        assertEquals("CX00000003", photo.etiquetteData.current.num);
        shoot(photo);
        // Back pressed while the photo is being sent leaves the screen open.
        photo.findViewById(R.id.bt_send).performClick();
        while (!photo.sendingTask) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        photo.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        photo.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(photo.isFinishing());
        waitUntil("the send", photo::isFinishing);

        final String ref = photo.signature.number;
        assertTrue(ref.startsWith("P"));
        assertTrue("the photo reached the server", backend.signatures.containsKey(ref));
        assertTrue(backend.images.get("sign/" + ref).length > 0);
        assertTrue("its event", backend.events.stream().anyMatch(e -> "CX00000003".equals(e.s("num"))
                && "NOT".equals(e.s("statut")) && ref.equals(e.s("id_sig")) && "quai1".equals(e.s("user"))));
        assertEquals(0, count("select count(*) from signatures"));
    }

    @Test
    public void offlinePhotoIsKeptOnThePhone() throws Exception {
        final Control_Saisie s = recordParcel("CX00000003");
        final Control_Photo photo = openPhoto(s, R.id.menu_photo);
        shoot(photo);
        network(false);
        final int callsBefore = backend.calls.size();
        send(photo);

        final String ref = photo.signature.number;
        assertEquals(callsBefore, backend.calls.size());
        assertFalse(backend.signatures.containsKey(ref));
        assertEquals(1, count("select count(*) from signatures where sig_num = ? and length(sig_data) > 0 and sig_login = 'quai1'", ref));
        assertEquals(1, count("select count(*) from etiq_mouv where mouv_num = 'CX00000003' and mouv_statut = 'NOT' and mouv_sig = ?", ref));
    }

    @Test
    public void sentPhotoShowsFullScreenFromTheParcelPage() throws Exception {
        final Control_Saisie s = recordParcel("CX00000003");
        final Control_Photo photo = openPhoto(s, R.id.menu_photo);
        shoot(photo);
        send(photo);
        final String ref = photo.signature.number;

        // The system starts Picasso's provider with the app (Robolectric does not run manifest providers).
        Robolectric.setupContentProvider(PicassoProvider.class);
        final Control_Tracking tracking = AppDriver.<Control_Tracking>openFromMenu(s, R.id.menu_tracking).get();
        ((EditText) tracking.findViewById(R.id.T_colis_temp)).setText("CX00000003");
        tracking.findViewById(R.id.bt_go).performClick();
        final EtiqFiche fiche = TrackingTest.waitForFiche();
        final RecyclerView list = fiche.findViewById(R.id.recycler_view);
        TrackingTest.tap(list.getChildAt(0));
        waitUntil("the events", () -> list.getAdapter().getItemCount() == 3);
        list.scrollBy(0, list.getHeight());
        settle();
        final View image = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.detaSign);
        assertEquals(View.VISIBLE, image.getVisibility());

        image.performClick();
        final Intent full = nextStarted();
        assertEquals(ControlFullScreenImageView.class.getName(), full.getComponent().getClassName());
        assertEquals(backend.url() + "/my_accueil.php?aff0=image&tbl=sign&image=" + ref, full.getStringExtra("img"));
        final ControlFullScreenImageView screen = open(full);
        settle();
        final ViewPager pager = screen.findViewById(R.id.viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, pager.findViewById(R.id.imgDisplay).getVisibility());
    }

    @Test
    public void profilePhotoIsSentForTheUser() throws Exception {
        final Control_Dashboard dashboard = loginToDashboard("quai1", "pass2");
        final Control_Photo_profil photo = openPhoto(dashboard, R.id.menu_photo_profil);
        shoot(photo);
        send(photo);
        final BackendServer.Row sent = backend.calls.stream().filter(c -> "SendPhotoProfil".equals(c.s("method"))).findFirst().get();
        assertEquals("QU1", sent.s("id"));
        assertFalse(sent.s("photo").isEmpty());
    }
}
