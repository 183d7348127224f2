/*
 * Shows the depot choice step of group label creation, with its state in a CreaEtiq taken from the
 * "Etiq" extra, created new, or restored from instance state. On each resume with a valid login,
 * it fills the etiq_depot table through populateStatuses if empty. It then loads the depot spinner
 * once from that table and keeps etiqState's depot and the spinner row in step. The go button and
 * spinner selection are handled by ClickHandler (index 3) and ItemSelectedHandler (index 0).
 * enableControls and disableControls switch both widgets and animate the button.
 */
package com.obteza.colix;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.obteza.sqytrace.R;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ItemSelectedHandler;
import unnamed.UserFeedback;
import unnamed.ClickHandler;
import unnamed.DbHelperBase;
import unnamed.ColixAppState;
import unnamed.TableDao;
import unnamed.CreaEtiq;

public class Control_Group_Crea extends MyActivity {
    public static final int zeroCode = 0;

    // widgets
    public Spinner depotSpinner = null;
    public CreaEtiq etiqState = null;
    public ImageButton goButton;
    public TextView colisNumberLabel;
    /**
     * Each row is a map read with keys "Id" (depot code) and "Value"; the spinner adapter and the
     * depot lookup both use these keys.
     */
    public ArrayList depotList;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.control_group_crea);
        super.onCreate(savedInstanceState);
        this.screenTitle = getResources().getString(R.string.groupage);
        this.applyToolbarTitle();

        // The control toggles load their button animations from appContext, so it must point at
        // this activity.
        ColixAppState.instance.appContext = this;

        // charger les objets graphiques
        goButton = findViewById(R.id.bt_go);
        depotSpinner = findViewById(R.id.CB_depot);
        colisNumberLabel = findViewById(R.id.numero_colis);

        // If extras exist without "Etiq", a new CreaEtiq is made, as when there are no extras.
        if (savedInstanceState == null) {
            // au demarrage on recupere l'objet qui a été passé, sinon on en cree un nouveau
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                etiqState = extras.getParcelable("Etiq");
            } if (etiqState == null) {
                etiqState = new CreaEtiq();
            }
        } else {
            restoreState(savedInstanceState);
        }

        // Cleared on every creation, whatever the state's source.
        if (etiqState != null) {
            etiqState.refreshPending = false;
            etiqState.checked = false;
        }

        depotSpinner.setFocusable(true);
        depotSpinner.setFocusableInTouchMode(true);

        // charger le bouton go et les listeners
        goButton.setOnClickListener(new ClickHandler(this, 3));
        depotSpinner.setOnItemSelectedListener(new ItemSelectedHandler(this, 0));


    }

    @Override
    public final void onResume() {
        super.onResume();
        // Works only with a non-empty, accepted login; otherwise the app exits.
        if (!(ColixAppState.login.compareTo("") == 0) && ColixAppState.loginAccepted) {
            TableDao depotDao = new TableDao(this, 2);

            SQLiteDatabase db = (SQLiteDatabase) depotDao.context;
            Cursor cursor = db.rawQuery("select count(depot_id) as 'nb' from etiq_depot", null);
            cursor.moveToFirst();
            int nbDepot = cursor.getInt(0);
            cursor.close();

            // An empty depot table is filled first, so the spinner query below has rows.
            if (nbDepot == 0) {
                populateStatuses();
            }
            // charger le spinner de depots
            if (depotSpinner.getAdapter() == null) {
                String crit = "depot_code,depot_nom";
                // Keeps depots whose list is not 99 and whose type is STO or PUD, and adds one
                // blank row; ordered by code, an empty code sorts first.
                depotList = depotDao.queryMap(crit, " depot_liste !=99 and (depot_type='STO' or depot_type='PUD') ", " union select '' as 'depot_code','' as 'depot_nom' from etiq_depot order by depot_code");

                SimpleAdapter adapter = new SimpleAdapter(getBaseContext(),
                        depotList, R.layout.row, new String[]{"Id", "Value"}, new int[]{
                        R.id.code, R.id.nom});
                depotSpinner.setAdapter(adapter);
                // The depot is taken from the spinner's current row unless the label already has
                // one. A non-empty code then moves the spinner to the matching row.
                if (etiqState.current.depot.compareTo("") == 0) {
                    etiqState.setDepot((String) ((HashMap) depotList.get(depotSpinner.getSelectedItemPosition())).get("Id"));
                }

                if (etiqState.current.depot.compareTo("") != 0) {
                    depotSpinner.setSelection(DbHelperBase.indexOfId(depotSpinner.getCount(), etiqState.current.depot, depotList));
                }
                ColixAppState.setStatus(0, "");
            }
        } else {
            ColixAppState.instance.stopAndExit();
        }
        new UserFeedback(this, 22).resume();
        depotSpinner.requestFocus();
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ColixAppState.instance.appContext = this;
        // récupérer l'objet Etiq qui était contenu dans outState
        restoreState(savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(Bundle outstate) {
        // sauver l'etiquette pour pouvoir la recuperer au redémarrage
        outstate.putParcelable("Etiq", etiqState);
        super.onSaveInstanceState(outstate);
    }

    @Override
    public final void onDestroy() {
        // Drops the label state with the activity.
        etiqState = null;
        super.onDestroy();
    }

    @Override
    public final void restoreState(Bundle savedInstanceState) {
        etiqState = savedInstanceState.getParcelable("Etiq");
    }

    @Override
    public final void resetForm() {
        etiqState.reset();
        // Back to the first spinner row, with the parcel number label blank.
        depotSpinner.setSelection(0);
        colisNumberLabel.setText("");
        etiqState.checked = false;
    }


    @Override
    public final void enableControls() {
        super.enableControls();
        goButton.setEnabled(true);
        goButton.setFocusable(true);
        // The disabled state is shown both by focus and by the on/off animations.
        goButton.startAnimation(AnimationUtils.loadAnimation(ColixAppState.instance.appContext, R.anim.bouton_on));
        depotSpinner.setEnabled(true);
    }


    @Override
    public final void disableControls() {
        super.disableControls();
        goButton.setEnabled(false);
        goButton.setFocusable(false);
        goButton.startAnimation(AnimationUtils.loadAnimation(ColixAppState.instance.appContext, R.anim.bouton_off));
        depotSpinner.setEnabled(false);
    }
}
