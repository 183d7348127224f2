package com.obteza.colix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;


/** The legal page and the settings screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LegalSettingsTest {
    @Before
    public void setUp() {
        AppDriver.start();
    }

    @After
    public void tearDown() {
        AppDriver.stop();
    }

    /**
     * The dashboard of the depot user as the system runs it, its tutorial tapped through and its
     * menu built, with the screens opened on the way already taken.
     */
    private static ActivityController<Control_Dashboard> dashboard() {
        final Control_Login login = AppDriver.openLogin();
        AppDriver.typeAndGo(login, "quai1", "pass2");
        AppDriver.waitUntil("the dashboard", () -> AppDriver.nextStarted() != null);
        final ActivityController<Control_Dashboard> screen = Robolectric.buildActivity(Control_Dashboard.class,
                AppDriver.nextStarted()).setup();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        final Control_Dashboard dashboard = screen.get();
        while (dashboard.showcaseView != null) {
            dashboard.showcaseView.findViewById(R.id.showcase_button).performClick();
        }
        AppDriver.waitUntil("the menu", () -> dashboard.toolbar.getMenu().findItem(R.id.menu_legal) != null);
        return screen;
    }

    private static String legalUrl() {
        return AppDriver.backend.url() + "/my_accueil.php?aff0=legal";
    }

    /** The first shown view holding the given text. */
    private static View withText(final View view, final String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (the clickable item view) around the given view. */
    private static View row(View view) {
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void legalLinkOfTheLoginScreenShowsTheLegalPage() throws Exception {
        final Control_Login login = AppDriver.openLogin();
        login.findViewById(R.id.legal).performClick();
        final Intent asked = AppDriver.nextStarted();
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
        dashboard().get().toolbar.getMenu().performIdentifierAction(R.id.menu_legal, 0);
        final Control_Legal legal = AppDriver.open(AppDriver.nextStarted());
        assertEquals(legalUrl(), shadowOf((WebView) legal.findViewById(R.id.webview)).getLastLoadedUrl());
        ((View) findNavigationButton(legal.toolbar)).performClick();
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
        final ActivityController<Control_Dashboard> screen = dashboard();
        final Control_Dashboard dashboard = screen.get();
        assertTrue(dashboard.useScanner);
        dashboard.toolbar.getMenu().performIdentifierAction(R.id.menu_item_tech, 0);
        final Intent asked = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        screen.pause().stop();
        final PreferencesActivity settings = AppDriver.open(asked);
        final String title = settings.getString(R.string.pref_camera_title);
        AppDriver.waitUntil("the settings", () -> withText(settings.getWindow().getDecorView(), title) != null);

        // The user switches the camera scan off, then comes back.
        row(withText(settings.getWindow().getDecorView(), title)).performClick();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        screen.restart();
        shadowOf(dashboard).receiveResult(asked, Activity.RESULT_CANCELED, null);
        screen.resume();
        assertEquals(dashboard.getString(R.string.dialog_fin_modif), ShadowToast.getTextOfLatestToast());
        assertFalse(dashboard.useScanner);
    }
}
