package com.obteza.colix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obteza.sqytrace.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import colix.backend.BackendServer;
import unnamed.ColixAppState;
import unnamed.DatabaseOpenHelper;
import unnamed.PreferencesProvider;

/**
 * Runs the app as a user does, in Robolectric: the back-end stand-in on 127.0.0.1, the app's
 * config_server setting pointed at it, the permissions granted as the user would grant them, and
 * the screens driven through their own views.
 */
public final class AppDriver {
    public static BackendServer backend;

    /**
     * Starts the app as a new process would (the test classes load the application lazily, so
     * the process-wide state of the previous test is cleared first), then the stand-in, and points
     * the app at it.
     */
    public static BackendServer start() {
        ColixAppState.instance = null;
        ColixAppState.isReady = true;
        DatabaseOpenHelper.instance = null;
        RuntimeEnvironment.getApplication();
        backend = BackendServer.start();
        PreferencesProvider.get(Colix.instance).edit().putString("config_server", backend.url()).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        return backend;
    }

    public static void stop() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    /** Lets the main looper and the app's worker threads run until the condition holds (60 s at most). */
    public static void waitUntil(final String what, final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher screen, opened as the system opens it. */
    public static Control_Login openLogin() {
        final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return (Control_Login) Robolectric.buildActivity(Control_Login.class, launch).setup().get();
    }

    /** Types the credentials and presses the button. */
    public static void typeAndGo(final Control_Login screen, final String user, final String password) {
        ((EditText) screen.findViewById(R.id.T_login)).setText(user);
        ((EditText) screen.findViewById(R.id.T_pwd)).setText(password);
        screen.findViewById(R.id.bt_go).performClick();
    }

    /** Logs in from the launcher screen and opens the dashboard the app then asks for. */
    public static Control_Dashboard loginToDashboard(final String user, final String password) throws ClassNotFoundException {
        final Control_Login login = openLogin();
        typeAndGo(login, user, password);
        waitUntil("the dashboard", () -> nextStarted() != null);
        return open(nextStarted());
    }

    /** The screen the app last asked the system to open, from whichever context it asked. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Opens the screen the given intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(final Intent intent) throws ClassNotFoundException {
        final Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
