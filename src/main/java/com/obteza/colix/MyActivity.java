package com.obteza.colix;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.obteza.colix.activity_route.DepotFiche;
import com.obteza.colix.activity_route.RoutePage;
import com.obteza.colix.activity_route.SousTraitantFiche;
import com.obteza.colix.service.SendLocalWorker;
import com.obteza.sqytrace.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.ActivityResultData;
import unnamed.AlertDialogBuilder;
import unnamed.UserFeedback;
import unnamed.ColixAppState;
import unnamed.MenuItemEntry;
import unnamed.PermissionHelper;
import unnamed.PreferencesProvider;
import unnamed.ResolutionFailureHandler;
import unnamed.ResultLauncher;
import unnamed.UpdateTask;

/**
 * Base of the app's screens. A subclass sets its content view first and then calls onCreate here,
 * which finds the shared views (toolbar and tutorial targets), puts the toolbar up as action bar
 * with the app menu, and registers the launcher for the scanner and signature screens. It also
 * runs the permission chain of the login screen, routes the tutorial button to advanceShowcase,
 * and holds the helpers the screens share.
 */
public class MyActivity extends AppCompatActivity implements View.OnClickListener, SearchView.OnQueryTextListener {
    public static String TAG = "MyActivity";
    // Id of the last NFC tag or scan read on an entry screen.
    public static String lastTagId = "";
    // Time of the last scan or photo start accepted by checkPermissions.
    public static long lastClickTime = 0;

    // Request code 9999 is the location-settings prompt; codes 2 to 7 are the runtime permissions,
    // whose explanation label (ColixAppState.showPermissionDialog) is the code minus 1.
    public static final int REQUEST_LOCATION_SETTINGS = 9999;
    public static final int REQUEST_CALL_PHONE = 3;
    public static final int REQUEST_CAMERA = 4;
    public static final int REQUEST_LOCATION = 5;
    public static final int REQUEST_BACKGROUND_LOCATION = 6;
    public static final int REQUEST_NOTIFICATIONS = 7;
    public static final int REQUEST_SETTINGS = 1002;
    public static final int REQUEST_RELOGIN = 0;

    // The entries of the app menu (R.menu.main) and the action each one hands to handleAction.
    public static final MenuItemEntry[] MENU_ACTIONS = {
            new MenuItemEntry(R.id.menu_item_actionview, "recherche", true),
            new MenuItemEntry(R.id.menu_item_camion, "menu_item_camion", true),
            new MenuItemEntry(R.id.sendserveur, "sendserveur", true),
            new MenuItemEntry(R.id.menu_item_tech, "menu_item_tech", true),
            new MenuItemEntry(R.id.menu_annuler, "annuler", true),
            new MenuItemEntry(R.id.menu_photo, "photo", true),
            new MenuItemEntry(R.id.menu_sig, "sig", true),
            new MenuItemEntry(R.id.menu_dashboard, "dashboard", true),
            new MenuItemEntry(R.id.menu_saisie, "saisie", true),
            new MenuItemEntry(R.id.menu_pudo, "pudo", true),
            new MenuItemEntry(R.id.menu_tri, "tri", true),
            new MenuItemEntry(R.id.menu_group, "group", true),
            new MenuItemEntry(R.id.menu_group_crea, "group_crea", true),
            new MenuItemEntry(R.id.menu_tracking, "tracking", true),
            new MenuItemEntry(R.id.menu_navette, "navette", true),
            new MenuItemEntry(R.id.menu_route, "route", true),
            new MenuItemEntry(R.id.menu_soustraitant, "soustraitant", true),
            new MenuItemEntry(R.id.menu_legal, "legal", true),
            new MenuItemEntry(R.id.menu_photo_profil, "photo_profil", true),
            new MenuItemEntry(R.id.menu_login, "login", true),
            new MenuItemEntry(R.id.menu_quitter, "quitter", true),
    };

    public ShowcaseView showcaseView;
    // Index of the last page of the screen's tutorial.
    public int showcaseStepCount = 0;
    // Page counter of the tutorial, advanced by advanceShowcase.
    public int showcaseStep = 0;
    public AlertDialog currentDialog;
    public Toolbar toolbar;
    public String screenTitle;
    public List<MenuItemEntry> menuItems = new ArrayList<>();
    public ResultLauncher scannerLauncher;
    // True when scans use the camera screen, false for the device's hardware scanner.
    public boolean useScanner = true;
    // False while a tutorial or a task holds the screen: the menu is then not shown.
    public boolean controlsEnabled = true;
    public View mainView, firstTarget, secondTarget, fallbackTarget, menuView, rootView;
    // Send-status mark of the screen (ColixAppState.showIndicator / showErrorIndicator).
    public View indicator;
    // Next step of the permission chain run by continueLogin.
    public int permissionStep = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColixAppState.instance.appContext = this;

        // The subclass has already set its content view, so its views can be looked up here.
        rootView = findViewById(android.R.id.content);
        mainView = findViewById(R.id.main_view);
        firstTarget = findViewById(R.id.first_target);
        secondTarget = findViewById(R.id.second_target);
        fallbackTarget = findViewById(R.id.fallback_target);
        menuView = findViewById(R.id.menu_view);
        indicator = findViewById(R.id.indicator);

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(getNavigationIcon());
            initToolbar();
        }

        // Results of the scanner and signature screens come back through ResolutionFailureHandler.
        scannerLauncher = new ResultLauncher(this, new ResolutionFailureHandler(this));
        useScanner = PreferencesProvider.get(this).getBoolean("config_camera", true);
    }

    @Override
    public void onResume() {
        super.onResume();
        ColixAppState.instance.appContext = this;
        // The scan type may have been changed on the settings screen meanwhile.
        useScanner = PreferencesProvider.get(this).getBoolean("config_camera", true);
    }

    @Override
    public void onClick(final View v) {
        // Every tutorial passes this screen as the listener of its button.
        if (showcaseView != null) {
            advanceShowcase();
        }
    }

    public void restoreState(final Bundle savedInstanceState) {
        // The base keeps nothing of its own in the saved state.
    }

    // Called once the permissions are settled (continueLogin) and after the location prompt.
    public void showLogin() {
        startShowcase();
    }

    // Builds the screen's tutorial if none is open, closes it otherwise.
    public void startShowcase() {
    }

    // Next page of the tutorial. A screen without pages closes it.
    public void advanceShowcase() {
        if (showcaseView != null) {
            showcaseView.hide();
        }
        showcaseView = null;
        enableControls();
    }

    public void enableControls() {
        controlsEnabled = true;
        invalidateOptionsMenu();
    }

    public void disableControls() {
        controlsEnabled = false;
        invalidateOptionsMenu();
    }

    /**
     * Whether the user may leave the current entry. The base only closes the dialog shown, when
     * asked to.
     */
    public boolean confirmExit(final boolean shouldDismissDialog) {
        if (shouldDismissDialog && currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        return true;
    }

    public void resetForm() {
        resetTimer();
    }

    // The navigation button opens the app menu; detail screens set their own back action.
    public void initToolbar() {
        toolbar.setNavigationOnClickListener(v -> toolbar.showOverflowMenu());
    }

    public int getNavigationIcon() {
        return R.mipmap.ic_menu_white_48dp;
    }

    // Fills menuItems with the entries this screen shows or hides; the base shows all.
    public void initMenuItems() {
    }

    public void initToolbarMenu() {
        menuItems.clear();
        initMenuItems();
    }

    public void initToolbarActions() {
        invalidateOptionsMenu();
    }

    public void applyToolbarTitle() {
        if (screenTitle != null) {
            setTitle(screenTitle);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        final SearchView searchView = (SearchView) menu.findItem(R.id.menu_item_actionview).getActionView();
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        for (final MenuItemEntry entry : menuItems) {
            if (entry.itemId == -1) {
                menu.setGroupVisible(R.id.menu_nav, entry.visible);
            } else {
                final MenuItem item = menu.findItem(entry.itemId);
                if (item != null) {
                    if (entry.visible) {
                        ColixAppState.showMenuItem(item);
                    } else {
                        ColixAppState.hideMenuItem(item);
                    }
                }
            }
        }
        return controlsEnabled;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return handleOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public boolean handleOptionsItemSelected(final MenuItem item) {
        for (final MenuItemEntry entry : MENU_ACTIONS) {
            if (entry.itemId == item.getItemId()) {
                handleAction(entry.name);
                return true;
            }
        }
        return false;
    }

    /**
     * The actions of the app menu. Screens handle their own ("annuler", "photo", "sig", "actu"
     * ...) and pass the others here.
     */
    public void handleAction(final String action) {
        switch (action) {
            case "recherche":
                // The search field opens itself in the toolbar; a submitted text opens DepotFiche.
                break;
            case "annuler": {
                resetForm();
                // The entry is closed: the dashboard must not reopen its saved session.
                final SharedPreferences.Editor editor = PreferencesProvider.get(this).edit();
                editor.remove("control_saisie");
                editor.remove("control_saisie_sign");
                editor.remove("control_pudo");
                editor.remove("control_tri");
                editor.remove("control_group");
                editor.remove("control_date");
                editor.apply();
                break;
            }
            case "dashboard": {
                final Intent intent = new Intent(this, Control_Dashboard.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            }
            case "saisie":
                startActivity(new Intent(this, Control_Saisie.class));
                break;
            case "pudo":
                startActivity(new Intent(this, Control_Pudo.class));
                break;
            case "tri":
                startActivity(new Intent(this, Control_Tri.class));
                break;
            case "group":
                startActivity(new Intent(this, Control_Group.class));
                break;
            case "group_crea":
                startActivity(new Intent(this, Control_Group_Crea.class));
                break;
            case "tracking":
                startActivity(new Intent(this, Control_Tracking.class));
                break;
            case "navette":
                startActivity(new Intent(this, Control_Tracking_Navette.class));
                break;
            case "menu_item_camion":
                startActivity(new Intent(this, Control_Camion.class));
                break;
            case "route":
                startActivity(new Intent(this, RoutePage.class));
                break;
            case "soustraitant": {
                // The page of the subcontractor running the user's truck.
                final Intent intent = new Intent(this, SousTraitantFiche.class);
                intent.putExtra("contenu", ColixAppState.stCode);
                startActivity(intent);
                break;
            }
            case "legal": {
                final Intent intent = new Intent(this, Control_Legal.class);
                intent.putExtra("Url", Control_Legal.legalUrl());
                startActivity(intent);
                break;
            }
            case "photo_profil":
                startActivity(new Intent(this, Control_Photo_profil.class));
                break;
            case "menu_item_tech":
                startActivityForResult(new Intent(this, PreferencesActivity.class), REQUEST_SETTINGS);
                break;
            case "login": {
                // Control_Login returns RESULT_OK to this screen when the user comes back.
                final Intent intent = new Intent(this, Control_Login.class);
                intent.putExtra("RETOUR", true);
                startActivityForResult(intent, REQUEST_RELOGIN);
                break;
            }
            case "sendserveur":
                WorkManager.getInstance(this).enqueue(OneTimeWorkRequest.from(SendLocalWorker.class));
                Toast.makeText(this, R.string.msg_envoi_serveur, Toast.LENGTH_SHORT).show();
                break;
            case "quitter":
                finish();
                ColixAppState.instance.stopAndExit();
                break;
            default:
                Toast.makeText(this, R.string.nondispo, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        final Intent intent = new Intent(this, DepotFiche.class);
        intent.putExtra("recherche_depot", query);
        startActivity(intent);
        return true;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        return false;
    }

    /**
     * Asks, one per system prompt, for the runtime permissions still missing (location, camera,
     * background location, notifications, phone calls), then calls showLogin. A permission
     * is asked once per chain; the answer comes back in onRequestPermissionsResult.
     */
    public void continueLogin() {
        while (permissionStep < 5) {
            final int step = permissionStep++;
            String[] permissions = null;
            int requestCode = 0;
            if (step == 0) {
                permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                requestCode = REQUEST_LOCATION;
            } else if (step == 1) {
                permissions = new String[]{Manifest.permission.CAMERA};
                requestCode = REQUEST_CAMERA;
            } else if (step == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissions = new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                requestCode = REQUEST_BACKGROUND_LOCATION;
            } else if (step == 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
                requestCode = REQUEST_NOTIFICATIONS;
            } else if (step == 4) {
                permissions = new String[]{Manifest.permission.CALL_PHONE};
                requestCode = REQUEST_CALL_PHONE;
            }
            if (permissions != null && !ColixAppState.instance.allPermissionsGranted(permissions)) {
                ColixAppState.instance.requestPermissionsLegacy(requestCode, permissions);
                return;
            }
        }
        if (permissionStep == 5) {
            permissionStep++;
            showLogin();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request comes back empty.
        if (permissions.length == 0) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // Shows why the permission is needed (its confirm button asks again) or a toast; a
            // refused location ends the app.
            ColixAppState.instance.handlePermissionResult(permissions, requestCode, requestCode - 1);
            if (PermissionHelper.shouldShowRationale(this, permissions[0])) {
                return;
            }
        }
        continueLogin();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ResultLauncher.REQUEST_CODE) {
            scannerLauncher.callback.onResult(new ActivityResultData(resultCode, data));
        } else if (requestCode == REQUEST_LOCATION_SETTINGS && isLocationEnabled()) {
            // Location was turned on from the prompt: the screen goes on where it stopped.
            showLogin();
        }
    }

    public boolean isLocationEnabled() {
        final LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    // Opens the system location settings when location is off; the return is request 9999.
    public void promptLocation() {
        if (!isLocationEnabled()) {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
        }
    }

    // Keeps the periodic upload of stored data and positions queued while the app is in use.
    public void startSync() {
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("sendLocationWork", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(SendLocalWorker.class, 15, TimeUnit.MINUTES).build());
    }

    // Whether the Play Store update check may run.
    public boolean isUpdateCheckEnabled(final SharedPreferences prefs) {
        return prefs.getBoolean("config_update", true);
    }

    public static void setViewsAlpha(final float alpha, final View... views) {
        for (final View view : views) {
            if (view != null) {
                view.setAlpha(alpha);
            }
        }
    }

    /**
     * Shows one alert with an OK button in currentDialog, replacing the one shown. beep adds the
     * error feedback.
     */
    public void showAlert(final String title, final String message, final boolean beep) {
        if (beep) {
            new UserFeedback(this, 22).notifyError();
        }
        final AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.params.title = title;
        builder.params.message = message;
        builder.setPositiveButton(R.string.ok, null);
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = builder.create();
        try {
            currentDialog.show();
        } catch (final WindowManager.BadTokenException ignored) {
            // The screen is already closed.
        }
    }

    /**
     * Scan without the camera: triggers the device's hardware scanner, whose reading arrives as
     * typed text in the focused field.
     */
    public void launchDefault() {
        final Intent intent = new Intent("com.symbol.datawedge.api.ACTION");
        intent.putExtra("com.symbol.datawedge.api.SOFT_SCAN_TRIGGER", "START_SCANNING");
        sendBroadcast(intent);
    }

    // Reloads the reference tables (depots, statuses ...) from the server.
    public void populateStatuses() {
        new UpdateTask(this, false, false).execute(null);
    }

    /**
     * Guard before a scan or a photo starts: a second start within one second is refused, so a
     * double tap opens one screen only.
     */
    public static boolean checkPermissions() {
        final long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    // Aborts the guard, so the next scan may start at once.
    public static void resetTimer() {
        lastClickTime = 0;
    }

    /**
     * Keeps the session (after a login or a tour choice) in the settings, so the next start logs
     * in by itself, and tags crash reports with the login.
     */
    public static void refreshSession() {
        final SharedPreferences.Editor editor = PreferencesProvider.get(Colix.instance).edit();
        editor.putString("config_login", ColixAppState.login);
        editor.putString("config_password", ColixAppState.password);
        editor.putString("config_depot", ColixAppState.depot);
        editor.putString("config_route", ColixAppState.route);
        editor.putString("config_hub", ColixAppState.hub);
        editor.apply();
        ColixAppState.setLoginId(ColixAppState.login);
    }
}
