/*
 * Runs a screen where the user enters a depot, then a status, then scans or types parcel numbers,
 * and each entry is checked against local SQLite tables before a background send task starts. The
 * working state is the etiquette (a CreaEtiq) together with the signature record. Both come from
 * the saved-instance bundle, the launch extras or JSON in SharedPreferences, and saveState writes
 * them back to preferences. Input arrives from the two text fields, barcode scanner results, NFC
 * tags and HCE broadcasts, and each source ends in submitDepot, submitScannedColis or
 * handleNfcIntent. Those methods may open dialogs whose handlers receive this activity.
 * updateControlState unlocks the screen in order (depot, then status, then parcels), and
 * disableControls and enableControls bracket background work through the sendingTask flag.
 */
package com.obteza.colix;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.obteza.sqytrace.R;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import unnamed.SqlBuilder;
import unnamed.AlertParams;
import unnamed.ItemSelectedHandler;
import unnamed.UserFeedback;
import unnamed.ColisAdapter;
import unnamed.SignatureRecord;
import unnamed.ShareRecord;
import unnamed.TagListener;
import unnamed.ActivityHost;
import unnamed.CheckedChangeHandler;
import unnamed.DbHelperBase;
import unnamed.PreferencesProvider;
import unnamed.ColixAppState;
import unnamed.ScreenTask;
import unnamed.EtiquetteDetail;
import unnamed.EditorActionHandler;
import unnamed.FocusChangeHandler;
import unnamed.DepotRunnable;
import unnamed.ConfirmClickHandler;
import unnamed.DialogClickHandler;
import unnamed.AlertDialogBuilder;
import unnamed.QuantityResultListener;
import unnamed.TableDao;
import unnamed.RemainingQuantityTask;
import unnamed.InputClickHandler;
import unnamed.SendTask;
import unnamed.RefreshListener;
import unnamed.DialogButtonListener;
import unnamed.CreaEtiq;
import unnamed.ReceiverCompat;

/**
 * The activity passes itself to the tasks it starts as their refresh, quantity-result and
 * tag-result listener, and it receives key events from both text inputs.
 */
public class Control_Saisie extends MyActivity implements View.OnKeyListener, RefreshListener, QuantityResultListener, TagListener, ActivityHost {
    public static final int DEFAULT_STATE = 0;
    public NfcAdapter nfcAdapter;
    public RelativeLayout statusLayout;
    public FloatingActionButton qteFab;
    public FloatingActionButton cbFab;
    public FloatingActionButton depotFab;
    public FloatingActionButton findDepotFab;
    public Button camButton;
    public Button colisButton;
    public Button hubButton;
    public Button ldeButton;
    public EditText depotInput;
    public EditText colisInput;
    public RecyclerView colisList;
    public ColisAdapter colisAdapter;
    public TextView colisCountText;
    public TextView incompleteCountText;
    public TextView sendCountText;
    public TextView camText;
    public Spinner statusSpinner = null;
    /**
     * Holds the rows returned by queryMap in onResume, each a HashMap. SimpleAdapter reads them by
     * the keys "Id" and "Value", and resetForm reads "Id" from the selected row.
     */
    public ArrayList statusList;
    public CheckBox poidCheckBox;
    public CheckBox offlineCheckBox;
    /**
     * Stays null until onCreate fills it from preferences or restoreState, and resetForm replaces
     * it with an empty record. onActivityResult swaps in the record returned by the signature
     * screen.
     */
    public SignatureRecord signature = null;
    /**
     * The central state object that the parcel list, labels, dialogs and tasks all read and
     * mutate. Every method below assumes it is non-null, which onCreate guarantees before any
     * listener is attached.
     */
    public CreaEtiq etiquette = null;
    /**
     * True when the last parcel number came from the camera scanner. handleNoColis uses it to
     * reopen the scanner for the next parcel, and a depot scan result clears it.
     */
    public boolean scanning = false;
    /**
     * Set by showErrorDialog and carried through the saved-instance bundle.
     */
    public boolean alerted = false;
    /**
     * disableControls sets it and enableControls clears it. onKey uses it to swallow the back key
     * while busy, and continueAfterCheck will not start a second SendTask while it is true.
     */
    public boolean sendingTask = false;
    /**
     * Only saved, restored and cleared by resetForm within this class.
     */
    public boolean allColisDelivered = false;
    public String poidNumber = "";
    /**
     * Cleared by resetForm; poidNumber, stamp and delayCause all survive recreation through the
     * saved-instance bundle.
     */
    public String stamp = "";
    public String delayCause = "";
    /**
     * Guards against processing overlapping tags. handleNfcIntent ignores new intents while it is
     * set, and onTagResult or any early return in handleNfcIntent clears it.
     */
    public boolean nfcBusy = false;
    /**
     * Matches the HCE data broadcast action, which handleIntent also recognises.
     */
    public final IntentFilter hceFilter;
    /**
     * Registered in onResume and unregistered in onPause. Because it is final, the same instance
     * is used for both calls.
     */
    public final HCEreceiver hceReceiver;

    /**
     * The receiver and filter are built here rather than in onCreate so the final fields exist
     * before any lifecycle callback can register them.
     */
    public Control_Saisie() {
        this.hceReceiver = new HCEreceiver();
        this.hceFilter = new IntentFilter("fr.colix.cardnfc.HCE_DATA");
    }

    @Override
    public final void onCreate(Bundle icicle) {
        // The content view is set before super.onCreate, so any view lookups the superclass makes
        // during its own onCreate see this layout.
        this.setContentView(R.layout.control_saisie);
        super.onCreate(icicle);

        this.screenTitle = this.getResources().getString(R.string.chauffeur);
        this.applyToolbarTitle();
        // Returns null on devices without NFC hardware, which is why onResume and onPause check
        // for null before touching foreground dispatch.
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        this.qteFab = (FloatingActionButton)this.findViewById(R.id.bt_qte);
        this.cbFab = (FloatingActionButton)this.findViewById(R.id.bt_cb);
        this.depotFab = (FloatingActionButton)this.findViewById(R.id.bt_depot);
        this.findDepotFab = (FloatingActionButton)this.findViewById(R.id.bt_finddepot);
        this.statusLayout = (RelativeLayout)this.findViewById(R.id.bt_statut);
        this.camButton = (Button)this.findViewById(R.id.bt_cam);
        this.colisButton = (Button)this.findViewById(R.id.bt_col);
        this.hubButton = (Button)this.findViewById(R.id.bt_hub);
        this.ldeButton = (Button)this.findViewById(R.id.bt_lde);
        this.colisCountText = (TextView)this.findViewById(R.id.lab_colis);
        this.incompleteCountText = (TextView)this.findViewById(R.id.lab_colis_inc);
        this.sendCountText = (TextView)this.findViewById(R.id.nb_envoi);
        this.camText = (TextView)this.findViewById(R.id.nb_cam);
        this.depotInput = (EditText)this.findViewById(R.id.T_depot);
        this.colisInput = (EditText)this.findViewById(R.id.T_colis_temp);
        this.colisList = (RecyclerView)this.findViewById(R.id.recycler_view);

        // The layout manager is not reversed. Display order is decided by the adapter's reverse
        // flag, which onResume sets.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ColixAppState.instance.appContext, RecyclerView.VERTICAL, false);
        this.colisList.setLayoutManager(linearLayoutManager);
        this.colisList.setHasFixedSize(false);
        this.statusSpinner = (Spinner)this.findViewById(R.id.CB_statut);
        this.poidCheckBox = (CheckBox)this.findViewById(R.id.CKB_poid);
        if (ColixAppState.base.compareTo("proxidis") != 0) {
            if (ColixAppState.login.compareTo("admin-trspetit") != 0) {
                this.findViewById(R.id.CKB_poid).setVisibility(View.GONE);
            }
        }

        this.offlineCheckBox = (CheckBox)this.findViewById(R.id.CKB_offline);
        // Non-drivers lose the quantity button and counter but always see the offline checkbox.
        // Drivers see the offline checkbox only when canOffline is set.
        if (!ColixAppState.isDriver) {
            this.qteFab.hide();
            this.camText.setVisibility(View.GONE);
        }

        if (ColixAppState.isDriver) {
            if (ColixAppState.canOffline) {
                this.offlineCheckBox.setVisibility(View.VISIBLE);
            }
        } else {
            this.offlineCheckBox.setVisibility(View.VISIBLE);
        }

        if (ColixAppState.isDriver) {
            this.poidCheckBox.setVisibility(View.GONE);
        }

        // A null bundle means a fresh launch. When launch extras exist, the etiquette comes from
        // the "Etiq" parcel or falls back to a new object, so in that case the preferences copy is
        // never read for it.
        if (icicle == null) {
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                this.etiquette = extras.getParcelable("Etiq");
                if (this.etiquette == null) {
                    this.etiquette = new CreaEtiq();
                }

                // Runs after etiquette is assigned, because handleNfcIntent dereferences it when
                // the activity was launched by an NFC or HCE intent.
                this.handleIntent(this.getIntent());
            }

            SharedPreferences prefs = PreferencesProvider.get(Colix.instance);

            // Reached with a null etiquette only when there were no extras. It then restores the
            // JSON that saveState stored under the same key.
            if (this.etiquette == null) {
                String etiquetteJson = prefs.getString("control_saisie", "");
                if (etiquetteJson.compareTo("") == 0) {
                    this.etiquette = new CreaEtiq();
                } else {
                    // Malformed or incompatible JSON falls back to an empty CreaEtiq instead of
                    // failing the activity start.
                    try {
                        Gson gson = new Gson();
                        this.etiquette = gson.fromJson(etiquetteJson, CreaEtiq.class);
                    } catch (Throwable e) {
                        this.etiquette = new CreaEtiq();
                    }
                }
            }

            // The signature is always null at this point on a fresh launch, so it is always
            // restored from the preferences key that saveState writes, or created empty.
            if (this.signature == null) {
                String signatureJson = prefs.getString("control_saisie_sign", "");
                if (signatureJson.compareTo("") == 0) {
                    this.signature = new SignatureRecord();
                } else {
                    try {
                        Gson gson = new Gson();
                        this.signature = gson.fromJson(signatureJson, SignatureRecord.class);
                    } catch (Throwable e) {
                        this.signature = new SignatureRecord();
                    }
                }
            }
        } else {
            // A recreated activity takes everything from the bundle written by
            // onSaveInstanceState. The depot field already exists here because the views were
            // bound above.
            this.restoreState(icicle);
        }

        // Whatever the source, the object starts unchecked and with no pending refresh, so the
        // first requestRefresh always refreshes the list.
        this.etiquette.refreshPending = false;
        this.etiquette.checked = false;
        // The spinner must be focusable in touch mode for updateControlState to move focus onto it
        // when a status is still missing.
        this.statusSpinner.setFocusable(true);
        this.statusSpinner.setFocusableInTouchMode(true);
        this.qteFab.setOnClickListener(this);
        this.cbFab.setOnClickListener(this);
        this.depotFab.setOnClickListener(this);
        this.findDepotFab.setOnClickListener(this);
        this.camButton.setOnClickListener(this);
        this.colisButton.setOnClickListener(this);
        this.hubButton.setOnClickListener(this);
        this.ldeButton.setOnClickListener(this);
        this.offlineCheckBox.setOnCheckedChangeListener(new CheckedChangeHandler(this, 1));
        this.depotInput.setOnKeyListener(this);
        this.depotInput.setOnEditorActionListener(new EditorActionHandler(this, 0));
        this.depotInput.setOnFocusChangeListener(new FocusChangeHandler(this, 0));
        this.colisInput.setOnKeyListener(this);
        this.colisInput.setOnEditorActionListener(new EditorActionHandler(this, 1));
        this.colisInput.setOnFocusChangeListener(new FocusChangeHandler(this, 1));
        this.statusSpinner.setOnItemSelectedListener(new ItemSelectedHandler(this, 2));
        // Focus starts on the depot field because the depot is the first value the flow requires.
        this.depotInput.requestFocus();
        this.startShowcase();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // An empty login or an unaccepted login ends the activity through stopAndExit, and none of
        // the setup below runs. In that case the HCE receiver is never registered.
        if (ColixAppState.login.compareTo("") != 0) {
            if (ColixAppState.loginAccepted) {
                this.offlineCheckBox.setChecked(ColixAppState.offlineBlocked);
                // The DAO's context field holds the open database here, which the code casts and
                // queries directly.
                DbHelperBase db = new TableDao(this, 9);
                SQLiteDatabase database = (SQLiteDatabase)db.context;
                String sql = "select count(id) as 'nb' from etiq_statut";
                // A count query always returns exactly one row, so moveToFirst and getInt(0) read
                // the total. The status table is filled only when it is empty.
                Cursor cursor = database.rawQuery(sql, null);
                cursor.moveToFirst();
                int count = cursor.getInt(0);
                cursor.close();
                if (count == 0) {
                    this.populateStatuses();
                }

                if (ColixAppState.isDriver) {
                    this.statusLayout.setVisibility(View.VISIBLE);
                }

                String filterClause;
                // The status adapter is built only once per activity instance. Later resumes only
                // update the selection.
                if (this.statusSpinner.getAdapter() == null) {
                    // The base filter keeps statuses with a position above 100 and up to 1000, and
                    // drops three ids. The branches below add more exclusions for drivers,
                    // depending on the base and menuId, or restrict non-drivers to four allowed
                    // ids or position 500.
                    String statusPattern = " statut_pos> 100 and statut_pos<= 1000 and statut_id<>'EDI' and statut_id<>'EDP' and statut_id<>'ATT' ";
                    if (ColixAppState.isDriver) {
                        if (ColixAppState.base.compareTo("trspetit") == 0) {
                            if (ColixAppState.menuId == 1) {
                                filterClause = " and statut_id<>'ETQ' and statut_id<>'IKC' ";
                            } else {
                                filterClause = " and statut_id<>'ETQ' ";
                            }
                        } else {
                            filterClause = " and statut_id<>'LCO' and statut_id<>'ETQ' ";
                        }
                    } else {
                        filterClause = " and (statut_id='HUB' or statut_id='LCO' or statut_id='ETQ' or statut_pos=500) ";
                    }

                    statusPattern = SqlBuilder.build(
                        statusPattern, filterClause, " "
                    );
                    // The union adds one blank status row. Ordering by id puts the empty id before
                    // every other id, so position 0 is the blank status that resetForm selects.
                    this.statusList = db.queryMap(
                        "statut_id,statut_nom",
                        statusPattern,
                        "union select '' as 'statut_id','' as 'statut_nom' from etiq_statut order by statut_id,statut_nom"
                    );
                    // The keys "Id" and "Value" must match the map keys produced by queryMap. They
                    // are bound to the code and name text views of each row.
                    SimpleAdapter adapter = new SimpleAdapter(
                        this.getBaseContext(),
                        this.statusList,
                        R.layout.row,
                        new String[]{"Id", "Value"},
                        new int[]{R.id.code, R.id.nom}
                    );
                    this.statusSpinner.setAdapter(adapter);
                }

                // Restores the spinner to the etiquette's saved status by looking up its index in
                // statusList.
                if (this.etiquette.current.statusId.compareTo("") != 0) {
                    this.statusSpinner.setSelection(DbHelperBase.indexOfId(this.statusSpinner.getCount(), this.etiquette.current.statusId, this.statusList));
                }

                // The adapter wraps etiquette.details. With reverse set, the photo action in
                // handleAction takes the last list element as the newest parcel.
                if (this.colisAdapter == null) {
                    this.colisAdapter = new ColisAdapter(this.etiquette.details, this);
                    this.colisAdapter.reverse = true;
                    this.colisAdapter.refresh();
                    this.colisList.setAdapter(this.colisAdapter);
                }

                if (this.etiquette != null) {
                    this.etiquette.refreshCounts();
                }

                // SINGLE_TOP routes tag intents back into this running instance through
                // onNewIntent instead of starting a new one. FLAG_MUTABLE lets the system fill in
                // the tag extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                    this, 0, (new Intent(this, this.getClass())).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE
                );
                if (this.nfcAdapter != null) {
                    // Null filters and tech lists send every discovered tag to this activity while
                    // it is in the foreground.
                    this.nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
                }

                // On Android 14 and later a runtime receiver must declare whether it is exported,
                // so registration goes through ReceiverCompat there and through the plain call on
                // older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    ReceiverCompat.register(this, this.hceReceiver, this.hceFilter);
                } else {
                    this.registerReceiver(this.hceReceiver, this.hceFilter);
                }

                ColixAppState.setStatus(0, "");
                this.refreshList();
            } else {
                ColixAppState.instance.stopAndExit();
            }
        } else {
            ColixAppState.instance.stopAndExit();
        }

        (new UserFeedback(this, 22)).resume();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Foreground dispatch must be turned off while the activity is paused, matching the enable
        // call in onResume.
        if (this.nfcAdapter != null) {
            this.nfcAdapter.disableForegroundDispatch(this);
        }
        try {
            this.unregisterReceiver(this.hceReceiver);
        } catch (IllegalArgumentException ignored) {
            // The receiver is only registered once onResume got past the login checks
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Tags delivered by foreground dispatch arrive here because of the SINGLE_TOP pending
        // intent built in onResume.
        if (intent != null) {
            this.handleIntent(intent);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        // These keys must stay in step with restoreState. The depot text is saved separately from
        // the etiquette and is pushed back into it on restore.
        savedInstanceState.putParcelable("Etiq", this.etiquette);
        savedInstanceState.putParcelable("signature", this.signature);
        savedInstanceState.putBoolean("alerte", this.alerted);
        savedInstanceState.putBoolean("alerte_all_colis_livre", this.allColisDelivered);
        savedInstanceState.putBoolean("scanning", this.scanning);
        savedInstanceState.putBoolean("sending_task", this.sendingTask);
        savedInstanceState.putString("numPoid", this.poidNumber);
        savedInstanceState.putString("mStamp", this.stamp);
        savedInstanceState.putString("mCauseRetard", this.delayCause);
        savedInstanceState.putString("depot", this.depotInput.getText().toString());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public final void restoreState(Bundle savedInstanceState) {
        // onCreate calls this after binding the views, which the depot field access relies on.
        super.restoreState(savedInstanceState);
        this.etiquette = savedInstanceState.getParcelable("Etiq");
        this.signature = savedInstanceState.getParcelable("signature");
        this.alerted = savedInstanceState.getBoolean("alerte");
        this.allColisDelivered = savedInstanceState.getBoolean("alerte_all_colis_livre");
        this.scanning = savedInstanceState.getBoolean("scanning");
        this.sendingTask = savedInstanceState.getBoolean("sending_task");
        this.poidNumber = savedInstanceState.getString("numPoid");
        this.stamp = savedInstanceState.getString("mStamp");
        this.delayCause = savedInstanceState.getString("mCauseRetard");
        this.depotInput.setText(savedInstanceState.getString("depot"));
        // Re-applies the saved depot text to the etiquette, so the field and the etiquette agree
        // after recreation.
        this.etiquette.setDepot(savedInstanceState.getString("depot"));
    }

    // Back key on the colis and depot input fields
    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN of the back key is handled. If confirmExit refuses, the key is
        // consumed. Otherwise the return value is sendingTask, so the key is swallowed while a
        // task runs and passed on when idle.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (!this.confirmExit(true)) {
                        return true;
                    }

                    return this.sendingTask;
                default:
            }
        }

        return false;
    }

    @Override
    @SuppressLint({"NonConstantResourceId"})
    public void onClick(View v) {
        new TableDao(this, 9);
        switch (v.getId()) {
            case R.id.bt_qte:
                try {
                    // Asks for the remaining quantity only when the app is ready, the user is a
                    // driver, and both depot and status are set. The signature action starts the
                    // same task with true, while this path passes false.
                    if (ColixAppState.isReady) {
                        if (ColixAppState.isDriver && this.etiquette.current.depot.compareToIgnoreCase("") != 0 && this.etiquette.current.statusId.compareToIgnoreCase("") != 0) {
                            this.disableControls();
                            (new RemainingQuantityTask(this, this.etiquette, false)).execute(null);
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                }

                return;
            // Each of the four status buttons changes the status only while the parcel list is
            // empty or no adapter exists yet. Otherwise it just refreshes, so the status stays
            // locked once parcels are listed.
            case R.id.bt_cam:
                if (this.colisAdapter != null) {
                    if (this.colisAdapter.items.size() == 0) {
                        this.etiquette.setStatusId("CAM");
                        this.statusSpinner.setSelection(DbHelperBase.indexOfId(this.statusSpinner.getCount(), this.etiquette.current.statusId, this.statusList));
                    }
                } else {
                    this.etiquette.setStatusId("CAM");
                    this.statusSpinner.setSelection(DbHelperBase.indexOfId(this.statusSpinner.getCount(), this.etiquette.current.statusId, this.statusList));
                }

                this.requestRefresh();
                return;
            case R.id.bt_col:
                if (this.colisAdapter != null) {
                    if (this.colisAdapter.items.size() == 0) {
                        this.etiquette.setStatusId("COL");
                        this.statusSpinner.setSelection(DbHelperBase.indexOfId(this.statusSpinner.getCount(), this.etiquette.current.statusId, this.statusList));
                    }
                } else {
                    this.etiquette.setStatusId("COL");
                    this.statusSpinner.setSelection(DbHelperBase.indexOfId(this.statusSpinner.getCount(), this.etiquette.current.statusId, this.statusList));
                }

                this.requestRefresh();
                return;
            case R.id.bt_hub:
                if (this.colisAdapter != null) {
                    if (this.colisAdapter.items.size() == 0) {
                        this.etiquette.setStatusId("HUB");
                        this.statusSpinner.setSelection(DbHelperBase.indexOfId(this.statusSpinner.getCount(), this.etiquette.current.statusId, this.statusList));
                    }
                } else {
                    this.etiquette.setStatusId("HUB");
                    this.statusSpinner.setSelection(DbHelperBase.indexOfId(this.statusSpinner.getCount(), this.etiquette.current.statusId, this.statusList));
                }

                this.requestRefresh();
                return;
            case R.id.bt_lde:
                if (this.colisAdapter != null) {
                    if (this.colisAdapter.items.size() == 0) {
                        this.etiquette.setStatusId("LDE");
                        this.statusSpinner.setSelection(DbHelperBase.indexOfId(this.statusSpinner.getCount(), this.etiquette.current.statusId, this.statusList));
                    }
                } else {
                    this.etiquette.setStatusId("LDE");
                    this.statusSpinner.setSelection(DbHelperBase.indexOfId(this.statusSpinner.getCount(), this.etiquette.current.statusId, this.statusList));
                }

                this.requestRefresh();
                return;
            case R.id.bt_cb:
                // launchBarcodeScan maps "colis" to request code 350 and "depot" to 300, and
                // onActivityResult handles both codes.
                this.launchBarcodeScan("colis");
                return;
            case R.id.bt_depot:
                this.launchBarcodeScan("depot");
                return;
            case R.id.bt_finddepot:
                // Controls stay disabled from here until enableControls is called again.
                this.disableControls();
                (new ScreenTask(this, "3")).execute(null);
                return;
            default:
                super.onClick(v);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dialogs and toasts in this class are built on ColixAppState.instance.appContext, so it
        // is pointed back at this activity when a child screen returns.
        ColixAppState.instance.appContext = this;
        // A cancelled result is dropped for every request code, including codes that would
        // otherwise go to the superclass.
        if (resultCode != RESULT_CANCELED) {
            String depotCode;
            switch (requestCode) {
                case 300:
                    // Depot scan: a non-empty barcode fills the depot field, clears scanning and
                    // runs submitDepot. A null or empty barcode gives error feedback and a
                    // refresh, and a result other than OK does nothing.
                    if (resultCode == RESULT_OK && data != null) {
                        depotCode = data.getStringExtra("barcode");
                        if (depotCode != null) {
                            if (depotCode.compareTo("") != 0) {
                                (new UserFeedback(this, 22)).notifySuccess();
                                this.depotInput.setText(depotCode);
                                this.scanning = false;
                                this.submitDepot();
                                return;
                            }

                            (new UserFeedback(this, 22)).notifyError();
                            this.requestRefresh();
                            return;
                        }

                        (new UserFeedback(this, 22)).notifyError();
                        this.requestRefresh();
                        return;
                    }

                    return;
                case 350:
                    if (resultCode != RESULT_OK) {
                        return;
                    }

                    // Parcel scan: a usable barcode is placed in the parcel field and scanning is
                    // set, so that after this parcel handleNoColis can reopen the scanner.
                    if (data != null && (depotCode = data.getStringExtra("barcode")) != null && depotCode.compareTo("") != 0) {
                        (new UserFeedback(this, 22)).notifySuccess();
                        this.colisInput.setText(depotCode);
                        this.scanning = true;
                        this.submitScannedColis();
                        return;
                    }

                    (new UserFeedback(this, 22)).notifyError();
                    this.requestRefresh();
                    return;
                case 501:
                    if (resultCode == RESULT_OK) {
                        // A missing status extra makes requireNonNull throw. Only "done" marks the
                        // etiquette signed and replaces the signature with the returned record.
                        String status = data.getStringExtra("status");
                        Objects.requireNonNull(status);
                        if (status.compareTo("done") == 0) {
                            this.etiquette.signed = true;
                            this.signature = data.getParcelableExtra("signature");
                            Toast toast = Toast.makeText(this, R.string.dialog_msg_sign_envoye, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 105, 50);
                            toast.show();
                            this.etiquette.refreshCounts();
                            return;
                        }
                    }

                    return;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public final void onQuantityResult(boolean force, String[] result, boolean flag) {
        // Because delivery is always true, the launchSignature call at the end passes true only
        // when the quantity is exactly "0".
        boolean delivery = true;
        // A null result, a result with fewer than two elements, or an empty first element sets the
        // quantity to "N/A" with a quantity error. With "OK", the second element becomes the
        // quantity. A first element other than "" or "OK" leaves the quantity and error as they
        // were.
        if (result != null && result.length > 1) {
            if (result[0].compareTo("") == 0) {
                this.etiquette.setQuantity("N/A");
                this.etiquette.error = this.getString(R.string.erreur_qte);
            } else if (result[0].compareToIgnoreCase("OK") == 0) {
                // A remaining count of "0" sets a status-specific warning: one message for COL or
                // CAM, another for HUB, another for LDE, and none for other statuses. For example,
                // {"OK","0"} under HUB stores the HUB message and quantity "0".
                if (result[1].compareToIgnoreCase("0") == 0) {
                    if (this.etiquette.current.statusId.compareToIgnoreCase("COL") != 0 && this.etiquette.current.statusId.compareToIgnoreCase("CAM") != 0) {
                        if (this.etiquette.current.statusId.compareToIgnoreCase("HUB") == 0) {
                            this.etiquette.error = this.getString(R.string.dialog_msg_decharge);
                        } else if (this.etiquette.current.statusId.compareToIgnoreCase("LDE") == 0) {
                            this.etiquette.error = this.getString(R.string.dialog_msg_livre);
                        }
                    } else {
                        this.etiquette.error = this.getString(R.string.dialog_msg_charge);
                    }
                }

                this.etiquette.setQuantity(result[1]);
            }
        } else {
            this.etiquette.setQuantity("N/A");
            this.etiquette.error = this.getString(R.string.erreur_qte);
        }

        try {
            if (force) {
                (new UserFeedback(this, 22)).notifyWarning();
            }

            // The third argument to showAlert is the inverse of force. A BadTokenException from a
            // window that is already gone is ignored.
            if (this.etiquette.error.compareToIgnoreCase("") != 0) {
                this.showAlert(this.getString(R.string.avertissement), this.etiquette.error, !force);
            }
        } catch (WindowManager.BadTokenException ignored) {
        } finally {
            // The finally block always clears the error, re-enables controls and refreshes, even
            // when showing the alert failed.
            this.etiquette.error = "";
            this.enableControls();
            this.requestRefresh();
            Toast.makeText(ColixAppState.instance.appContext, this.getString(R.string.qte_recu), Toast.LENGTH_SHORT).show();
            this.updateControlState();
        }

        if (flag) {
            // For example, a quantity of "3" or "N/A" leads to the error toast that reports that
            // quantity, and only "0" opens the signature screen.
            this.launchSignature(this.etiquette.quantity.compareTo("0") != 0 ? false : delivery);
        }
    }

    public final void launchBarcodeScan(String source) {
        // Without the needed permissions nothing happens. Without a scanner launcher, useScanner
        // is switched off and launchDefault is used instead.
        if (MyActivity.checkPermissions()) {
            if (this.useScanner && this.scannerLauncher != null) {
                // Any source other than "colis" is treated as a depot scan.
                int requestCode = source.equals("colis") ? 350 : 300;
                Intent intent = new Intent(this, BarcodeActivityX.class);
                intent.putExtra("flag", requestCode);
                intent.putExtra("presta", "");
                this.scannerLauncher.launch(intent);
            } else {
                this.useScanner = false;
                this.launchDefault();
            }
        }
    }

    public final void launchSignature(boolean shouldLaunch) {
        if (shouldLaunch) {
            if (this.useScanner && this.scannerLauncher != null) {
                Intent intent = new Intent(this, Control_Signature.class);
                // Fills the signature record with a reference built from the current parcel, the
                // number of listed parcels, and the depot, using "" in place of a null depot.
                // Request code 501 matches the signature case in onActivityResult. colisAdapter
                // must be non-null here.
                this.signature.number = this.etiquette.current.buildReference("S");
                this.signature.quantity = this.colisAdapter.items.size();
                String depot = this.etiquette.current.depot;
                this.signature.depot = depot == null ? "" : depot;
                intent.putExtra("flag", 501);
                intent.putExtra("signature", this.signature);
                this.scannerLauncher.launch(intent);
            } else {
                this.useScanner = false;
                this.launchDefault();
            }
        } else {
            (new UserFeedback(this, 22)).notifyError();
            Toast.makeText(
                this,
                this.getString(R.string.select_colis3) +
                    " " + this.etiquette.quantity + " " + this.getString(R.string.select_colis4),
                Toast.LENGTH_LONG
            ).show();
        }
    }

    @Override
    public final void enableControls() {
        super.enableControls();
        ColixAppState.instance.enableFab(this.qteFab);
        ColixAppState.instance.enableFab(this.cbFab);
        ColixAppState.instance.enableFab(this.depotFab);
        ColixAppState.instance.enableFab(this.findDepotFab);
        ColixAppState.instance.enableView(this.poidCheckBox);
        ColixAppState.instance.enableView(this.offlineCheckBox);
        ColixAppState.instance.enableEditText(this.colisInput);
        // The four status buttons are re-enabled only while the list is empty or no adapter
        // exists, which keeps the status locked once parcels are listed. The depot field and
        // spinner are left to updateControlState.
        if (this.colisAdapter != null) {
            if (this.colisAdapter.items.size() == 0) {
                ColixAppState.instance.enableView(this.camButton);
                ColixAppState.instance.enableView(this.colisButton);
                ColixAppState.instance.enableView(this.hubButton);
                ColixAppState.instance.enableView(this.ldeButton);
            }
        } else {
            ColixAppState.instance.enableView(this.camButton);
            ColixAppState.instance.enableView(this.colisButton);
            ColixAppState.instance.enableView(this.hubButton);
            ColixAppState.instance.enableView(this.ldeButton);
        }

        this.sendingTask = false;
    }

    @Override
    public final void disableControls() {
        super.disableControls();
        // The flag is raised before any view is disabled. The depot field and the status spinner
        // are not touched here.
        this.sendingTask = true;
        ColixAppState.instance.disableFab(this.qteFab);
        ColixAppState.instance.disableFab(this.cbFab);
        ColixAppState.instance.disableFab(this.depotFab);
        ColixAppState.instance.disableFab(this.findDepotFab);
        ColixAppState.instance.disableView(this.poidCheckBox);
        ColixAppState.instance.disableView(this.offlineCheckBox);
        ColixAppState.instance.disableEditText(this.colisInput);
        ColixAppState.instance.disableView(this.camButton);
        ColixAppState.instance.disableView(this.colisButton);
        ColixAppState.instance.disableView(this.hubButton);
        ColixAppState.instance.disableView(this.ldeButton);
    }

    @Override
    public final void handleAction(String action) {
        switch (action) {
            case "annuler":
                // Cancel is forwarded to the superclass only when confirmExit allows leaving.
                if (this.confirmExit(false)) {
                    super.handleAction(action);
                }

                return;
            case "photo":
                if (MyActivity.checkPermissions()) {
                    try {
                        // Opens the photo screen for the newest parcel, which is the last element
                        // when the adapter is reversed. An empty list, a non-detail element or an
                        // index error all end in the same select-parcel toast.
                        if (this.colisAdapter.items.size() > 0) {
                            List items = this.colisAdapter.items;
                            EtiquetteDetail result = null;
                            try {
                                result = (EtiquetteDetail) items.get(this.colisAdapter.reverse ? items.size() - 1 : 0);
                            } catch (ClassCastException ignored) {
                            }

                            if (result != null) {
                                Intent intent = new Intent(this, Control_Photo.class);
                                intent.putExtra("num", result.num);
                                intent.putExtra("nom", this.etiquette.current.buildReference("S"));
                                intent.putExtra("depot", result.depot);
                                this.startActivity(intent);
                                return;
                            }

                            Toast.makeText(this, this.getString(R.string.select_colis1), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Toast.makeText(this, this.getString(R.string.select_colis1), Toast.LENGTH_SHORT).show();
                    } catch (IndexOutOfBoundsException e) {
                        Toast.makeText(this, this.getString(R.string.select_colis1), Toast.LENGTH_SHORT).show();
                    }
                }

                return;
            case "sig":
                // For CAM on one specific base, the signature is refused with a toast. The same
                // check appears again inside the block below.
                int i = this.etiquette.current.statusId.compareToIgnoreCase("CAM");
                if (i == 0) {
                    if (ColixAppState.base.compareTo("trspetit") == 0) {
                        Toast.makeText(this, this.getString(R.string.select_colis5), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                try {
                    if (this.colisAdapter.items.size() > 0) {
                        i = this.etiquette.current.statusId.compareToIgnoreCase("CAM");
                        if (i == 0) {
                            if (ColixAppState.base.compareTo("trspetit") == 0) {
                                Toast.makeText(this, this.getString(R.string.select_colis5), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // A delivery status first asks for the remaining quantity with the flag
                        // set to true, showing "?" until the answer arrives. Other statuses go
                        // straight to the signature screen.
                        i = this.etiquette.current.statusId.compareToIgnoreCase("LDE");
                        if (i == 0) {
                            if (ColixAppState.isReady) {
                                this.etiquette.setQuantity("?");
                                this.disableControls();
                                (new RemainingQuantityTask(this, this.etiquette, true)).execute(null);
                                return;
                            }
                        }

                        this.launchSignature(true);
                        return;
                    }

                    // With no listed parcels, or if the adapter is null (the NullPointerException
                    // is not caught), the signature is not started. An empty list shows a toast.
                    Toast.makeText(this, this.getString(R.string.select_colis2), Toast.LENGTH_SHORT).show();
                } catch (IndexOutOfBoundsException e) {
                    Toast.makeText(this, this.getString(R.string.select_colis2), Toast.LENGTH_SHORT).show();
                }

                return;
            default:
                super.handleAction(action);
        }
    }

    public final void showErrorDialog() {
        // Moves the pending error into the dialog message and clears it, so a later check does not
        // show the same text twice. Any dialog already showing is dismissed first, and the new one
        // cannot be cancelled by tapping outside.
        this.alerted = true;
        (new UserFeedback(this, 22)).notifyError();
        AlertDialogBuilder builder = new AlertDialogBuilder(ColixAppState.instance.appContext);
        String title = this.getString(R.string.avertissement);
        AlertParams params = builder.params;
        params.title = title;
        params.message = this.etiquette.error;
        this.etiquette.error = "";
        builder.setPositiveButton(R.string.ok, new DialogClickHandler(this, 1));
        params.cancelable = false;

        try {
            if (this.currentDialog != null && this.currentDialog.isShowing()) {
                this.currentDialog.dismiss();
            }
        } catch (IllegalArgumentException ignored) {
        }

        this.currentDialog = builder.create();

        try {
            this.currentDialog.show();
        } catch (WindowManager.BadTokenException ignored) {
        }
    }

    public final void showLoadConfirm(boolean force) {
        (new UserFeedback(this, 22)).notifyError();
        AlertDialogBuilder builder = new AlertDialogBuilder(ColixAppState.instance.appContext);
        String title = this.getString(R.string.chargement);
        AlertParams params = builder.params;
        params.title = title;
        String error = this.etiquette.error;
        // The message is the pending error followed by a confirmation question. Yes goes to
        // ConfirmClickHandler carrying force, and No goes to DialogClickHandler. The error is
        // cleared once it has been copied.
        params.message = error + this.getString(R.string.dialog_saisie_msg_space) + this.getString(R.string.colis_charge_confirm1);
        this.etiquette.error = "";
        builder.setPositiveButton(R.string.oui, new ConfirmClickHandler(this, force, 3));
        builder.setNegativeButton(R.string.non, new DialogClickHandler(this, 4));
        params.cancelable = false;

        try {
            if (this.currentDialog != null && this.currentDialog.isShowing()) {
                this.currentDialog.dismiss();
            }
        } catch (IllegalArgumentException ignored) {
        }

        this.currentDialog = builder.create();

        try {
            this.currentDialog.show();
        } catch (WindowManager.BadTokenException ignored) {
        }
    }

    public final void showRouteChangeDialog(boolean force) {
        (new UserFeedback(this, 22)).notifyError();
        AlertDialogBuilder builder = new AlertDialogBuilder(ColixAppState.instance.appContext);
        String title = this.getString(R.string.changement_route);
        AlertParams params = builder.params;
        params.title = title;
        String error = this.etiquette.error;
        // Both buttons go to ConfirmClickHandler with the same force value and differ only by
        // their selector. The pending error opens the message and is then cleared.
        params.message = error + this.getString(R.string.dialog_saisie_msg_ligneretour) + this.getString(R.string.changement_route_txt);
        this.etiquette.error = "";
        builder.setPositiveButton(R.string.oui, new ConfirmClickHandler(this, force, 4));
        builder.setNegativeButton(R.string.non, new ConfirmClickHandler(this, force, 5));
        params.cancelable = false;

        try {
            if (this.currentDialog != null && this.currentDialog.isShowing()) {
                this.currentDialog.dismiss();
            }
        } catch (IllegalArgumentException ignored) {
        }

        this.currentDialog = builder.create();

        try {
            this.currentDialog.show();
        } catch (WindowManager.BadTokenException ignored) {
        }
    }

    // Depot validation and related
    public final void submitDepot() {
        // Hides the keyboard before any alert or dialog is shown over the depot field.
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.depotInput.getWindowToken(), 0);
        }

        // An empty field skips the lookup and only updates the control state.
        if (!this.depotInput.getText().toString().isEmpty()) {
            // The code is trimmed and upper-cased with the default locale before the lookup, so "
            // d12 " and "D12" resolve to the same depot.
            String depotCode = this.depotInput.getText().toString().trim().toUpperCase(Locale.getDefault());

            try {
                TableDao dao = new TableDao(ColixAppState.instance.appContext, 2);
                ShareRecord record = dao.findDepotByCode(depotCode);
                // Three outcomes. An empty, non-null code in the record clears the depot and, when
                // ready, starts a background DepotRunnable with the typed code, otherwise it
                // alerts. A null code clears the field and alerts. A known code is accepted.
                if (record.depotCode != null && record.depotCode.isEmpty()) {
                    this.etiquette.setDepot("");
                    if (ColixAppState.isReady) {
                        Thread thread = new Thread(new DepotRunnable(this, depotCode, 1));
                        thread.start();
                    } else {
                        this.depotInput.setText("");
                        this.showAlert(this.getString(R.string.avertissement), this.getString(R.string.erreur_depot), true);
                        this.depotInput.requestFocus();
                    }
                } else if (record.depotCode == null || record.depotCode.isEmpty()) {
                    this.etiquette.setDepot("");
                    this.depotInput.setText("");
                    this.showAlert(this.getString(R.string.avertissement), this.getString(R.string.erreur_depot), true);
                    this.depotInput.requestFocus();
                } else {
                    // Switching to a different depot resets the timer and the etiquette.
                    // Re-entering the current depot keeps its listed parcels.
                    if (!this.etiquette.current.depot.equals(depotCode)) {
                        MyActivity.resetTimer();
                        this.etiquette.reset();
                        this.etiquette.checked = false;
                    }

                    this.etiquette.setDepot(depotCode);
                    this.showReturnDialog(depotCode);
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }

        this.updateControlState();
    }

    // Colis validation and scanning
    public final void submitScannedColis() {
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.colisInput.getWindowToken(), 0);
        }

        // The depot is read from the text field, not from the etiquette, for the check below.
        String depotCode = this.depotInput.getText().toString();
        if (this.colisInput.getText().toString().compareToIgnoreCase("") != 0) {
            String colisNum = this.colisInput.getText().toString();
            // The field is cleared at once, so the next scan starts empty even if validation
            // fails.
            this.colisInput.getText().clear();
            // setColis runs only when the number differs from the current one, so entering the
            // same number again keeps the existing current parcel.
            if (this.etiquette.current.num.compareToIgnoreCase(colisNum) != 0) {
                this.etiquette.setColis(colisNum);
            }

            // setColis may leave an error on the etiquette. The parcel is then dropped and the
            // error shown.
            if (this.etiquette.error.compareToIgnoreCase("") != 0) {
                this.etiquette.setColis("");
                this.showErrorDialog();
                return;
            }

            if (this.etiquette.current.statusId.compareToIgnoreCase("LDE") == 0 || this.etiquette.current.statusId.compareToIgnoreCase("LRG") == 0) {
                // On one base, a delivery to a depot whose code starts with "DD" and that has no
                // porte yet asks for one first. Validation stops here, and InputClickHandler
                // receives the input field. Unlike the other dialogs, dismiss and show are not
                // wrapped in try blocks.
                if (ColixAppState.base.compareToIgnoreCase("adhoc") == 0
                    && depotCode.startsWith("DD")
                    && this.etiquette.porte.compareToIgnoreCase("") == 0) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(ColixAppState.instance.appContext);
                    AlertParams params = builder.params;
                    builder.setTitle(R.string.dialog_title_verif_porte);
                    EditText input = (EditText) (params.view = new EditText(this));
                    builder.setPositiveButton(R.string.ok, new InputClickHandler(1, this, input));
                    builder.setNegativeButton(R.string.annuler, new DialogClickHandler(this, 5));
                    params.cancelable = false;

                    if (this.currentDialog != null && this.currentDialog.isShowing()) {
                        this.currentDialog.dismiss();
                    }

                    this.currentDialog = builder.create();
                    this.currentDialog.show();
                    return;
                }
            }

            this.validateColis();
        }
    }

    public final void validateColis() {
        String depotCode = this.depotInput.getText().toString();
        // The driver route is split at the first dash. For example, "12-A" gives route1 "12" and
        // route2 "A", and "12" gives route2 "".
        String[] routeParts = ColixAppState.route.split("-");
        String route1 = routeParts[0];
        String route2 = routeParts.length > 1 ? routeParts[1] : "";
        this.etiquette.error = "";
        String colisRoute2 = "";
        // Only the first failing check sets an error: duplicate parcel, then missing status, then
        // missing depot. On one base, duplicates are allowed for non-drivers outside menuId 7.
        if (this.colisAdapter != null && this.colisAdapter.contains(this.etiquette.current.num)) {
            if (ColixAppState.base.compareToIgnoreCase("proxidis") == 0) {
                if (ColixAppState.menuId != 7) {
                    if (ColixAppState.isDriver) {
                        this.etiquette.error = this.getString(R.string.erreur_doublon);
                    }
                } else {
                    this.etiquette.error = this.getString(R.string.erreur_doublon);
                }
            } else {
                this.etiquette.error = this.getString(R.string.erreur_doublon);
            }
        } else if (this.etiquette.current.statusId.compareToIgnoreCase("") == 0) {
            this.etiquette.error = this.getString(R.string.erreur_statut);
        } else if (depotCode.compareToIgnoreCase("") == 0) {
            this.etiquette.error = this.getString(R.string.erreur_depot);
        }

        if (this.etiquette.error.compareToIgnoreCase("") == 0) {
            int day;
            // Delivery: the colis must belong to the scanned depot or its region
            if (this.etiquette.current.statusId.compareToIgnoreCase("LDE") == 0 || this.etiquette.current.statusId.compareToIgnoreCase("LRG") == 0) {
                TableDao addressDao = new TableDao(ColixAppState.instance.appContext, 3);
                // The parcel's final depot is looked up, and that depot's overflow depot is used
                // as the region. For example, with final depot D1, overflow D9 and entered depot
                // D2, the error names D1 and then D9. Entering D1 or D9 passes.
                String addressCode = addressDao.findAttByNum(this.etiquette.current.num).depotFin;
                String regionCode = "";
                if (addressCode.compareToIgnoreCase("") != 0) {
                    TableDao regionDao = new TableDao(ColixAppState.instance.appContext, 2);
                    ShareRecord shareRecord = regionDao.findDepotByCode(addressCode);
                    regionCode = shareRecord.overflowDepot;
                }

                if (addressCode.compareToIgnoreCase("") != 0 || regionCode.compareToIgnoreCase("") != 0) {
                    if (addressCode.compareToIgnoreCase(depotCode) != 0 && regionCode.compareToIgnoreCase(depotCode) != 0) {
                        this.etiquette.error = this.getString(R.string.dialog_saisie_msg_depot1) + addressCode;
                        if (regionCode.compareToIgnoreCase("") != 0) {
                            this.etiquette.error = this.etiquette.error + this.getString(R.string.dialog_saisie_msg_depot2) + regionCode;
                        }
                    }
                }
            }

            // Loading: the colis route and delivery day must match the driver's route
            day = this.etiquette.current.statusId.compareToIgnoreCase("CAM");
            // Compares against CAM. The variable day is reused here as a comparison result before
            // it holds the hour.
            if (day == 0) {
                TableDao routeDao = new TableDao(ColixAppState.instance.appContext, 3);
                String colisRoute = routeDao.findAttByNum(this.etiquette.current.num).route;
                String colisService = routeDao.findAttByNum(this.etiquette.current.num).service;
                // A parcel with no route fails only when isReady is false, and a "_" route always
                // fails. Both set routeMismatch.
                if (colisRoute.compareToIgnoreCase("") == 0) {
                    if (!ColixAppState.isReady) {
                        this.etiquette.error = this.getString(R.string.dialog_saisie_msg_route3);
                        this.etiquette.routeMismatch = true;
                    }
                } else if (colisRoute.compareToIgnoreCase("_") != 0) {
                    String[] regionParts = colisRoute.split("-");
                    String colisRoute1 = regionParts[0];
                    colisRoute2 = regionParts.length > 1 ? regionParts[1] : "";
                    // The driver's first part must be a prefix of the parcel's first part. When
                    // the driver has a second part, the parcel's second part must equal it. Driver
                    // "12-A" accepts "123-A" but rejects "13-A". Driver "12" accepts "12-B".
                    if (route1.length() > colisRoute1.length() || !colisRoute1.startsWith(route1) || (!colisRoute2.equals(route2) && route2.compareToIgnoreCase("") != 0)) {
                        this.etiquette.error = this.getString(R.string.dialog_saisie_msg_route1);
                        this.etiquette.error = this.etiquette.error + ColixAppState.route + this.getString(R.string.dialog_saisie_msg_route2) + colisRoute;
                        this.etiquette.routeMismatch = true;
                    } else if (route2.compareToIgnoreCase("") != 0 && colisService.compareTo("") != 0 && (colisService.compareTo("D0") == 0 || colisService.compareTo("D1") == 0 || colisService.compareTo("D2") == 0 || colisService.compareTo("D3") == 0 || colisService.compareTo("D4") == 0 || colisService.compareTo("D5") == 0 || colisService.compareTo("D6") == 0)) {
                        day = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                        int weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                        // DAY_OF_WEEK counts Sunday as 1 through Saturday as 7. Up to hour 18,
                        // subtracting 1 gives today with Sunday as 0. After hour 18, taking it
                        // modulo 7 gives tomorrow. On a Tuesday (3), 10:00 expects D2 and 20:00
                        // expects D3, and on a Saturday evening 7 % 7 gives D0.
                        weekDay = day <= 18 ? weekDay - 1 : weekDay % 7;
                        if (colisService.compareTo("D" + weekDay) != 0) {
                            // The digit after "D" uses the same numbering, 0 for Sunday through 6
                            // for Saturday, and is shown as a localized day name in the error.
                            String dayDigit = colisService.substring(1, 2);
                            String dayName = "";
                            switch (dayDigit) {
                                case "0":
                                    dayName = this.getString(R.string.dimanche);
                                    break;
                                case "1":
                                    dayName = this.getString(R.string.lundi);
                                    break;
                                case "2":
                                    dayName = this.getString(R.string.mardi);
                                    break;
                                case "3":
                                    dayName = this.getString(R.string.mercredi);
                                    break;
                                case "4":
                                    dayName = this.getString(R.string.jeudi);
                                    break;
                                case "5":
                                    dayName = this.getString(R.string.vendredi);
                                    break;
                                case "6":
                                    dayName = this.getString(R.string.samedi);
                            }

                            this.etiquette.error = this.getString(R.string.dialog_saisie_msg_diff1) + dayName;
                            this.etiquette.dayMismatch = true;
                        }
                    }
                } else {
                    this.etiquette.error = this.getString(R.string.dialog_saisie_msg_route0);
                    this.etiquette.routeMismatch = true;
                }
            }
        }

        // A day mismatch takes precedence over a route mismatch. A route mismatch offers a route
        // change only when the driver route has a second part. This method sets these flags but
        // never clears them.
        if (this.etiquette.dayMismatch) {
            this.showLoadConfirm(false);
        } else if (this.etiquette.routeMismatch) {
            if (route2.compareToIgnoreCase("") != 0) {
                this.showRouteChangeDialog(false);
            } else {
                this.showLoadConfirm(false);
            }
        } else {
            this.continueAfterCheck();
        }
    }

    // Flow after colis checks are done
    public final void continueAfterCheck() {
        // A current parcel with an error is dropped and the error shown. Without an error, a
        // SendTask starts unless one is already marked as running. No current parcel leads to
        // handleNoColis.
        if (this.etiquette.current.num.compareToIgnoreCase("") != 0) {
            if (this.etiquette.error.compareToIgnoreCase("") != 0) {
                this.etiquette.setColis("");
                this.showErrorDialog();
                return;
            }

            if (!this.sendingTask) {
                (new SendTask(this)).execute(null);
            }
        } else {
            this.handleNoColis();
        }
    }

    public final void showReturnDialog(String depotCode) {
        // Counts the pending returns recorded for this depot. Single quotes in the code are
        // doubled so the value cannot end the SQL literal early.
        String sql = SqlBuilder.build(
            "SELECT count(etiq_num) as qte FROM etiq_att where etiq_retour=1 and etiq_statut='ATT' and etiq_depot_actuel = '",
            depotCode.replace("'", "''"), "' "
        );
        TableDao attDao = new TableDao(ColixAppState.instance.appContext, 3);
        ArrayList attRows = attDao.queryRows(sql);
        int rowCount = attRows.size();
        if (rowCount > 0) {
            for(int i = 0; i < rowCount; ++i) {
                // The count comes back as text and is parsed. A count query yields one row, so at
                // most one dialog is shown, and only when the count is above zero. Controls are
                // re-enabled before the dialog appears.
                if (Integer.parseInt((String)((ArrayList)attRows.get(i)).get(0)) > 0) {
                    this.enableControls();
                    this.updateControlState();
                    AlertDialogBuilder builder = new AlertDialogBuilder(ColixAppState.instance.appContext);
                    AlertParams params = builder.params;
                    params.iconId = R.mipmap.ic_launcher;
                    builder.setTitle(R.string.retour_titre);
                    builder.setMessage(R.string.retour_texte);
                    builder.setNegativeButton(R.string.ok, new DialogButtonListener(1));
                    builder.setPositiveButton(R.string.aucun_retour, new DialogClickHandler(this, 0));
                    params.cancelable = false;

                    try {
                        if (this.currentDialog != null && this.currentDialog.isShowing()) {
                            this.currentDialog.dismiss();
                        }
                    } catch (IllegalArgumentException ignored) {
                    }

                    this.currentDialog = builder.create();

                    try {
                        this.currentDialog.show();
                    } catch (WindowManager.BadTokenException ignored) {
                    }
                }
            }
        }
    }

    public final void updateLabels() {
        // The quantity text is shown as is, including "N/A" or "?" while a quantity is missing or
        // pending.
        this.camText.setText(this.etiquette.quantity);
        if (this.etiquette.current.num.compareToIgnoreCase("") == 0) {
            this.colisInput.getText().clear();
        } else {
            this.colisInput.setText(this.etiquette.current.num);
        }

        // A depot of "0" is treated the same as an empty depot and clears the field.
        if (this.etiquette.current.depot.compareTo("0") != 0 && this.etiquette.current.depot.compareTo("") != 0) {
            this.depotInput.setText(this.etiquette.current.depot);
        } else {
            this.depotInput.getText().clear();
        }

        this.etiquette.refreshCounts();
        this.sendCountText.setText(String.format(this.getString(R.string.nb_envoi), Integer.valueOf(this.etiquette.sentCount), Integer.valueOf(this.etiquette.totalCount)));
        this.colisCountText.setText(String.valueOf(this.etiquette.details.size()));
        String format = this.getString(R.string.nb_inconnu);
        int unknownCount;
        try {
            // Counts the details whose incomplete flag equals 1. If any element is not an
            // EtiquetteDetail, the count shows as 0.
            ArrayList details = this.etiquette.details;
            int size = details.size();
            unknownCount = 0;
            for (int i = 0; i < size; i++) {
                if (((EtiquetteDetail) details.get(i)).incomplete == 1) {
                    unknownCount++;
                }
            }
        } catch (ClassCastException e) {
            unknownCount = 0;
        }

        this.incompleteCountText.setText(String.format(format, Integer.valueOf(unknownCount)));
    }

    public final void requestRefresh() {
        // An unchecked etiquette always refreshes. Once checked, a refresh happens only while a
        // showcase exists and is not showing, so after the tour ends and showcaseView is null,
        // requests do nothing.
        if (!this.etiquette.checked) {
            this.etiquette.refreshPending = true;
            this.refreshList();
            return;
        }

        if (this.showcaseView != null && !this.showcaseView.isShowing()) {
            this.etiquette.refreshPending = true;
            this.refreshList();
        }
    }

    public final void refreshList() {
        if (this.colisAdapter != null) {
            try {
                // Reattaches the adapter if the list has items but the RecyclerView lost its
                // adapter.
                if (this.colisAdapter.items.size() > 0 && this.colisList.getAdapter() == null) {
                    this.colisList.setAdapter(this.colisAdapter);
                }
            } catch (Throwable ignored) {
            }
        }

        this.updateLabels();
        // The control state is left alone while the showcase is on screen, so the tour's disabled
        // controls stay disabled.
        if (this.showcaseView != null) {
            if (!this.showcaseView.isShowing()) {
                this.updateControlState();
            }
        } else {
            this.updateControlState();
        }
    }

    public final void saveState() {
        SharedPreferences prefs = PreferencesProvider.get(Colix.instance);
        SharedPreferences.Editor editor = prefs.edit();
        // The date key is written only when it is still empty, so it records when saving first
        // happened, not the latest save.
        if ((this.etiquette != null || this.signature != null) && Objects.equals(prefs.getString("control_date", ""), "")) {
            editor.putString("control_date", ColixAppState.nowParisDateTime());
        }

        if (this.etiquette != null) {
            // Uses the same keys that onCreate reads back, and apply writes them asynchronously.
            editor.putString("control_saisie", new Gson().toJson(this.etiquette));
        }

        if (this.signature != null) {
            editor.putString("control_saisie_sign", new Gson().toJson(this.signature));
        }

        editor.apply();
    }

    public final void updateControlState() {
        // Four states. With listed parcels, depot and status are locked and parcel entry is open.
        // With no depot, only depot entry is open. With a depot but no status, the status controls
        // are open. With both set, parcel entry and status changes are open and depot entry is
        // locked.
        if (this.colisAdapter != null && this.colisAdapter.items.size() > 0) {
            ColixAppState.instance.enableFab(this.cbFab);
            ColixAppState.instance.enableFab(this.qteFab);
            ColixAppState.instance.enableEditText(this.colisInput);
            ColixAppState.instance.disableFab(this.findDepotFab);
            ColixAppState.instance.disableFab(this.depotFab);
            ColixAppState.instance.disableEditText(this.depotInput);
            ColixAppState.instance.disableView(this.camButton);
            ColixAppState.instance.disableView(this.colisButton);
            ColixAppState.instance.disableView(this.hubButton);
            ColixAppState.instance.disableView(this.ldeButton);
            this.statusSpinner.setEnabled(false);
            this.colisList.setEnabled(true);
            this.colisInput.requestFocus();
        } else {
            this.colisList.setEnabled(false);
            if (this.etiquette.current.depot.compareTo("") == 0) {
                ColixAppState.instance.disableView(this.camButton);
                ColixAppState.instance.disableView(this.colisButton);
                ColixAppState.instance.disableView(this.hubButton);
                ColixAppState.instance.disableView(this.ldeButton);
                this.statusSpinner.setEnabled(false);
                ColixAppState.instance.disableFab(this.cbFab);
                ColixAppState.instance.disableFab(this.qteFab);
                ColixAppState.instance.disableEditText(this.colisInput);
                ColixAppState.instance.enableFab(this.findDepotFab);
                ColixAppState.instance.enableFab(this.depotFab);
                ColixAppState.instance.enableEditText(this.depotInput);
                this.depotInput.requestFocus();
            } else if (this.etiquette.current.statusId.compareTo("") == 0) {
                ColixAppState.instance.disableFab(this.cbFab);
                ColixAppState.instance.disableEditText(this.colisInput);
                ColixAppState.instance.enableView(this.camButton);
                ColixAppState.instance.enableView(this.colisButton);
                ColixAppState.instance.enableView(this.hubButton);
                ColixAppState.instance.enableView(this.ldeButton);
                this.statusSpinner.setEnabled(true);
                this.statusSpinner.requestFocus();
            } else {
                ColixAppState.instance.enableFab(this.cbFab);
                ColixAppState.instance.enableFab(this.qteFab);
                ColixAppState.instance.enableEditText(this.colisInput);
                ColixAppState.instance.disableFab(this.findDepotFab);
                ColixAppState.instance.disableFab(this.depotFab);
                ColixAppState.instance.disableEditText(this.depotInput);
                ColixAppState.instance.enableView(this.camButton);
                ColixAppState.instance.enableView(this.colisButton);
                ColixAppState.instance.enableView(this.hubButton);
                ColixAppState.instance.enableView(this.ldeButton);
                this.statusSpinner.setEnabled(true);
                this.colisInput.requestFocus();
            }
        }
    }

    @Override
    public final void startShowcase() {
        // The tour runs for five steps. With singleShot, the library does not show the same tour
        // again once it has been completed. When it is not showing, controls are restored and the
        // reference is dropped so refreshes work normally.
        this.showcaseStepCount = 5;
        if (this.showcaseView == null) {
            this.disableControls();
            this.showcaseView = (new ShowcaseView.Builder(this))
                .withMaterialShowcase()
                .setTarget(new ViewTarget(this.findDepotFab))
                .setStyle(R.style.CustomShowcaseTheme2)
                .setContentTitle(this.getString(R.string.showcase_2_1_titre))
                .setContentText(this.getString(R.string.showcase_2_1_texte))
                .setOnClickListener(this)
                .singleShot(2L)
                .build();
            this.showcaseView.setButtonText(this.getString(R.string.next));
            if (!this.showcaseView.isShowing()) {
                this.enableControls();
                this.updateControlState();
                this.showcaseView = null;
            }
        } else {
            this.enableControls();
            this.updateControlState();
            this.showcaseView = null;
        }
    }

    @Override
    public final void advanceShowcase() {
        // Each press moves to the next target. Step 4 dims the tour targets, and step 5 hides the
        // tour, restores full opacity and unlocks the controls. Steps after 5 do nothing.
        switch(this.showcaseStep) {
            case 0:
                if (this.showcaseView != null) {
                    this.showcaseView.setTarget(new ViewTarget(this.depotFab));
                    this.showcaseView.setContentTitle(this.getString(R.string.showcase_2_1_titre));
                    this.showcaseView.setContentText(this.getString(R.string.showcase_2_2_texte));
                }

                ++this.showcaseStep;
                return;
            case 1:
                if (this.showcaseView != null) {
                    this.showcaseView.setTarget(new ViewTarget(this.cbFab));
                    this.showcaseView.setContentTitle(this.getString(R.string.showcase_2_3_titre));
                    this.showcaseView.setContentText(this.getString(R.string.showcase_2_3_texte));
                }

                ++this.showcaseStep;
                return;
            case 2:
                if (this.showcaseView != null) {
                    this.showcaseView.setTarget(new ViewTarget(this.colisCountText));
                    this.showcaseView.setContentTitle(this.getString(R.string.showcase_2_4_titre));
                    this.showcaseView.setContentText(this.getString(R.string.showcase_2_4_texte));
                }

                ++this.showcaseStep;
                return;
            case 3:
                if (this.showcaseView != null) {
                    this.showcaseView.setTarget(new ViewTarget(this.sendCountText));
                    this.showcaseView.setContentTitle(this.getString(R.string.showcase_2_5_titre));
                    this.showcaseView.setContentText(this.getString(R.string.showcase_2_5_texte));
                }

                ++this.showcaseStep;
                return;
            case 4:
                if (this.showcaseView != null) {
                    this.showcaseView.setTarget(new ViewTarget(this.menuView));
                    this.showcaseView.setContentTitle(this.getString(R.string.showcase_2_6_titre));
                    this.showcaseView.setContentText(this.getString(R.string.showcase_2_6_texte));
                    this.showcaseView.setButtonText(this.getString(R.string.close));
                }

                MyActivity.setViewsAlpha(0.4F, this.findDepotFab, this.depotFab, this.cbFab, this.colisCountText, this.sendCountText, this.menuView);
                ++this.showcaseStep;
                return;
            case 5:
                if (this.showcaseView != null) {
                    this.showcaseView.hide();
                }

                MyActivity.setViewsAlpha(1.0F, this.findDepotFab, this.depotFab, this.cbFab, this.colisCountText, this.sendCountText, this.menuView);
                ++this.showcaseStep;
                this.enableControls();
                this.updateControlState();
                this.showcaseView = null;
            default:
        }
    }

    public final void handleIntent(Intent intent) {
        if (intent != null) {
            // setIntent makes getIntent return the latest NFC or HCE intent. Both kinds go to
            // handleNfcIntent, and other actions are ignored.
            this.setIntent(intent);
            String action = intent.getAction();
            if ("android.nfc.action.NDEF_DISCOVERED".equals(action) || "android.nfc.action.TAG_DISCOVERED".equals(action)) {
                this.handleNfcIntent(intent);
            } else if ("fr.colix.cardnfc.HCE_ACTION".equals(action) || "fr.colix.cardnfc.HCE_DATA".equals(action)) {
                this.handleNfcIntent(intent);
            }
        }
    }

    public final void handleNfcIntent(Intent intent) {
        // Tags are ignored while one is being processed or after the etiquette has been signed, so
        // a signed session accepts no further tag.
        if (intent != null && !this.nfcBusy && !this.etiquette.signed) {
            String action = intent.getAction();
            String[] tagData;
            String message;
            String tagSerial;
            if ("android.nfc.action.NDEF_DISCOVERED".equals(action) || "android.nfc.action.TAG_DISCOVERED".equals(action)) {
                if (intent.getParcelableArrayExtra("android.nfc.extra.NDEF_MESSAGES") != null) {
                    this.nfcBusy = true;
                    Tag tag = intent.getParcelableExtra("android.nfc.extra.TAG");
                    if (tag == null) {
                        this.nfcBusy = false;
                        return;
                    }

                    byte[] tagId = tag.getId();
                    // Formats the tag id as uppercase hex padded to two digits per byte. The bytes
                    // 0x04,0xA1 give the width "%04X" and "04A1", and the leading zero survives
                    // because of the padding.
                    tagSerial = String.format("%0" + (tagId.length * 2) + "X", new BigInteger(1, tagId));
                    Parcelable[] rawMsgs = intent.getParcelableArrayExtra("android.nfc.extra.NDEF_MESSAGES");
                    if (rawMsgs != null && rawMsgs.length > 0) {
                        byte[] payload = ((NdefMessage)rawMsgs[0]).getRecords()[0].getPayload();
                        // NDEF text record: status byte holds the encoding bit and the language code length
                        byte statusByte = payload.length > 0 ? payload[0] : 0;
                        String textEncoding = (statusByte & 128) == 0 ? "UTF-8" : "UTF-16";
                        int languageCodeLength = statusByte & 63;
                        message = "";

                        try {
                            // The text begins after the status byte and the language code. A
                            // status byte of 0x02 followed by "en" makes the text start at index
                            // 3. A bad length or encoding leaves the message empty.
                            message = new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
                        } catch (UnsupportedEncodingException | IndexOutOfBoundsException ignored) {
                        }

                        // The serial is shared through a static field that resetForm clears. The
                        // task receives the message and serial, and controls stay disabled until
                        // onTagResult runs.
                        MyActivity.lastTagId = tagSerial;
                        tagData = new String[]{message, tagSerial};
                        this.nfcBusy = true;
                        this.disableControls();
                        (new ScreenTask(this, this.etiquette, tagData)).execute(null);
                    } else {
                        this.nfcBusy = false;
                    }
                } else {
                    this.nfcBusy = false;
                }
            } else if ("fr.colix.cardnfc.HCE_ACTION".equals(action) || "fr.colix.cardnfc.HCE_DATA".equals(action)) {
                this.nfcBusy = true;
                // HCE broadcasts carry the serial and the text directly as extras. If either is
                // missing, nothing is processed and the busy flag is cleared.
                tagSerial = intent.getStringExtra("sn");
                message = intent.getStringExtra("payload");
                if (tagSerial != null && message != null) {
                    MyActivity.lastTagId = tagSerial;
                    tagData = new String[]{message, tagSerial};
                    this.nfcBusy = true;
                    this.disableControls();
                    (new ScreenTask(this, this.etiquette, tagData)).execute(null);
                } else {
                    this.nfcBusy = false;
                }
            }
        }
    }

    @Override
    public final void onTagResult(String[] response, String[] extra) {
        // Controls and the busy flag are released before the response is checked, so a failed tag
        // also unlocks the screen.
        this.enableControls();
        this.updateControlState();
        this.nfcBusy = false;
        if (response != null && response[0].compareTo("OK") == 0) {
            // The code is trimmed and upper-cased with the etiquette's locale. Setting signed also
            // makes handleNfcIntent ignore later tags.
            this.etiquette.current.tagCode = extra[0].trim().toUpperCase(this.etiquette.locale);
            this.etiquette.current.tagSerial = extra[1];
            this.etiquette.signed = true;
            this.requestRefresh();
        } else {
            Toast.makeText(this, this.getString(R.string.err_tag), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onRefresh() {
        // Labels are updated first, and then the state is persisted to preferences.
        this.updateLabels();
        this.saveState();
    }

    @Override
    public final void resetForm() {
        MyActivity.resetTimer();
        this.etiquette.reset();
        if (this.colisAdapter != null) {
            this.colisAdapter.refresh();
        }

        this.signature = new SignatureRecord();
        // Selects the first spinner row, which is the blank status row added in onResume, and
        // copies its id into the etiquette. An empty list is tolerated.
        this.statusSpinner.setSelection(0);

        try {
            this.etiquette.setStatusId((String)((HashMap)this.statusList.get(this.statusSpinner.getSelectedItemPosition())).get("Id"));
        } catch (IndexOutOfBoundsException ignored) {
        }

        this.scanning = false;
        this.allColisDelivered = false;
        this.stamp = "";
        this.delayCause = "";
        MyActivity.lastTagId = "";
        this.refreshList();
        // checked is cleared after refreshList, so the next requestRefresh always refreshes.
        this.etiquette.checked = false;
        this.depotInput.requestFocus();
    }

    public final void handleNoColis() {
        this.requestRefresh();
        // Clears the no-parcel and incomplete markers and persists them. If the last parcel came
        // from the camera, the scanner is reopened for the next one.
        this.etiquette.noColisFlag = "0";
        this.etiquette.current.incomplete = 0;
        this.saveState();
        if (this.scanning) {
            this.launchBarcodeScan("colis");
        }
    }

    @Override
    public final boolean confirmExit(boolean force) {
        boolean ret = false;
        // ret is computed only when a depot is set and the status is LDE, LRG, LCO or LCL.
        // Otherwise it stays false.
        if (this.etiquette.current.depot.trim().compareToIgnoreCase("") != 0) {
            if (this.etiquette.current.statusId.compareToIgnoreCase("LDE") == 0  || this.etiquette.current.statusId.compareToIgnoreCase("LRG") == 0  || this.etiquette.current.statusId.compareToIgnoreCase("LCO") == 0  || this.etiquette.current.statusId.compareToIgnoreCase("LCL") == 0 ) {
                String depotCode = this.etiquette.current.depot;
                TableDao dao = new TableDao(ColixAppState.instance.appContext, 2);
                ShareRecord record = dao.findDepotByCode(depotCode);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Only times of day are compared, by putting both onto one fixed calendar
                    // date. An unknown opening time counts as noon. Opening at 14:00:00 while it
                    // is 10:30:00 in Paris gives true.
                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                    LocalDateTime openTime;
                    if (record.openingTime != null && !record.openingTime.isEmpty()) {
                        openTime = LocalDateTime.parse("2024-01-01 " + record.openingTime, formatter);
                    } else {
                        openTime = LocalDateTime.parse("2024-01-01 12:00:00", formatter);
                    }

                    // Takes the characters from index 11 onward of the Paris timestamp and parses
                    // them as HH:mm:ss.
                    LocalDateTime currentTime = LocalDateTime.parse("2024-01-01 " + ColixAppState.nowParisDateTime().substring(11), formatter);

                    try {
                        ret = openTime.isAfter(currentTime);
                        // Depots of type MAG or PMV count as true whatever the time.
                        if (record.type.compareToIgnoreCase("MAG") == 0 || record.type.compareToIgnoreCase("PMV") == 0) {
                            ret = true;
                        }
                    } catch (DateTimeParseException ignored) {
                    }
                } else {
                    // Before API 26, SimpleDateFormat does the same comparison, and a parse
                    // failure makes ret false.
                    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);

                    try {
                        Date openTime;
                        if (record.openingTime != null && !record.openingTime.isEmpty()) {
                            openTime = formatter.parse("2024-01-01 " + record.openingTime);
                        } else {
                            openTime = formatter.parse("2024-01-01 12:00:00");
                        }

                        Date currentTime = formatter.parse("2024-01-01 " + ColixAppState.nowParisDateTime().substring(11));
                        ret = openTime != null && currentTime != null && openTime.getTime() - currentTime.getTime() > 0L;
                        if (record.type.compareToIgnoreCase("MAG") == 0 || record.type.compareToIgnoreCase("PMV") == 0) {
                            ret = true;
                        }
                    } catch (ParseException ignored) {
                        ret = false;
                    }
                }
            }
        }

        // An offline block always refuses to leave, whatever the signature state.
        if (ColixAppState.offlineBlocked) {
            Toast.makeText(
                ColixAppState.instance.appContext,
                R.string.dialog_msg_offline_alerte,
                Toast.LENGTH_SHORT
            ).show();
            return false;
        } else {
            // Block exit when deliveries are pending a signature
            if (!this.etiquette.signed && this.colisAdapter.items.size() > 0 && ret) {
                Toast.makeText(
                    ColixAppState.instance.appContext,
                    R.string.dialog_msg_sign_alerte,
                    Toast.LENGTH_SHORT
                ).show();
                return false;
            } else {
                if (this.etiquette.signed && this.colisAdapter.items.size() > 0 && ret) {
                    MyActivity.resetTimer();
                }

                return super.confirmExit(force);
            }
        }
    }

    /**
     * Forwards every broadcast it receives to the activity's handleIntent, which passes HCE
     * actions on to handleNfcIntent.
     */
    public class HCEreceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            Control_Saisie.this.handleIntent(intent);
        }
    }
}
