/*
 * Drives a sorting check for parcels: the user picks a depot, scans a parcel, then scans the depot
 * it is being sorted to, and the pair is accepted only when that depot matches the one picked. The
 * state lives in a CreaEtiq label, which comes from the launching intent, from the instance bundle
 * after a rotation, or from the JSON kept under "control_tri" in preferences, and
 * saveToPreferences writes it back there. updateButtonStates unlocks the three inputs one at a
 * time, according to which of label.current.depot and label.current.num are set. Each validate
 * method either moves the flow on or shows an error dialog, camera results come back through
 * onActivityResult, and a five-step tutorial overlay keeps the controls disabled until it closes.
 */
package com.obteza.colix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.obteza.sqytrace.R;

import java.util.Locale;
import java.util.Objects;

import unnamed.AlertDialogBuilder;
import unnamed.AlertParams;
import unnamed.UserFeedback;
import unnamed.ColisAdapter;
import unnamed.ConfirmClickListener;
import unnamed.CreaEtiq;
import unnamed.DepotReturnTask;
import unnamed.EditorActionHandler;
import unnamed.FocusChangeHandler;
import unnamed.NearDepotTask;
import unnamed.PreferencesProvider;
import unnamed.RefreshListener;
import unnamed.TableDao;
import unnamed.ColixAppState;

/**
 * <b>Control_Tri Activity</b>
 * An activity to control sorting operations of parcels
 * <p>
 * This activity allows users to:
 * - Select a depot (via FAB button)
 * - Scan parcel barcodes
 * - Assign parcels to depots for sorting
 * - Track the parcel count
 */
public class Control_Tri extends MyActivity implements View.OnClickListener, RefreshListener, View.OnKeyListener {

    // ==================== CONSTANTS ====================
    public static final int default_requestCode = 0;

    // ==================== INSTANCE VARIABLES ====================
    public FloatingActionButton findDepotButton;
    public TextView colisCountLabel;
    public EditText depotInput;
    public EditText colisInput;
    public EditText depotColisInput;
    /**
     * Set when the parcel code came from the camera, so that after a depot scan the camera is
     * reopened for the next parcel.
     */
    public boolean colisScanned = false;
    /**
     * Set when the error dialog is shown and carried across rotation under the "alerte" key.
     */
    public boolean alertShown = false;
    public RecyclerView recyclerView;
    /**
     * Built once in onResume over label.details; it is null until then, which refreshView and
     * updateButtonStates check.
     */
    public ColisAdapter adapter;
    /**
     * Holds the current depot and parcel, the list of checked parcels and the pending error text
     * shared by the validators.
     */
    public CreaEtiq label = null;

    // ==================== LIFECYCLE OVERRIDES ====================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.control_tri);
        super.onCreate(savedInstanceState);
        screenTitle = getResources().getString(R.string.tri_ret);

        applyToolbarTitle();

        // Hide panels not used in Control_Tri
        FloatingActionButton qteFab = findViewById(R.id.bt_qte);
        qteFab.hide();

        // Panels and scan buttons this screen does not use are hidden; with bt_cb and
        // bt_depot_colis gone, camera scans start only from startScanner.
        findViewById(R.id.nb_cam).setVisibility(View.GONE);
        findViewById(R.id.CKB_poid).setVisibility(View.GONE);
        findViewById(R.id.ctrl_attente).setVisibility(View.GONE);
        findViewById(R.id.lab_colis_inc).setVisibility(View.GONE);
        findViewById(R.id.bt_cb).setVisibility(View.GONE);
        findViewById(R.id.bt_depot_colis).setVisibility(View.GONE);

        // ---- Bind UI elements ----
        findDepotButton = findViewById(R.id.bt_finddepot);
        colisCountLabel = findViewById(R.id.lab_colis);
        depotInput = findViewById(R.id.T_depot);
        depotColisInput = findViewById(R.id.T_depot_colis);
        colisInput = findViewById(R.id.T_colis);
        recyclerView = findViewById(R.id.recycler_view);

        // ---- Configure RecyclerView ----
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ColixAppState.instance.appContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(false);

        // ---- Restore or create label object ----
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                label = extras.getParcelable("Etiq");
            }

            if (label == null) {
                // Restore saved Control Tri label
                String json = PreferencesProvider.get(Colix.instance).getString("control_tri", "");
                // An empty stored string means nothing was saved, so a blank label is created.
                if (json.compareTo("") == 0) {
                    label = new CreaEtiq();
                } else {
                    label = new Gson().fromJson(json, CreaEtiq.class);
                }
            }
        } else {
            restoreState(savedInstanceState);
        }

        // Both flags are cleared on every creation, so a restored label starts unchecked with no
        // pending refresh; scheduleRefresh branches on checked.
        label.refreshPending = false;
        label.checked = false;

        // ---- Set up listeners ----
        findDepotButton.setOnClickListener(this);

        depotInput.setOnKeyListener(this);
        // Each field gets its own handler index: 0 for depotInput, 1 for colisInput, 2 for
        // depotColisInput.
        depotInput.setOnEditorActionListener(new EditorActionHandler(this, 0));
        depotInput.setOnFocusChangeListener(new FocusChangeHandler(this, 0));

        colisInput.setOnKeyListener(this);
        colisInput.setOnEditorActionListener(new EditorActionHandler(this, 1));
        colisInput.setOnFocusChangeListener(new FocusChangeHandler(this, 1));

        depotColisInput.setOnKeyListener(this);
        depotColisInput.setOnEditorActionListener(new EditorActionHandler(this, 2));
        depotColisInput.setOnFocusChangeListener(new FocusChangeHandler(this, 2));

        // Focus starts on the depot field; updateButtonStates may move it later.
        depotInput.requestFocus();

        // Runs last, after the label and listeners are in place, because the tutorial setup calls
        // updateButtonStates, which reads label.
        startShowcase();
    }

    @Override
    public void onDestroy() {
        // After this, saveToPreferences finds a null label and saves nothing.
        this.label = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no login, or with loginAccepted false, the screen exits before the label or adapter
        // is touched.
        if (ColixAppState.instance.login.compareTo("") == 0 || !ColixAppState.instance.loginAccepted) {
            /* not logged in */
            ColixAppState.instance.stopAndExit();
            return;
        }

        new UserFeedback(this, 22).resume();
        // The adapter is created only on the first resume; later resumes reuse it over the same
        // label.details list.
        if (adapter == null) {
            adapter = new ColisAdapter(label.details, this);
            adapter.triMode = true;
            adapter.refresh();
            recyclerView.setAdapter(adapter);
        }
        if (this.label != null) {
            // Counts are recomputed on the label before refreshView copies them to the screen.
            this.label.refreshCounts();
        }
        refreshView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys are the ones restoreState reads back; "colis" is always written, which
        // restoreState requires.
        outState.putParcelable("Etiq", this.label);
        outState.putBoolean("alerte", this.alertShown);
        outState.putString("depot", depotInput.getText().toString());
        outState.putString("colis", colisInput.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cb:
                this.startScanner("colis");
                break;
            case R.id.bt_depot_colis:
                this.startScanner("depot");
                break;
            case R.id.bt_finddepot:
                // A nearest-depot lookup starts only when no NearDepotTask was kept across a
                // configuration change, so a rotation does not start a second one; the status line
                // is cleared first.
                if ((NearDepotTask) getLastCustomNonConfigurationInstance() == null) {
                    ColixAppState.instance.setStatus(0, "");
                    new NearDepotTask(this, this).execute(null);
                }
                break;
            default:
                // Other views, including the tutorial button registered in startShowcase, are
                // handled by the base class.
                super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Points the shared context back at this screen, since the scanner screen was in front.
        ColixAppState.instance.appContext = this;
        // Cancelled results are ignored. Code 350 is a parcel scan and 300 a sorting-depot scan,
        // matching the codes startScanner sends.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == 350) {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String sScannedText = data.getStringExtra("barcode");
                        // A non-empty code is confirmed to the user and validated as if typed;
                        // colisScanned makes the later depot step reopen the camera.
                        if (sScannedText != null && sScannedText.compareTo("") != 0) {
                            new UserFeedback(this, 22).notifySuccess();
                            colisInput.setText(sScannedText);
                            colisScanned = true;
                            validateColis();
                            return;
                        }
                    }
                    // An OK result with no code gives error feedback and a refresh instead.
                    new UserFeedback(this, 22).notifyError();
                    scheduleRefresh();
                }
                return;
            } else if (requestCode == 300) {
                if (resultCode == RESULT_OK && data != null) {
                    String sScannedText = data.getStringExtra("barcode");
                    if (sScannedText != null && sScannedText.compareTo("") != 0) {
                        new UserFeedback(this, 22).notifySuccess();
                        depotColisInput.setText(sScannedText);
                        // An empty or missing code from a depot scan is dropped without feedback.
                        validateDepotColis();
                    }
                }
                return;
            }
            // Any other request code goes to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ==================== UI STATE METHODS ====================

    /**
     * Refresh the view - update adapter, refresh display, update buttons
     */
    public void refreshView() {
        // The adapter is attached only once it has items and nothing is attached yet; any
        // exception here is swallowed so the fields still refresh.
        if (adapter != null) {
            try {
                if (adapter.items.size() > 0) {
                    if (recyclerView.getAdapter() == null) {
                        recyclerView.setAdapter(adapter);
                    }
                }
            } catch (Throwable th) {
            }
        }
        refreshFields();

        // While the tutorial is showing, the controls keep the state the tutorial gave them.
        if (showcaseView != null) {
            if (!showcaseView.isShowing()) {
                updateButtonStates();
            }
        } else {
            updateButtonStates();
        }
    }

    /**
     * Update button and input field enabled/disabled states
     */
    public void updateButtonStates() {
        // Once parcels are listed the depot is fixed: the FAB and depot field stay locked, and
        // either the parcel field or the sorting-depot field opens, depending on whether a parcel
        // is pending. With an empty list the depot field opens first, then the parcel field, then
        // the sorting-depot field. Example: depot "A12" set, no parcel, empty list, so only
        // colisInput is enabled and focused.
        if (adapter != null && adapter.items.size() > 0) {
            recyclerView.setEnabled(true); // scroll list
            ColixAppState.instance.disableFab(findDepotButton);
            ColixAppState.instance.disableEditText(depotInput);

            if (label.current.num.compareTo("") == 0) {
                // Waiting for parcel scan
                ColixAppState.instance.enableEditText(colisInput);
                ColixAppState.instance.disableEditText(depotColisInput);
                colisInput.requestFocus();
            } else {
                // Parcel scanned, waiting for depot
                ColixAppState.instance.enableEditText(depotColisInput);
                ColixAppState.instance.disableEditText(colisInput);
            }
        } else {
            recyclerView.setEnabled(false);

            if (label.current.depot.compareTo("") == 0) {
                ColixAppState.instance.enableFab(findDepotButton);
                ColixAppState.instance.enableEditText(depotInput);
                ColixAppState.instance.disableEditText(colisInput);
                ColixAppState.instance.disableEditText(depotColisInput);
                depotInput.requestFocus();
            } else {
                if (label.current.num.compareTo("") == 0) {
                    ColixAppState.instance.enableEditText(colisInput);
                    ColixAppState.instance.disableFab(findDepotButton);
                    ColixAppState.instance.disableEditText(depotInput);
                    ColixAppState.instance.disableEditText(depotColisInput);
                    colisInput.requestFocus();
                } else {
                    ColixAppState.instance.enableEditText(depotColisInput);
                    ColixAppState.instance.disableFab(findDepotButton);
                    ColixAppState.instance.disableEditText(depotInput);
                    ColixAppState.instance.disableEditText(colisInput);
                }
            }
        }
    }

    /**
     * Show error dialog with alert containing error message
     */
    public void showErrorDialog() {
        // alertShown is saved with the instance state so a rotation keeps it.
        alertShown = true;
        new UserFeedback(this, 22).notifyError();

        AlertDialogBuilder builder = new AlertDialogBuilder(ColixAppState.instance.appContext);
        String title = getString(R.string.avertissement);
        AlertParams params = builder.params;
        params.title = title;
        // The message is consumed here. The validators treat any non-empty error as a
        // failure, so it must be empty again before the next check.
        params.message = label.error;
        label.error = "";
        // With cancelable false, the OK button handled by ConfirmClickListener is the only way to
        // close the dialog.
        builder.setPositiveButton(R.string.ok, new ConfirmClickListener(this, 2));
        params.cancelable = false;
        // Only one dialog is kept: any open one is closed before the new one is shown.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = builder.create();
        try {
            // Showing throws BadTokenException when the window is no longer valid; the dialog is
            // then simply not shown.
            currentDialog.show();
        } catch (WindowManager.BadTokenException e) {
            // ignore
        }
    }

    /**
     * Validate parcel code input (check for duplicates)
     */
    public void validateColis() {
        // Empty input does nothing. The code is upper-cased for the duplicate check and for
        // setColis, so "ab12" and "AB12" count as the same parcel.
        if (colisInput.getText().toString().compareToIgnoreCase("") != 0) {
            if (adapter.contains(colisInput.getText().toString().toUpperCase())) {
                label.error = getString(R.string.erreur_doublon);
            } else {
                label.setColis(colisInput.getText().toString().toUpperCase());
            }

            // error may be set by the duplicate check or by setColis. Either way the parcel
            // is cleared and the dialog shown.
            if (label.error.compareToIgnoreCase("") != 0) {
                label.setColis("");
                colisInput.setText("");
                showErrorDialog();
                return;
            }

            // On success the parcel field locks and the sorting-depot field opens.
            updateButtonStates();
        }
    }

    /**
     * Validate depot code input
     */
    public void validateDepot() {
        // The lookup runs only when the typed code differs from the current depot ignoring case,
        // so retyping "a12" over "A12" skips it.
        if (depotInput.getText().toString().compareToIgnoreCase("") != 0) {
            if (label.current.depot.compareToIgnoreCase(depotInput.getText().toString()) != 0) {
                // The depot is cleared before the lookup, so an unknown code leaves the label with
                // no depot.
                label.setDepot("");
                String depotCode = depotInput.getText().toString().trim().toUpperCase(Locale.getDefault());
                // findDepotByCode signals a missing depot by an empty depotCode. Example: input "
                // b07 " is looked up as "B07".
                if (new TableDao(ColixAppState.instance.appContext, 2).findDepotByCode(depotCode).depotCode.compareToIgnoreCase("") == 0) {
                    depotInput.setText("");
                    showAlert(getString(R.string.avertissement), getString(R.string.erreur_depot), true);
                    return;
                } else {
                    label.setDepot(depotCode);
                }
            }
            updateButtonStates();
        }
    }

    /**
     * Validate depot and parcel assignment
     * Checks:
     * - Depot exists in database
     * - Depot matches current Control Tri depot selection
     */
    public void validateDepotColis() {
        // Relies on label.error being empty on entry; showErrorDialog empties it after each
        // failure.
        if (depotColisInput.getText().toString().compareToIgnoreCase("") != 0) {
            String depotColisCode = depotColisInput.getText().toString();
            if (new TableDao(ColixAppState.instance.appContext, 2).findDepotByCode(depotColisCode.trim().toUpperCase(Locale.getDefault())).depotCode.compareToIgnoreCase("") == 0) {
                label.error = ColixAppState.instance.appContext.getString(R.string.erreur_depot);
            } else if (depotInput.getText().toString().trim().toUpperCase(Locale.getDefault()).compareToIgnoreCase(depotColisCode.trim()) != 0) {
                label.error = ColixAppState.instance.appContext.getString(R.string.erreur_tri);
            }

            if (label.error.compareToIgnoreCase("") != 0) {
                depotColisInput.setText("");
                showErrorDialog();
                return;
            }

            // With both a parcel and a depot set, the pair goes to DepotReturnTask. Otherwise the
            // screen refreshes, the current state is set to 0 and saved, and a camera-driven flow
            // reopens the camera for the next parcel.
            if (label.current.num.compareToIgnoreCase("") != 0 && label.current.depot.compareToIgnoreCase("") != 0) {
                new DepotReturnTask(this).execute(null);
                updateButtonStates();
            } else {
                scheduleRefresh();
                label.current.state = 0;
                saveToPreferences();
                if (colisScanned) {
                    this.startScanner("colis");
                }
            }
        }
    }

    /**
     * Start barcode scanner
     * @param scanType "colis" for parcel or "depot" for depot
     */
    public void startScanner(String scanType) {
        // Nothing happens unless the permission check passes.
        if (MyActivity.checkPermissions()) {
            if (useScanner && scannerLauncher != null) {
                // Use BarcodeActivityX with Activity Result API
                int requestCode = scanType.equals("colis") ? 350 : 300;
                Intent intent = new Intent(this, BarcodeActivityX.class);
                intent.putExtra("flag", requestCode);
                intent.putExtra("presta", "");
                scannerLauncher.launch(intent);
            } else {
                // Without the launcher, the camera scanner stays switched off for later calls too,
                // and the base-class fallback runs.
                useScanner = false;
                this.launchDefault();
            }
        }
    }

    /**
     * Schedule a view refresh
     */
    public void scheduleRefresh() {
        // An unchecked label always refreshes. A checked one refreshes only while a tutorial view
        // exists but is hidden; with checked true and no tutorial view, nothing happens.
        if (!label.checked) {
            label.refreshPending = true;
            refreshView();
        } else if (showcaseView != null && !showcaseView.isShowing()) {
            label.refreshPending = true;
            refreshView();
        }
    }

    /**
     * Refresh input fields and parcel count from label model
     */
    public void refreshFields() {
        // Empty model values clear the fields rather than writing an empty string.
        if (label.current.depot.compareTo("") == 0) {
            this.depotInput.getText().clear();
        } else {
            this.depotInput.setText(this.label.current.depot);
        }

        if (label.current.num.compareToIgnoreCase("") == 0) {
            this.colisInput.getText().clear();
        } else {
            this.colisInput.setText(this.label.current.num);
        }

        // The count shown is the size of label.details.
        colisCountLabel.setText(String.valueOf(label.details.size()));
    }

    /**
     * Reset to all default values
     */
    @Override
    public void resetForm() {
        // The model is reset first so the adapter refresh and refreshView see the blank label;
        // checked is cleared only after the refresh.
        label.reset();
        if (this.adapter != null) {
            this.adapter.refresh();
        }
        this.depotInput.setText("");
        this.colisInput.setText("");
        this.depotColisInput.setText("");
        colisScanned = false;
        refreshView();
        label.checked = false;
        MyActivity.resetTimer();
        this.depotInput.requestFocus();
    }

    /**
     * Restore state from bundle (device rotation)
     */
    @Override
    public void restoreState(Bundle savedInstanceState) {
        // Runs from onCreate after the views are bound, since it writes into depotInput and
        // colisInput. The saved texts are also pushed into the label, so a half-entered code
        // survives rotation; a missing "colis" key throws NullPointerException.
        super.restoreState(savedInstanceState);
        this.label = savedInstanceState.getParcelable("Etiq");
        this.alertShown = savedInstanceState.getBoolean("alerte");
        this.depotInput.setText(savedInstanceState.getString("depot"));
        this.label.setDepot(savedInstanceState.getString("depot"));
        this.colisInput.setText(savedInstanceState.getString("colis"));
        this.label.setColis(Objects.requireNonNull(savedInstanceState.getString("colis")));
    }

    /**
     * Save Control Tri label to preferences for persistence
     */
    public void saveToPreferences() {
        // A null label, as after onDestroy, saves nothing.
        if (this.label != null) {
            SharedPreferences prefs = PreferencesProvider.get(Colix.instance);
            SharedPreferences.Editor editor = prefs.edit();
            String storedDate = prefs.getString("control_date", "");
            // control_date is written only when none is stored, then kept on later saves.
            if (Objects.equals(storedDate, "")) {
                String today = ColixAppState.instance.nowParisDateTime();
                editor.putString("control_date", today);
            }
            // This JSON is what onCreate reads back when the intent brings no label; apply writes
            // it asynchronously.
            editor.putString("control_tri", new Gson().toJson(this.label));
            editor.apply();
        }
    }

    /**
     * Enable all input fields
     */
    @Override
    public void enableControls() {
        super.enableControls();
        ColixAppState.instance.enableFab(findDepotButton);
        ColixAppState.instance.enableEditText(depotInput);
        ColixAppState.instance.enableEditText(colisInput);
        ColixAppState.instance.enableEditText(depotColisInput);
    }

    /**
     * Disable all input fields
     */
    @Override
    public void disableControls() {
        super.disableControls();
        ColixAppState.instance.disableFab(findDepotButton);
        ColixAppState.instance.disableEditText(depotInput);
        ColixAppState.instance.disableEditText(colisInput);
        ColixAppState.instance.disableEditText(depotColisInput);
    }

    // ==================== LISTENER CALLBACKS ====================

    @Override
    public void onRefresh() {
        // Copies the model to the fields, then persists it.
        this.refreshFields();
        this.saveToPreferences();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false never consumes a key, so each key reaches the field's normal handling.
        return false;
    }

    // ==================== TUTORIAL SUPPORT METHODS ====================

    /**
     * Show tutorial for Control Tri screen
     */
    @Override
    public void startShowcase() {
        // The tutorial runs through steps 0 to 4 in advanceShowcase.
        showcaseStepCount = 4;

        if (showcaseView == null) {
            // Controls stay disabled while the tutorial is built and shown.
            this.disableControls();
            showcaseView = new ShowcaseView.Builder(this)
                    .withMaterialShowcase()
                    .setTarget(new ViewTarget(findDepotButton))
                    .setStyle(R.style.CustomShowcaseTheme2)
                    .setContentTitle(getString(R.string.showcase_2_1_titre))
                    .setContentText(getString(R.string.showcase_4_1_texte))
                    .setOnClickListener(this)
                    .singleShot(4)
                    .build();
            showcaseView.setButtonText(getString(R.string.next));

            // When the built view is not showing, as with a single-shot tutorial already seen, the
            // controls come back at once and the view is dropped.
            if (!showcaseView.isShowing()) {
                this.enableControls();
                updateButtonStates();
                showcaseView = null;
            }
        } else {
            // A call made while a tutorial view already exists closes it out the same way.
            this.enableControls();
            updateButtonStates();
            showcaseView = null;
        }
    }

    /**
     * Advance to next tutorial step
     */
    @Override
    public void advanceShowcase() {
        // Steps 0 to 2 move the highlight to the parcel field, the sorting-depot field and the
        // count. Step 3 points at the menu and dims the controls to 0.4 alpha, and step 4 hides
        // the tutorial, restores full alpha and unlocks the controls. Steps past 4 match no case
        // and do nothing.
        switch (showcaseStep) {
            case 0:
                if (showcaseView != null) {
                    showcaseView.setContentTitle(getString(R.string.showcase_2_3_titre));
                    showcaseView.setContentText(getString(R.string.showcase_4_2_texte));
                    showcaseView.setTarget(new ViewTarget(colisInput));
                }
                showcaseStep++;
                break;
            case 1:
                if (showcaseView != null) {
                    showcaseView.setContentTitle(getString(R.string.showcase_4_3_titre));
                    showcaseView.setContentText(getString(R.string.showcase_4_3_texte));
                    showcaseView.setTarget(new ViewTarget(depotColisInput));
                }
                showcaseStep++;
                break;
            case 2:
                if (showcaseView != null) {
                    showcaseView.setContentTitle(getString(R.string.showcase_2_4_titre));
                    showcaseView.setContentText(getString(R.string.showcase_2_4_texte));
                    showcaseView.setTarget(new ViewTarget(colisCountLabel));
                }
                showcaseStep++;
                break;
            case 3:
                if (showcaseView != null) {
                    showcaseView.setContentTitle(getString(R.string.showcase_2_6_titre));
                    showcaseView.setContentText(getString(R.string.showcase_2_6_texte));
                    showcaseView.setTarget(new ViewTarget(menuView));
                    showcaseView.setButtonText(getString(R.string.close));
                }
                // Alpha changes run even without a tutorial view, so step 4 always undoes what
                // step 3 dimmed.
                setViewsAlpha(0.4f, findDepotButton, colisInput, depotColisInput, colisCountLabel, menuView);
                showcaseStep++;
                break;
            case 4:
                if (showcaseView != null) {
                    showcaseView.hide();
                }
                setViewsAlpha(1.0f, findDepotButton, colisInput, depotColisInput, colisCountLabel, menuView);
                showcaseStep++;
                this.enableControls();
                updateButtonStates();
                showcaseView = null;
                break;
        }
    }
}
