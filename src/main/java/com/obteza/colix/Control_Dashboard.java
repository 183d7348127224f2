/*
 * Runs the main dashboard screen, which shows the signed-in login, the app version, the delivery
 * date and five colour-banded gauges, and sends the user on to other screens. onCreate binds the
 * views, works out the delivery date, colours the gauges, and then either restores saved state or
 * shows the login, which starts the tutorial. onResume exits when no accepted login is held;
 * otherwise it refreshes the screen, queues a send worker, starts the GPS service if it is not
 * running, reopens a pending work screen from preferences and may run a Play update check. All
 * screens share state through the ColixAppState.instance singleton, which this activity points
 * back at itself on each entry point. The tutorial is a ShowcaseView that startShowcase builds and
 * advanceShowcase steps through with showcaseStep.
 */
package com.obteza.colix;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.github.anastr.speedviewlib.ImageLinearGauge;
import com.github.anastr.speedviewlib.TubeSpeedometer;
import com.github.anastr.speedviewlib.components.Section;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.obteza.colix.service.ClassGps;
import com.obteza.colix.service.SendLocalWorker;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.obteza.sqytrace.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import unnamed.ActionTask;
import unnamed.ScreenTask;
import unnamed.UserFeedback;
import unnamed.ClickHandler;
import unnamed.ColixAppState;
import unnamed.TruckClickListener;
import unnamed.PreferencesProvider;
import unnamed.ResourceUtils;
import unnamed.ResultListener;
import unnamed.TimeUtils;

/**
 * Dashboard activity; the tutorial, action and state hooks are overrides of MyActivity methods,
 * and all of them are final.
 */
public class Control_Dashboard extends MyActivity {


    public final static int REQUEST_NONE = 0;


    /**
     * Filled in onCreate, saved in onSaveInstanceState and put back in restoreState under the keys
     * textLogin and textVersion.
     */
    public TextView versionText, loginText;

    /**
     * Bound in onCreate; this class never writes their text, and they are left public.
     */
    public TextView qteTotalText, qteRamText, poiTotalText;
    public TextView poiAttText, poiCamText, poiArrText, poiRestantText;

    public ImageView astreinteIcon;
    /**
     * Gauges 1 to 4 are tube speedometers and gauge 5 is an image linear gauge; onCreate gives
     * each of them three colour sections.
     */
    public TubeSpeedometer speedometer1;
    public TubeSpeedometer speedometer2;
    public TubeSpeedometer speedometer3;
    public TubeSpeedometer speedometer4;
    public ImageLinearGauge speedometer5;

    @Override
    public final void showLogin() {
        // showLogin runs on a fresh create, on a null restore and after a relogin with RESULT_OK,
        // so the shared context is set again on each of those paths.
        ColixAppState.instance.appContext = this;

        loginText.setText(String.format(getString(R.string.connecte_en_tant),
                ColixAppState.instance.login));
        ColixAppState.instance.setStatus(0, "");
        // The tutorial starts only after the login text is set, so the first showcase card sits
        // over a filled-in screen.
        startShowcase();
    }


    @Override
    public final void restoreState(Bundle state) {

        if (state != null) {
            ColixAppState.instance.appContext = this;

            // appContext is set before the parent restores, so anything the parent reads from
            // shared state already refers to this activity.
            super.restoreState(state);

            // These keys match the ones written in onSaveInstanceState; a missing key gives null,
            // which setText shows as empty.
            versionText.setText(state.getString("textVersion"));
            loginText.setText(state.getString("textLogin"));

            // A restored session with no login or with the login not accepted is shut down instead of
            // shown.
            if (ColixAppState.instance.login.compareTo(
                    "") == 0 || !ColixAppState.instance.loginAccepted) {
                ColixAppState.instance.stopAndExit();
            }
        } else {
            showLogin();
        }
    }

    @Override
    public final void startShowcase() {

        // A step count of 3 selects this dashboard's tutorial before the shared showcase code runs.
        showcaseStepCount = 3;

        try {
            if (showcaseView == null) {
                // Prepare to start tutorial
                disableControls();
                // Start the tutorial
                Field navField = Toolbar.class.getDeclaredField("mNavButtonView");
                navField.setAccessible(true);
                ViewTarget navTarget = new ViewTarget((View) navField.get(toolbar));

                ShowcaseView.Builder builder = new ShowcaseView.Builder(this);
                builder = builder.withMaterialShowcase().setStyle(com.obteza.sqytrace.R.style.CustomShowcaseTheme2);

                builder.setTarget(navTarget).setContentTitle(getString(R.string.showcase_1_1_titre)).setContentText(
                        getString(R.string.showcase_1_1_texte)).setOnClickListener(this).singleShot(1);

                showcaseView = builder.build();
                showcaseView.setButtonText(getString(com.obteza.sqytrace.R.string.next));

                // When the single-shot showcase has been seen already, build returns a view that
                // is not showing, so the controls come back and the reference is dropped.
                if (!showcaseView.isShowing()) {
                    enableControls();
                    showcaseView = null;
                }
            } else {
                // A call made while a showcase is still held does not build a new one; it
                // re-enables the controls and forgets the old view.
                enableControls();
                showcaseView = null;
            }


        } catch (ReflectiveOperationException e) {
            e.getMessage();
        }
    }

    @Override
    public final void advanceShowcase() {
        // Each case retargets the showcase and then adds one to showcaseStep, so steps 0 to 3 run
        // in order, one per button press. Any value of 4 or more matches no case and does nothing.
        switch (showcaseStep) {
            case 0: {
                View target = null;
                // Picks the first of two candidate views that is on screen, and otherwise uses
                // fallbackTarget. For example, if firstTarget is hidden but secondTarget is shown,
                // the card points at secondTarget.
                if (firstTarget != null && firstTarget.isShown()) {
                    target = firstTarget;
                } else if (secondTarget != null && secondTarget.isShown()) {
                    target = secondTarget;
                } else {
                    target = fallbackTarget;
                }

                if (showcaseView != null) {
                    showcaseView.setContentTitle(getString(R.string.showcase_1_2_titre));
                    showcaseView.setContentText(getString(R.string.showcase_1_2_texte));
                    showcaseView.setTarget(new ViewTarget(target));
                }

                showcaseStep++;

            }
            break;
            case 1: {
                // showcaseStep still advances when showcaseView is null, so the step count and the
                // showcase cannot fall out of step on a later press.
                if (showcaseView != null) {
                    showcaseView.setContentTitle(getString(R.string.showcase_1_3_titre));
                    showcaseView.setContentText(getString(R.string.showcase_1_3_texte));

                    ViewTarget mainTarget = new ViewTarget(mainView);
                    showcaseView.setTarget(mainTarget);
                }

                showcaseStep++;
            }
            break;
            case 2: {
                if (showcaseView != null) {

                    showcaseView.setContentTitle(getString(R.string.showcase_1_4_titre));
                    showcaseView.setContentText(getString(R.string.showcase_1_4_texte));
                    showcaseView.setButtonText(getString(com.obteza.sqytrace.R.string.close));


                    // The last card has no target, and mainView is dimmed to alpha 0.4 behind it.
                    // Step 3 restores alpha 1 before it closes the showcase.
                    showcaseView.setTarget(Target.NONE);
                }
                setViewsAlpha(0.4f, mainView);
                showcaseStep++;

            }
            break;
            case 3: {
                if (showcaseView != null) {
                    showcaseView.hide();
                }
                setViewsAlpha(1f, mainView);
                showcaseStep++;
                // Controls are enabled again and the view is cleared, so a later startShowcase
                // takes the build branch again.
                enableControls();
                showcaseView = null;

            }
            break;
        }
    }

    @Override
    public final void handleAction(String action) {

        // Only the action "actu" is handled here, by running a ScreenTask; every other action goes
        // to the parent.
        if (action.compareTo("actu") == 0) {

            ScreenTask silentTask = new ScreenTask(this);
            silentTask.execute(null);

        } else {
            super.handleAction(action);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Set before the switch, so the ActionTask, showLogin and the parent handler all see this
        // activity as the shared context.
        ColixAppState.instance.appContext = this;

        switch (requestCode) {
            // Handle different activity results
            case REQUEST_RELOGIN:

                // After a successful relogin the screen runs the "actu" action and shows the new
                // login; any other result closes the app.
                if (resultCode == RESULT_OK) {

                    ActionTask task = new ActionTask(this, "actu");
                    task.execute(null);

                    showLogin();

                } else {
                    ColixAppState.instance.stopAndExit();

                }
                break;
            case REQUEST_SETTINGS:
                // Returning from settings always reloads the config and shows the toast, whatever
                // the result code is.
                Toast toast = Toast.makeText(this, getString(R.string.dialog_fin_modif),
                        Toast.LENGTH_SHORT);
                toast.show();

                ColixAppState.loadConfig();

                break;
            default:
                // Any other request code, REQUEST_NONE included, goes to the parent.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {


        // The layout is set before super.onCreate, so the parent's setup runs with this layout
        // already inflated.
        setContentView(R.layout.control_dashboard);
        super.onCreate(savedInstanceState);

        new UserFeedback(this, 22).resume();

        screenTitle = this.getResources().getString(R.string.app_name);

        applyToolbarTitle();

        loginText = (TextView) findViewById(R.id.textLogin);

        versionText = (TextView) findViewById(R.id.textVersion);
        TextView dateText = (TextView) findViewById(R.id.textDate);

        qteTotalText = (TextView) findViewById(R.id.qteTotal);
        qteRamText = (TextView) findViewById(R.id.qteRam);
        poiTotalText = (TextView) findViewById(R.id.poiTotal);

        poiAttText = (TextView) findViewById(R.id.poiATT);
        poiCamText = (TextView) findViewById(R.id.poiCAM);
        poiArrText = (TextView) findViewById(R.id.poiARR);
        poiRestantText = (TextView) findViewById(R.id.poiRestant);

        astreinteIcon = (ImageView) findViewById(R.id.astreinte);

        speedometer1 = (TubeSpeedometer) findViewById(R.id.tubeSpeedometer1);
        speedometer2 = (TubeSpeedometer) findViewById(R.id.tubeSpeedometer2);
        speedometer3 = (TubeSpeedometer) findViewById(R.id.tubeSpeedometer3);
        speedometer4 = (TubeSpeedometer) findViewById(R.id.tubeSpeedometer4);
        speedometer5 = (ImageLinearGauge) findViewById(R.id.tubeSpeedometer5);

        ImageButton truckButton = (ImageButton) findViewById(R.id.bt_dashcam);
        truckButton.setOnClickListener(new TruckClickListener());

        // The camera counter and the quantity button in the shared layout are hidden on this
        // screen.
        findViewById(R.id.nb_cam).setVisibility(View.GONE);
        findViewById(R.id.bt_qte).setVisibility(View.GONE);

        Button goButton = (Button) findViewById(R.id.bt_go);
        goButton.setOnClickListener(new ClickHandler(this, 2));

        versionText.setText(String.format(getString(R.string.version),
                ColixAppState.instance.versionName));

        String jour;

        // The shown date moves forward once the Paris hour reaches dayCutoffHour. For example,
        // with a cutoff of "14", 09:00 keeps today's date and 15:00 uses
        // TimeUtils.nextDeliveryDay. A cutoff that is not a number throws NumberFormatException
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Locale locale = Locale.FRANCE;
            DateTimeFormatter formatter = TimeUtils.deliveryFormatter();

            ZonedDateTime now = Instant.now().atZone(TimeUtils.parisZone());

            ZonedDateTime target = now;
            if (now.getHour() >= Integer.parseInt(ColixAppState.instance.dayCutoffHour)) {
                target = TimeUtils.nextDeliveryDay(now);
            }
            jour = target.format(formatter);

        } else {
            // Below API 26 java.time is not used. This branch moves to the next calendar day only,
            // formatted in French as day, month name and year.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.FRANCE);

            sdf.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
            Calendar calendar = Calendar.getInstance();

            if (calendar.get(Calendar.HOUR_OF_DAY) >= Integer.parseInt(ColixAppState.instance.dayCutoffHour)) {
                calendar.add(Calendar.DATE, 1);
            }

            Date tomorrow = calendar.getTime();

            jour = sdf.format(tomorrow);
        }

        dateText.setText(String.format(this.getString(R.string.livraison_du), jour));

        // Tremble is turned off on all five gauges, so the needles stay still; the 2-second
        // duration only matters if tremble is turned back on.
        speedometer1.setWithTremble(false);
        speedometer2.setWithTremble(false);
        speedometer3.setWithTremble(false);
        speedometer4.setWithTremble(false);
        speedometer5.setWithTremble(false);

        speedometer1.setTrembleDuration(2);
        speedometer2.setTrembleDuration(2);
        speedometer3.setTrembleDuration(2);
        speedometer4.setTrembleDuration(2);
        speedometer5.setTrembleDuration(2);

        // Section bounds are fractions of each gauge's range. Gauge 1 colours its first quarter
        // High, the middle half Medium and the last quarter Low; gauge 2 reverses those colours.
        speedometer1.clearSections();
        speedometer1.addSections(Arrays.asList(new Section[]{new Section(0f, 0.25f,
                        ResourceUtils.getColor(ColixAppState.instance.appContext,
                                R.color.sv_ColorHigh)),

                new Section(0.25f, 0.75f,
                        ResourceUtils.getColor(ColixAppState.instance.appContext,
                                R.color.sv_ColorMedium)),

                new Section(0.75f, 1f,
                        ResourceUtils.getColor(ColixAppState.instance.appContext,
                                R.color.sv_ColorLow))}));

        speedometer2.clearSections();
        speedometer2.addSections(Arrays.asList(new Section[]{new Section(0f, 0.25f,
                        ResourceUtils.getColor(ColixAppState.instance.appContext,
                                R.color.sv_ColorLow)),

                new Section(0.25f, 0.75f,
                        ResourceUtils.getColor(ColixAppState.instance.appContext,
                                R.color.sv_ColorMedium)),

                new Section(0.75f, 1f,
                        ResourceUtils.getColor(ColixAppState.instance.appContext,
                                R.color.sv_ColorHigh))}));

        // Gauges 3 and 4 use narrow end bands, with the first tenth Low, 0.1 to 0.9 Medium and the
        // last tenth High.
        speedometer3.clearSections();
        speedometer3.addSections(Arrays.asList(new Section[]{new Section(0f, 0.1f,
                        ResourceUtils.getColor(ColixAppState.instance.appContext,
                                R.color.sv_ColorLow)),

                new Section(0.1f, 0.9f,
                        ResourceUtils.getColor(ColixAppState.instance.appContext,
                                R.color.sv_ColorMedium)),

                new Section(0.9f, 1f,
                        ResourceUtils.getColor(ColixAppState.instance.appContext,
                                R.color.sv_ColorHigh))}));


        speedometer4.clearSections();
        speedometer4.addSections(Arrays.asList(new Section[]{new Section(0f, 0.1f,
                        ResourceUtils.getColor(ColixAppState.instance.appContext,
                                R.color.sv_ColorLow)),

                new Section(0.1f, 0.9f,
                        ResourceUtils.getColor(ColixAppState.instance.appContext,
                                R.color.sv_ColorMedium)),

                new Section(0.9f, 1f,
                        ResourceUtils.getColor(ColixAppState.instance.appContext,
                                R.color.sv_ColorHigh))}));

        // Gauge 5 uses the same bounds as gauges 3 and 4 with the colours reversed, so its low end
        // is High.
        speedometer5.clearSections();
        speedometer5.addSections(Arrays.asList(new Section[]{new Section(0f, 0.1f,
                        ResourceUtils.getColor(ColixAppState.instance.appContext,
                                R.color.sv_ColorHigh)),

                new Section(0.1f, 0.9f,
                        ResourceUtils.getColor(ColixAppState.instance.appContext,
                                R.color.sv_ColorMedium)),

                new Section(0.9f, 1f,
                        ResourceUtils.getColor(ColixAppState.instance.appContext,
                                R.color.sv_ColorLow))}));


        // On a restore with the login not accepted, the login screen opens and this activity
        // finishes; the return skips restoreState.
        if (savedInstanceState != null) {

            if (!ColixAppState.instance.loginAccepted) {

                Intent myIntent = new Intent(this, Control_Login.class);
                startActivity(myIntent);
                this.finish();
                return;
            }

            restoreState(savedInstanceState);
        } else {
            showLogin();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled; any other key returns false without calling super.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // Back does not go to a previous screen; it finishes the activity and exits the
                // whole app.
                this.finish();
                ColixAppState.instance.stopAndExit();

                handled = true;
                break;

        }
        return handled;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Same guard as restoreState. An empty login or a login not accepted exits before any task,
        // worker or service is started.
        if (ColixAppState.instance.login.compareTo("") == 0 ||
                !ColixAppState.instance.loginAccepted) {
            ColixAppState.instance.stopAndExit();
            return;
        }

        // These steps run on every resume, and each enqueue adds a new one-time SendLocalWorker
        // request with no unique name.
        ScreenTask silentTask = new ScreenTask(this);
        silentTask.execute(null);

        OneTimeWorkRequest sendLocal =
                OneTimeWorkRequest.from(SendLocalWorker.class);
        WorkManager.getInstance(this).enqueue(sendLocal);

        startSync();

        boolean gpsrunning = false;
        // Finds out whether ClassGps is running by matching its class name against the running
        // services, so the service is started only when it is absent.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ClassGps.class.getName().equals(service.service.getClassName())) {
                gpsrunning = true;
                break;
            }
        }

        if (ColixAppState.instance.loginAccepted) {
            if (!gpsrunning) {
                try {
                    // Any exception from starting the service is caught, and the resume goes on
                    // without GPS.
                    startService(new Intent(this, ClassGps.class));
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }

        SharedPreferences prefs = PreferencesProvider.get(Colix.instance);
        // The update-check setting is read before the session routing below, so the check can
        // still run while another screen is being opened.
        boolean updateCheckAllowed = isUpdateCheckEnabled(prefs);

        // Saved sessions are checked in the order saisie, group, tri, pudo, and only the first
        // non-empty key opens its screen. With both control_group and control_tri set, only
        // Control_Group opens. A key that stays set reopens its screen on each later resume.
        String savedSession = prefs.getString("control_saisie", "");
        if (!Objects.equals(savedSession, "")) {
            Intent myIntent = new Intent(this, Control_Saisie.class);
            startActivity(myIntent);
        } else {
            savedSession = prefs.getString("control_group", "");
            if (!Objects.equals(savedSession, "")) {
                Intent myIntent = new Intent(this, Control_Group.class);
                startActivity(myIntent);
            } else {
                savedSession = prefs.getString("control_tri", "");
                if (!Objects.equals(savedSession, "")) {
                    Intent myIntent = new Intent(this, Control_Tri.class);
                    startActivity(myIntent);
                } else {
                    savedSession = prefs.getString("control_pudo", "");
                    if (!Objects.equals(savedSession, "")) {
                        Intent myIntent = new Intent(this, Control_Pudo.class);
                        startActivity(myIntent);
                    }
                }
            }
        }

        // vérification des mises à jour
        if (updateCheckAllowed && ColixAppState.instance.updateCheckDue) {
            // The flag is cleared before the check is built, so the update check runs at most once
            // while updateCheckDue stays false, even though onResume runs again on every return to this
            // screen.
            ColixAppState.instance.updateCheckDue = false;

            // Both conditions must hold; once updateCheckDue has been cleared, later resumes skip
            // the check even when the preference allows it.
            AppUpdateManager updateManager = AppUpdateManagerFactory.create(this);

            // The request goes to the Play Store; when it is not reachable the task fails and the
            // success listener never fires.
            Task<AppUpdateInfo> updateInfoTask = updateManager.getAppUpdateInfo();

            // On success, the update info goes to a ResultListener that also holds this activity
            // and the update manager.
            updateInfoTask.addOnSuccessListener(
                    new ResultListener(5, this, updateManager));


        }


    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saves the two texts that restoreState puts back; the gauges and counters are not saved
        // here.
        outState.putString("textLogin",
                loginText.getText().toString());
        outState.putString("textVersion",
                versionText.getText().toString());

        // The texts are written first and then the parent saves its own state into the same
        // bundle.
        super.onSaveInstanceState(outState);
    }



}
