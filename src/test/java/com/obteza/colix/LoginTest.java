package com.obteza.colix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import unnamed.ColixAppState;
import unnamed.DatabaseOpenHelper;

/** Logging in against the back-end stand-in, the configuration download, the refusals. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginTest {
    @Before
    public void setUp() {
        AppDriver.start();
    }

    @After
    public void tearDown() {
        AppDriver.stop();
    }

    private static int rows(final String table) {
        final SQLiteDatabase db = DatabaseOpenHelper.instance.getReadableDatabase();
        try (Cursor c = db.rawQuery("select count(*) from " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void goodLoginDownloadsTheConfigurationAndOpensTheDashboard() {
        final Control_Login login = AppDriver.openLogin();
        AppDriver.typeAndGo(login, "quai1", "pass2");
        AppDriver.waitUntil("the dashboard", () -> AppDriver.nextStarted() != null);
        assertEquals(Control_Dashboard.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        assertEquals("quai1", ColixAppState.login);
        assertTrue(rows("etiq_depot") > 0);
        assertTrue(rows("etiq_statut") > 0);
        assertTrue(rows("etiq_presta") > 0);
    }

    @Test
    public void wrongPasswordIsRefused() {
        final Control_Login login = AppDriver.openLogin();
        AppDriver.typeAndGo(login, "quai1", "wrong");
        AppDriver.waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertNull(AppDriver.nextStarted());
        assertEquals(login.getString(com.obteza.sqytrace.R.string.err_login), ShadowToast.getTextOfLatestToast());
        assertEquals(1, login.phase);
    }
}
