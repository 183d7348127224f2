/*
 * Each instance handles clicks for one screen or list, picking its action from the kind code given
 * at construction and casting target to the class that kind expects. A mismatched kind and target
 * therefore throws ClassCastException on the first click. Kinds 2 and 3 build and execute a new
 * task for their screen, and most other kinds forward a back press to their activity. Kinds 8 and
 * 14 open the Map screen with icon, depot, lat and lng extras through the application context held
 * by ColixAppState. Kind 14 first finds the clicked row in an expandable RecyclerView and may
 * expand or collapse its group instead.
 */
package unnamed;

import android.content.Intent;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils;

import com.obteza.colix.Control_Dashboard;
import com.obteza.colix.Control_Group_Crea;
import com.obteza.colix.Control_Legal;
import com.obteza.colix.Control_Signature;
import com.obteza.colix.activity_route.DepotFiche;
import com.obteza.colix.activity_route.EtiqFiche;
import com.obteza.colix.activity_route.RoutePage;
import com.obteza.colix.activity_route.SousTraitantFiche;
import com.obteza.colix.common.objet.Map;
import com.obteza.sqytrace.R;

public final class ClickHandler implements View.OnClickListener
{
    /**
     * Chooses the branch taken in onClick; any value without its own case falls into the default
     * branch.
     */
    public final int kind;
    /**
     * Cast in onClick to the class the kind expects, such as an activity, a view holder or an
     * adapter.
     */
    public final Object target;

    public ClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final void onClick(View view) {
        switch (this.kind) {
            case 2: {
                final Control_Dashboard dashboard = (Control_Dashboard)this.target;
                // A fresh task object is built on every click, with the "actu" string passed
                // alongside the dashboard.
                new ActionTask(dashboard, "actu").execute(null);
                break;
            }
            case 3: {
                final Control_Group_Crea groupCrea = (Control_Group_Crea)this.target;
                new GroupCreateTask(groupCrea).execute(null);
                break;
            }
            case 4: {
                final Control_Legal legal = (Control_Legal)this.target;
                // The back press is dispatched before finish, while the activity is still alive.
                legal.getOnBackPressedDispatcher().onBackPressed();
                legal.finish();
                break;
            }
            case 5: {
                final Control_Signature signature = (Control_Signature)this.target;
                // Unlike case 4, the activity stays open after the back press.
                signature.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            case 6: {
                final DepotFiche depotFiche = (DepotFiche)this.target;
                depotFiche.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            case 8: {
                final DetailViewHolder detailHolder = (DetailViewHolder)this.target;
                // Coordinates travel as two separate double extras, lat and lng, read from the
                // holder's marker position.
                final Intent intent = new Intent(ColixAppState.instance.appContext, Map.class);
                // Both cases put a mipmap resource id under "icon".
                intent.putExtra("icon", detailHolder.marker.icon);
                intent.putExtra("depot", detailHolder.marker.depot);
                intent.putExtra("lat", detailHolder.marker.position.latitude);
                intent.putExtra("lng", detailHolder.marker.position.longitude);
                ColixAppState.instance.appContext.startActivity(intent);
                break;
            }
            case 9: {
                final EtiqFiche etiqFiche = (EtiqFiche)this.target;
                etiqFiche.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            case 10: {
                final Map map = (Map)this.target;
                // As in case 4, the back press runs first and the Map screen closes afterwards.
                map.getOnBackPressedDispatcher().onBackPressed();
                map.finish();
                break;
            }
            case 13: {
                final RoutePage routePage = (RoutePage)this.target;
                routePage.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            case 14: {
                final DepotGroupAdapter adapter = (DepotGroupAdapter)this.target;
                // May be null; every use below checks it, and a null manager makes the row resolve
                // to NO_EXPANDABLE_POSITION.
                final RecyclerViewExpandableItemManager source = adapter.source;
                RecyclerView.ViewHolder holder = null;
                // Walks up from the clicked view to its RecyclerView and then to the item view
                // holding it; if either is missing, holder stays null and the click is ignored.
                final RecyclerView recyclerView = RecyclerViewAdapterUtils.getParentRecyclerView(view);
                if (recyclerView != null) {
                    final View itemView = recyclerView.findContainingItemView(view);
                    if (itemView != null) {
                        holder = recyclerView.getChildViewHolder(itemView);
                    }
                }
                if (holder != null) {
                    // NO_POSITION (-1) means the row has no adapter position at this moment, so
                    // the click does nothing.
                    final int position = holder.getPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        long value;
                        if (source == null) {
                            value = RecyclerViewExpandableItemManager.NO_EXPANDABLE_POSITION;
                        }
                        else {
                            value = source.getExpandablePosition(position);
                        }
                        // Low 32 bits hold the group position, high 32 bits the child position (-1 for a group row).
                        final int groupPosition = (int)(0xffffffffL & value);
                        final int childPosition = (int)(value >>> 32);
                        // The group record is fetched before the view id is checked, so it is read
                        // on every branch, including clicks that do nothing.
                        final ShareRecord item = (ShareRecord)adapter.groups.get(groupPosition);
                        switch (view.getId()) {
                            case R.id.container:
                            case R.id.depot_container:
                            case R.id.indicator: {
                                // A click on a group row toggles that group; a click inside a
                                // child row always collapses its parent group.
                                if (childPosition == RecyclerView.NO_POSITION) {
                                    if (source != null && source.isGroupExpanded(groupPosition)) {
                                        if (source != null) {
                                            source.collapseGroup(groupPosition);
                                        }
                                    }
                                    else {
                                        if (source != null) {
                                            source.expandGroup(groupPosition);
                                        }
                                    }
                                }
                                else {
                                    if (source != null) {
                                        source.collapseGroup(groupPosition);
                                    }
                                }
                                break;
                            }
                            case R.id.map: {
                                // Unlike case 8, the marker data comes from a DepotItem built here
                                // from the group's depot code and record.
                                final DepotItem depotItem = new DepotItem(item.depotCode, item);
                                final Intent intent = new Intent(ColixAppState.instance.appContext, Map.class);
                                intent.putExtra("icon", depotItem.icon);
                                intent.putExtra("depot", depotItem.depot);
                                intent.putExtra("lat", depotItem.position.latitude);
                                intent.putExtra("lng", depotItem.position.longitude);
                                ColixAppState.instance.appContext.startActivity(intent);
                                break;
                            }
                            // Clicks on any other view id inside the row are ignored.
                            default:
                                break;
                        }
                    }
                }
                break;
            }
            // Reached by every kind without its own case, including 0, 1, 7, 11 and 12.
            default: {
                final SousTraitantFiche sousTraitantFiche = (SousTraitantFiche)this.target;
                sousTraitantFiche.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
        }
    }
}
