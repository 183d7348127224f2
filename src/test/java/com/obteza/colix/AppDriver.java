package com.obteza.colix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obteza.sqytrace.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import colix.backend.BackendServer;
import unnamed.ColixAppState;
import unnamed.DatabaseOpenHelper;
import unnamed.PreferencesProvider;

/**
 * Runs the app as a user does, in Robolectric: the back-end stand-in on 127.0.0.1, the app's
 * config_server setting pointed at it, the permissions granted as the user would grant them, and
 * the screens driven through their own views. The test classes extend it: each test starts the
 * app and the stand-in, and stops the stand-in after.
 */
public abstract class AppDriver {
    public static BackendServer backend;

    @Before
    public void startApp() {
        start();
    }

    @After
    public void stopApp() {
        stop();
    }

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

    /**
     * Lets the app's worker threads run until the condition holds (60 s at most), while the screen
     * keeps drawing: the main looper runs with its clock.
     */
    public static void waitUntil(final String what, final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, with its clock, so layout passes and posted work happen. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The system tells the app's network callbacks that the network came back or was lost. */
    public static void network(final boolean up) {
        final ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (final ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (up) {
                callback.onAvailable(ShadowNetwork.newInstance(1));
            } else {
                callback.onLost(ShadowNetwork.newInstance(1));
            }
        }
        settle();
    }

    /** The launcher screen, opened as the system opens it. */
    public static Control_Login openLogin() {
        final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(Control_Login.class, launch).setup().get();
    }

    /** Types the credentials and presses the button. */
    public static void typeAndGo(final Control_Login screen, final String user, final String password) {
        ((EditText) screen.findViewById(R.id.T_login)).setText(user);
        ((EditText) screen.findViewById(R.id.T_pwd)).setText(password);
        screen.findViewById(R.id.bt_go).performClick();
    }

    /**
     * Logs in from the launcher screen (a driver takes the first tour offered) and opens the
     * dashboard the app then asks for, with the screens opened on the way already taken.
     */
    public static ActivityController<Control_Dashboard> dashboard(final String user, final String password) throws ClassNotFoundException {
        final Control_Login login = openLogin();
        typeAndGo(login, user, password);
        waitUntil("the dashboard or the tour list", () -> nextStarted() != null
                || login.currentDialog != null && login.currentDialog.isShowing());
        if (nextStarted() == null) {
            pickTour(login, 0);
            waitUntil("the dashboard", () -> nextStarted() != null);
        }
        final ActivityController<Control_Dashboard> dashboard = controller(nextStarted());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return dashboard;
    }

    /** Taps a row of the tour list. */
    public static void pickTour(final MyActivity screen, final int row) {
        final ListView tours = screen.currentDialog.getListView();
        tours.performItemClick(tours.getAdapter().getView(row, null, tours), row, row);
    }

    public static Control_Dashboard loginToDashboard(final String user, final String password) throws ClassNotFoundException {
        return dashboard(user, password).get();
    }

    /** Taps the tutorial's button until the tutorial is gone, as a new user does. */
    public static void closeTutorial(final MyActivity screen) {
        while (screen.showcaseView != null) {
            screen.showcaseView.findViewById(R.id.showcase_button).performClick();
            settle();
        }
    }

    /** Taps through the dashboard's tutorial, then waits for the menu it held back. */
    public static void menuReady(final Control_Dashboard dashboard) {
        closeTutorial(dashboard);
        waitUntil("the menu", () -> dashboard.toolbar.getMenu().findItem(R.id.menu_saisie) != null);
    }

    /** Picks a menu entry of the screen as the user does, and opens the screen the app then asks for. */
    public static <T extends Activity> ActivityController<T> openFromMenu(final Activity screen, final int menuId) throws ClassNotFoundException {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertTrue(shadowOf(screen).clickMenuItem(menuId));
        return controller(nextStarted());
    }

    /** Depot staff (quai1) log in and open a screen from the dashboard's menu, its tutorial tapped through. */
    public static <T extends MyActivity> ActivityController<T> staffScreen(final int menuId) throws ClassNotFoundException {
        final ActivityController<T> screen = openFromMenu(loginToDashboard("quai1", "pass2"), menuId);
        settle();
        closeTutorial(screen.get());
        return screen;
    }

    /** The screen the app last asked the system to open, from whichever context it asked. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Opens the screen the given intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(final Intent intent) throws ClassNotFoundException {
        final Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    public static <T extends Activity> T open(final Intent intent) throws ClassNotFoundException {
        return AppDriver.<T>controller(intent).get();
    }

    /** The texts shown in the text views of the given id (of any id for View.NO_ID), from top to bottom. */
    public static List<String> shown(final View view, final int id) {
        final List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && (id == View.NO_ID || view.getId() == id)) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shown(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return texts;
    }

    /** The shown text view of the given id whose text is the given one. */
    public static View find(final View view, final int id, final String text) {
        if (view.getId() == id && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list item (card or row) around the given view. */
    public static View item(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The first column of the first row of a query on the app's database (a count). */
    public static int count(final String sql, final String... args) {
        try (Cursor c = DatabaseOpenHelper.instance.getReadableDatabase().rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
