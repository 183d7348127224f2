package unnamed;

import android.content.SharedPreferences;

import com.obteza.colix.Colix;

import java.util.ArrayList;

/**
 * Worker run on its own thread; kind 5 is the login check of ScreenTask type 1. It reports through
 * ColixAppState.setStatus and always ends with code 100; loginAccepted tells the login task the outcome.
 */
public final class LoginCheckRunnable implements Runnable {

    public final Object task;
    public final int kind;

    public LoginCheckRunnable(Object task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 5:
                checkLogin();
                return;
        }
    }

    /**
     * Online, GetLoginAndroid answers OK;login;login_id;camion;route;hub;depot;st;offline;menu;base;pda, which
     * becomes the stored configuration (config_* preferences) and the session. Offline, only the credentials of the
     * last login kept on the device are accepted. Any other answer leaves loginAccepted false.
     */
    private void checkLogin() {
        ScreenTask loginTask = (ScreenTask) task;
        String login = loginTask.searchParam;
        String password = (String) loginTask.result;
        ColixAppState.setStatus(0, " ");
        ColixAppState.loginAccepted = false;
        String message = "";
        try {
            if (ColixAppState.isReady) {
                ArrayList<RequestParam> params = new ArrayList<>();
                params.add(new RequestParam("user", login));
                params.add(new RequestParam("pwd", password));
                String[] fields = HttpRequestHelper.call("GetLoginAndroid", params).split(";", -1);
                if (fields[0].compareTo("OK") != 0 || fields.length < 12) {
                    message = fields.length > 1 ? fields[1] : "";
                    return;
                }
                SharedPreferences.Editor editor = PreferencesProvider.get(Colix.instance).edit();
                editor.putString("config_login", fields[1]);
                editor.putString("config_password", password);
                editor.putBoolean("config_IsChauffeur", fields[3].compareTo("1") == 0);
                editor.putString("config_route", fields[4]);
                editor.putString("config_hub", fields[5]);
                editor.putString("config_depot", fields[6]);
                editor.putString("config_st", fields[7]);
                editor.putBoolean("config_CanOffline", fields[8].compareTo("1") == 0);
                editor.putInt("config_menu", Integer.parseInt(fields[9]));
                editor.putString("config_base", fields[10]);
                editor.commit();
                ColixAppState.loadConfig();
            } else if (login.isEmpty() || login.compareToIgnoreCase(ColixAppState.login) != 0 || password.compareTo(ColixAppState.password) != 0) {
                return;
            }
            ColixAppState.loginAccepted = true;
        } catch (Throwable e) {
        } finally {
            ColixAppState.setStatus(100, message);
        }
    }
}
