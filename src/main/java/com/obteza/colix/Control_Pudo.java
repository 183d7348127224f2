/*
 * Runs the pickup-point movement screen. The operator sets a name by typing it or by presenting an
 * NFC card (a physical tag or a host-card-emulation broadcast), picks a status, then types or
 * scans parcel codes, which are checked locally and handed to PudoSendTask. Working data lives in
 * the PudoSearch held in etiq, which the list adapter and the background tasks also receive.
 * updateFocus opens the steps in order (name, status, parcel entry) and locks name and status once
 * a parcel is listed. Tasks start after disableControls and report back through listener callbacks
 * that re-enable controls and redraw. State is kept in the Bundle across recreation and as JSON in
 * SharedPreferences across restarts.
 */
package com.obteza.colix;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.obteza.sqytrace.R;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AlertParams;
import unnamed.ItemSelectedHandler;
import unnamed.UserFeedback;
import unnamed.SignatureRecord;
import unnamed.QuantityResultListener;
import unnamed.AlertDialogBuilder;
import unnamed.ColisAdapter;
import unnamed.EditorActionHandler;
import unnamed.FocusChangeHandler;
import unnamed.DbHelperBase;
import unnamed.PreferencesProvider;
import unnamed.PudoDialogClickListener;
import unnamed.ColixAppState;
import unnamed.PudoSendTask;
import unnamed.ScreenTask;
import unnamed.TagListener;
import unnamed.TableDao;
import unnamed.RemainingQuantityTask;
import unnamed.RefreshListener;
import unnamed.ReceiverCompat;
import unnamed.PudoMouvementRecord;
import unnamed.PudoSearch;

/**
 * The activity acts as its own click, key, refresh, quantity and tag listener, so the widgets and
 * tasks created here call back into the methods below with this instance.
 */
public class Control_Pudo extends MyActivity implements View.OnClickListener, View.OnKeyListener, RefreshListener, QuantityResultListener, TagListener {

    /**
     * Parcel direction letters: processColis maps the 15th character of a 15-character parcel code
     * to these constants to decide which statuses conflict with it.
     */
    public enum eStatut {
        A,
        R,
    }

    /**
     * Receives the host-card-emulation data broadcast matched by hceFilter while the screen is
     * resumed. It passes the broadcast down the same handleNfcIntent path as tag intents, so card
     * data from either source ends in readNfcTag.
     */
    public class HCEreceiver extends BroadcastReceiver {
        @Override
        public final void onReceive ( Context context , Intent intent ) {
            handleNfcIntent ( intent );
        }
    }

    /**
     * Quantity request button; disableControls and enableControls switch it together with cbButton
     * and colisInput.
     */
    public FloatingActionButton qteButton;
    public FloatingActionButton cbButton;
    /**
     * updateDisplay rewrites all three labels. sentCountLabel shows pudoCount and mouvCount,
     * colisCountLabel shows the history size, and incompleteLabel shows the number of history
     * records whose status is 1.
     */
    public TextView sentCountLabel;
    public TextView colisCountLabel;
    public TextView incompleteLabel;

    /**
     * Name field. processNom stores its text trimmed and uppercased in etiq.query.nom, and
     * updateFocus locks it once name and status are set or a parcel is listed.
     */
    public EditText nomInput;
    public EditText colisInput;
    public EditText refClient1Input;
    public EditText refClient2Input;

    /**
     * Rows for the two client references. focusColis and focusRefClient2 show them, and
     * updateDisplay shows them for RTK movements whose presta gives a refMode above zero.
     */
    public RelativeLayout layoutRef1;
    public RelativeLayout layoutRef2;

    public com.google.android.material.floatingactionbutton.FloatingActionButton cltButton1;
    public com.google.android.material.floatingactionbutton.FloatingActionButton cltButton2;
    public com.google.android.material.floatingactionbutton.FloatingActionButton annulButton1;
    public com.google.android.material.floatingactionbutton.FloatingActionButton annulButton2;

    public RecyclerView recyclerView;

    /**
     * Created once in onResume over etiq.history in reversed order. Its items drive the duplicate
     * check, the photo choice, the signature quantity and the focus rules.
     */
    public ColisAdapter colisAdapter;
    /**
     * Signature details sent to the signature screen and replaced by what that screen returns;
     * saved both in the Bundle and in preferences.
     */
    public SignatureRecord signature;

    /**
     * Spinner rows, each a HashMap whose Id key holds a status code. onResume loads them once,
     * with a blank row first, and resetForm reads the selected row's Id.
     */
    public ArrayList statutList;

    public NfcAdapter nfcAdapter;

    /**
     * Reference mode taken from the presta's chargeClient for RTK parcels. 0 asks for nothing, any
     * positive value asks for reference 1, and 4 lets reference 1 stay empty. Modes 2 and 3 add
     * reference 2, and 3 lets reference 2 stay empty.
     */
    public int refMode = 0;

    /**
     * scanning is true when the current parcel came from the camera scanner, so clearColis reopens
     * the scanner. awaitingRef holds parcel confirmation until the references are settled.
     * sendingTask mirrors disableControls and enableControls. alerted is set by showWarningDialog
     * and, like alertedCam, is saved and restored.
     */
    public boolean scanning = false, alerted = false, alertedCam = false, sendingTask = false, awaitingRef = false;

    /**
     * Null until onCreate fills it from the Bundle, the launching intent, saved preferences or a
     * new instance; most methods here use it without a null check.
     */
    public PudoSearch etiq = null;

    public Spinner statutSpinner = null;

    /**
     * Guards readNfcTag against overlapping card reads. onTagResult clears it, and so does any
     * early exit of the read.
     */
    public boolean nfcBusy = false;
    public final HCEreceiver hceReceiver = new HCEreceiver ();
    /**
     * Matches one of the broadcast actions that handleNfcIntent also accepts; the receiver is
     * registered in onResume and released in onPause.
     */
    public final IntentFilter hceFilter = new
      IntentFilter ( "fr.colix.cardnfc.HCE_DATA" );

    /**
     * Routes button clicks by view id. Clicks from the showcase, which is built with this
     * listener, and from any other view fall through to the parent's handler.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick ( View v ) {
        switch ( v.getId () ) {
            // Both cancel buttons call the reference handlers with scan false. That accepts an
            // empty optional reference or keeps the operator on the field.
            case R.id.bt_annul_clt_1:
                // annulation refClient1Input
                processRefClient1 ( false );
                break;

            case R.id.bt_annul_clt_2:
                // annulation refClient2Input
                processRefClient2 ( false );
                break;

            case R.id.bt_cb:
                // clic sur bouton camera
                launchBarcodeScan ();
                break;

            case R.id.bt_cb_clt_1:
                // clic sur bouton camera refClient1Input
                launchRefScan ( 1 );
                break;

            case R.id.bt_cb_clt_2:
                // clic sur bouton camera refClient2Input
                launchRefScan ( 2 );
                break;

            case R.id.bt_qte:
                // clic sur QUANTITE
                try {
                    // The quantity request runs only when the shared app state reports ready.
                    // RemainingQuantityTask receives this screen, which implements
                    // QuantityResultListener.
                    if ( ColixAppState.instance.isReady )
                        new RemainingQuantityTask ( this ).execute ( null );
                }
                catch ( IndexOutOfBoundsException ignored ) {
                }
                break;

            default:
                super.onClick ( v );
                break;
        }
    }

    /**
     * Handles the string action tags for cancel, signature and photo; any other tag goes to the
     * parent.
     */
    @Override
    public final void handleAction ( String actionTag ) {
        switch ( actionTag ) {
            case "annuler":
                // A reset happens only when confirmExit allows leaving. For example, an ETK or RTK
                // session with listed parcels and no signature or card check keeps its data and
                // shows a toast.
                if ( confirmExit ( false ) ) {
                    resetForm ();
                }
                break;

            case "sig":
                try {
                    // The signature screen opens only when at least one parcel is listed. It
                    // receives the computed signature number, the parcel count and the name, which
                    // is empty when null. Flag 501 is the code that onActivityResult handles for
                    // the signature return.
                    if ( colisAdapter.items.size () > 0 ) {
                        if ( useScanner && ( scannerLauncher != null ) ) {
                            Intent intentSign = new Intent ( this , Control_Signature.class );
                            signature.number = etiq.query.computeSignature ();
                            signature.quantity = colisAdapter.items.size ();
                            String nom = etiq.query.nom;
                            signature.name = ( nom == null ) ? "" : nom;
                            intentSign.putExtra ( "flag" , 501 );
                            intentSign.putExtra ( "signature" , signature );
                            scannerLauncher.launch ( intentSign );
                        }
                        else {
                            // Without the launcher, the scanner option is turned off and the
                            // parent's default action runs instead; launchBarcodeScan and
                            // launchRefScan fall back the same way.
                            useScanner = false;
                            launchDefault ();
                        }
                    }
                    else
                        Toast.makeText ( this , getString ( R.string.select_colis2 ) , Toast.LENGTH_SHORT ).show ();
                }
                catch ( IndexOutOfBoundsException ignored ) {
                    Toast.makeText ( this , getString ( R.string.select_colis2 ) , Toast.LENGTH_SHORT ).show ();
                }
                break;

            case "photo":
                // Clic sur Photo
                if ( MyActivity.checkPermissions () ) {
                    try {
                        Intent photoIntent;
                        photoIntent = new Intent ( this , Control_Photo.class );
                        List items = colisAdapter.items;
                        int pos;
                        // With reversed display, which onResume turns on, the photo targets the
                        // last list entry; otherwise it targets the first. On an empty list the
                        // index is -1 or 0, get throws IndexOutOfBoundsException, and the
                        // select-a-parcel toast shows.
                        if ( colisAdapter.reverse )
                            pos = items.size () - 1;
                        else
                            pos = 0;

                        PudoMouvementRecord selected = null;
                        try {
                            selected = (PudoMouvementRecord) items.get ( pos );
                        }
                        catch ( ClassCastException ignored ) {
                        }

                        photoIntent.putExtra ( "num" , selected.colisCode );
                        photoIntent.putExtra ( "depot" , selected.depot );
                        startActivity ( photoIntent );
                    }
                    catch ( IndexOutOfBoundsException ignored ) {
                        Toast.makeText ( this , getString ( R.string.select_colis1 ) , Toast.LENGTH_SHORT ).show ();
                    }
                }
                break;

            default:
                super.handleAction ( actionTag );
                break;
        }
    }

    public final void savePreferences () {
        SharedPreferences prefs = PreferencesProvider.get ( Colix.instance );
        SharedPreferences.Editor editor = prefs.edit ();

        // Sauver la date pour historique
        if ( ( etiq != null ) || ( signature != null ) ) {
            // The history date is written only while the stored control_date is empty, so later
            // saves keep the first timestamp until something clears the key.
            boolean noStoredDate = Objects.equals (
              prefs.getString ( "control_date" , "" ) ,
              ""
            );
            if ( noStoredDate )
                editor.putString (
                  "control_date" ,
                  ColixAppState.instance.nowParisDateTime ()
                );
        }

        // etiq and signature are stored as Gson JSON. control_pudo is read back when onCreate
        // starts with no Bundle and no intent extras; control_pudo_sign is read on every start
        // without a Bundle.
        if ( etiq != null ) {
            editor.putString ( "control_pudo" , new Gson ().toJson ( etiq ) );

        }

        if ( signature != null ) {
            editor.putString ( "control_pudo_sign" , new Gson ().toJson ( signature ) );
        }

        // apply commits to the in-memory preferences at once and writes to disk in the background.
        editor.apply ();
    }

    /**
     * Copies etiq into the widgets: the camera label, the parcel and reference fields, the name
     * and the three counts. Besides refreshCount and the RTK refMode lookup, it only reads state.
     */
    public final void updateDisplay () {
        ( (TextView) findViewById ( R.id.nb_cam ) ).setText ( etiq.label );

        // An empty parcel code means no parcel is in progress, so the three entry fields are
        // cleared and both reference rows hidden.
        if ( etiq.query.colisCode.compareTo ( "" ) == 0 ) {
            colisInput.getText ().clear ();
            refClient1Input.getText ().clear ();
            refClient2Input.getText ().clear ();

            layoutRef1.setVisibility ( View.GONE );
            layoutRef2.setVisibility ( View.GONE );
        }
        else {
            colisInput.setText ( etiq.query.colisCode );

            if ( etiq.query.statut.compareToIgnoreCase ( "RTK" ) == 0 ) {
                // For RTK, the presta found by etiq.resolvedName decides which reference rows
                // show. Example: refMode 2 with refClient1 filled and refClient2 empty shows both
                // rows and focuses reference 2. With refClient1 empty, only row 1 shows and it
                // takes focus.
                refMode = new TableDao ( ColixAppState.instance.appContext , 5 ).findPrestaById ( etiq.resolvedName ).chargeClient;
                if ( refMode > 0 ) {
                    layoutRef1.setVisibility ( View.VISIBLE );

                    if ( etiq.query.refClient1.compareTo ( "" ) == 0 ) {
                        refClient1Input.requestFocus ();
                        refClient1Input.getText ().clear ();
                    }
                    else {
                        refClient1Input.setText ( etiq.query.refClient1 );
                        if ( ( refMode == 2 ) || ( refMode == 3 ) ) {
                            layoutRef2.setVisibility ( View.VISIBLE );

                            if ( etiq.query.refClient2.compareTo ( "" ) == 0 ) {
                                refClient2Input.getText ().clear ();
                                refClient2Input.requestFocus ();
                            }
                            else {
                                refClient2Input.setText ( etiq.query.refClient2 );
                            }
                        }
                    }
                }
                else {
                    layoutRef1.setVisibility ( View.GONE );
                    layoutRef2.setVisibility ( View.GONE );
                }
            }
        }

        // A stored name of 0 is treated as no name and shown as an empty field.
        if ( etiq.query.nom.compareTo ( "0" ) == 0 ) {
            nomInput.getText ().clear ();
        }
        else {
            nomInput.setText ( etiq.query.nom );
        }

        // refreshCount runs first so the counts formatted below match the current history.
        etiq.refreshCount ();
        // Nb total colis et envois
        sentCountLabel.setText ( String.format (
          getString ( R.string.nb_envoi ) , etiq.pudoCount , etiq.mouvCount
        ) );

        // Nb total colis
        colisCountLabel.setText ( String.valueOf ( etiq.history.size () ) );

        // Nb colis non connus
        int unknown;
        try {
            unknown = 0;
            // Counts history records with status 1 as unknown parcels. If any entry is not a
            // PudoMouvementRecord, the whole count falls back to 0.
            for ( Object entry : etiq.history ) {
                if ( ( (PudoMouvementRecord) entry ).status == 1 )
                    unknown++;
            }
        }
        catch ( ClassCastException ignored ) {
            unknown = 0;
        }

        incompleteLabel.setText ( String.format ( getString ( R.string.nb_inconnu ) , unknown ) );
    }

    /**
     * While etiq.active is true (set by resetForm during a reset), refresh requests are dropped
     * unless a showcase exists and is not showing.
     */
    public final void requestRefresh () {
        if ( !etiq.active ) {
            etiq.found = true;
            refreshList ();
        }
        else if ( ( showcaseView != null ) && !showcaseView.isShowing () ) {
            etiq.found = true;
            refreshList ();
        }
    }

    /**
     * Starts a new session while keeping the chosen status. active stays true during the reset, so
     * requestRefresh drops refresh requests fired from inside it; then one explicit refreshList
     * redraws and active is cleared. checked goes false, so the next card read is accepted and
     * confirmExit again demands a signature for ETK or RTK.
     */
    @Override
    public final void resetForm () {
        etiq.history.clear ();
        etiq.active = true;
        etiq.found = false;
        etiq.checked = false;
        etiq.loading = false;
        etiq.resolvedName = "";
        etiq.label = "";
        etiq.errorText = "";
        // A fresh query record drops the parcel code, name and references; the status is copied
        // back just below.
        etiq.query = new PudoMouvementRecord ();
        etiq.refreshCount ();

        if ( colisAdapter != null ) {
            colisAdapter.refresh ();
        }

        try {
            // Re-reads the Id of the selected spinner row, trimmed and uppercased with the screen
            // locale; an Id of " rtk " becomes RTK. With no selected row the position is -1, the
            // lookup throws, and the status stays as the new record has it.
            String statutId = (String) ( (HashMap) statutList.get ( statutSpinner.getSelectedItemPosition () ) ).get ( "Id" );
            String statut = ( statutId == null ) ? "" : statutId;
            etiq.query.statut = statut.trim ().toUpperCase ( etiq.locale );
        }
        catch ( IndexOutOfBoundsException ignored ) {
        }

        signature = new SignatureRecord ();

        scanning = false;
        awaitingRef = false;
        // The id remembered from the last card read is dropped with the session.
        MyActivity.lastTagId = "";

        refreshList ();
        etiq.active = false;

        // abort scan
        MyActivity.resetTimer ();
        // Focus returns to the name field, the first step updateFocus opens for an empty query.
        nomInput.requestFocus ();
    }

    @Override
    public final void restoreState ( Bundle savedInstanceState ) {
        super.restoreState ( savedInstanceState );

        // Reloads what onSaveInstanceState stored under the same keys. onCreate calls this after
        // binding the views, because it writes to nomInput. The saved name also goes into the
        // query, trimmed and uppercased, and a missing name becomes empty.
        etiq = savedInstanceState.getParcelable ( "Etiq" );
        signature = savedInstanceState.getParcelable ( "signature" );

        alertedCam = savedInstanceState.getBoolean ( "alerte_CAM" );
        alerted = savedInstanceState.getBoolean ( "alerte" );
        scanning = savedInstanceState.getBoolean ( "scanning" );
        sendingTask = savedInstanceState.getBoolean ( "sending_task" );

        nomInput.setText ( savedInstanceState.getString ( "nom" ) );
        String nom = savedInstanceState.getString ( "nom" );
        String value = ( nom == null ) ? "" : nom;
        etiq.query.nom = value.trim ().toUpperCase ( etiq.locale );
    }

    @Override
    public final void startShowcase () {
        // advanceShowcase handles the tour's steps, numbered 0 to 4.
        showcaseStepCount = 4;

        // A first call builds the tour on the name field with controls disabled. singleShot(5)
        // asks the library to show this tour only once; if it is not showing after build, controls
        // return at once. A call while a tour exists ends it and restores controls.
        if ( showcaseView == null ) {
            disableControls ();

            showcaseView = new ShowcaseView.Builder ( this )
              .withMaterialShowcase ()
              .setTarget ( new ViewTarget ( nomInput ) )
              .setStyle ( R.style.CustomShowcaseTheme2 )
              .setContentTitle ( getString ( R.string.showcase_5_1_titre ) )
              .setContentText ( getString ( R.string.showcase_5_1_texte ) )
              .setOnClickListener ( this )
              .singleShot ( 5L )
              .build ();
            showcaseView.setButtonText ( getString ( R.string.next ) );

            if ( !showcaseView.isShowing () ) {
                enableControls ();
                updateFocus ();
                showcaseView = null;
            }
        }
        else {
            enableControls ();
            updateFocus ();
            showcaseView = null;
        }
    }

    @Override
    public final void advanceShowcase () {
        // Each call moves the tour one step. Steps 0 to 2 point at the scan button, the parcel
        // count and the sent count. Step 3 points at the menu and dims the five tour views to 0.4.
        // Step 4 hides the tour, restores full opacity, re-enables controls and drops the view.
        // Higher steps match no case and do nothing.
        switch ( showcaseStep ) {
            case 0:
                if ( showcaseView != null ) {
                    showcaseView.setContentTitle ( getString ( R.string.showcase_2_3_titre ) );
                    showcaseView.setContentText ( getString ( R.string.showcase_2_3_texte ) );
                    showcaseView.setTarget ( new ViewTarget ( cbButton ) );
                }
                showcaseStep = showcaseStep + 1;
                break;

            case 1:
                if ( showcaseView != null ) {
                    showcaseView.setContentTitle ( getString ( R.string.showcase_2_4_titre ) );
                    showcaseView.setContentText ( getString ( R.string.showcase_2_4_texte ) );
                    showcaseView.setTarget ( new ViewTarget ( colisCountLabel ) );
                }
                showcaseStep = showcaseStep + 1;
                break;

            case 2:
                if ( showcaseView != null ) {
                    showcaseView.setContentTitle ( getString ( R.string.showcase_2_5_titre ) );
                    showcaseView.setContentText ( getString ( R.string.showcase_2_5_texte ) );
                    showcaseView.setTarget ( new ViewTarget ( sentCountLabel ) );
                }
                showcaseStep = showcaseStep + 1;
                break;

            case 3:
                if ( showcaseView != null ) {
                    showcaseView.setContentTitle ( getString ( R.string.showcase_2_6_titre ) );
                    showcaseView.setContentText ( getString ( R.string.showcase_2_6_texte ) );
                    showcaseView.setTarget ( new ViewTarget ( menuView ) );
                    showcaseView.setButtonText ( getString ( R.string.close ) );
                }

                MyActivity.setViewsAlpha ( 0.4f , nomInput , cbButton , colisCountLabel , sentCountLabel , menuView );

                showcaseStep = showcaseStep + 1;
                break;

            case 4:
                if ( showcaseView != null ) {
                    showcaseView.hide ();
                }

                MyActivity.setViewsAlpha ( 1.0f , nomInput , cbButton , colisCountLabel , sentCountLabel , menuView );

                showcaseStep = showcaseStep + 1;
                enableControls ();
                updateFocus ();
                showcaseView = null;
                break;
        }
    }

    @Override
    public final boolean confirmExit ( boolean shouldDismissDialog ) {
        // Blocks leaving or resetting while an ETK or RTK session has listed parcels and no
        // signature or card check. Example: status RTK, two parcels and checked false give the
        // toast and return false. Once checked with parcels, the scan timer is reset before the
        // parent decides.
        if ( !etiq.checked && ( colisAdapter.items.size () > 0 ) && ( ( etiq.query.statut.compareToIgnoreCase ( "ETK" ) == 0 ) || ( etiq.query.statut.compareToIgnoreCase ( "RTK" ) == 0 ) ) ) {
            Toast.makeText ( ColixAppState.instance.appContext , R.string.dialog_msg_sign_alerte , Toast.LENGTH_SHORT ).show ();
            return false;
        }
        else {
            if ( etiq.checked && ( colisAdapter.items.size () > 0 ) ) {
                // abort scan
                MyActivity.resetTimer ();
            }
            return super.confirmExit ( shouldDismissDialog );
        }
    }

    @Override
    public final void enableControls () {
        // Re-enables the quantity and scan buttons and the parcel field, then clears sendingTask
        // so onKey stops consuming the back key.
        super.enableControls ();
        ColixAppState.instance.enableFab ( qteButton );
        ColixAppState.instance.enableFab ( cbButton );
        ColixAppState.instance.enableEditText ( colisInput );

        sendingTask = false;
    }

    @Override
    public final void onQuantityResult ( boolean isScan , String[] quantity , boolean division ) {
        // si erreur
        if ( quantity[0].compareTo ( "" ) == 0 ) {
            // Handles the quantity reply. An empty first entry means an error. OK means
            // quantity[1] holds the new camera label, and a value of 0 adds the REC message. Any
            // other first value sets no message.
            etiq.errorText = getString ( R.string.erreur_qte );
        }
        // analyse de la réponse du serveur
        else if ( quantity[0].compareToIgnoreCase ( "OK" ) == 0 ) {
            // si CAM vide, msg
            if ( quantity[1].compareToIgnoreCase ( "0" ) == 0 ) {
                etiq.errorText = getString ( R.string.dialog_msg_qte_REC );
            }

            // met a jour CAM
            etiq.label = quantity[1].trim ().toUpperCase ( etiq.locale );

            // The reply may have only two entries; reading quantity[2] then throws and is ignored.
            try {
                if ( quantity[2].compareToIgnoreCase ( "" ) != 0 ) {
                    etiq.errorText = quantity[1] + getString ( R.string.dialog_saisie_msg_space ) + "2131886266" + getString ( R.string.dialog_saisie_msg_doubledot ) + quantity[2];
                }
            }
            catch ( IndexOutOfBoundsException ignored ) {
            }
        }
        try {
            // A scanned request gives warning feedback. The alert shows only when a message was
            // set, and if the window is gone the BadTokenException is skipped.
            if ( isScan ) {
                new UserFeedback ( this , 22 ).notifyWarning ();
            }

            // Si le message d'erreur n'est pas vide, affichage du message
            if ( etiq.errorText.compareToIgnoreCase ( "" ) != 0 ) {
                showAlert ( getString ( R.string.avertissement ) , etiq.errorText , !isScan );
            }

        }
        catch ( WindowManager.BadTokenException ignored ) {

        }
        finally {
            // errorText is emptied in every case, so the next parcel check starts without this
            // message; controls, refresh and the received toast follow whatever happened above.
            etiq.errorText = "";

            enableControls ();
            requestRefresh ();
            Toast.makeText ( ColixAppState.instance.appContext , getString ( R.string.qte_recu ) , Toast.LENGTH_SHORT ).show ();
        }
    }

    @Override
    public final void disableControls () {
        super.disableControls ();
        ColixAppState.instance.disableFab ( qteButton );
        ColixAppState.instance.disableFab ( cbButton );
        ColixAppState.instance.disableEditText ( colisInput );
        sendingTask = true;
    }

    /**
     * Attaches the adapter to the list the first time it has items, then redraws and, unless a
     * tour is on screen, recomputes the enabled widgets. Any error from attaching is ignored so
     * the redraw still runs.
     */
    public final void refreshList () {
        if ( colisAdapter != null ) {
            try {
                if ( ( colisAdapter.items.size () > 0 ) && ( recyclerView.getAdapter () == null ) ) {
                    recyclerView.setAdapter ( colisAdapter );
                }
            }
            catch ( Throwable ignored ) {
            }
        }

        updateDisplay ();
        // While the showcase is visible, updateFocus is skipped so focus and enabled states do not
        // shift under the tour.
        if ( showcaseView != null ) {
            if ( !showcaseView.isShowing () ) {
                updateFocus ();
            }
        }
        else {
            updateFocus ();
        }
    }

    @Override
    public final void onTagResult ( String[] data , String[] extra ) {
        // Controls come back and nfcBusy is cleared whatever the outcome. On "OK", extra[0] is the
        // name and extra[1] the movement.
        enableControls ();
        updateFocus ();

        nfcBusy = false;

        // si la connexion réussit et get les données
        if ( ( data != null ) && ( data[0].compareTo ( "OK" ) == 0 ) ) {
            // On success the name is stored uppercased and shown, checked is set, and
            // requestRefresh lets updateFocus lock the name and open the status or parcel step. A
            // null array or any first entry other than OK shows the tag error toast instead.
            etiq.query.nom = extra[0].trim ().toUpperCase ( etiq.locale );
            etiq.query.mouvement = extra[1];

            etiq.checked = true;
            nomInput.setText ( etiq.query.nom );
            requestRefresh ();
        }
        else {
            Toast.makeText ( this , getString ( R.string.err_tag ) , Toast.LENGTH_SHORT ).show ();
        }
    }

    public final void confirmColis () {
        // Final step for a parcel; an empty code only refreshes through clearColis. Otherwise
        // validate gets the message collected so far. If errorText is still non-empty afterwards,
        // the code is dropped and the warning shown; otherwise PudoSendTask takes over. This is
        // how an error such as a duplicate, collected in processColis, reaches the operator.
        if ( etiq.query.colisCode.compareTo ( "" ) != 0 ) {
            etiq.validate ( etiq.errorText );
            if ( etiq.errorText.compareTo ( "" ) != 0 ) {
                etiq.setCode ( "" );
                showWarningDialog ();
            }
            else {
                new PudoSendTask ( this ).execute ( null );
            }
        }
        else
            clearColis ();
    }

    public final void showWarningDialog () {
        // Shows errorText in a dialog that cannot be cancelled, after dismissing any open dialog
        // so currentDialog tracks only one; OK goes to PudoDialogClickListener mode 0. If the
        // window is gone, show throws BadTokenException and nothing is shown.
        alerted = true;

        new UserFeedback ( this , 22 ).notifyError ();
        AlertDialogBuilder builder = new AlertDialogBuilder ( ColixAppState.instance.appContext );
        String title = getString ( R.string.avertissement );
        AlertParams params = builder.params;
        params.title = title;
        params.message = etiq.errorText;
        builder.setPositiveButton ( R.string.ok , new PudoDialogClickListener ( this , 0 ) );
        params.cancelable = false;
        if ( ( currentDialog != null ) && currentDialog.isShowing () )
            currentDialog.dismiss ();

        AlertDialog dialog = builder.create ();
        currentDialog = dialog;

        try {
            dialog.show ();
        }
        catch ( WindowManager.BadTokenException ignored ) {
        }
    }

    public final void launchBarcodeScan () {
        if ( checkPermissions () ) {
            if ( useScanner && ( scannerLauncher != null ) ) {
                // Opens the camera scanner with flag 350, which onActivityResult handles by
                // filling the parcel field; the presta name goes along as an extra.
                Intent intent = new Intent ( this , BarcodeActivityX.class );
                intent.putExtra ( "flag" , 350 );
                intent.putExtra ( "presta" , etiq.resolvedName );
                scannerLauncher.launch ( intent );
            }
            else {
                useScanner = false;
                launchDefault ();
            }
        }
    }

    // callback d'action
    @Override
    public final void onActivityResult ( int requestCode , int resultCode , Intent data ) {
        String barcode;
        String status;

        // The shared app context is pointed back at this screen first, because the toasts, dialogs
        // and DAOs created here use ColixAppState.instance.appContext. Cancelled results are
        // ignored for every request code.
        ColixAppState.instance.appContext = this;
        if ( resultCode != Activity.RESULT_CANCELED ) {
            switch ( requestCode ) {
                // Parcel scan: a non-empty code goes into the field and through processColis with
                // scanning set, so clearColis reopens the scanner when it runs. An empty or
                // missing result gives error feedback and a refresh.
                case 350:
                    // Si le lecteur à retourner une donné
                    if ( resultCode == Activity.RESULT_OK ) {
                        if ( data != null ) {
                            barcode = data.getStringExtra ( "barcode" );
                            // Si le colis existe
                            if ( ( barcode != null ) && ( barcode.compareTo ( "" ) != 0 ) ) {
                                // cancel la nouvelle demande de scan
                                new UserFeedback ( this , 22 ).notifySuccess ();
                                colisInput.setText ( barcode );
                                scanning = true;
                                processColis ();
                            }
                            else {
                                new UserFeedback ( this , 22 ).notifyError ();
                                requestRefresh ();
                            }
                        }
                        else {
                            new UserFeedback ( this , 22 ).notifyError ();
                            requestRefresh ();
                        }
                    }
                    break;

                // Reference scans (351 and 352) fill the matching field and run its handler as a
                // scan. scanning goes false so the parcel scanner is not reopened, and an empty
                // result does nothing.
                case 351:
                    // Si le lecteur à retourner une donné
                    if ( resultCode == Activity.RESULT_OK ) {
                        if ( data != null ) {
                            barcode = data.getStringExtra ( "barcode" );
                            // Si la ref-clt existe
                            if ( ( barcode != null ) && ( barcode.compareTo ( "" ) != 0 ) ) {
                                // cancel la nouvelle demande de scan
                                new UserFeedback ( this , 22 ).notifySuccess ();
                                refClient1Input.setText ( barcode );
                                scanning = false;
                                processRefClient1 ( true );
                            }
                        }
                    }
                    break;

                case 352:
                    // Si le lecteur à retourner une donné
                    if ( resultCode == Activity.RESULT_OK ) {
                        if ( data != null ) {
                            barcode = data.getStringExtra ( "barcode" );
                            // Si la ref-clt existe
                            if ( ( barcode != null ) && ( barcode.compareTo ( "" ) != 0 ) ) {
                                // cancel la nouvelle demande de scan
                                new UserFeedback ( this , 22 ).notifySuccess ();
                                refClient2Input.setText ( barcode );
                                scanning = false;
                                processRefClient2 ( true );
                            }
                        }
                    }
                    break;

                // Signature return: only status done counts, and a missing status makes
                // requireNonNull throw NullPointerException. The returned signature replaces the
                // local one, and the counts are refreshed.
                case 501:
                    // retour de l'écran de signature
                    if ( resultCode == Activity.RESULT_OK ) {
                        status = data.getStringExtra ( "status" );
                        Objects.requireNonNull ( status );
                        if ( status.compareTo ( "done" ) == 0 ) {
                            // checked unlocks confirmExit and makes readNfcTag ignore further
                            // cards.
                            etiq.checked = true;
                            signature = data.getParcelableExtra ( "signature" );
                            Toast toast = Toast.makeText ( this , R.string.dialog_msg_sign_envoye , Toast.LENGTH_SHORT );
                            toast.setGravity ( Gravity.CENTER , 105 , 50 );
                            toast.show ();
                            etiq.refreshCount ();
                        }
                    }
                    break;

                default:
                    super.onActivityResult ( requestCode , resultCode , data );
                    break;
            }
        }
    }

    @Override
    public final void onCreate ( Bundle savedInstanceState ) {

        // Binds the views, then loads state. When recreating, state comes from the Bundle.
        // Otherwise etiq comes from an Etiq extra, or is new when extras exist without one, and an
        // NFC launching intent is read. Without extras, etiq comes from the control_pudo
        // preference or is new. found and active are reset in every case.
        setContentView ( R.layout.control_pudo );
        super.onCreate ( savedInstanceState );
        screenTitle = getResources ().getString ( R.string.pudo );
        applyToolbarTitle ();

        nfcAdapter = NfcAdapter.getDefaultAdapter ( this );
        qteButton = findViewById ( R.id.bt_qte );
        cbButton = findViewById ( R.id.bt_cb );

        findViewById ( R.id.CKB_poid ).setVisibility ( View.GONE );

        colisCountLabel = findViewById ( R.id.lab_colis );
        incompleteLabel = findViewById ( R.id.lab_colis_inc );
        sentCountLabel = findViewById ( R.id.nb_envoi );

        nomInput = findViewById ( R.id.T_nom );
        colisInput = findViewById ( R.id.T_colis_temp );

        layoutRef1 = findViewById ( R.id.rl_1 );
        refClient1Input = findViewById ( R.id.T_clt1 );
        cltButton1 = findViewById ( R.id.bt_cb_clt_1 );

        layoutRef2 = findViewById ( R.id.rl_2 );
        refClient2Input = findViewById ( R.id.T_clt2 );
        cltButton2 = findViewById ( R.id.bt_cb_clt_2 );

        annulButton1 = findViewById ( R.id.bt_annul_clt_1 );
        annulButton2 = findViewById ( R.id.bt_annul_clt_2 );

        statutSpinner = findViewById ( R.id.CB_statut );

        recyclerView = findViewById ( R.id.recycler_view );
        LinearLayoutManager layoutManager = new LinearLayoutManager ( ColixAppState.instance.appContext );
        recyclerView.setLayoutManager ( layoutManager );
        recyclerView.setHasFixedSize ( false );

        if ( savedInstanceState != null )
            restoreState ( savedInstanceState );
        else {
            Bundle extras = getIntent ().getExtras ();
            if ( extras != null ) {
                etiq = extras.getParcelable ( "Etiq" );
                if ( etiq == null ) {
                    etiq = new PudoSearch ();
                }

                // The launching intent may itself be an NFC discovery; it is read here only when
                // it carries extras.
                handleNfcIntent ( getIntent () );
            }

            SharedPreferences pref = PreferencesProvider.get ( Colix.instance );

            if ( etiq == null ) {
                String jsonPref = pref.getString ( "control_pudo" , "" );

                if ( jsonPref.compareTo ( "" ) == 0 )
                    etiq = new PudoSearch ();
                else etiq = new Gson ().fromJson ( jsonPref , PudoSearch.class );
            }

            String jsonPref = pref.getString ( "control_pudo_sign" , "" );

            if ( jsonPref.compareTo ( "" ) == 0 ) {
                signature = new SignatureRecord ();
            }
            else {
                signature = new Gson ().fromJson ( jsonPref , SignatureRecord.class );
            }
        }

        etiq.found = false;
        etiq.active = false;

        statutSpinner.setFocusable ( true );
        statutSpinner.setFocusableInTouchMode ( true );

        qteButton.setOnClickListener ( this );
        cbButton.setOnClickListener ( this );
        cltButton1.setOnClickListener ( this );
        cltButton2.setOnClickListener ( this );
        annulButton1.setOnClickListener ( this );
        annulButton2.setOnClickListener ( this );

        // Each field gets its own handler number: parcel 1, name 2, reference 1 gets 3 and
        // reference 2 gets 0; the spinner handler uses 1.
        statutSpinner.setOnItemSelectedListener ( new ItemSelectedHandler ( this , 1 ) );
        colisInput.setOnKeyListener ( this );

        // NE S'EXECUTE QUE LORS DU CLIC SUR LE CLAVIER, ET PAS SI LE LECTEUR DE CB FAIT ENTRER
        colisInput.setOnEditorActionListener ( new EditorActionHandler ( this , 1 ) );

        // LOST FOCUS
        colisInput.setOnFocusChangeListener ( new FocusChangeHandler ( this , 1 ) );

        nomInput.setOnKeyListener ( this );
        nomInput.setOnEditorActionListener ( new EditorActionHandler ( this , 2 ) );
        nomInput.setOnFocusChangeListener ( new FocusChangeHandler ( this , 2 ) );

        refClient1Input.setOnKeyListener ( this );
        refClient1Input.setOnEditorActionListener ( new EditorActionHandler ( this , 3 ) );
        refClient1Input.setOnFocusChangeListener ( new FocusChangeHandler ( this , 3 ) );

        refClient2Input.setOnKeyListener ( this );
        refClient2Input.setOnEditorActionListener ( new EditorActionHandler ( this , 0 ) );
        refClient2Input.setOnFocusChangeListener ( new FocusChangeHandler ( this , 0 ) );

        nomInput.requestFocus ();

        // The tour starts last, after listeners are set and focus is on the name field.
        startShowcase ();
    }

    @Override
    public final boolean onKey ( View v , int keyCode , KeyEvent event ) {
        // Only a back key press is handled; other keys return false so the fields keep their
        // normal input.
        if ( ( ( event.getAction () == KeyEvent.ACTION_DOWN ) && ( event.getKeyCode () == KeyEvent.KEYCODE_BACK ) ) ) {
            // si messages saisie retour, ne rien faire
            if ( !confirmExit ( true ) )
                return true;

            // When leaving is allowed, the back key is still consumed while sendingTask is true,
            // which lasts from disableControls to enableControls.
            return sendingTask;
        }
        else
            return false;
    }

    @Override
    public final void onNewIntent ( Intent intent ) {
        // Foreground dispatch reopens this activity with SINGLE_TOP, so tags read while it is on
        // top arrive here and are read like a launching intent.
        super.onNewIntent ( intent );
        if ( intent != null ) {
            handleNfcIntent ( intent );
        }
    }

    @Override
    public final void onPause () {
        // Undoes the onResume registrations: foreground dispatch and the HCE receiver.
        super.onPause ();
        if ( nfcAdapter != null )
            nfcAdapter.disableForegroundDispatch ( this );
        unregisterReceiver ( hceReceiver );
    }

    @Override
    public final void onResume () {
        int count;
        // Seeds the status table when it is empty and builds the spinner and list once. It then
        // reselects the stored status, enables NFC foreground dispatch and the HCE receiver, and
        // ends with a refresh.
        super.onResume ();

        // The screen only runs with a logged-in user and loginAccepted set. Otherwise the app is
        // stopped.
        if ( ( ColixAppState.instance.login.compareTo ( "" ) != 0 ) && ColixAppState.instance.loginAccepted ) {
            new UserFeedback ( this , 22 ).resume ();
            DbHelperBase dbHelper = new TableDao ( this , 9 );
            // Counts the status rows to decide whether populateStatuses must fill the table.
            Cursor cursor = ( (SQLiteDatabase) dbHelper.context ).rawQuery (
              "select count(id) as 'nb' from etiq_statut" ,
              null
            );
            cursor.moveToFirst ();
            count = cursor.getInt ( 0 );
            cursor.close ();

            // si la table statut est vide,
            if ( count == 0 ) {
                populateStatuses ();
            }

            if ( statutSpinner.getAdapter () == null ) {
                // This selects statuses with position in (1000, 2040] plus a blank row from the
                // union, so the spinner offers an empty choice. Ordering by statut_id puts the
                // blank row first, since '' sorts before other text. resetForm reads the "Id" key
                // of these rows.
                statutList = dbHelper.queryMap ( "statut_id,statut_nom" , " statut_pos> 1000 and statut_pos<= 2040 " , "union select '' as 'statut_id','' as 'statut_nom' from etiq_statut order by statut_id,statut_nom" );

                // The adapter maps the Id and Value keys of each row onto the code and name views
                // of the row layout.
                SimpleAdapter adapter = new SimpleAdapter ( getBaseContext () , statutList , R.layout.row , new String[]{"Id" , "Value" , "description"} , new int[]{R.id.code , R.id.nom} );
                statutSpinner.setAdapter ( adapter );
            }

            if ( etiq.query.statut.compareTo ( "" ) != 0 ) {
                // indexOfId turns the stored status code back into a spinner position, so a
                // restored session shows its status.
                statutSpinner.setSelection ( DbHelperBase.indexOfId ( statutSpinner.getCount () , etiq.query.statut , statutList ) );
            }

            if ( colisAdapter == null ) {
                colisAdapter = new ColisAdapter ( etiq.history , this );
                // reverse is set before the first refresh, so both the list and the photo action
                // use the reversed order.
                colisAdapter.reverse = true;
                colisAdapter.refresh ();
                recyclerView.setAdapter ( colisAdapter );
            }

            if ( etiq != null )
                etiq.refreshCount ();

            // Gestion NFC
            PendingIntent pendingIntent;

            // The PendingIntent reopens this activity with SINGLE_TOP so discovered tags reach
            // onNewIntent; it is mutable so the system can add the tag extras.
            pendingIntent = PendingIntent.getActivity (
              this ,
              0 ,
              new Intent ( this , getClass () ).addFlags ( Intent.FLAG_ACTIVITY_SINGLE_TOP ) ,
              PendingIntent.FLAG_MUTABLE
            );

            if ( nfcAdapter != null ) {
                nfcAdapter.enableForegroundDispatch ( this , pendingIntent , null , null );
            }

            // From API 34, runtime receiver registration goes through ReceiverCompat.register;
            // earlier versions call registerReceiver directly.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ) {
                ReceiverCompat.register (
                  this ,
                  hceReceiver ,
                  hceFilter
                );
            }
            else {
                registerReceiver (
                  hceReceiver ,
                  hceFilter
                );
            }

            refreshList ();
        }
        else {
            ColixAppState.instance.stopAndExit ();
        }
    }

    @Override
    public final void onSaveInstanceState ( Bundle outState ) {
        // Saves the fields restoreState reads, under the same keys; the name is saved as raw field
        // text and normalised on restore.
        outState.putParcelable ( "Etiq" , etiq );
        outState.putParcelable ( "signature" , signature );

        outState.putBoolean ( "alerte_CAM" , alertedCam );
        outState.putBoolean ( "alerte" , alerted );
        outState.putBoolean ( "scanning" , scanning );
        outState.putBoolean ( "sending_task" , sendingTask );
        outState.putString ( "nom" , nomInput.getText ().toString () );

        super.onSaveInstanceState ( outState );
    }

    public final void focusColis () {
        // Moves entry from the parcel to reference 1. The parcel field and scan button lock,
        // reference 1 and its scan button unlock, and only the reference 1 row shows. Used when an
        // RTK parcel needs references and when reference 1 is missing or rejected.
        ColixAppState.instance.disableEditText ( colisInput );
        ColixAppState.instance.disableFab ( cbButton );
        ColixAppState.instance.enableEditText ( refClient1Input );
        ColixAppState.instance.enableFab ( cltButton1 );

        layoutRef2.setVisibility ( View.GONE );
        layoutRef1.setVisibility ( View.VISIBLE );
    }

    public final void focusRefClient2 () {
        // Moves entry on to reference 2 by locking reference 1 and its scan button and showing the
        // second row.
        ColixAppState.instance.disableEditText ( refClient1Input );
        ColixAppState.instance.disableFab ( cltButton1 );

        layoutRef2.setVisibility ( View.VISIBLE );
    }

    @Override
    public final void onRefresh () {
        // Redraws, then saves etiq and the signature to preferences.
        updateDisplay ();
        savePreferences ();
    }

    public final void processColis () {
        InputMethodManager imm;

        // Checks the typed or scanned parcel code. Errors are collected in errorText in this
        // order: status missing, name missing, grouped parcel, duplicate, then direction conflict.
        // An A parcel under RTK asks a yes/no question instead. An RTK parcel whose presta needs
        // references waits for them; anything else goes to confirmColis.
        imm = (InputMethodManager) getSystemService ( INPUT_METHOD_SERVICE );
        if ( imm != null )
            imm.hideSoftInputFromWindow ( colisInput.getWindowToken () , 0 );
        // Si le colis saisie ou scanner n'est pas vide
        if ( colisInput.getText ().toString ().compareToIgnoreCase ( "" ) != 0 ) {
            String colisLocal = colisInput.getText ().toString ();
            // The field is emptied at once so the next entry starts clean; the code lives on in
            // colisLocal and etiq.
            colisInput.getText ().clear ();
            // setCode runs only when the code differs, ignoring case, from the current one; its
            // outcome is read back from errorText.
            if ( etiq.query.colisCode.compareToIgnoreCase ( colisLocal ) != 0 )
                etiq.setCode ( colisLocal );
            // si la validation a révélé une erreur,
            if ( etiq.errorText.compareToIgnoreCase ( "" ) != 0 ) {
                // réinitialiser l'etiq
                etiq.setCode ( "" );
                // A setCode error clears the code and shows the warning, skipping every later
                // check.
                showWarningDialog ();
                return;
            }

            etiq.errorText = "";
            // refus si statut vide
            if ( etiq.query.statut.compareTo ( "" ) == 0 ) {
                etiq.errorText = getString ( R.string.erreur_statut );
            }
            // refus si nom vide
            else if ( etiq.query.nom.compareTo ( "" ) == 0 ) {
                etiq.errorText = getString ( R.string.erreur_nom );
            }
            // refus si groupage
            else if ( ( etiq.query.colisCode.length () == 15 ) && ( etiq.query.colisCode.substring ( 13 , 14 )
              .compareToIgnoreCase ( "G" ) == 0 ) ) {
                // A 15-character code with G at index 13 (its 14th character) is a grouped parcel
                // and is refused.
                etiq.errorText = getString ( R.string.erreur_groupage_pudo );
            }
            else {
                // boucle de controle de doublon
                String colisSaisi = colisLocal;
                List items = colisAdapter.items;
                boolean doublon = false;
                try {
                    for ( int i = 0 ; i < items.size () ; i++ ) {
                        // Compares the entered code, not the stored one, ignoring case, against
                        // each listed parcel; the first match stops the loop.
                        if ( ( (PudoMouvementRecord) items.get ( i ) ).colisCode.compareToIgnoreCase ( colisSaisi ) == 0 ) {
                            doublon = true;
                            break;
                        }
                    }
                }
                catch ( ClassCastException e ) {
                    e.getMessage ();
                }

                // refus de doublon
                if ( doublon ) {
                    etiq.errorText = getString ( R.string.erreur_doublon );
                }
            }

            // The direction letter is the 15th character, checked only when no earlier error
            // exists. R under TRA, REC or ETK, or A under EXP or STO, sets a conflict. A under RTK
            // sets the confirmation text and loading instead.
            if ( etiq.query.colisCode.length () == 15 ) {
                if ( ( etiq.errorText.compareTo ( "" ) == 0 ) && ( ( etiq.query.colisCode
                  .substring ( 14 , 15 ).compareToIgnoreCase ( "A" ) == 0 ) || ( etiq.query.colisCode
                  .substring ( 14 , 15 ).compareToIgnoreCase ( "R" ) == 0 ) ) ) {
                    // erreur R sur A et A sur R
                    switch ( eStatut.valueOf (
                      etiq.query.colisCode
                        .substring ( 14 , 15 )
                    ) ) {
                        case R:
                            if ( etiq.query.statut.compareToIgnoreCase ( "TRA" ) == 0 ) {
                                etiq.errorText = getString ( R.string.erreur_pudo_R_sur_A );
                                break;
                            }

                            if ( etiq.query.statut.compareToIgnoreCase ( "REC" ) == 0 ) {
                                etiq.errorText = getString ( R.string.erreur_pudo_R_sur_A );
                                break;
                            }

                            if ( etiq.query.statut.compareToIgnoreCase ( "ETK" ) == 0 ) {
                                etiq.errorText = getString ( R.string.erreur_pudo_R_sur_A );
                            }
                            break;

                        case A:
                            if ( etiq.query.statut.compareToIgnoreCase ( "EXP" ) == 0 ) {
                                etiq.errorText = getString ( R.string.erreur_pudo_A_sur_R );
                                break;
                            }

                            if ( etiq.query.statut.compareToIgnoreCase ( "STO" ) == 0 ) {
                                etiq.errorText = getString ( R.string.erreur_pudo_A_sur_R );
                                break;
                            }

                            if ( etiq.query.statut.compareToIgnoreCase ( "RTK" ) == 0 ) {
                                // demande de confirmation au lieu d'une erreur
                                etiq.errorText = getString ( R.string.pudo_confirm_RTK );
                                // loading marks the message as a question rather than an error; it
                                // is read as confirm just below.
                                etiq.loading = true;
                            }
                            break;
                    }
                }
            }

            // controle RTK
            if ( ( etiq.query.statut.compareToIgnoreCase ( "RTK" ) == 0 ) && ( etiq.errorText.compareTo ( "" ) == 0 ) ) {
                // Only an RTK parcel with no message so far asks the presta for its reference
                // mode. A positive mode sets awaitingRef, and the parcel then waits in focusColis
                // for reference input.
                refMode = new TableDao ( ColixAppState.instance.appContext , 5 ).findPrestaById ( etiq.resolvedName ).chargeClient;
                if ( refMode > 0 ) {
                    awaitingRef = true;
                }
            }

            boolean confirm = etiq.loading;

            // Three outcomes: a question dialog whose yes and no go to PudoDialogClickListener
            // modes 1 and 2, the reference step, or confirmColis, where a collected error reaches
            // the warning dialog.
            if ( confirm || awaitingRef ) {
                if ( confirm ) {
                    new UserFeedback ( this , 22 ).notifyError ();

                    AlertDialogBuilder builder = new AlertDialogBuilder ( ColixAppState.instance.appContext );
                    AlertParams params = builder.params;
                    params.title = "Question";
                    params.message = etiq.errorText;
                    builder.setPositiveButton ( R.string.oui , new PudoDialogClickListener ( this , 1 ) );
                    builder.setNegativeButton ( R.string.non , new PudoDialogClickListener ( this , 2 ) );
                    params.cancelable = false;
                    if ( ( currentDialog != null ) && currentDialog.isShowing () )
                        currentDialog.dismiss ();

                    AlertDialog dialog = builder.create ();
                    currentDialog = dialog;

                    try {
                        dialog.show ();
                    }
                    catch ( WindowManager.BadTokenException ignored ) {
                    }
                }
                else {
                    focusColis ();
                }
            }
            else {
                confirmColis ();
            }

        }
    }

    public final void processRefClient1 ( boolean scan ) {
        // Handles reference 1; scan is true for entry or a scanner result and false for the cancel
        // button. A non-empty value must fully match, ignoring case, one of the
        // semicolon-separated patterns in the presta's formatId; an empty formatId accepts
        // anything. Example: formatId [0-9]{8};[A-Z]{2}[0-9]{6} accepts ab123456 through its
        // second pattern.
        InputMethodManager imm = (InputMethodManager) getSystemService ( INPUT_METHOD_SERVICE );
        if ( imm != null )
            imm.hideSoftInputFromWindow ( refClient1Input.getWindowToken () , 0 );
        if ( scan ) {
            if ( refClient1Input.getText ().toString ().compareToIgnoreCase ( "" ) != 0 ) {
                String referenceTest = refClient1Input.getText ().toString ().toUpperCase ();

                String nameID = etiq.resolvedName;

                String formatid = new TableDao ( ColixAppState.instance.appContext , 5 ).findPrestaById ( nameID ).formatId;

                if ( formatid.compareToIgnoreCase ( "" ) != 0 ) {
                    String[] formats = formatid.split ( ";" );
                    boolean valid = false;

                    for ( String format : formats ) {
                        // Each part is compiled as a regular expression, so a part with invalid
                        // syntax throws PatternSyntaxException out of this method.
                        Pattern formatReg = Pattern.compile ( format , Pattern.CASE_INSENSITIVE );
                        Matcher testReg = formatReg.matcher ( referenceTest );

                        if ( testReg.matches () ) {
                            valid = true;
                            break;
                        }
                    }

                    // A rejected value is cleared, and entry stays on reference 1 with awaitingRef
                    // still set.
                    if ( !valid ) {
                        Toast.makeText ( ColixAppState.instance.appContext , R.string.erreur_id , Toast.LENGTH_SHORT ).show ();
                        refClient1Input.getText ().clear ();
                        focusColis ();
                        return;
                    }
                }

                // An accepted value ends the wait and is stored trimmed and uppercased. Modes 2
                // and 3 then move to reference 2, and other modes confirm the parcel.
                awaitingRef = false;
                etiq.query.refClient1 = refClient1Input.getText ().toString ().trim ().toUpperCase ( etiq.locale );
                if ( ( refMode == 2 ) || ( refMode == 3 ) )
                    focusRefClient2 ();
                else
                    confirmColis ();
            }
            else {
                // An empty value is accepted only in mode 4; otherwise a toast asks for it and
                // entry stays on reference 1.
                if ( refMode == 4 )  // optionel
                {
                    confirmColis ();
                }
                else {
                    Toast.makeText (
                      ColixAppState.instance.appContext ,
                      R.string.dialog_pudo_title_refclt1 ,
                      Toast.LENGTH_SHORT
                    ).show ();
                    focusColis ();
                }
            }
        }
        else {
            // Cancel clears awaitingRef before the mode check, so in modes other than 4 the field
            // stays open with the wait flag already off.
            awaitingRef = false;
            if ( refMode == 4 )  // optionel
            {
                confirmColis ();
            }
            else {
                Toast.makeText (
                  ColixAppState.instance.appContext ,
                  R.string.dialog_pudo_title_refclt1 ,
                  Toast.LENGTH_SHORT
                ).show ();
                focusColis ();
            }
        }
    }

    public final void processRefClient2 ( boolean scan ) {
        InputMethodManager imm;

        // Handles reference 2 like reference 1, with one more rule: the value must differ,
        // ignoring case, from the text in the reference 1 field. Empty or cancelled values pass
        // only in mode 3, and awaitingRef is not touched here.
        imm = (InputMethodManager) getSystemService ( INPUT_METHOD_SERVICE );
        if ( imm != null )
            imm.hideSoftInputFromWindow ( refClient2Input.getWindowToken () , 0 );
        if ( scan ) {
            if ( refClient2Input.getText ().toString ().compareToIgnoreCase ( "" ) != 0 ) {
                // Example: ABC1 in both fields is refused and cleared, and entry stays on
                // reference 2.
                if ( refClient2Input.getText ().toString ().compareToIgnoreCase ( refClient1Input.getText ()
                  .toString () ) == 0 ) {
                    // la ref client 2 doit être différente de la ref client 1
                    Toast.makeText (
                      ColixAppState.instance.appContext ,
                      R.string.dialog_pudo_title_refclt2_err ,
                      Toast.LENGTH_SHORT
                    ).show ();
                    refClient2Input.getText ().clear ();
                    focusRefClient2 ();
                }
                else {

                    String referenceTest = refClient2Input.getText ().toString ().toUpperCase ();

                    String nameID = etiq.resolvedName;

                    String formatid = new TableDao ( ColixAppState.instance.appContext , 5 ).findPrestaById ( nameID ).formatId;

                    if ( formatid.compareToIgnoreCase ( "" ) != 0 ) {
                        String[] formats = formatid.split ( ";" );
                        boolean valid = false;

                        for ( String format : formats ) {
                            Pattern formatReg = Pattern.compile ( format , Pattern.CASE_INSENSITIVE );
                            Matcher testReg = formatReg.matcher ( referenceTest );

                            if ( testReg.matches () ) {
                                valid = true;
                                break;
                            }
                        }

                        if ( !valid ) {
                            Toast.makeText (
                              ColixAppState.instance.appContext ,
                              R.string.erreur_id ,
                              Toast.LENGTH_SHORT
                            ).show ();
                            refClient2Input.getText ().clear ();
                            focusRefClient2 ();
                            return;
                        }
                    }

                    // An accepted reference 2 completes the references, so the parcel goes
                    // straight to confirmColis.
                    etiq.query.refClient2 = refClient2Input.getText ().toString ().trim ().toUpperCase ( etiq.locale );
                    confirmColis ();
                }
            }
            else {
                if ( refMode == 3 )  // optionel
                {
                    confirmColis ();
                }
                else {
                    Toast.makeText (
                      ColixAppState.instance.appContext ,
                      R.string.dialog_pudo_title_refclt2 ,
                      Toast.LENGTH_SHORT
                    ).show ();
                    focusRefClient2 ();
                }
            }
        }
        else {
            if ( refMode == 3 )  // optionel
            {
                confirmColis ();
            }
            else {
                Toast.makeText (
                  ColixAppState.instance.appContext ,
                  R.string.dialog_pudo_title_refclt2 ,
                  Toast.LENGTH_SHORT
                ).show ();
                focusRefClient2 ();
            }
        }
    }

    public final void processNom () {
        // Stores a changed name and refreshes, which through updateFocus moves on to the status or
        // parcel step; empty text is ignored. The change test compares the raw text ignoring case,
        // so " abc " against a stored ABC counts as a change and stores ABC again.
        InputMethodManager imm = (InputMethodManager) getSystemService ( INPUT_METHOD_SERVICE );
        if ( imm != null )
            imm.hideSoftInputFromWindow ( nomInput.getWindowToken () , 0 );
        // si nom changé
        if ( nomInput.getText ().toString ().compareToIgnoreCase ( "" ) != 0 ) {
            if ( etiq.query.nom.compareToIgnoreCase ( nomInput.getText ().toString () ) != 0 ) {
                etiq.query.nom = nomInput.getText ().toString ().trim ().toUpperCase ( etiq.locale );
                // A typed name ends scanner mode, so clearColis does not reopen the camera.
                scanning = false;
                requestRefresh ();
            }
        }
    }

    public final void clearColis () {
        // Runs when no parcel code remains: it refreshes, sets etiq.zipCode to 0 and the query
        // status to 0, saves, and reopens the camera scanner if the last parcel came from it.
        requestRefresh ();
        etiq.zipCode = "0";
        etiq.query.status = 0;

        savePreferences ();
        if ( scanning ) {
            launchBarcodeScan ();
        }
    }

    public final void launchRefScan ( int test ) {
        if ( checkPermissions () ) {
            if ( useScanner && ( scannerLauncher != null ) ) {
                int flag;
                // test 1 sends flag 351 and any other value sends 352; onActivityResult uses the
                // same codes to fill reference 1 or reference 2.
                if ( test == 1 )
                    flag = 351;
                else
                    flag = 352;
                Intent intent = new Intent ( this , BarcodeActivityX.class );
                intent.putExtra ( "flag" , flag );
                intent.putExtra ( "presta" , etiq.resolvedName );
                scannerLauncher.launch ( intent );
            }
            else {
                useScanner = false;
                launchDefault ();
            }
        }
    }

    /**
     * Enable the available widgets and set the focus
     */
    public final void updateFocus () {
        // Once a parcel is listed, name and status lock and the parcel field takes focus. With an
        // empty list, no name opens only the name field, and a name without a status enables and
        // focuses the spinner. With both set, the parcel field and scan button open.
        if ( ( colisAdapter != null ) && ( colisAdapter.items.size () > 0 ) ) {
            ColixAppState.instance.enableFab ( cbButton );
            ColixAppState.instance.enableEditText ( colisInput );
            ColixAppState.instance.disableEditText ( nomInput );

            statutSpinner.setEnabled ( false );

            recyclerView.setEnabled ( true );

            colisInput.requestFocus ();
        }
        else {
            recyclerView.setEnabled ( false );

            if ( etiq.query.nom.compareTo ( "" ) == 0 ) {
                ColixAppState.instance.disableEditText ( colisInput );
                ColixAppState.instance.disableFab ( cbButton );

                ColixAppState.instance.enableEditText ( nomInput );

                statutSpinner.setEnabled ( false );
            }
            else {
                if ( etiq.query.statut.compareTo ( "" ) == 0 ) {
                    statutSpinner.setEnabled ( true );
                    statutSpinner.requestFocus ();
                }
                else {
                    ColixAppState.instance.enableEditText ( colisInput );
                    ColixAppState.instance.enableFab ( cbButton );

                    ColixAppState.instance.disableEditText ( nomInput );

                    statutSpinner.setEnabled ( true );
                    colisInput.requestFocus ();
                }
            }
        }
    }

    public final void handleNfcIntent ( Intent intent ) {
        if ( intent != null ) {
            // Stores the intent as the current one, then sends NFC tag discoveries and the two HCE
            // actions to readNfcTag; other actions are ignored.
            setIntent ( intent );
            String action = intent.getAction ();
            if ( NfcAdapter.ACTION_NDEF_DISCOVERED.equals ( action ) || NfcAdapter.ACTION_TAG_DISCOVERED.equals ( action ) ) {
                readNfcTag ( intent );
            }
            else if ( "fr.colix.cardnfc.HCE_ACTION".equals ( action ) || "fr.colix.cardnfc.HCE_DATA".equals ( action ) ) {
                // Handle the HCE intent here
                readNfcTag ( intent );
            }
        }
    }

    public final void readNfcTag ( Intent intent ) {
        // Reads one card and starts ScreenTask with a two-entry array: the card text, then the
        // card id. Physical tags must carry NDEF messages, and the text comes from the first
        // record of the first message. HCE broadcasts give both values as the sn and payload
        // extras.
        if ( intent != null ) {
            // nfcBusy allows one card read at a time. It is set before the card task (ScreenTask) starts, every
            // early exit below resets it, and onTagResult clears it when the task reports back. Tags
            // that arrive in between are dropped.
            if ( !nfcBusy ) {
                // Once etiq.checked is set (card read with "OK" or signature done), further cards
                // are ignored until resetForm resets it.
                if ( !etiq.checked ) {
                    String action = intent.getAction ();
                    if ( NfcAdapter.ACTION_NDEF_DISCOVERED.equals ( action ) || NfcAdapter.ACTION_TAG_DISCOVERED.equals ( action ) ) {
                        if ( intent.getParcelableArrayExtra ( NfcAdapter.EXTRA_NDEF_MESSAGES ) != null ) {
                            nfcBusy = true;
                            // Récupération du tag
                            Tag tag = intent.getParcelableExtra ( NfcAdapter.EXTRA_TAG );
                            if ( tag == null ) {
                                nfcBusy = false;
                            }
                            else {
                                byte[] tagId = tag.getId ();
                                // The tag id becomes uppercase hex with two digits per byte, and
                                // BigInteger with signum 1 keeps the bytes unsigned. Example:
                                // bytes 04 and A1 give the format %04X and the string 04A1, the
                                // leading zero kept by the padding.
                                String tagIdStr = String.format ( "%0" + ( tagId.length * 2 ) + "X" , new BigInteger ( 1 , tagId ) );

                                // Récupère les messages
                                Parcelable[] messages = intent.getParcelableArrayExtra ( NfcAdapter.EXTRA_NDEF_MESSAGES );
                                if ( ( messages != null ) && ( messages.length > 0 ) ) {
                                    // Extraire le premier enregistrement NDEF
                                    NdefMessage message = (NdefMessage) messages[0];
                                    byte[] payload = message.getRecords ()[0].getPayload ();

                                    // Le bit de poids fort indique UTF-16 ou UTF-8
                                    String cardDataStr = "";
                                    // An empty payload picks UTF-8 without reading payload[0].
                                    String textEncoding = ( ( payload.length == 0 ) || ( ( payload[0] & 0x80 ) == 0 ) ) ? "UTF-8" : "UTF-16";

                                    // Obtenir le message utile (sautez le premier octet, puis sautez le code de langue)
                                    try {
                                        // The text starts after the status byte and the language
                                        // code. Example: status byte 0x02 with a two-byte language
                                        // code on a 10-byte payload gives offset 3 and length 7.
                                        // If the encoding is rejected or the record is too short,
                                        // cardDataStr stays empty and the task still runs with it.
                                        cardDataStr = new String ( payload , ( payload[0] & 0x3f ) + 1 , payload.length - ( payload[0] & 0x3f ) - 1 , textEncoding );
                                    }
                                    catch ( UnsupportedEncodingException | IndexOutOfBoundsException ignoredException ) {
                                    }

                                    // The id stays in MyActivity.lastTagId until resetForm clears
                                    // it.
                                    MyActivity.lastTagId = tagIdStr;
                                    String[] data = new String[]{
                                      cardDataStr ,
                                      tagIdStr
                                    };

                                    // Controls lock before the task starts and come back in
                                    // onTagResult.
                                    nfcBusy = true;
                                    disableControls ();

                                    new ScreenTask ( this , etiq , data ).execute ( null );
                                }
                                else {
                                    nfcBusy = false;
                                }
                            }
                        }
                        else
                            nfcBusy = false;
                    }
                    else if ( "fr.colix.cardnfc.HCE_ACTION".equals ( action ) || "fr.colix.cardnfc.HCE_DATA".equals ( action ) ) {
                        nfcBusy = true;
                        String tagSerial = intent.getStringExtra ( "sn" );
                        String payload = intent.getStringExtra ( "payload" );

                        // Both extras are required; when either is missing, the busy flag is
                        // released and nothing else happens.
                        if ( ( tagSerial != null ) && ( payload != null ) ) {
                            MyActivity.lastTagId = tagSerial;
                            String[] data = new String[]{
                              payload ,
                              tagSerial
                            };

                            nfcBusy = true;
                            disableControls ();

                            new ScreenTask ( this , etiq , data ).execute ( null );
                        }
                        else {
                            nfcBusy = false;
                        }
                    }
                }
            }
        }
    }
}
