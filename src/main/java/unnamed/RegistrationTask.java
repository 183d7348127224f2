package unnamed;

import com.obteza.colix.Colix;

import java.util.ArrayList;

/**
 * Tells the server the device's new FCM token (SendTokenAndroid): the user is found by its
 * credentials, else by its current token regId. Once the server answered OK, the token is kept
 * in "config_googleID", the id SendGeoGCMV2 sends.
 */
public final class RegistrationTask extends DbHelperBase {

    public String regId = "";
    public String fcmToken = "";

    @Override
    public Object doInBackground(Object arg) {
        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new RequestParam("user", ColixAppState.login));
        params.add(new RequestParam("pwd", ColixAppState.password));
        params.add(new RequestParam("old_sn", regId));
        params.add(new RequestParam("gcm_sn", fcmToken));
        return HttpRequestHelper.call("SendTokenAndroid", params);
    }

    @Override
    public void onResult(Object result) {
        if (((String) result).split(";")[0].compareTo("OK") == 0) {
            ColixAppState.googleId = fcmToken;
            PreferencesProvider.get(Colix.instance).edit().putString("config_googleID", fcmToken).apply();
        }
    }
}
