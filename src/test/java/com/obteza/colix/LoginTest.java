package com.obteza.colix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import unnamed.ColixAppState;

/** Logging in against the back-end stand-in, the configuration download, the refusals. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginTest extends AppDriver {
    private static int rows(final String table) {
        return count("select count(*) from " + table);
    }

    @Test
    public void goodLoginDownloadsTheConfigurationAndOpensTheDashboard() {
        final Control_Login login = openLogin();
        typeAndGo(login, "quai1", "pass2");
        waitUntil("the dashboard", () -> nextStarted() != null);
        assertEquals(Control_Dashboard.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("quai1", ColixAppState.login);
        assertTrue(rows("etiq_depot") > 0);
        assertTrue(rows("etiq_statut") > 0);
        assertTrue(rows("etiq_presta") > 0);
    }

    @Test
    public void wrongPasswordIsRefused() {
        final Control_Login login = openLogin();
        typeAndGo(login, "quai1", "wrong");
        waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertNull(nextStarted());
        assertEquals(login.getString(com.obteza.sqytrace.R.string.err_login), ShadowToast.getTextOfLatestToast());
        assertEquals(1, login.phase);
    }
}
