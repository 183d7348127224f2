package com.obteza.colix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.obteza.sqytrace.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** The legal page and the settings screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LegalSettingsTest extends AppDriver {
    /** The depot user's dashboard as the system runs it, its tutorial tapped through and its menu built. */
    private static ActivityController<Control_Dashboard> readyDashboard() throws Exception {
        final ActivityController<Control_Dashboard> screen = dashboard("quai1", "pass2");
        menuReady(screen.get());
        return screen;
    }

    private static String legalUrl() {
        return backend.url() + "/my_accueil.php?aff0=legal";
    }

    @Test
    public void legalLinkOfTheLoginScreenShowsTheLegalPage() throws Exception {
        final Control_Login login = openLogin();
        login.findViewById(R.id.legal).performClick();
        final Intent asked = nextStarted();
        assertEquals(Control_Legal.class.getName(), asked.getComponent().getClassName());
        final ActivityController<Control_Legal> legal = Robolectric.buildActivity(Control_Legal.class, asked).setup();
        final WebView web = legal.get().findViewById(R.id.webview);
        assertEquals(legalUrl(), shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // Turned round, the page shows the same address again.
        legal.recreate();
        assertEquals(legalUrl(), shadowOf((WebView) legal.get().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void legalEntryOfTheMenuOpensThePageAndItsArrowClosesIt() throws Exception {
        readyDashboard().get().toolbar.getMenu().performIdentifierAction(R.id.menu_legal, 0);
        final Control_Legal legal = open(nextStarted());
        assertEquals(legalUrl(), shadowOf((WebView) legal.findViewById(R.id.webview)).getLastLoadedUrl());
        findNavigationButton(legal.toolbar).performClick();
        assertTrue(legal.isFinishing());
    }

    private static View findNavigationButton(final androidx.appcompat.widget.Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    @Test
    public void scanSettingChangedIsReadBackOnReturn() throws Exception {
        final ActivityController<Control_Dashboard> screen = readyDashboard();
        final Control_Dashboard dashboard = screen.get();
        assertTrue(dashboard.useScanner);
        dashboard.toolbar.getMenu().performIdentifierAction(R.id.menu_item_tech, 0);
        final Intent asked = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        screen.pause().stop();
        final PreferencesActivity settings = open(asked);
        final String title = settings.getString(R.string.pref_camera_title);
        waitUntil("the settings", () -> find(settings.getWindow().getDecorView(), android.R.id.title, title) != null);

        // The user switches the camera scan off, then comes back.
        item(find(settings.getWindow().getDecorView(), android.R.id.title, title)).performClick();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        screen.restart();
        shadowOf(dashboard).receiveResult(asked, Activity.RESULT_CANCELED, null);
        screen.resume();
        assertEquals(dashboard.getString(R.string.dialog_fin_modif), ShadowToast.getTextOfLatestToast());
        assertFalse(dashboard.useScanner);
    }
}
