package unnamed;

import android.content.Intent;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.obteza.colix.Control_Dashboard;
import com.obteza.colix.Control_Group_Crea;
import com.obteza.colix.Control_Legal;
import com.obteza.colix.Control_Signature;
import com.obteza.colix.activity_route.DepotFiche;
import com.obteza.colix.activity_route.EtiqFiche;
import com.obteza.colix.activity_route.RoutePage;
import com.obteza.colix.activity_route.SousTraitantFiche;
import com.obteza.colix.common.objet.Map;
import com.obteza.showcaseview.ShowcaseView;
import com.obteza.sqytrace.R;

/**
 * One listener for many controls: kind picks the action and decides the runtime type target must
 * have; a mismatched pair fails with ClassCastException on click.
 */
public final class ClickHandler implements View.OnClickListener
{
    public final int kind;
    public final Object target;

    /**
     * Neither argument is checked here; the pairing only matters when onClick casts target.
     */
    public ClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Any kind without its own case, including negatives and values above 16, ends in the default
     * branch and treats target as SousTraitantFiche.
     */
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                // The existing Editable is cleared in place rather than replaced; with no EditText
                // attached the click does nothing, not even the icon refresh.
                final ClearTextHandler clearTextHandler = (ClearTextHandler)this.target;
                final EditText editText = clearTextHandler.editText;
                if (editText != null) {
                    final Editable text = editText.getText();
                    // A null Editable skips the clear, but the icon state is still refreshed.
                    if (text != null) {
                        text.clear();
                    }
                    clearTextHandler.refreshIconState();
                }
                break;
            }
            // Closes the activity held by target.
            case 1: {
                ((ActivityHolder)this.target).activity.finish();
                break;
            }
            case 2: {
                final Control_Dashboard control_Dashboard = (Control_Dashboard)this.target;
                final int request_NONE = Control_Dashboard.REQUEST_NONE;
                // Every click starts another task; nothing here waits for or cancels a previous
                // one.
                new DashboardTask(control_Dashboard, "actu").start(null);
                break;
            }
            case 3: {
                final Control_Group_Crea control_Group_Crea = (Control_Group_Crea)this.target;
                final int zeroCode = Control_Group_Crea.zeroCode;
                // Every click starts another creation task, so repeated taps start several.
                new GroupCreateTask(control_Group_Crea).start(null);
                break;
            }
            case 4: {
                final Control_Legal control_Legal = (Control_Legal)this.target;
                final int default_RESULT = Control_Legal.DEFAULT_RESULT;
                // a().b() runs before finish, while the activity is still alive.
                control_Legal.a().b();
                control_Legal.finish();
                break;
            }
            case 5: {
                final Control_Signature control_Signature = (Control_Signature)this.target;
                final String signatureDir = Control_Signature.signatureDir;
                // Unlike case 4, the activity stays open after a().b().
                control_Signature.a().b();
                break;
            }
            case 6: {
                final DepotFiche depotFiche = (DepotFiche)this.target;
                final int default_VALUE = DepotFiche.DEFAULT_VALUE;
                // Same pattern as case 5; the screen is not finished.
                depotFiche.a().b();
                break;
            }
            case 7: {
                ((ActionPanel)this.target).onActionClicked();
                break;
            }
            case 8: {
                final DepotDetail depotDetail = (DepotDetail)this.target;
                // Opens the Map screen from the application context with the four extras icon,
                // depot, lat and lng.
                final Intent intent = new Intent(AppState.instance.appContext, Map.class);
                // Here icon is taken from depot.timestamp, while case 14 puts a mipmap resource id
                // under the same key.
                intent.putExtra("icon", depotDetail.depot.timestamp);
                intent.putExtra("depot", depotDetail.depot.name);
                intent.putExtra("lat", depotDetail.depot.address.latitude);
                intent.putExtra("lng", depotDetail.depot.address.longitude);
                AppState.instance.appContext.startActivity(intent);
                break;
            }
            case 9: {
                final EtiqFiche etiqFiche = (EtiqFiche)this.target;
                final int default_VALUE4 = EtiqFiche.DEFAULT_VALUE;
                // Same pattern as case 5; the screen is not finished.
                etiqFiche.a().b();
                break;
            }
            case 10: {
                final Map map = (Map)this.target;
                final int origin = Map.ORIGIN;
                // As in case 4, a().b() runs first and the Map screen closes afterwards.
                map.a().b();
                map.finish();
                break;
            }
            case 11: {
                ((SelectionPanel)this.target).onItemClicked();
                throw null;
            }
            case 12: {
                final PasswordToggleHandler toggleHandler = (PasswordToggleHandler)this.target;
                final TextView passwordField = toggleHandler.editText;
                if (passwordField != null) {
                    // The cursor end is read before the mask changes, because swapping the
                    // transformation method resets the text and can move the cursor.
                    final int selectionEnd = passwordField.getSelectionEnd();
                    final TextView field = toggleHandler.editText;
                    // Toggle: an existing password mask is removed, and any other method,
                    // including none, is replaced by the mask.
                    if (field != null && field.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        toggleHandler.editText.setTransformationMethod(null);
                    }
                    else {
                        toggleHandler.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // getSelectionEnd returns -1 when there is no cursor, so nothing is restored
                    // in that case.
                    if (selectionEnd >= 0) {
                        toggleHandler.editText.setSelection(selectionEnd);
                    }
                    toggleHandler.refreshIconState();
                    break;
                }
                break;
            }
            case 13: {
                final RoutePage routePage = (RoutePage)this.target;
                final int default_VALUE5 = RoutePage.DEFAULT_VALUE;
                // Same pattern as case 5; the screen is not finished.
                routePage.a().b();
                break;
            }
            case 14: {
                // Taps inside an expandable depot list: row taps expand or collapse, and the map
                // button opens the Map screen for that depot.
                final DepotListAdapter adapter = (DepotListAdapter)this.target;
                final ExpandableSource source = adapter.source;
                ListItemHolder holder = null;
                // The tapped view is traced back to its ViewHolder through the enclosing
                // RecyclerView; a view outside any list leaves holder null and the click is
                // ignored.
                final RecyclerView recyclerView = ViewUtils.findParentRecyclerView(view);
                if (recyclerView != null) {
                    final View itemView = recyclerView.E(view);
                    if (itemView != null) {
                        holder = recyclerView.N(itemView);
                    }
                }
                if (holder != null) {
                    final int position = holder.getPosition();
                    // -1 means the holder has no current position, so the click is dropped.
                    if (position != -1) {
                        final ExpandController controller = source.controller;
                        long value;
                        // Without a controller the packed value is -1L, which unpacks to -1 for
                        // both group and child.
                        if (controller == null) {
                            value = -1L;
                        }
                        else {
                            value = controller.state.getPackedPosition(position);
                        }
                        // Low 32 bits hold the group position, high 32 bits the child position (-1 for a group row).
                        final int groupPosition = (int)(0xffffffffL & value);
                        // The unsigned shift fills with zeros and the cast keeps 32 bits, so
                        // 0x0000000300000005 gives group 5, child 3, and an all-ones high half
                        // reads back as -1.
                        final int childPosition = (int)(value >>> 32);
                        // Looked up before the view id is checked, so it happens for every tap,
                        // including ids that are then ignored.
                        final DepotItem item = (DepotItem)adapter.groups.get(groupPosition);
                        // Ids other than the four handled here do nothing.
                        switch (view.getId()) {
                            case R.id.container:
                            case R.id.depot_container:
                            case R.id.indicator: {
                                // A group row toggles between expanded and collapsed; a tap on a
                                // child row always collapses its group.
                                if (childPosition == -1) {
                                    final ExpandController controller2 = source.controller;
                                    if (controller2 != null && controller2.state.isExpanded(groupPosition)) {
                                        final ExpandController controller3 = source.controller;
                                        if (controller3 != null) {
                                            controller3.collapseGroup(groupPosition, false);
                                        }
                                    }
                                    else {
                                        final ExpandController controller4 = source.controller;
                                        if (controller4 != null) {
                                            controller4.expandGroup(groupPosition, false);
                                        }
                                    }
                                }
                                else {
                                    final ExpandController controller5 = source.controller;
                                    if (controller5 != null) {
                                        controller5.collapseGroup(groupPosition, false);
                                    }
                                }
                                break;
                            }
                            case R.id.map: {
                                final String address = item.address;
                                // Latitude comes from getPriceOrDefault and longitude from
                                // getTotalOrDefault; both must hold decimal text or parseDouble
                                // throws NumberFormatException, and null throws
                                // NullPointerException.
                                final double double1 = Double.parseDouble(item.getPriceOrDefault());
                                final double double2 = Double.parseDouble(item.getTotalOrDefault());
                                final LatLng latLng = new LatLng(double1, double2);
                                final String size = item.size;
                                int n;
                                // A null size falls back to the plain google icon.
                                if (size != null) {
                                    switch (size) {
                                        // Any size code not listed below gets google_bleu.
                                        default: {
                                            n = R.mipmap.google_bleu;
                                            break;
                                        }
                                        case "VOI":
                                        case "CAB": {
                                            n = R.mipmap.google_voi;
                                            break;
                                        }
                                        case "STO": {
                                            n = R.mipmap.google_sto;
                                            break;
                                        }
                                        case "PUD": {
                                            n = R.mipmap.google;
                                            break;
                                        }
                                        case "PRE":
                                        case "PMV":
                                        case "MAG":
                                        case "CLT": {
                                            // substring(0, 3) needs an address of at least three
                                            // characters; shorter text throws
                                            // StringIndexOutOfBoundsException and a null address
                                            // NullPointerException. Addresses starting with HAP
                                            // win over the extra1 code.
                                            if (address.substring(0, 3).compareTo("HAP") == 0) {
                                                n = R.mipmap.google_hap;
                                                break;
                                            }
                                            // A String switch on a null extra1 throws
                                            // NullPointerException.
                                            final String extra1 = item.extra1;
                                            // Two steps: the code is first turned into a number
                                            // from 0 to 34, then the number into an icon; -1,
                                            // meaning no match, ends at google_clt.
                                            int n2 = -1;
                                            switch (extra1) {
                                                // Codes do not all get their own icon: L002 and D007
                                                // both give google_d007, F003 and D003 give
                                                // google_d003, F002 and D006 give google_d006.
                                                case "L002": {
                                                    n2 = 34;
                                                    break;
                                                }
                                                case "F003": {
                                                    n2 = 33;
                                                    break;
                                                }
                                                case "F002": {
                                                    n2 = 32;
                                                    break;
                                                }
                                                case "D028": {
                                                    n2 = 31;
                                                    break;
                                                }
                                                case "D027": {
                                                    n2 = 30;
                                                    break;
                                                }
                                                case "D026": {
                                                    n2 = 29;
                                                    break;
                                                }
                                                case "D025": {
                                                    n2 = 28;
                                                    break;
                                                }
                                                case "D024": {
                                                    n2 = 27;
                                                    break;
                                                }
                                                case "D023": {
                                                    n2 = 26;
                                                    break;
                                                }
                                                case "D022": {
                                                    n2 = 25;
                                                    break;
                                                }
                                                case "D021": {
                                                    n2 = 24;
                                                    break;
                                                }
                                                case "D020": {
                                                    n2 = 23;
                                                    break;
                                                }
                                                case "D019": {
                                                    n2 = 22;
                                                    break;
                                                }
                                                case "D018": {
                                                    n2 = 21;
                                                    break;
                                                }
                                                case "D017": {
                                                    n2 = 20;
                                                    break;
                                                }
                                                case "D016": {
                                                    n2 = 19;
                                                    break;
                                                }
                                                case "D015": {
                                                    n2 = 18;
                                                    break;
                                                }
                                                case "D014": {
                                                    n2 = 17;
                                                    break;
                                                }
                                                case "D013": {
                                                    n2 = 16;
                                                    break;
                                                }
                                                case "D012": {
                                                    n2 = 15;
                                                    break;
                                                }
                                                case "D011": {
                                                    n2 = 14;
                                                    break;
                                                }
                                                case "D010": {
                                                    n2 = 13;
                                                    break;
                                                }
                                                case "D009": {
                                                    n2 = 12;
                                                    break;
                                                }
                                                case "D008": {
                                                    n2 = 11;
                                                    break;
                                                }
                                                case "D007": {
                                                    n2 = 10;
                                                    break;
                                                }
                                                case "D006": {
                                                    n2 = 9;
                                                    break;
                                                }
                                                case "D005": {
                                                    n2 = 8;
                                                    break;
                                                }
                                                case "D004": {
                                                    n2 = 7;
                                                    break;
                                                }
                                                case "D003": {
                                                    n2 = 6;
                                                    break;
                                                }
                                                case "D002": {
                                                    n2 = 5;
                                                    break;
                                                }
                                                case "B050": {
                                                    n2 = 4;
                                                    break;
                                                }
                                                case "B045": {
                                                    n2 = 3;
                                                    break;
                                                }
                                                case "B043": {
                                                    n2 = 2;
                                                    break;
                                                }
                                                case "B042": {
                                                    n2 = 1;
                                                    break;
                                                }
                                                case "B007": {
                                                    n2 = 0;
                                                    break;
                                                }
                                            }
                                            // To add a code, give it an unused number in the
                                            // switch above and a case here; a number with no case
                                            // here also ends at google_clt.
                                            switch (n2) {
                                                default: {
                                                    n = R.mipmap.google_clt;
                                                    break;
                                                }
                                                case 34: {
                                                    n = R.mipmap.google_d007;
                                                    break;
                                                }
                                                case 33: {
                                                    n = R.mipmap.google_d003;
                                                    break;
                                                }
                                                case 32: {
                                                    n = R.mipmap.google_d006;
                                                    break;
                                                }
                                                case 31: {
                                                    n = R.mipmap.google_d028;
                                                    break;
                                                }
                                                case 30: {
                                                    n = R.mipmap.google_d027;
                                                    break;
                                                }
                                                case 29: {
                                                    n = R.mipmap.google_d026;
                                                    break;
                                                }
                                                case 28: {
                                                    n = R.mipmap.google_d025;
                                                    break;
                                                }
                                                case 27: {
                                                    n = R.mipmap.google_d024;
                                                    break;
                                                }
                                                case 26: {
                                                    n = R.mipmap.google_d023;
                                                    break;
                                                }
                                                case 25: {
                                                    n = R.mipmap.google_d022;
                                                    break;
                                                }
                                                case 24: {
                                                    n = R.mipmap.google_d021;
                                                    break;
                                                }
                                                case 23: {
                                                    n = R.mipmap.google_d020;
                                                    break;
                                                }
                                                case 22: {
                                                    n = R.mipmap.google_d019;
                                                    break;
                                                }
                                                case 21: {
                                                    n = R.mipmap.google_d018;
                                                    break;
                                                }
                                                case 20: {
                                                    n = R.mipmap.google_d017;
                                                    break;
                                                }
                                                case 19: {
                                                    n = R.mipmap.google_d016;
                                                    break;
                                                }
                                                case 18: {
                                                    n = R.mipmap.google_d015;
                                                    break;
                                                }
                                                case 17: {
                                                    n = R.mipmap.google_d014;
                                                    break;
                                                }
                                                case 16: {
                                                    n = R.mipmap.google_d013;
                                                    break;
                                                }
                                                case 15: {
                                                    n = R.mipmap.google_d012;
                                                    break;
                                                }
                                                case 14: {
                                                    n = R.mipmap.google_d011;
                                                    break;
                                                }
                                                case 13: {
                                                    n = R.mipmap.google_d010;
                                                    break;
                                                }
                                                case 12: {
                                                    n = R.mipmap.google_d009;
                                                    break;
                                                }
                                                case 11: {
                                                    n = R.mipmap.google_d008;
                                                    break;
                                                }
                                                case 10: {
                                                    n = R.mipmap.google_d007;
                                                    break;
                                                }
                                                case 9: {
                                                    n = R.mipmap.google_d006;
                                                    break;
                                                }
                                                case 8: {
                                                    n = R.mipmap.google_d005;
                                                    break;
                                                }
                                                case 7: {
                                                    n = R.mipmap.google_d004;
                                                    break;
                                                }
                                                case 6: {
                                                    n = R.mipmap.google_d003;
                                                    break;
                                                }
                                                case 5: {
                                                    n = R.mipmap.google_d002;
                                                    break;
                                                }
                                                case 4: {
                                                    n = R.mipmap.google_b050;
                                                    break;
                                                }
                                                case 3: {
                                                    n = R.mipmap.google_b045;
                                                    break;
                                                }
                                                case 2: {
                                                    n = R.mipmap.google_b043;
                                                    break;
                                                }
                                                case 1: {
                                                    n = R.mipmap.google_b042;
                                                    break;
                                                }
                                                case 0: {
                                                    n = R.mipmap.google_b007;
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                        case "OPT": {
                                            n = R.mipmap.google_opt;
                                            break;
                                        }
                                        case "MRE": {
                                            n = R.mipmap.google_mre;
                                            break;
                                        }
                                        case "LOC": {
                                            n = R.mipmap.google_bybox_dd;
                                            break;
                                        }
                                        case "HUB": {
                                            n = R.mipmap.google_hub;
                                            break;
                                        }
                                        case "DHL": {
                                            n = R.mipmap.google_dhl;
                                            break;
                                        }
                                        case "CLF": {
                                            n = R.mipmap.google_clf;
                                            break;
                                        }
                                        case "CAM": {
                                            n = R.mipmap.google_bip;
                                            break;
                                        }
                                        case "BYB": {
                                            n = R.mipmap.google_bybox;
                                            break;
                                        }
                                    }
                                }
                                else {
                                    n = R.mipmap.google;
                                }
                                AppState.instance.appContext.getResources().getResourceEntryName(n).replace('_', '-');
                                final Intent intent2 = new Intent(AppState.instance.appContext, Map.class);
                                // Unlike case 8, icon here is the chosen mipmap resource id.
                                intent2.putExtra("icon", n);
                                intent2.putExtra("depot", address);
                                // The coordinates are passed as doubles, the same types case 8
                                // uses for these keys.
                                intent2.putExtra("lat", latLng.latitude);
                                intent2.putExtra("lng", latLng.longitude);
                                AppState.instance.appContext.startActivity(intent2);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
                break;
            }
            case 15: {
                final QueryScreen queryScreen = (QueryScreen)this.target;
                // The search text is copied to a String at click time, so later edits do not
                // change the query of the task already started.
                new QueryTask(queryScreen, queryScreen.searchField.getText().toString()).start(null);
                break;
            }
            case 16: {
                // Forwards the clicked view so ShowcaseView can tell which of its controls was
                // pressed.
                ShowcaseView.handleClick((ShowcaseView)this.target, view);
                break;
            }
            default: {
                // Reached for kind 17 and for every other unlisted kind, so target must be a
                // SousTraitantFiche.
                final SousTraitantFiche sousTraitantFiche = (SousTraitantFiche)this.target;
                final int default_VALUE6 = SousTraitantFiche.DEFAULT_VALUE;
                // Same pattern as case 5; the screen is not finished.
                sousTraitantFiche.a().b();
                break;
            }
        }
    }
}
