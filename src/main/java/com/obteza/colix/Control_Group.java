/*
 * Runs the parcel-grouping screen: the user first enters or scans a group label number, then scans
 * parcels that are checked and added to the group held in `group`. `group` comes from the "Etiq"
 * intent extra, from the JSON saved under "control_group" in preferences, or from saved instance
 * state. `submitGroup` and `processColis` validate input, show `showWarning` dialogs on errors,
 * and start `SignatureTask` or `ColisSaveTask`. `finishColis` persists the group and, after a
 * camera scan, reopens the scanner for the next parcel. `updateButtons` enables either the group
 * input or the parcel input, and a one-time showcase tour keeps controls disabled until its last
 * step.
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
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.obteza.sqytrace.R;

import java.util.List;
import java.util.Objects;

import unnamed.ColisSaveTask;
import unnamed.AlertParams;
import unnamed.UserFeedback;
import unnamed.PreferencesProvider;
import unnamed.ColixAppState;
import unnamed.AlertDialogBuilder;
import unnamed.RefreshListener;
import unnamed.Colis;
import unnamed.ConfirmClickListener;
import unnamed.ColisAdapter;
import unnamed.EditorActionHandler;
import unnamed.GroupEtiq;
import unnamed.FocusChangeHandler;
import unnamed.RemainingQuantityTask;
import unnamed.QuantityResultListener;
import unnamed.SignatureTask;

public class Control_Group extends MyActivity implements View.OnClickListener,
        QuantityResultListener,
        RefreshListener, View.OnKeyListener {
    /**
     * Added to the request codes matched in onActivityResult, so case 350 + 0 is 350 and case 400
     * + 0 is 400.
     */
    public static final int zeroCode = 0;
    /**
     * Set only after a successful camera parcel scan; while true, finishColis relaunches the
     * parcel scanner so parcels can be scanned in a row. resetForm clears it.
     */
    public boolean scanning = false;
    /**
     * Set by showWarning and carried across recreation through the "alerte" key.
     */
    public boolean alerted = false;
    /**
     * Mirrors the disabled state: disableControls sets it and enableControls clears it. onKey
     * consumes the back key while it is true.
     */
    public boolean sendingTask = false;
    /**
     * Shared working state for every method here; onCreate or restoreState always assigns it
     * before use.
     */
    public GroupEtiq group = null;
    public FloatingActionButton qtyButton;
    public FloatingActionButton groupScanButton;
    public FloatingActionButton colisScanButton;
    public EditText groupInput;
    public EditText colisInput;
    public TextView colisCountLabel;
    public TextView camCountLabel;
    public ColisAdapter colisAdapter;
    public RecyclerView recyclerView;


    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.control_group);
        super.onCreate(savedInstanceState);
        this.screenTitle = getResources().getString(R.string.groupage);
        this.applyToolbarTitle();

        // These views of the shared layout are hidden on this screen.
        findViewById(R.id.ctrl_attente).setVisibility(View.GONE);
        findViewById(R.id.CKB_poid).setVisibility(View.GONE);
        findViewById(R.id.lab_colis_inc).setVisibility(View.GONE);

        qtyButton = findViewById(R.id.bt_qte);
        colisScanButton = findViewById(R.id.bt_cb);
        groupScanButton = findViewById(R.id.bt_cbg);
        colisCountLabel = findViewById(R.id.lab_colis);
        camCountLabel = findViewById(R.id.nb_cam);
        groupInput = findViewById(R.id.T_etiq_num_group);
        colisInput = findViewById(R.id.T_colis_temp);
        recyclerView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(
                ColixAppState.instance.appContext);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(false);

        // Extras and preferences are read only on a fresh start; after recreation the bundle
        // written by onSaveInstanceState is used instead.
        if (savedInstanceState == null) {

            // #1 au demarrage on recupere soit l'objet qui a été passé
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                group = extras.getParcelable("Etiq");
            }

            // #2 soit on n' a pas recu d'objet : on recharge celui sauvegardé (s'il existe)
            if (group == null) {

                SharedPreferences settings = PreferencesProvider.get(Colix.instance);
                String etiqJSON = settings.getString("control_group", "");

                // An empty stored string means nothing was saved, so a blank GroupEtiq is created
                // rather than parsing.
                if (etiqJSON.compareTo("") == 0) {
                    group = new GroupEtiq();
                } else {
                    Gson gson = new Gson();
                    group = gson.fromJson(etiqJSON, GroupEtiq.class);
                }

            }

        } else {
            // restoreState writes into groupInput, so the views must be looked up before this
            // call.
            restoreState(savedInstanceState);
        }

        // Cleared whatever the source, so a restored or reloaded group never starts busy; a busy
        // group blocks refreshIfReady.
        group.dirty = false;
        group.busy = false;
        qtyButton.setOnClickListener(this);
        colisScanButton.setOnClickListener(this);
        groupScanButton.setOnClickListener(this);
        colisInput.setOnKeyListener(this);
        // Index 0 is passed for the parcel input and 1 for the group input, to the editor and
        // focus handlers alike.
        colisInput.setOnEditorActionListener(new EditorActionHandler(this, 0));
        colisInput.setOnFocusChangeListener(new FocusChangeHandler(this, 0));
        groupInput.setOnFocusChangeListener(new FocusChangeHandler(this, 1));
        groupInput.setOnEditorActionListener(new EditorActionHandler(this, 1));
        // The group number comes first, so focus starts on its input.
        groupInput.requestFocus();

        startShowcase();

    }

    @Override
    public final void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // The "num_group" text is applied after the parcel, so the typed group number overrides
        // the one inside the restored GroupEtiq.
        group = savedInstanceState.getParcelable("Etiq");
        alerted = savedInstanceState.getBoolean("alerte");
        scanning = savedInstanceState.getBoolean("scanning");
        sendingTask = savedInstanceState.getBoolean("sending_task");
        groupInput.setText(savedInstanceState.getString("num_group"));
        group.setGroupNumber(savedInstanceState.getString("num_group"));
    }

    @Override
    public final void onSaveInstanceState(Bundle outstate) {
        // Keys here must match those read in restoreState.
        outstate.putParcelable("Etiq", group);
        outstate.putString("num_group", groupInput.getText().toString());
        outstate.putBoolean("alerte", alerted);
        outstate.putBoolean("scanning", scanning);
        outstate.putBoolean("sending_task", sendingTask);
        super.onSaveInstanceState(outstate);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Without a login, or when loginAccepted is off, the screen goes back to login.
        if (ColixAppState.login.compareTo("") == 0
                || !ColixAppState.loginAccepted) {
            ColixAppState.instance.stopAndExit();
        } else {
            // charger le recyclerview
            if (colisAdapter == null) {
                // Built once per activity over group.colisList; reverse is also read by
                // handleAction to find the last parcel.
                colisAdapter = new ColisAdapter(group.colisList);
                colisAdapter.reverse = true;
                colisAdapter.refresh();
                recyclerView.setAdapter(colisAdapter);
            }
            updateView();
        }
        new UserFeedback(this, 22).resume();

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.bt_qte:
                try {
                    // Remaining quantity is only requested when the app is ready, the user is not
                    // a driver and the group has a non-empty remoteId; the answer arrives in
                    // onQuantityResult.
                    if (ColixAppState.isReady) {
                        if (!ColixAppState.isDriver) {
                            if (group.remoteId.compareToIgnoreCase("") != 0) {
                                new RemainingQuantityTask(this).execute(null);
                            }
                        }
                    }
                } catch (IndexOutOfBoundsException ignored) {
                }
                break;
            case R.id.bt_cb:
                this.startScan("colis");
                break;
            case R.id.bt_cbg:
                this.startScan("group");
                break;
            default:
                super.onClick(v);
        }

    }

    public final void startScan(final String scan) {
        if (checkPermissions()) {
            int req;

            // Camera mode sends flag 350 for "colis" and 400 for any other scan type, the same
            // values handled in onActivityResult.
            if (useScanner && scannerLauncher != null) {
                // MODE CAMERA : scan
                req = 400;
                if (scan.equals("colis")) {
                    req = 350;
                }
                Intent barcodeIntent = new Intent(this, BarcodeActivityX.class);
                barcodeIntent.putExtra("flag", req);
                barcodeIntent.putExtra("presta", "");
                scannerLauncher.launch(barcodeIntent);

            } else {
                // SI le type de scan a été changé par le control panel il se peut que ca n'est pas encore refresh
                useScanner = false;
                launchDefault();
            }

        }


    }

    @Override
    public final void onRefresh() {
        // Redraws, then writes the group to preferences so the change survives a restart.
        refreshView();
        savePreferences();
    }

    @Override
    public final void handleAction(String action) {
        if (action.equals("photo")) {
            if (checkPermissions()) {
                try {
                    Intent photoIntent = new Intent(this, Control_Photo.class);
                    // dernier colis de la liste, en tenant compte de l'ordre inversé
                    ColisAdapter adapter = colisAdapter;
                    // Picks the last parcel. With 3 items and reverse on, position is 2 and the
                    // index is 3-1-2 = 0. With an empty list, the index is 0 (reverse) or -1, and
                    // get throws IndexOutOfBoundsException, which shows the "select a parcel"
                    // toast.
                    int position = adapter.items.size() - 1;
                    List items = adapter.items;
                    Colis colis = null;
                    try {
                        colis = (Colis) items.get(adapter.reverse ? items.size() - 1 - position : position);
                    } catch (ClassCastException ignored) {
                    }
                    photoIntent.putExtra("num", colis.num);
                    photoIntent.putExtra("depot", colis.depot);
                    startActivity(photoIntent);
                } catch (IndexOutOfBoundsException e) {
                    Toast.makeText(this, getString(R.string.select_colis1), Toast.LENGTH_SHORT).show();
                }
            }
        } else
            super.handleAction(action);
    }

    @Override
    public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        boolean consumed = false;

        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            // Only a back-key press is consumed, and only while a task is running, so the user
            // cannot leave mid-send.
            consumed = sendingTask;
        }

        return consumed;

    }

    @Override
    public final void resetForm() {
        group.colisList.clear();
        // busy stays true while the form is cleared, so refreshIfReady calls made meanwhile do not
        // redraw until it is lowered again below.
        group.busy = true;
        group.dirty = false;
        group.remoteId = "";
        // New unique id built as timestamp, version code and login joined by underscores, e.g.
        // stamp_42_user.
        group.uid = ColixAppState.instance.nowCompactStamp()
                + "_"
                + ColixAppState.versionCode
                + "_"
                + ColixAppState.login;
        group.camCount = "";
        group.errorMessage = "";
        group.colis = new Colis();
        if (colisAdapter != null) {
            colisAdapter.refresh();
        }
        // Stops the automatic rescan loop from finishColis.
        scanning = false;

        updateView();

        this.group.busy = false;
        MyActivity.resetTimer();
        groupInput.requestFocus();
    }

    public final void updateView() {
        if (colisAdapter != null) {
            try {
                // Attaches the adapter only when there is at least one item and the list has none
                // yet.
                if (colisAdapter.items.size() > 0
                        && recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(colisAdapter);
                }
            } catch (Throwable ignored) {
            }

        }
        refreshView();
        // Buttons are left alone while the tour is showing, so it keeps controls in its own state.
        if (showcaseView != null) {
            if (!showcaseView.isShowing()) {
                updateButtons();
            }
        } else {
            updateButtons();
        }
    }


    // requestCode : 350 = scan colis, 400 = scan groupage
    @Override
    public final void onActivityResult(int f, int resultCode, Intent data) {
        // showWarning builds its dialog on appContext, so it must point at this activity before a
        // scan result can raise a warning.
        ColixAppState.instance.appContext = this;

        // A cancelled scan is ignored entirely, with no feedback and no refresh.
        if (resultCode != RESULT_CANCELED) {
            String eancode;
            switch (f) {
                case 350 + zeroCode:
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            eancode = data.getStringExtra("barcode");
                            if (eancode != null) {
                                if (eancode.compareTo("") != 0) {
                                    new UserFeedback(this, 22).notifySuccess();
                                    colisInput.setText(eancode);
                                    // Marks this as a camera scan so finishColis starts the next
                                    // parcel scan; return skips the error feedback below.
                                    scanning = true;
                                    processColis();
                                    return;
                                }
                            }
                        }
                        // Reached on OK with missing data or an empty barcode: error feedback,
                        // then a refresh.
                        new UserFeedback(this, 22).notifyError();
                        refreshIfReady();
                    }
                    break;
                case 400 + zeroCode:
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            eancode = data.getStringExtra("barcode");
                            if (eancode != null) {
                                if (eancode.compareTo("") != 0) {
                                    new UserFeedback(this, 22).notifySuccess();
                                    groupInput.setText(eancode);
                                    submitGroup();
                                    return;
                                }
                            }
                        }
                    }
                    // An empty group barcode only breaks out, with no error feedback.
                    break;
                default:
                    super.onActivityResult(f, resultCode, data);

            }
        }
    }

    /**
     * Returns false only when the group input is empty, otherwise true even if the number did not
     * change. A changed number goes to setGroupNumber; an error it leaves in errorMessage is
     * shown, otherwise a number other than "0" or "" starts SignatureTask.
     */
    public final Boolean submitGroup() {

        if (groupInput.getText().toString().compareToIgnoreCase("") != 0) {
            if (group.colis.groupNum.compareToIgnoreCase(groupInput.getText()
                    .toString()) != 0) {
                group.setGroupNumber(groupInput.getText().toString());
                if (group.errorMessage.compareToIgnoreCase("") != 0) {
                    group.addColis("");
                    showWarning(true);
                } else if (group.colis.groupNum.compareTo("0") != 0
                        && group.colis.groupNum.compareToIgnoreCase("") != 0) {
                    SignatureTask signatureTask = new SignatureTask(this);
                    signatureTask.execute(null);
                }
            }
            refreshIfReady();
            return true;
        }
        return false;
    }

    public final void processColis() {

        // Empty input does nothing. The text is cleared right away, and a code equal (ignoring
        // case) to the current parcel number is dropped.
        if (colisInput.getText().toString().compareToIgnoreCase("") != 0) {
            String eancode = colisInput.getText().toString();
            colisInput.getText().clear();
            if (group.colis.num.compareToIgnoreCase(eancode) != 0) {
                group.addColis(eancode);

                // Checks run in order: an error left by addColis, then a parcel code equal to the
                // group number, then a duplicate against the adapter items. Only a parcel with no
                // error and a non-empty number is sent to ColisSaveTask.
                if (group.errorMessage.compareToIgnoreCase("") != 0) {

                    group.addColis("");
                    showWarning(true);

                } else if (eancode.compareToIgnoreCase(group.colis.groupNum) == 0) {
                    group.errorMessage = getString(R.string.erreur_groupage_colis);
                    group.addColis("");
                    showWarning(true);
                } else if (group.colis.num.compareToIgnoreCase("") != 0) {

                    // le colis est-il deja dans la liste ?
                    String current = group.colis.num;
                    List items = colisAdapter.items;
                    boolean duplicate = false;
                    try {
                        for (int i = 0; i < items.size(); i++) {
                            // Case-insensitive match against every listed parcel; the first hit
                            // stops the loop and sets the duplicate error.
                            if (((Colis) items.get(i)).num.compareToIgnoreCase(current) == 0) {
                                duplicate = true;
                                break;
                            }
                        }
                    } catch (ClassCastException ignored) {
                    }
                    if (duplicate) {
                        group.errorMessage = getString(R.string.erreur_doublon);
                    }

                    if (group.errorMessage.compareToIgnoreCase("") != 0) {
                        group.addColis("");
                        showWarning(true);
                    } else {
                        ColisSaveTask saveColis = new ColisSaveTask(
                                Control_Group.this);
                        saveColis.execute(null);
                    }

                } else {
                    // Reached when addColis left the current parcel number empty: no save task,
                    // just the end-of-parcel step.
                    finishColis();
                }
            }

        }

    }

    public final void finishColis() {
        refreshIfReady();
        // Resets the current parcel's scan state before saving, so the stored JSON holds the reset
        // value.
        group.colis.scanState = 0;
        savePreferences();
        if (scanning) {
            startScan("colis");
        }
    }

    /** The GetQteRestante answer: the parcels left at the group's depot, shown in nb_cam. */
    @Override
    public final void onQuantityResult(boolean noneLeft, String[] quantity, boolean signAfter) {
        // Expects quantity[0] to be "OK" (any case) and quantity[1] the count, e.g. {"OK", " 12 "}
        // shows "12". A null array or any other status shows the error toast.
        if (quantity != null && quantity[0].compareToIgnoreCase("OK") == 0) {
            group.camCount = quantity[1].trim();
            refreshView();
        } else {
            Toast.makeText(this, getString(R.string.erreur_qte), Toast.LENGTH_SHORT).show();
        }
    }

    public final void refreshView() {
        camCountLabel.setText(group.camCount);
        // Widgets are rewritten from group state; a group number of "0" counts as no group and
        // clears the input.
        if (group.colis.num.compareToIgnoreCase("") == 0) {
            colisInput.getText().clear();
        } else {
            colisInput.setText(group.colis.num);
        }
        if (group.colis.groupNum.compareTo("0") == 0) {
            groupInput.getText().clear();
        } else {
            groupInput.setText(group.colis.groupNum);
        }
        // Count label reflects group.colisList size, not the adapter.
        colisCountLabel.setText(String.valueOf(group.colisList.size()));
    }

    public final void showWarning(boolean alert_beep) {
        alerted = true;
        if (alert_beep) {
            new UserFeedback(this, 22).notifyError();
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(
                ColixAppState.instance.appContext);
        AlertParams params = builder.params;
        params.title = getString(R.string.avertissement);
        // The message is moved into the dialog and cleared, so the next validation starts with no
        // error.
        params.message = group.errorMessage;
        group.errorMessage = "";
        builder.setPositiveButton(R.string.ok, new ConfirmClickListener(this, 0));
        // Not cancellable: only the OK button closes it. Any dialog still showing is dismissed
        // first, so only one is open at a time.
        params.cancelable = false;
        if (currentDialog != null) {
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
        }
        currentDialog = builder.create();

        try {
            // BadTokenException is ignored; it is thrown when the window is no longer valid, so no
            // dialog appears.
            currentDialog.show();
        } catch (WindowManager.BadTokenException ignored) {
        }
    }

    public final void savePreferences() {
        if (group != null) {
            SharedPreferences settings = PreferencesProvider.get(Colix.instance);
            SharedPreferences.Editor editor = settings.edit();
            // control_date is written only when missing or empty, so it keeps the first save time
            // until cleared elsewhere.
            if (Objects.equals(settings.getString("control_date", ""), "")) {
                editor.putString("control_date", ColixAppState.instance.nowParisDateTime());
            }
            Gson gson = new Gson();
            // Stored under the same key onCreate reads back when no "Etiq" extra is given.
            String jsonEtiq = gson.toJson(group);
            editor.putString("control_group", jsonEtiq);
            editor.apply();
        }
    }

    public final void refreshIfReady() {
        // A busy group is redrawn only when a tour exists and is not showing; with no tour object,
        // a busy group is not redrawn.
        if (!group.busy) {
            group.dirty = true;
            updateView();
        } else {
            if (showcaseView != null) {
                if (!showcaseView.isShowing()) {
                    group.dirty = true;
                    updateView();
                }
            }
        }
    }

    public final void updateButtons() {
        // Three states. With parcels listed, or no parcels but a group number other than "0" or
        // "", the parcel input and scan button are enabled and the group ones disabled. Otherwise
        // only the group input and its scan button are enabled.
        if (colisAdapter != null && colisAdapter.items.size() > 0) {
            ColixAppState.instance.enableFab(colisScanButton);
            ColixAppState.instance.enableEditText(colisInput);
            ColixAppState.instance.disableFab(groupScanButton);
            ColixAppState.instance.disableEditText(groupInput);
            recyclerView.setEnabled(true);
            colisInput.requestFocus();
        } else {

            recyclerView.setEnabled(false);
            if (group.colis.groupNum.compareTo("0") != 0
                    && group.colis.groupNum.compareToIgnoreCase("") != 0) {
                ColixAppState.instance.enableEditText(colisInput);
                ColixAppState.instance.enableFab(colisScanButton);
                ColixAppState.instance.disableFab(groupScanButton);
                ColixAppState.instance.disableEditText(groupInput);
                colisInput.requestFocus();
            } else {
                ColixAppState.instance.disableEditText(colisInput);
                ColixAppState.instance.disableFab(colisScanButton);
                ColixAppState.instance.enableFab(groupScanButton);
                ColixAppState.instance.enableEditText(groupInput);
            }

        }
    }

    @Override
    public final void startShowcase() {
        // The tour has four steps.
        showcaseStepCount = 4;
        if (showcaseView == null) {
            disableControls();
            // Controls were disabled just above, before the tour is built. singleShot(3L) lets
            // ShowcaseView show this tour once only; when it is not showing, controls are restored
            // and the reference dropped at once.
            showcaseView = (new ShowcaseView.Builder(this))
                    .withMaterialShowcase()
                    .setTarget(new ViewTarget(groupInput))
                    .setStyle(R.style.CustomShowcaseTheme2)
                    .setContentTitle(getString(R.string.showcase_3_1_titre))
                    .setContentText(getString(R.string.showcase_3_1_texte))
                    .setOnClickListener(this).singleShot(3L).build();
            showcaseView.setButtonText(getString(R.string.next));
            if (!showcaseView.isShowing()) {
                enableControls();
                updateButtons();
                showcaseView = null;
            }
        } else {
            enableControls();
            updateButtons();
            showcaseView = null;
        }

    }

    @Override
    public final void advanceShowcase() {
        // Each call moves one step. Step 3 dims four views to 0.4 alpha; step 4 hides the tour,
        // restores full alpha, re-enables controls, sets buttons for the current state and drops
        // the tour.
        switch (showcaseStep) {
            case 0: //bt cbg
                if (showcaseView != null) {
                    showcaseView.setContentTitle(getString(R.string.showcase_3_1_titre));
                    showcaseView.setContentText(getString(R.string.showcase_3_2_texte));
                    showcaseView.setTarget(new ViewTarget(groupScanButton));
                }
                showcaseStep++;
                break;
            case 1: //bt cb
                if (showcaseView != null) {
                    showcaseView.setContentTitle(getString(R.string.showcase_2_3_titre));
                    showcaseView.setContentText(getString(R.string.showcase_2_3_texte));
                    showcaseView.setTarget(new ViewTarget(colisScanButton));
                }
                showcaseStep++;

                break;
            case 2: //labcol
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
                MyActivity.setViewsAlpha(.4f, groupScanButton, colisScanButton,
                        colisCountLabel, menuView);
                showcaseStep++;

                break;


            case 4: // dernier
                if (showcaseView != null) {
                    showcaseView.hide();
                }
                MyActivity.setViewsAlpha(1f, groupScanButton, colisScanButton,
                        colisCountLabel, menuView);
                showcaseStep++;
                enableControls();
                updateButtons();
                showcaseView = null;
                break;


        }

    }


    @Override
    public final void enableControls() {
        // Enables the parcel input but not the group input, so callers run updateButtons
        // afterwards to pick the right one. Clearing sendingTask lets the back key work again.
        super.enableControls();
        ColixAppState.instance.enableFab(qtyButton);
        ColixAppState.instance.enableFab(groupScanButton);
        ColixAppState.instance.enableFab(colisScanButton);
        ColixAppState.instance.enableEditText(colisInput);
        sendingTask = false;
    }

    @Override
    public final void disableControls() {
        super.disableControls();
        ColixAppState.instance.disableFab(qtyButton);
        ColixAppState.instance.disableFab(groupScanButton);
        ColixAppState.instance.disableFab(colisScanButton);
        ColixAppState.instance.disableEditText(colisInput);
        // While true, onKey consumes the back key.
        sendingTask = true;
    }
}
