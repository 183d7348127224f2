package com.obteza.colix;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The start command (see README): Robolectric creates the Colix application and opens its launcher
 * screen against the back-end stand-in, and this prints what the screen shows. With -Dlogin=... and
 * -Dpassword=... it then logs in as a user does and prints the screen the app opens, or the dialog
 * the login screen shows first (a driver's tour list).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {
    @Test
    public void run() throws Exception {
        System.out.println("Back-end stand-in at " + AppDriver.start().url());
        try {
            final Control_Login login = AppDriver.openLogin();
            print(login);
            final String user = System.getProperty("login");
            if (user != null) {
                AppDriver.typeAndGo(login, user, System.getProperty("password", ""));
                AppDriver.waitUntil("the next screen", () -> AppDriver.nextStarted() != null
                        || login.currentDialog != null && login.currentDialog.isShowing());
                if (AppDriver.nextStarted() != null) {
                    print(AppDriver.open(AppDriver.nextStarted()));
                } else {
                    // The login screen asks first (a driver's tour list, a refusal): its dialog.
                    System.out.println("== " + login.getClass().getSimpleName() + " dialog ==");
                    print(login.currentDialog.getWindow().getDecorView(), login);
                }
            }
        } finally {
            AppDriver.stop();
        }
    }

    private static void print(final Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        print(screen.getWindow().getDecorView(), screen);
    }

    private static void print(final View view, final Activity screen) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            final TextView text = (TextView) view;
            String id = "";
            if (view.getId() != View.NO_ID) {
                try {
                    id = screen.getResources().getResourceEntryName(view.getId());
                } catch (RuntimeException noName) {
                    // An id made at run time, with no resource name.
                }
            }
            final CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            System.out.println(String.format("%-16s %-14s %s", view.getClass().getSimpleName(), id, shown == null ? "" : shown));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
