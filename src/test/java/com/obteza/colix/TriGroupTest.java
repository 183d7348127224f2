package com.obteza.colix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obteza.sqytrace.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.HashMap;

import colix.backend.BackendServer;
import unnamed.TaskProgressDialog;
import unnamed.PreferencesProvider;
import unnamed.ShareRecord;

/** Sorting returns to a depot (Control_Tri) and groups (Control_Group_Crea, Control_Group). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TriGroupTest extends AppDriver {
    /** Types a code in a field and presses the keyboard's action key (a wedge scanner does the same). */
    static void type(final MyActivity screen, final int field, final String text) {
        final EditText input = screen.findViewById(field);
        assertTrue("field enabled", input.isEnabled());
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    static String dialogMessage(final MyActivity screen) {
        assertTrue("a dialog is shown", screen.currentDialog != null && screen.currentDialog.isShowing());
        return ((TextView) screen.currentDialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Sorting screen with depot D001 chosen from the nearest-depot list (GetNearDepotRetour). */
    private Control_Tri triWithDepotD001() throws Exception {
        final Control_Tri tri = AppDriver.<Control_Tri>staffScreen(R.id.menu_tri).get();
        tri.findViewById(R.id.bt_finddepot).performClick();
        waitUntil("the depot list", () -> tri.currentDialog != null && tri.currentDialog.isShowing());
        final AlertDialog pick = tri.currentDialog;
        int row = -1;
        for (int i = 0; i < pick.getListView().getCount(); i++) {
            if ("D001".equals(((ShareRecord) pick.getListView().getAdapter().getItem(i)).depotCode)) {
                row = i;
            }
        }
        assertTrue("D001 is offered", row >= 0);
        pick.getListView().performItemClick(null, row, row);
        settle();
        assertEquals("D001", ((EditText) tri.findViewById(R.id.T_depot)).getText().toString());
        return tri;
    }

    /** Scans a return label, then the depot's label: the return is sent (SendDepotRetour). */
    private static void sortReturn(final Control_Tri tri, final String parcel) {
        final int before = tri.label.details.size();
        type(tri, R.id.T_colis, parcel);
        type(tri, R.id.T_depot_colis, "D001");
        waitUntil("the return handled", () -> tri.label.details.size() > before
                || tri.currentDialog != null && tri.currentDialog.isShowing());
    }

    @Test
    public void returnIsSentAndListed() throws Exception {
        final Control_Tri tri = triWithDepotD001();
        assertFalse("the progress dialog is gone", TaskProgressDialog.isActive());
        sortReturn(tri, "CX00000006");
        assertEquals(1, tri.label.details.size());

        final BackendServer.Row sent = backend.events.get(backend.events.size() - 1);
        assertEquals("SendDepotRetour", sent.s("method"));
        assertEquals("CX00000006", sent.s("num"));
        assertEquals("D001", sent.s("depot"));
        assertEquals("1", ((TextView) tri.findViewById(R.id.lab_colis)).getText().toString());
        final RecyclerView list = tri.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("CX00000006", ((TextView) list.getChildAt(0).findViewById(R.id.colis_num)).getText().toString());
        assertEquals("", ((EditText) tri.findViewById(R.id.T_colis)).getText().toString());
    }

    @Test
    public void refusedReturnShowsTheServersMessage() throws Exception {
        final Control_Tri tri = triWithDepotD001();
        backend.depots.remove("D001");
        sortReturn(tri, "CX00000006");
        assertEquals("Dépôt inconnu", dialogMessage(tri));
        assertTrue(tri.label.details.isEmpty());
        assertEquals("", ((EditText) tri.findViewById(R.id.T_colis)).getText().toString());
    }

    @Test
    public void returnAlreadyListedIsRefusedAsDuplicate() throws Exception {
        final Control_Tri tri = triWithDepotD001();
        sortReturn(tri, "CX00000006");
        final int calls = backend.calls.size();
        type(tri, R.id.T_colis, "cx00000006");
        assertEquals(tri.getString(R.string.erreur_doublon), dialogMessage(tri));
        assertEquals(1, tri.label.details.size());
        assertEquals(calls, backend.calls.size());
    }

    @Test
    public void returnScannedWithAnotherDepotsLabelIsRefused() throws Exception {
        final Control_Tri tri = triWithDepotD001();
        type(tri, R.id.T_colis, "CX00000006");
        type(tri, R.id.T_depot_colis, "D002");
        assertEquals(tri.getString(R.string.erreur_tri), dialogMessage(tri));
        assertEquals("", ((EditText) tri.findViewById(R.id.T_depot_colis)).getText().toString());
        assertTrue(tri.label.details.isEmpty());
        for (final BackendServer.Row call : backend.calls) {
            assertFalse(call.s("method").equals("SendDepotRetour"));
        }
    }

    @Test
    public void noReturnDepotFoundShowsTheEmptyListMessage() throws Exception {
        final Control_Tri tri = AppDriver.<Control_Tri>staffScreen(R.id.menu_tri).get();
        backend.depots.clear();
        tri.findViewById(R.id.bt_finddepot).performClick();
        waitUntil("the answer", () -> tri.currentDialog != null && tri.currentDialog.isShowing());
        assertEquals(tri.getString(R.string.dialog_title_near_depot_vide_5), dialogMessage(tri));
        assertEquals("", tri.label.current.depot);
        assertTrue(tri.findViewById(R.id.T_depot).isEnabled());
    }

    @Test
    public void creatingAGroupSendsItsDepot() throws Exception {
        final ActivityController<Control_Group_Crea> screen = AppDriver.<Control_Group_Crea>staffScreen(R.id.menu_group_crea);
        final Control_Group_Crea chosen = screen.get();
        final Spinner depots = chosen.findViewById(R.id.CB_depot);
        int row = -1;
        for (int i = 0; i < depots.getCount(); i++) {
            if ("D001".equals(((HashMap) depots.getItemAtPosition(i)).get("Id"))) {
                row = i;
            }
        }
        assertTrue("D001 is offered", row >= 0);
        depots.setSelection(row);
        waitUntil("the choice", () -> "D001".equals(chosen.etiqState.current.depot));
        // The screen made again (the phone turned) keeps the chosen depot.
        final Control_Group_Crea crea = screen.recreate().get();
        settle();
        assertEquals("D001", crea.etiqState.current.depot);
        assertEquals("D001", ((HashMap) ((Spinner) crea.findViewById(R.id.CB_depot)).getSelectedItem()).get("Id"));
        crea.findViewById(R.id.bt_go).performClick();
        waitUntil("the answer", () -> ((TextView) crea.findViewById(R.id.numero_colis)).length() > 0);

        assertEquals("D001", backend.avp.get(0).s("depot"));
        assertEquals(crea.getString(R.string.groupe_cree, "D001"),
                ((TextView) crea.findViewById(R.id.numero_colis)).getText().toString());
    }

    @Test
    public void groupWithoutDepotIsNotCreated() throws Exception {
        final Control_Group_Crea crea = AppDriver.<Control_Group_Crea>staffScreen(R.id.menu_group_crea).get();
        assertEquals("", crea.etiqState.current.depot);
        crea.findViewById(R.id.bt_go).performClick();
        waitUntil("the refusal", () -> crea.currentDialog != null && crea.currentDialog.isShowing());
        assertEquals(crea.getString(R.string.erreur_groupe_crea), dialogMessage(crea));
        assertEquals("", ((TextView) crea.findViewById(R.id.numero_colis)).getText().toString());
        assertTrue(backend.avp.isEmpty());
        assertTrue(crea.findViewById(R.id.bt_go).isEnabled());
    }

    @Test
    public void groupGetsItsDepotLabelAndTakesParcels() throws Exception {
        final Control_Group group = AppDriver.<Control_Group>staffScreen(R.id.menu_group).get();
        type(group, R.id.T_etiq_num_group, "G0000001");
        waitUntil("the depot label", () -> group.group.remoteId.length() > 0);
        assertEquals("D003", group.group.remoteId);
        assertEquals("GetDepotEtiq", backend.calls.get(backend.calls.size() - 1).s("method"));
        assertEquals("G0000001", backend.calls.get(backend.calls.size() - 1).s("num"));

        type(group, R.id.T_colis_temp, "CX00000002");
        waitUntil("the parcel listed", () -> group.group.colisList.size() == 1);
        assertEquals("D003", group.group.colisList.get(0).depot);
        assertEquals("1", ((TextView) group.findViewById(R.id.lab_colis)).getText().toString());

        // A code that is no parcel number is refused.
        type(group, R.id.T_colis_temp, "ZZ-12");
        assertEquals(group.getString(R.string.erreur_num), dialogMessage(group));
        group.currentDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, group.group.colisList.size());

        // The photo is for the newest parcel.
        type(group, R.id.T_colis_temp, "CX00000001");
        waitUntil("the parcel listed", () -> group.group.colisList.size() == 2);
        shadowOf(group).clickMenuItem(R.id.menu_photo);
        assertEquals("CX00000001", nextStarted().getStringExtra("num"));

        // The parcels left at the group's depot are shown.
        group.findViewById(R.id.bt_qte).performClick();
        waitUntil("the quantity", () -> ((TextView) group.findViewById(R.id.nb_cam)).length() > 0);
        assertEquals("D003", backend.calls.get(backend.calls.size() - 1).s("depot"));
        assertEquals("1", ((TextView) group.findViewById(R.id.nb_cam)).getText().toString());

        // Closing the group empties it and the dashboard no longer reopens it.
        shadowOf(group).clickMenuItem(R.id.menu_annuler);
        assertTrue(group.group.colisList.isEmpty());
        assertEquals("", ((EditText) group.findViewById(R.id.T_etiq_num_group)).getText().toString());
        assertEquals("", PreferencesProvider.get(group).getString("control_group", ""));
    }

    @Test
    public void groupUnknownToTheServerIsRefused() throws Exception {
        final Control_Group group = AppDriver.<Control_Group>staffScreen(R.id.menu_group).get();
        type(group, R.id.T_etiq_num_group, "G9999999");
        waitUntil("the refusal", () -> group.currentDialog != null && group.currentDialog.isShowing());
        assertEquals(group.getString(R.string.erreur_depot_group), dialogMessage(group));
        assertEquals("", group.group.remoteId);
        assertEquals("", ((EditText) group.findViewById(R.id.T_etiq_num_group)).getText().toString());
        assertFalse(group.findViewById(R.id.T_colis_temp).isEnabled());
    }
}
