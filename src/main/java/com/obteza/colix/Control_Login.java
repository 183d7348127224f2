/*
 * Runs the login screen: it checks Google Play services and, below API 29, the phone-state
 * permission before continueLogin. Stored credentials fill the fields and trigger an automatic
 * ScreenTask attempt; with none stored, a three-step showcase tour runs while controls are
 * disabled. attemptLogin trims the fields and falls back to ColixAppState's stored login and
 * password before starting ScreenTask. returnToPrevious, read from the "RETOUR" extra and kept
 * across recreation, decides whether leaving returns RESULT_OK to the caller or stops the whole
 * app. exitLogin sets ColixAppState.loginAccepted, which onResume reads.
 */
package com.obteza.colix;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.obteza.sqytrace.R;

import unnamed.AlertDialogBuilder;
import unnamed.AlertParams;
import unnamed.ScreenTask;
import unnamed.UserFeedback;
import unnamed.ColixAppState;
import unnamed.LoginClickListener;

public class Control_Login extends MyActivity {
    public static final int DEFAULT_RESULT = Activity.RESULT_CANCELED;
    private static final int DIALOG_ERROR_CONNECT = 9001;

    /**
     * Reset to 0 in onResume and onDestroy.
     */
    public int phase = 0;

    public Button goButton;
    public EditText loginField;
    public EditText passwordField;

    /**
     * False unless the launching intent passed "RETOUR" true. It decides the exit path in
     * exitLogin and onKeyDown, and whether the menu is inflated.
     */
    public boolean returnToPrevious = false;
    /**
     * Set to true just before each automatic login attempt in showLogin.
     */
    public boolean loginPending = false;
    /**
     * Makes the location-provider check in showLogin run only on its first call for this instance.
     */
    public boolean locationChecked = false;

    @Override
    public final void showLogin() {
        // A non-empty stored login means credentials exist, so the fields are prefilled and a
        // login is tried without user input.
        if (ColixAppState.login.compareTo("") != 0) {
            loginField.setText(ColixAppState.login.toLowerCase());
            passwordField.setText(ColixAppState.password);

            //Check the location providers on the first pass only
            if (!locationChecked) {
                locationChecked = true;

                final LocationManager locationManager = (LocationManager) ColixAppState.instance.colixContext.getSystemService(Context.LOCATION_SERVICE);

                // The prompt appears only when both GPS and network providers are off. In that
                // case no login is attempted on this first pass; otherwise the login starts
                // straight away.
                if (!(locationManager.isProviderEnabled (LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled (LocationManager.NETWORK_PROVIDER))) {
                    promptLocation();
                } else {
                    loginPending = true;
                    attemptLogin();
                }
            } else {
                // On later calls the prompt is shown and a login is attempted in the same pass.
                promptLocation();
                loginPending = true;
                attemptLogin();
            }
        } else {
            // No stored login, so the first-run tour is shown instead of an automatic login.
            startShowcase();
        }

        loginField.requestFocus();
    }

    @Override
    public final void restoreState(final Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        returnToPrevious = savedInstanceState.getBoolean("retour");

        loginField.setText(savedInstanceState.getString("mLogin"));
        passwordField.setText(savedInstanceState.getString("mPwd"));
    }

    @Override
    public final void startShowcase() {
        showcaseStepCount = 2;

        if (showcaseView == null) {
            // Controls stay disabled while the tour covers the screen; each path that ends the
            // tour re-enables them.
            disableControls();

            showcaseView = new ShowcaseView.Builder(this)
                    .withMaterialShowcase()
                    .setTarget(Target.NONE)
                    .setContentTitle(getString(R.string.showcase_7_1_titre))
                    .setContentText(getString(R.string.showcase_7_1_texte))
                    .setOnClickListener(this)
                    .setStyle(R.style.CustomShowcaseTheme2)
                    .singleShot(7)
                    .build();

            showcaseView.setButtonText(getString(R.string.next));

            // singleShot(7) makes the library skip a tour already shown once. The view then isn't
            // showing, so the controls come back at once and the reference is dropped.
            if (!showcaseView.isShowing()) {
                enableControls();

                showcaseView = null;
            }
        } else {
            // A second call while a tour is open just drops it and restores the controls.
            enableControls();

            showcaseView = null;
        }
    }

    @Override
    public final void advanceShowcase() {
        // Each tour click moves one step. Step 0 shows the second text, step 1 the third text with
        // a close button, and step 2 hides the tour and re-enables controls. Later clicks match no
        // case and do nothing.
        switch (showcaseStep) {
            case 0:
                if (showcaseView != null) {
                    showcaseView.setTarget(Target.NONE);
                    showcaseView.setContentTitle(getString(R.string.showcase_7_2_titre));
                    showcaseView.setContentText(getString(R.string.showcase_7_2_texte));
                }

                showcaseStep++;
                break;
            case 1:
                if (showcaseView != null) {
                    showcaseView.setTarget(Target.NONE);
                    showcaseView.setContentTitle(getString(R.string.showcase_7_3_titre));
                    showcaseView.setContentText(getString(R.string.showcase_7_3_texte));
                    showcaseView.setButtonText(getString(R.string.close));
                }

                showcaseStep++;
                break;
            case 2:
                if (showcaseView != null) {
                    showcaseView.hide();
                }

                showcaseStep++;

                enableControls();

                showcaseView = null;
                break;
        }
    }

    @Override
    public final void enableControls() {
        super.enableControls();

        ColixAppState.instance.enableView(goButton);
        ColixAppState.instance.enableEditText(loginField);
        ColixAppState.instance.enableEditText(passwordField);

        // The back and network views are shown again here and hidden in disableControls.
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        findViewById(R.id.reseau).setVisibility(View.VISIBLE);
    }

    @Override
    public final void disableControls() {
        super.disableControls();

        ColixAppState.instance.disableView(goButton);
        ColixAppState.instance.disableEditText(loginField);
        ColixAppState.instance.disableEditText(passwordField);

        findViewById(R.id.back).setVisibility(View.GONE);
        findViewById(R.id.reseau).setVisibility(View.GONE);
    }

    public final void exitLogin() {
        // When launched to return a result, the caller gets RESULT_OK with an empty intent;
        // otherwise a stop message is shown and the app is shut down.
        if (returnToPrevious) {
            // Read by onResume to decide whether UserFeedback.resume hands the volume keys to the notification stream.
            ColixAppState.loginAccepted = true;

            setResult(Activity.RESULT_OK, new Intent());

            finish();
        } else {
            Toast.makeText(Control_Login.this, getString(R.string.msg_arret), Toast.LENGTH_SHORT).show();

            finish();

            ColixAppState.instance.stopAndExit();
        }
    }

    public final void attemptLogin() {
        String password = passwordField.getText().toString().trim();
        // Login is lower-cased as well as trimmed, so " Bob " becomes "bob"; the password keeps
        // its case.
        String login = loginField.getText().toString().trim().toLowerCase();

        if (login.compareTo("") == 0) {
            //Si le login est vide, le remplacer par la valeur stockée
            login = ColixAppState.login.trim().toLowerCase();
        }

        if (password.compareTo("") == 0) {
            //Si le mot de passe est vide, le remplacer par la valeur stockée
            password = ColixAppState.password;
        }

        try {
            if ((login.compareTo("") == 0) || (password.compareTo("") == 0)) {
                //Si login ou mot de passe manquant, affichage d'un toast d'avertissement
                Toast.makeText(Control_Login.this, getString(R.string.msg_login), Toast.LENGTH_SHORT).show();
            } else {
                // Reached only when both values are non-empty after the fallbacks; the rights
                // check runs inside ScreenTask.
                final ScreenTask checkRightsTask = new ScreenTask(this, login, password);

                checkRightsTask.execute(null);
            }
        } catch (Exception e) {
            // If starting the task throws, a non-cancelable error dialog is built on the app-wide
            // context, replacing any dialog still on screen.
            final AlertDialogBuilder builder = new AlertDialogBuilder(ColixAppState.instance.appContext);
            final AlertParams params = builder.params;

            params.message = getString(R.string.msg_erreur);
            params.cancelable = false;

            // Remplacement de la boîte de dialogue éventuellement affichée
            if (currentDialog != null && currentDialog.isShowing()) {
                currentDialog.dismiss();
            }

            currentDialog = builder.create();

            try {
                currentDialog.show();
            } catch (final WindowManager.BadTokenException ignored) {
                // Fenêtre déjà fermée
            }
        }
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Points the shared context back at this activity so dialogs built on appContext attach to
        // this screen.
        ColixAppState.instance.appContext = this;

        // Only request code 1002 reloads the configuration; every result is still passed to super.
        if (requestCode == 1002) {
            Toast.makeText(Control_Login.this, "Modifications terminées", Toast.LENGTH_SHORT).show();
            //Relance du chargement de la configuration
            ColixAppState.loadConfig();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.control_login);

        super.onCreate(savedInstanceState);

        // The stored login and password that showLogin reads are loaded here.
        ColixAppState.loadConfig();

        // The camera counter and quantity button of the shared layout aren't used on this screen.
        findViewById(R.id.nb_cam).setVisibility(View.GONE);
        ((FloatingActionButton) findViewById(R.id.bt_qte)).hide();

        loginField = findViewById(R.id.T_login);
        passwordField = findViewById(R.id.T_pwd);

        goButton = findViewById(R.id.bt_go);
        // One listener class serves the go button, the back image and the legal text, told apart
        // by the codes 0, 1 and 2.
        goButton.setOnClickListener(new LoginClickListener(this, 0));

        ((ImageView) findViewById(R.id.back)).setOnClickListener(new LoginClickListener(this, 1));

        ((TextView) findViewById(R.id.legal)).setOnClickListener(new LoginClickListener(this, 2));

        if (savedInstanceState == null) {
            final Bundle extras = this.getIntent().getExtras();

            if (extras != null) {
                // Defaults to false when the extra is absent.
                returnToPrevious = extras.getBoolean("RETOUR", false);
            }
        } else {
            // Runs after the fields are found above, because restoreState writes into loginField
            // and passwordField.
            restoreState(savedInstanceState);
        }

        final int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        // A user-fixable Play services error shows Google's dialog and setup continues. Any other
        // failure logs, leaves through exitLogin and returns before the permission step.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                final Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, Control_Login.DIALOG_ERROR_CONNECT);

                if (dialog != null) {
                    dialog.show();
                }
            } else {
                Log.i("COLIXControl_Login", "Appareil non compatible.");

                exitLogin();

                return;
            }
        }

        // Below API 29 READ_PHONE_STATE must be granted first. When it is missing, a request with
        // code 2 is made and continueLogin isn't called here.
        if (Build.VERSION.SDK_INT < 29) {
            final String[] permissions = {Manifest.permission.READ_PHONE_STATE};

            if (!ColixAppState.instance.allPermissionsGranted(permissions)) {
                ColixAppState.instance.requestPermissionsLegacy(2, permissions);
            } else {
                continueLogin();
            }
        } else {
            continueLogin();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        // The menu is inflated only when the screen was opened to return to its caller.
        if (returnToPrevious) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main, menu);
        }

        return true;
    }

    @Override
    public final void onDestroy() {
        phase = 0;
        returnToPrevious = false;

        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Without a caller to return to, Back ends the app through exitLogin and the event is
            // consumed. Otherwise the activity just finishes, and the method returns false for
            // Back as for every other key.
            if (!returnToPrevious) {
                exitLogin();

                return true;
            }

            finish();
        }

        return false;
    }

    @Override
    public final void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        ColixAppState.instance.appContext = this;

        // Restores a second time after onCreate has already restored the same bundle, re-applying
        // the saved field values.
        restoreState(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Set by exitLogin after a successful return; UserFeedback with code 22 then resumes.
        if (ColixAppState.loginAccepted) {
            final UserFeedback feedback = new UserFeedback(this, 22);

            feedback.resume();
        }

        // Clears the app status to code 0 with empty text each time the screen comes back.
        ColixAppState.setStatus(0, "");

        phase = 0;
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        // The keys "retour", "mLogin" and "mPwd" must match restoreState; the fields are stored
        // trimmed.
        outState.putBoolean("retour", returnToPrevious);
        outState.putString("mLogin", loginField.getText().toString().trim());
        outState.putString("mPwd", passwordField.getText().toString().trim());

        super.onSaveInstanceState(outState);
    }
}
