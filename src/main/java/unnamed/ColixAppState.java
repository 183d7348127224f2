/*
 * Holds the app's shared session state: login, route and depot settings loaded from preferences
 * into static fields, the last status code and message, and the last known location, together with
 * helpers for timestamps, number parsing, HMAC signing and view enabling. Instance members need
 * appContext and colixContext set before use, because colors, animations, permission checks and
 * the exit path all go through them. Location reads go through currentLocation, which can block
 * for a few seconds while the GPS service is asked for a fresh fix. Permission handling requests
 * one missing permission at a time and walks a list with permStep, showing an explanation dialog
 * or a refusal toast.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;
import androidx.work.WorkManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obteza.colix.Colix;
import com.obteza.colix.service.ClassGps;
import com.obteza.sqytrace.R;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ColixAppState {

    public static final Supplier falseSupplier = new Supplier(Boolean.FALSE);
    public String dayCutoffHour;

    public Context appContext;
    public Colix colixContext;
    /**
     * When false, currentLocation still returns the cached fix but never asks the GPS service for
     * a fresh one.
     */
    public boolean trackingEnabled;
    /**
     * True only while handlePermissionResult runs showPermissionDialog; a location refusal seen
     * while it is set ends the process.
     */
    public boolean permBusy;
    /**
     * Index into the missing-permission list built by requestPermissionsLegacy, which resets it to
     * 0; advancePermIndex increments it.
     */
    public int permIndex;
    /**
     * Position in the permission list that showPermissionDialog is working on; it advances once
     * per call and wraps to 0 once it passes the end.
     */
    public int permStep;
    /**
     * currentLocation copies from this field, including after its latch is released, so a fresh
     * fix is only seen if it has landed here by then.
     */
    public Location lastLocation;

    /**
     * May be null; each use in this class checks it first.
     */
    public static ClassGps gpsService;
    /**
     * Cleared by stopAndExit; showPermissionDialog reads permBusy through this field rather than
     * through this.
     */
    public static ColixAppState instance;

    public NetworkStateCallback networkCallback;
    public ConnectivityManager connectivityManager;

    // --- Statics ---
    public static int versionCode = 0;
    public static String versionName = "";

    public static boolean updateCheckDue = true;

    public static boolean isReady = true;
    // Online state for the screens that watch it; kept with isReady by NetworkStateCallback.
    public static final MutableLiveData<Boolean> networkLive = new MutableLiveData<>(true);
    public static boolean isDriver = false;
    public static boolean canOffline = false;
    /**
     * loadConfig clears this whenever canOffline loads as false, so after a load it can only
     * remain set while offline use is allowed.
     */
    public static boolean offlineBlocked = false;
    public static boolean locationActive;
    public static boolean requestPending;
    public static boolean loginAccepted;

    /**
     * Last status, written by setStatus or setStatusFromRes.
     */
    public static int lastCode = 0;
    public static String lastMessage = "";
    public static String login = "";
    public static String base = "";
    public static String loginWeb = "";
    public static String passwordWeb = "";
    public static String googleId = "";
    public static String route = "";
    public static String depot = "";
    public static String hub = "";
    public static String dataDir = "";
    public static String password = "";

    public static String stCode = "";
    public static int menuId;

    /**
     * Clears both flags so the item neither shows nor responds; showMenuItem sets both back.
     */
    public static void hideMenuItem(final MenuItem menuItem) {
        menuItem.setEnabled(false);
        menuItem.setVisible(false);
    }

    /**
     * Signs data with HMAC-SHA256 under the fixed key and returns the 32-byte tag as 64 lowercase
     * hex characters. It returns an empty string if the algorithm or key is rejected, so callers
     * must treat an empty result as failure. A null data argument throws NullPointerException.
     */
    public static String hmacSha256Hex(final String data) {
        try {
            final String key = "HMAC_KEY_PLACEHOLDER";
            final String type = "HmacSHA256";

            final Mac sha256Hmac = Mac.getInstance(type);
            final SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), type);
            sha256Hmac.init(secretKey);

            final StringBuilder hashBuilder = new StringBuilder();
            for (final byte b : sha256Hmac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                // Masking with 0xFF stops negative bytes from sign-extending. A byte of 0x0A gives
                // "a", so a leading 0 is added to keep exactly two characters per byte.
                final String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    hashBuilder.append('0');
                }
                hashBuilder.append(hex);
            }
            return hashBuilder.toString();
        } catch (NoSuchAlgorithmException | InvalidKeyException ignored) {
            return "";
        }
    }

    public final void setTextColorFromRes(final TextView textView, final int resId) {
        textView.setTextColor(ResourceUtils.getColor(this.appContext, resId));
    }

    /**
     * Overwrites the session statics from the shared preferences of Colix.instance. Missing keys
     * fall back to an empty string, false, 0, "st000" or "www". setLoginId reads googleId, route
     * and depot, so this should run before it.
     */
    public static void loadConfig() {
        final SharedPreferences prefs = PreferencesProvider.get(Colix.instance);
        login = prefs.getString("config_login", "");
        password = prefs.getString("config_password", "");
        loginWeb = prefs.getString("config_loginWeb", "");
        passwordWeb = prefs.getString("config_passwordWeb", "");
        isDriver = prefs.getBoolean("config_IsChauffeur", false);
        canOffline = prefs.getBoolean("config_CanOffline", false);
        if (!canOffline) {
            offlineBlocked = false;
        }
        route = prefs.getString("config_route", "");
        hub = prefs.getString("config_hub", "");
        stCode = prefs.getString("config_st", "st000");
        depot = prefs.getString("config_depot", "");
        menuId = prefs.getInt("config_menu", 0);
        base = prefs.getString("config_base", "www");
        // base becomes "www" both when the key is missing and when it was saved as an empty
        // string.
        if (base.compareTo("") == 0) {
            base = "www";
        }
        googleId = prefs.getString("config_googleID", "");
    }


    // Returns true when the permission has not been granted.
    public static boolean isPermissionMissing(final Colix context, final String permission) {
        try {
            // A NullPointerException during the check is reported as granted, so this method then
            // returns false and no request follows.
            if (ResourceUtils.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.i("Permission", "Permission autorisé: " + permission);
                return false;
            }
        } catch (NullPointerException e) {
            return false;
        }
        Log.i("Permission", "Permission NON autorisé: " + permission);
        return true;
    }

    /**
     * Returns the leading numeric part of a string. Digits, + and - are kept, both , and . become
     * a decimal point, and spaces, no-break spaces and the locale grouping separator are skipped.
     * The first other character ends the scan. For example, "1 234,5 km" gives "1234.5" and "abc"
     * gives "". Because the comma test comes before the grouping-separator test, a comma always
     * turns into a decimal point, even where the locale groups digits with commas. A null input
     * throws.
     */
    public static String extractNumber(final String string) {
        final StringBuilder result = new StringBuilder();
        final char separator = new DecimalFormatSymbols().getGroupingSeparator();
        final String group_separator = Character.toString(separator);
        if (string.compareTo("") == 0) {
            return "";
        }
        for (int i = 0; i < string.length(); i++) {
            final String myString = string.substring(i, i + 1);
            final char caractere = myString.charAt(0);
            if ((caractere >= '0') && (caractere <= '9')) {
                result.append(myString);
            } else if (myString.compareTo("+") == 0) {
                result.append(myString);
            } else if (myString.compareTo("-") == 0) {
                result.append(myString);
            } else if (myString.compareTo(",") == 0) {
                result.append(".");
            } else if (myString.compareTo(".") == 0) {
                result.append(".");
            } else if (myString.compareTo(" ") == 0) {
                continue;
            } else if (myString.charAt(0) == '\u00a0') {
                continue;
            } else if (myString.compareTo(".") == 0) {
                result.append(".");
            } else if (myString.compareTo(group_separator) == 0) {
                continue;
            } else {
                break;
            }
        }
        return result.toString();
    }

    // The send-status mark of a screen: normal look.
    public final void showIndicator(final View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setBackgroundColor(ResourceUtils.getColor(this.appContext, R.color.indicator_ok));
        }
    }

    // The send-status mark of a screen: error look.
    public final void showErrorIndicator(final View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setBackgroundColor(ResourceUtils.getColor(this.appContext, R.color.indicator_error));
        }
    }

    public static void showMenuItem(final MenuItem menuItem) {
        menuItem.setEnabled(true);
        menuItem.setVisible(true);
    }

    /**
     * Returns the current time as 14 digits. Below API 26, it formats as yyyyMMddHHmmss in Paris
     * time. On API 26 and later, the pattern and zone come from StampFormatters.compact and
     * TimeZones.appZone.
     */
    public static String nowCompactStamp() {
        final String isoDate;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final DateTimeFormatter formatter = StampFormatters.compact();
            isoDate = Instant.now().atZone(TimeZones.appZone()).format(formatter);
        } else {
            final Calendar calendar = Calendar.getInstance();
            final DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE);
            formatter.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
            isoDate = formatter.format(calendar.getTime());
        }
        return isoDate;
    }

    /**
     * Same split as nowCompactStamp. The older path gives yyyy-MM-dd HH:mm:ss in Paris time, and
     * the newer path uses StampFormatters.dateTime with the app zone.
     */
    public static String nowParisDateTime() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DateTimeFormatter formatter = StampFormatters.dateTime();
            return Instant.now()
                    .atZone(TimeZones.appZone())
                    .format(formatter);
        } else {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
            sdf.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
            return sdf.format(cal.getTime());
        }
    }


    /**
     * Sets login and sends it to Crashlytics as the user id, with googleId, route and depot as
     * custom keys. Those values are read at call time, so they reflect the last loadConfig.
     */
    public static void setLoginId(final String loginId) {
        login = loginId;
        FirebaseCrashlytics.getInstance().setUserId(login);
        FirebaseCrashlytics.getInstance().setCustomKeys(new CustomKeysAndValues.Builder()
                .putString("login_id", login)
                .putString("google_id", googleId)
                .putString("route", route)
                .putString("depot", depot)
                .build());
    }

    /**
     * Unlike setStatusFromRes, the text is trimmed, so a null message throws NullPointerException.
     */
    public static void setStatus(final int code, final String message) {
        lastCode = code;
        lastMessage = message.trim();
    }

    public final void setStatusFromRes(final int code, final int resId) {
        lastCode = code;
        lastMessage = this.appContext.getString(resId);
    }

    /**
     * Stops at the first missing permission; an empty array returns true.
     */
    public final boolean allPermissionsGranted(final String[] permissions) {
        for (final String permission : permissions) {
            if (isPermissionMissing(this.colixContext, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mirrors enableEditText: the enabled flag, the fade animation and the text color change
     * together.
     */
    public final void disableEditText(final EditText editText) {
        editText.setEnabled(false);
        editText.startAnimation(AnimationUtils.loadAnimation(this.appContext, R.anim.bouton_off));
        editText.setTextColor(ResourceUtils.getColor(this.appContext, R.color.textColorDisable));
    }

    /**
     * Sets both the background tint and a tinted copy of the icon, so the icon matches the
     * disabled background; enableFab restores both.
     */
    public final void disableFab(final FloatingActionButton floatingActionButton) {
        floatingActionButton.setEnabled(false);
        floatingActionButton.setFocusable(false);
        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(ResourceUtils.getColor(this.appContext, R.color.colorFABdisable)));

        tintFabIcon(floatingActionButton, R.color.colorFABdisable);
    }

    public final void enableEditText(final EditText editText) {
        editText.setEnabled(true);
        editText.startAnimation(AnimationUtils.loadAnimation(this.appContext, R.anim.bouton_on));
        editText.setTextColor(ResourceUtils.getColor(this.appContext, R.color.textColorEnable));
    }

    public final void enableFab(final FloatingActionButton floatingActionButton) {
        floatingActionButton.setEnabled(true);
        floatingActionButton.setFocusable(true);
        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(ResourceUtils.getColor(this.appContext, R.color.colorFAB)));

        tintFabIcon(floatingActionButton, R.color.icons_light);
    }

    /**
     * Tints a new drawable built from the icon's constant state, not the icon itself; mutate gives
     * that copy its own state, so other users of the same resource keep their color. A FAB with no
     * drawable throws NullPointerException, which is swallowed and leaves the FAB unchanged. A
     * drawable with no constant state is also left as it is.
     */
    public final void tintFabIcon(final FloatingActionButton fab, final int colorId) {
        try {
            final Drawable drawable = fab.getDrawable();
            if (drawable.getConstantState() != null) {
                final Drawable clonedDrawable = drawable.getConstantState().newDrawable();
                clonedDrawable.mutate().setColorFilter(ResourceUtils.getColor(this.appContext, colorId), PorterDuff.Mode.MULTIPLY);
                fab.setImageDrawable(clonedDrawable);
            }
        } catch (NullPointerException ignored) {
        }
    }

    public final void enableView(final TextView textView) {
        textView.setEnabled(true);
        textView.startAnimation(AnimationUtils.loadAnimation(this.appContext, R.anim.bouton_on));
    }

    public final void disableView(final TextView textView) {
        textView.setEnabled(false);
        textView.startAnimation(AnimationUtils.loadAnimation(this.appContext, R.anim.bouton_off));
    }

    /**
     * Takes the straight-line metres from currentLocation to the given point, multiplies by 1.26
     * and divides by 1000; for example, 10 000 m gives 12.6. With no fix, the distance is measured
     * from 0,0, and the call can block up to 5 seconds like currentLocation.
     */
    public final float distanceKmTo(final double lat, final double lon) {
        final Location pointA = this.currentLocation();
        final Location pointB = new Location("point B");
        pointB.setLatitude(lat);
        pointB.setLongitude(lon);
        return (pointA.distanceTo(pointB) * 1.26f) / 1000f;
    }

    /**
     * Any RuntimeException from WorkManager or stopService is ignored, so instance is still
     * cleared and System.exit(0) still ends the process. Nothing after a call to this method runs.
     */
    public final void stopAndExit() {
        if (gpsService != null) {
            gpsService.stopLocationUpdates();
        }
        try {
            // Cancel the unique "sendLocationWork" job, then stop the GPS service.
            WorkManager.getInstance(this.colixContext).cancelUniqueWork("sendLocationWork");
            this.colixContext.stopService(new Intent(this.colixContext, ClassGps.class));
        } catch (RuntimeException ignored) {
        }
        instance = null;
        System.exit(0);
    }

    /**
     * Returns longitude, latitude and speed in that order. Speed is converted from m/s to km/h by
     * multiplying by 3.6; for example, 5.0 gives "18.0" after extractNumber.
     */
    public final String[] currentGpsData() {
        return new String[]{
                String.valueOf(currentLocation().getLongitude()),
                String.valueOf(currentLocation().getLatitude()),
                extractNumber(String.valueOf(currentLocation().getSpeed() * 3.6f))
        };
    }

    /**
     * Always returns a new Location, never lastLocation itself. With no fix, it returns 0,0 with
     * speed 0. A fix under 15 minutes old is copied and returned. An older fix is first copied as
     * a fallback; if tracking is on, login is accepted and the GPS service exists, the service is
     * asked for a fix and the thread waits up to 5 seconds on the latch before copying again. This
     * wait blocks the calling thread.
     */
    public final Location currentLocation() {
        final Location location = new Location("point A");
        // 15 * 60 * 1000 = 900 000 ms, that is 15 minutes.
        final long cachedTimeoutMs = 15 * 60 * 1000;
        final long fallbackTimeoutMs = 5;

        location.setLatitude(0.0);
        location.setLongitude(0.0);
        location.setSpeed(0f);

        if (this.lastLocation != null) {
            final long lastFixTime = this.lastLocation.getTime();
            final long elapsed = System.currentTimeMillis() - lastFixTime;

            location.setLatitude(this.lastLocation.getLatitude());
            location.setLongitude(this.lastLocation.getLongitude());
            location.setSpeed(this.lastLocation.getSpeed());

            if (elapsed < cachedTimeoutMs) {
                if (this.trackingEnabled) {
                    location.setLatitude(this.lastLocation.getLatitude());
                    location.setLongitude(this.lastLocation.getLongitude());
                    location.setSpeed(this.lastLocation.getSpeed());
                }
                return location;
            }

            if (this.trackingEnabled && loginAccepted && gpsService != null) {
                final CountDownLatch latch = new CountDownLatch(1);
                gpsService.requestLocation(latch);
                try {
                    // await returns false on timeout, and the stale values copied above are then
                    // kept.
                    if (latch.await(fallbackTimeoutMs, TimeUnit.SECONDS)) {
                        location.setLatitude(this.lastLocation.getLatitude());
                        location.setLongitude(this.lastLocation.getLongitude());
                        location.setSpeed(this.lastLocation.getSpeed());
                    }
                } catch (InterruptedException ignored) {
                    // Restores the interrupt flag so callers can still see the interruption; the
                    // stale fix is returned.
                    Thread.currentThread().interrupt();
                }
            }
        }

        return location;
    }

    /**
     * Collects the permissions not yet granted and asks the system for only the first of them,
     * after resetting permIndex to 0; the rest are not requested by this call. Nothing is
     * requested when every permission is granted. appContext must be an Activity, or the cast
     * throws ClassCastException.
     */
    public final void requestPermissionsLegacy(final int requestCode, final String[] permissions) {
        final ArrayList<String> missingPermissions = new ArrayList<>();
        for (final String permission : permissions) {
            if (isPermissionMissing(this.colixContext, permission)) {
                missingPermissions.add(permission);
            }
        }

        if (!missingPermissions.isEmpty()) {
            this.permIndex = 0;
            if (missingPermissions.size() > 0) {
                final String[] permissionToRequest = new String[1];
                permissionToRequest[0] = missingPermissions.get(this.permIndex);

                PermissionHelper.requestPermissions((Activity) this.appContext, permissionToRequest, requestCode);
            }
        }

    }

    /**
     * Sets permBusy before calling showPermissionDialog, which treats a location refusal as fatal
     * while it is set, and works on the permission at permStep with the given label.
     */
    public final void handlePermissionResult(final String[] permissions, final int code, final int label) {
        this.permBusy = true;
        if (label == 5) {
            for (final String permission : permissions) {
                if (PermissionHelper.shouldShowRationale((Activity) this.appContext, permission)) {
                    break;
                }
            }
        }
        showPermissionDialog(Arrays.asList(permissions), code, label);
    }

    /**
     * Handles one permission per call: the one at permStep. Labels 1 to 6 choose the texts for
     * phone state, calls, camera, location, background location and notifications; any other label
     * leaves them empty. If the system says a rationale should be shown, an explanation dialog is
     * shown. Otherwise the refusal toast is shown, except that label 5 gets a settings-guide
     * dialog instead.
     */
    public final void showPermissionDialog(final List<String> permissions, final int requestCode, final int label) {
        String title = "", msg = "", toast = "";
        final int locationLabel = 4;

        // When the list is exhausted, this returns before permBusy is cleared, so it keeps
        // whatever value the caller set.
        if (this.permStep >= permissions.size()) {
            this.permStep = 0;
            return;
        }
        final String permission = permissions.get(this.permStep);

        switch (label) {
            case 4:
                title = "Autorisation de localisation";
                msg = "Cette application a besoin d'accéder à la localisation afin de trouver les dépots auprès de vous et de connaitre la position du bippage";
                toast = "Permission position refusée";
                break;
            case 3:
                title = "Autorisation de la caméra";
                msg = "Cette application a besoin d'accéder à la caméra pour le scan des colis et prendre des photos.";
                toast = "Permission caméra refusée";
                break;
            case 1:
                title = "Autorisation d\'accéder au modèle du téléphone";
                msg = "Cette application a besoin d\'accéder au modèle du téléphone à l\'usage des développeurs";
                toast = "Permission état du téléphone refusée";
                break;
            case 2:
                title = "Autorisation de passer des appels";
                msg = "Cette application a besoin d\'accéder au téléphone pour appeler directement à partir de la fiche dépot";
                toast = "Permission passage d\'appel téléphonique refusée";
                break;
            case 5:
                title = "Autorisation de localisation en arrière-plan";
                msg = "Cette application a besoin d\'accéder à la localisation en arrière-plan afin de trouver rapidement les dépôts auprès de vous. cliquez sur OK et Cochez \'Toujours Autoriser\' dans les paramètres.";
                toast = "Permission position arrière plan refusée";
                break;
            case 6:
                title = "Autorisation de notifications";
                msg = "Cette application peut-être amené à recevoir des notifications dans certaines cicrconstance.";
                toast = "Permission notifications refusée";
                break;
        }
        if (PermissionHelper.shouldShowRationale((Activity) this.appContext, permission)) {
            Drawable drawable;
            // Phone icon for labels 1 and 2, photo for 3, comment for 6, and location for every
            // other label.
            if (label == 1 || label == 2) {
                drawable = ResourceUtils.getDrawable(this.appContext, R.mipmap.ic_phone_white_48dp);
            } else {
                if (label == 3) {
                    drawable = ResourceUtils.getDrawable(this.appContext, R.mipmap.ic_add_a_photo_white_48dp);
                } else if (label == 6) {
                    drawable = ResourceUtils.getDrawable(this.appContext, R.mipmap.ic_insert_comment_white_48dp);
                } else {
                    drawable = ResourceUtils.getDrawable(this.appContext, R.mipmap.ic_my_location_white_48dp);
                }
            }

            final AlertDialogBuilder dialog = new AlertDialogBuilder(this.appContext);
            final AlertParams dialogParams = dialog.params;
            dialogParams.title = title;
            dialogParams.message = msg;
            dialogParams.icon = drawable;

            // On confirm, PermissionRequestListener receives this permission and the request code.
            dialog.setConfirmListener(new PermissionRequestListener(permission, requestCode));

            dialog.create().show();

        } else {
            if (label != 5) {
                Toast.makeText(this.appContext, toast, Toast.LENGTH_LONG).show();
            }

            // A location refusal while permBusy is set ends the process through stopAndExit, so
            // nothing after this runs.
            if ((label == locationLabel) & instance.permBusy) {
                if (gpsService != null) {
                    gpsService.stopLocationUpdates();
                }
                instance.stopAndExit();
            }

            // For background location, the user gets a dialog guiding them to the settings; its
            // confirm goes to ConfirmClickListener with this state and the location label.
            if (label == 5) {
                final AlertDialogBuilder dialog = new AlertDialogBuilder(this.appContext);
                final AlertParams dialogParams = dialog.params;
                dialogParams.title = title;
                dialogParams.message = "Pour activer l\'autorisation de localisation en arrière-plan, veuillez suivre ces étapes :\n\n1. Dans la fénêtre qui va s'ouvrir accédez à la section \"Autorisations\".\n2. Activez l\'autorisation \"Localisation\" et sélectionnez \"Toujours autoriser\".";
                dialogParams.iconId = R.mipmap.ic_my_location_white_48dp;

                dialog.setConfirmListener(new ConfirmClickListener(this, locationLabel));

                dialog.create().show();
            }
        }
        // Runs after either branch, so the next call moves on to the following permission.
        this.permBusy = false;
        this.permStep++;
    }

    /**
     * Only increments permIndex; requestPermissionsLegacy resets it to 0 on each call.
     */
    public final void advancePermIndex() {
        this.permIndex++;
    }

}
