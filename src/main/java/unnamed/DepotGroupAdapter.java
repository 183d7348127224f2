/*
 * Builds the data and views for an expandable list of depots, where each group holds parcel rows
 * tied to that depot. The constructor does all database work up front: it picks a depot-level
 * aggregate query by mode, then for each result row fills a ShareRecord, runs one query for a
 * single matching primary depot and one for the parcel rows that become Colis children. The
 * adapter callbacks afterwards only read the groups list, so the content is fixed for the
 * adapter's lifetime and reflects ColixAppState.instance.route and depot as they were at
 * construction. Group ids are list positions, and child ids are positions within their group.
 */
package unnamed;

import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.obteza.sqytrace.R;

import java.util.ArrayList;

public final class DepotGroupAdapter extends AbstractExpandableItemAdapter<AbstractExpandableItemViewHolder, AbstractExpandableItemViewHolder> {

    /**
     * Selects the queries: 0, 1, 2 and 3 each have their own pair of group and parcel queries, and
     * any other value runs the returns queries and sets retour.
     */
    public final int mode;

    /**
     * One handler instance is shared by every group container, every expand indicator and every
     * child holder.
     */
    public final ClickHandler clickListener = new ClickHandler(this, 14);

    /**
     * ShareRecord groups in the order the group query returned them; index i holds the group whose
     * id is i.
     */
    public final ArrayList groups;
    public final RecyclerViewExpandableItemManager source;
    /**
     * Becomes 1 only in the returns mode and is copied into every group's retour.
     */
    public int retour = 0;

    public DepotGroupAdapter(RecyclerViewExpandableItemManager source, int mode) {
        super();

        this.mode = mode;
        groups = new ArrayList<>();
        this.source = source;
        // Ids come from getGroupId and getChildId, which return the positional ids assigned
        // further down in this constructor.
        setHasStableIds(true);


        // cmd is reused: it first holds the group query, then inside the loop each row's
        // primary-depot query; parcelSql is rebuilt for every row.
        String cmd = "";
        String parcelSql = "";
        switch (mode) {
            // Open parcels (etiq_retour=0, etiq_solde=0) whose destination depot's route starts
            // with the current route, leaving out parcels already at the current depot. With route
            // "R1" the pattern is 'R1%', so routes "R1" and "R12" both match.
            case 0:
                cmd = "SELECT etiq_depot_fin,count(etiq_num) as qte,sum(etiq_poids) as poids,D.depot_route" +
                        ",depot_nom,depot_adr1,depot_adr2,depot_cp,depot_ville,depot_tournee,depot_h_deb,depot_h_fin" +
                        ",depot_lat,depot_lon,depot_ouv_lun,depot_ouv_mar,depot_ouv_mer,depot_ouv_jeu" +
                        ",depot_ouv_ven,depot_ouv_sam,depot_ouv_dim,depot_type,depot_sas,depot_clavier,depot_code_txt" +
                        ",depot_commentaire,depot_camion,depot_presta,depot_ordre,depot_astreinte " +
                        " FROM etiq_att A left join etiq_depot D on etiq_depot_fin=depot_code " +
                        " where etiq_retour=0 and etiq_solde=0 and D.depot_route like " +
                        quote(ColixAppState.instance.route + "%") +
                        "  and etiq_depot_actuel!= " + quote(ColixAppState.instance.depot) +
                        " " +
                        " group by etiq_depot_fin,D.depot_route order by depot_ordre,depot_h_fin,depot_h_deb ";
                break;
            // Parcels currently at the current depot, returns included because etiq_retour is not
            // filtered. The join only takes etiq_depot rows with depot_default=1, so a destination
            // without such a row yields null depot columns.
            case 1:
                cmd = "SELECT etiq_depot_fin,count(etiq_num) as qte,sum(etiq_poids) as poids,D.depot_route" +
                        ",depot_nom,depot_adr1,depot_adr2,depot_cp,depot_ville,depot_tournee,depot_h_deb,depot_h_fin" +
                        ",depot_lat,depot_lon,depot_ouv_lun,depot_ouv_mar,depot_ouv_mer,depot_ouv_jeu" +
                        ",depot_ouv_ven,depot_ouv_sam,depot_ouv_dim,depot_type,depot_sas,depot_clavier,depot_code_txt" +
                        ",depot_commentaire,depot_camion,depot_presta,depot_ordre,depot_astreinte " +
                        " FROM etiq_att A left join etiq_depot D on etiq_depot_fin=depot_code and depot_default=1 " +
                        " where etiq_solde=0 and etiq_depot_actuel = " + quote(ColixAppState.instance.depot) +
                        " " +
                        " group by etiq_depot_fin,D.depot_route order by depot_ordre,depot_h_fin,depot_h_deb ";
                break;

            // Combines the scopes of modes 0 and 1 for non-returns: the destination route matches
            // the prefix, or the parcel is at the current depot.
            case 2:
                cmd = "SELECT etiq_depot_fin,count(etiq_num) as qte,sum(etiq_poids) as poids,D.depot_route" +
                        ",depot_nom,depot_adr1,depot_adr2,depot_cp,depot_ville,depot_tournee,depot_h_deb,depot_h_fin" +
                        ",depot_lat,depot_lon,depot_ouv_lun,depot_ouv_mar,depot_ouv_mer,depot_ouv_jeu" +
                        ",depot_ouv_ven,depot_ouv_sam,depot_ouv_dim,depot_type,depot_sas,depot_clavier,depot_code_txt" +
                        ",depot_commentaire,depot_camion,depot_presta,depot_ordre,depot_astreinte " +
                        " FROM etiq_att A left join etiq_depot D on etiq_depot_fin=depot_code " +
                        " where etiq_retour=0 and etiq_solde=0" +
                        " and (D.depot_route like " + quote(ColixAppState.instance.route + "%") + " " +
                        " or etiq_depot_actuel = " + quote(ColixAppState.instance.depot) + " ) " +
                        "  group by etiq_depot_fin,D.depot_route order by depot_ordre,depot_h_fin,depot_h_deb ";
                break;

            // Same filters as mode 0 except etiq_solde=1.
            case 3:
                cmd = "SELECT etiq_depot_fin,count(etiq_num) as qte,sum(etiq_poids) as poids,D.depot_route" +
                        ",depot_nom,depot_adr1,depot_adr2,depot_cp,depot_ville,depot_tournee,depot_h_deb,depot_h_fin" +
                        ",depot_lat,depot_lon,depot_ouv_lun,depot_ouv_mar,depot_ouv_mer,depot_ouv_jeu" +
                        ",depot_ouv_ven,depot_ouv_sam,depot_ouv_dim,depot_type,depot_sas,depot_clavier,depot_code_txt" +
                        ",depot_commentaire,depot_camion,depot_presta,depot_ordre,depot_astreinte " +
                        " FROM etiq_att A left join etiq_depot D on etiq_depot_fin=depot_code " +
                        " where etiq_retour=0 and etiq_solde=1 and D.depot_route like " +
                        quote(ColixAppState.instance.route + "%") +
                        "  and etiq_depot_actuel!= " + quote(ColixAppState.instance.depot) +
                        "  group by etiq_depot_fin,D.depot_route order by depot_ordre,depot_h_fin,depot_h_deb ";
                break;

            // Returns mode: groups by the depot where parcels now sit instead of their
            // destination, and requires an exact route match rather than a prefix.
            default:
                retour = 1;
                cmd = "SELECT etiq_depot_actuel,count(etiq_num) as qte,sum(etiq_poids) as poids,D.depot_route" +
                        ",depot_nom,depot_adr1,depot_adr2,depot_cp,depot_ville,depot_tournee,depot_h_deb,depot_h_fin" +
                        ",depot_lat,depot_lon,depot_ouv_lun,depot_ouv_mar,depot_ouv_mer,depot_ouv_jeu" +
                        ",depot_ouv_ven,depot_ouv_sam,depot_ouv_dim,depot_type,depot_sas,depot_clavier,depot_code_txt" +
                        ",depot_commentaire,depot_camion,depot_presta,depot_ordre,depot_astreinte " +
                        " FROM etiq_att A left join etiq_depot D on etiq_depot_actuel=depot_code " +
                        " where etiq_retour=1 and etiq_solde=0 and D.depot_route = " +
                        quote(ColixAppState.instance.route) +
                        "  and etiq_depot_actuel!= " + quote(ColixAppState.instance.depot) +
                        "  group by etiq_depot_actuel,D.depot_route order by depot_ordre,depot_h_fin,depot_h_deb ";
                break;

        }
        // Each row is an ArrayList whose cells are cast to String in select order; a cell can be
        // null, for example every depot column when the left join finds no etiq_depot row.
        ArrayList result = new TableDao(ColixAppState.instance.appContext, 3).queryRows(cmd);


        int length = result.size();
        for (int i = 0; i < length; i++) {

            ArrayList dataRow = (ArrayList) result.get(i);
            final ShareRecord group = new ShareRecord();
            // The loop index becomes the group id, which getGroupId returns for the same position.
            group.id = i;
            group.retour = retour;
            // Column 0 is the grouping key: the destination depot in modes 0 to 3, the current
            // depot in the returns mode.
            group.setDepotCode(((String) dataRow.get(0)));
            String quantity = ((String) dataRow.get(1));
            // A null cell becomes an empty string here and in the similar reads below, not "0".
            if (quantity == null) quantity = "";
            group.parcelCount = (quantity);

            String weightSum = ((String) dataRow.get(2));
            if (weightSum == null) weightSum = "";
            group.totalWeight = (weightSum);

            String route = ((String) dataRow.get(3));
            if (route == null) route = "";
            group.route = (route);
            // Name, latitude and longitude go straight to setters without the empty-string default
            // used for the other columns.
            group.setDepotName(((String) dataRow.get(4)));


            String address1 = ((String) dataRow.get(5));
            if (address1 == null) address1 = "";
            group.address1 = (address1);

            String address2 = ((String) dataRow.get(6));
            if (address2 == null) address2 = "";
            group.address2 = (address2);

            String postalCode = ((String) dataRow.get(7));
            if (postalCode == null) postalCode = "";
            group.zipCode = (postalCode);

            String city = ((String) dataRow.get(8));
            if (city == null) city = "";
            group.town = (city);

            String tour = ((String) dataRow.get(9));
            if (tour == null) tour = "";
            group.tour = (tour);

            String openFrom = ((String) dataRow.get(10));
            if (openFrom == null) openFrom = "";
            group.openingTime = (openFrom);

            String openUntil = ((String) dataRow.get(11));
            if (openUntil == null) openUntil = "";
            group.closingTime = (openUntil);

            group.setLatitude(((String) dataRow.get(12)));
            group.setLongitude(((String) dataRow.get(13)));

            // Integer.parseInt throws NumberFormatException on null too, so a depot with no joined
            // details or any bad value stops the remaining reads. For example, a null column 17
            // leaves openThursday, openFriday, openSaturday, openSunday, order and onCall at their prior
            // values.
            try {
                group.openMonday = Integer.parseInt((String) dataRow.get(14));
                group.openTuesday = Integer.parseInt((String) dataRow.get(15));
                group.openWednesday = Integer.parseInt((String) dataRow.get(16));
                group.openThursday = Integer.parseInt((String) dataRow.get(17));
                group.openFriday = Integer.parseInt((String) dataRow.get(18));
                group.openSaturday = Integer.parseInt((String) dataRow.get(19));
                group.openSunday = Integer.parseInt((String) dataRow.get(20));
                group.order = Integer.parseInt((String) dataRow.get(28));
                group.onCall = Integer.parseInt((String) dataRow.get(29));
            } catch (NumberFormatException ignored) {
            }

            String depotType = ((String) dataRow.get(21));
            if (depotType == null) depotType = "";
            group.type = (depotType);

            String airlock = ((String) dataRow.get(22));
            if (airlock == null) airlock = "";
            group.airlock = (airlock);

            String keypad = ((String) dataRow.get(23));
            if (keypad == null) keypad = "";
            group.keypad = (keypad);

            String comment = ((String) dataRow.get(25));
            if (comment == null) comment = "";
            group.comment = (comment);

            String prestaCode = ((String) dataRow.get(27));
            if (prestaCode == null) prestaCode = "";
            group.presta = (prestaCode);

            // codeText is filled last among these; the primary-depot step below checks codeText before
            // comment.
            String codeText = ((String) dataRow.get(24));
            if (codeText == null) codeText = "";
            group.codeText = (codeText);

            // recup depot primaire

            cmd = "select depot_code,depot_tech_nom,depot_tech_prenom,depot_camion,depot_tech_tel,depot_tech_mail " +
                    " FROM etiq_depot where depot_primaire = " + quote((String) dataRow.get(0)) +
                    " and depot_liste=99 " +
                    " order by depot_code ";
            // Looks up depots whose depot_primaire is this group's code and whose depot_liste is
            // 99, sorted by code.
            ArrayList primaryRows = new TableDao(ColixAppState.instance.appContext, 2).queryRows(cmd);
            int primaryCount = primaryRows.size();

            // Only an exact single match is used; zero or several matches leave the fields as read
            // above. Column 3 fills codeText when it is empty, else comment when it is empty, never
            // both. techPhone and techMail are always overwritten, with "" for null.
            if (primaryCount == 1) {

                // Given the guard above, this loop runs exactly once, on row 0.
                for (int j = 0; j < primaryCount; j++) {

                    ArrayList primaryRow = (ArrayList) primaryRows.get(j);
                    // Example: codeText "" with comment "x" puts the depot_camion value into
                    // codeText; codeText "A" with comment "" puts it into comment; both non-empty
                    // changes neither.
                    if (group.codeText.compareTo("") == 0) {
                        String truck = ((String) primaryRow.get(3));
                        if (truck == null) truck = "";
                        group.codeText = (truck);
                    } else if (group.comment.compareTo("") == 0) {
                        String truck = ((String) primaryRow.get(3));
                        if (truck == null) truck = "";
                        group.comment = (truck);
                    }
                    String phone = ((String) primaryRow.get(4));
                    if (phone == null) phone = "";
                    group.techPhone = (phone);
                    String mail = ((String) primaryRow.get(5));
                    if (mail == null) mail = "";
                    group.techMail = (mail);
                }
            }
            // détail du dépot : colis
            String depotCode = (String) dataRow.get(0);
            switch (mode) {
                case 0:
                    // Each parcel query narrows its mode's group query to this one depot code;
                    // rows come newest etiq_date_creation first, ties ordered by etiq_num.
                    parcelSql = "SELECT etiq_num,presta_nom,etiq_statut,etiq_retour " +
                            " FROM etiq_att left join etiq_presta on etiq_presta = presta_id " +
                            " where etiq_retour=0 and etiq_solde=0 and etiq_depot_fin = " + quote(depotCode) + " " +
                            " and etiq_depot_actuel!= " + quote(ColixAppState.instance.depot) + " " +
                            " order by etiq_date_creation DESC, etiq_num ";
                    break;
                case 1:
                    parcelSql = "SELECT etiq_num,presta_nom,etiq_statut,etiq_retour " +
                            " FROM etiq_att left join etiq_presta on etiq_presta = presta_id " +
                            " where etiq_solde=0 and etiq_depot_actuel = " + quote(ColixAppState.instance.depot) +
                            "  and etiq_depot_fin = " + quote(depotCode) + " " +

                            " order by etiq_date_creation DESC, etiq_num ";
                    break;
                case 2:
                    // This is the only parcel query that joins etiq_depot, because its route
                    // filter needs D.depot_route.
                    parcelSql = "SELECT etiq_num,presta_nom,etiq_statut,etiq_retour " +
                            " FROM etiq_att left join etiq_presta on etiq_presta=presta_id left join etiq_depot D on etiq_depot_fin=depot_code " +
                            " where etiq_retour=0 and etiq_solde=0 and etiq_depot_fin = " + quote(depotCode) + " " +
                            " and (D.depot_route like " + quote(ColixAppState.instance.route + "%") + " " +
                            " or etiq_depot_actuel = " + quote(ColixAppState.instance.depot) + " ) " +
                            " order by etiq_date_creation DESC, etiq_num ";
                    break;
                case 3:
                    parcelSql = "SELECT etiq_num,presta_nom,etiq_statut,etiq_retour " +
                            " FROM etiq_att left join etiq_presta on etiq_presta = presta_id " +
                            " where etiq_retour=0 and etiq_solde=1 and etiq_depot_fin = " + quote(depotCode) + " " +
                            " and etiq_depot_actuel!= " + quote(ColixAppState.instance.depot) + " " +
                            " order by etiq_date_creation DESC, etiq_num ";
                    break;
                default:
                    // No route or current-depot filter here, so every open return whose current
                    // depot is this code is listed.
                    parcelSql = "SELECT etiq_num,presta_nom,etiq_statut,etiq_retour " +
                            " FROM etiq_att left join etiq_presta on etiq_presta = presta_id " +
                            " where etiq_retour=1 and etiq_solde=0 and etiq_depot_actuel = " + quote(depotCode) + " " +
                            " order by etiq_date_creation DESC, etiq_num ";
                    break;
            }
            // One parcel query and one primary-depot query per group, so a list of n depots costs
            // 2n + 1 queries in the constructor.
            ArrayList parcelRows = new TableDao(ColixAppState.instance.appContext, 3).queryRows(parcelSql);

            int parcelCount = parcelRows.size();
            for (int childIndex = 0; childIndex < parcelCount; childIndex++) {

                ArrayList parcelRow = (ArrayList) parcelRows.get(childIndex);
                final Colis child = new Colis();
                // Child ids restart at 0 in every group, so they are unique only within their
                // group.
                child.id = childIndex;
                child.setNumber(((String) parcelRow.get(0)));
                String prestaName = ((String) parcelRow.get(1));
                try {
                    // A null presta name throws NullPointerException, which is caught and leaves
                    // prestaName unchanged; otherwise the name is trimmed and uppercased with the
                    // child's locale.
                    child.prestaName = prestaName.trim().toUpperCase(child.locale);
                } catch (NullPointerException ignored) {
                }
                String status = (String) parcelRow.get(2);
                try {
                    child.statusText = status.trim().toUpperCase(child.locale);
                } catch (NullPointerException ignored) {
                }
                try {
                    // Integer.parseInt throws NumberFormatException on a null or non-numeric cell,
                    // leaving retour unchanged; the child row is coloured as a return only when it
                    // equals 1.
                    child.retour = Integer.parseInt((String) parcelRow.get(3));
                } catch (NumberFormatException ignored) {
                }
                // Children are appended in query order, so each child's position equals its id.
                group.items.add(child);
            }

            // The group is appended after all its children are built, landing at index i.
            groups.add(group);
        }
    }

    /**
     * String.valueOf turns null into "null", and sqlEscapeString wraps the text in single quotes
     * and doubles inner quotes, so a'b becomes 'a''b' and R1% becomes 'R1%'.
     */
    private static String quote(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    @Override
    public final boolean onCheckCanExpandOrCollapseGroup(AbstractExpandableItemViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        final DepotCardViewHolder groupViewHolder = (DepotCardViewHolder) holder;
        // Returning false keeps the library from toggling the group when its row is tapped.
        return false;
    }

    @Override
    public final int getChildCount(int groupPosition) {
        // Counts read the lists built in the constructor; a position past the end throws
        // IndexOutOfBoundsException.
        return ((ShareRecord) groups.get(groupPosition)).items.size();
    }

    @Override
    public final int getGroupCount() {
        return groups.size();
    }

    @Override
    public final void onBindGroupViewHolder(AbstractExpandableItemViewHolder holder, int groupPosition, int viewType) {
        final DepotCardViewHolder groupViewHolder = (DepotCardViewHolder) holder;
        final ShareRecord group = (ShareRecord) groups.get(groupPosition);


        final View rootView = groupViewHolder.itemView;
        final View contentContainer = groupViewHolder.contentContainer;
        final View titleContainer = groupViewHolder.titleContainer;
        final View quantityTextView = groupViewHolder.titleQuantity;

        rootView.setClickable(true);

        final int expandState = groupViewHolder.getExpandStateFlags();

        // The expanded or collapsed look is reapplied only when the library flags the state as
        // updated; otherwise only bind runs.
        if ((expandState & ExpandableItemConstants.STATE_FLAG_IS_UPDATED) != 0) {
            // The indicator animates only when the expanded state itself changed, not on a plain
            // rebind.
            final boolean animate = (expandState & ExpandableItemConstants.STATE_FLAG_HAS_EXPANDED_STATE_CHANGED) != 0;
            final boolean isExpanded = (expandState & ExpandableItemConstants.STATE_FLAG_IS_EXPANDED) != 0;

            // Expanded hides the title row and shows the content container with the expanded
            // pastille background; collapsed does the reverse.
            if (isExpanded) {
                quantityTextView.setBackgroundResource(R.drawable.bg_group_pastille_expanded_state);
                titleContainer.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);
            } else {
                quantityTextView.setBackgroundResource(R.drawable.bg_group_pastille_normal_state);
                titleContainer.setVisibility(View.VISIBLE);
                contentContainer.setVisibility(View.GONE);
            }

            groupViewHolder.indicator.setExpanded(isExpanded, animate);
        }
        // Data binding runs on every call, whatever the expand flags say.
        groupViewHolder.bind(group);
    }

    @Override
    public final void onBindChildViewHolder(AbstractExpandableItemViewHolder holder, int groupPosition, int childPosition, int viewType) {
        final ChildViewHolder childViewHolder = (ChildViewHolder) holder;
        final Colis child = (Colis) ((ShareRecord) groups.get(groupPosition)).items.get(childPosition);

        final View rootView = childViewHolder.root;
        // A child with retour 1 gets the returns background; any other value gets the normal
        // content colour.
        if (child.retour == 1)
            rootView.setBackgroundResource(R.color.bgEtiqRetour);
        else
            rootView.setBackgroundResource(R.color.bgContent);

        childViewHolder.numberView.setText(child.num);
        childViewHolder.prestaView.setText(child.prestaName);
        childViewHolder.statusView.setText(child.statusText);
    }

    @Override
    public final AbstractExpandableItemViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.card_depot_layout, parent, false);

        final DepotCardViewHolder holder = new DepotCardViewHolder(v);
        // Both the depot container and the expand indicator report to the shared clickListener.
        holder.depotContainer.setOnClickListener(this.clickListener);
        holder.indicator.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    public final AbstractExpandableItemViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.card_etiq, parent, false);
        // Child holders receive the same click handler as the groups.
        return new ChildViewHolder(v, clickListener);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        // Returns the child's stored id, equal to its position within the group.
        return ((Colis) ((ShareRecord) groups.get(groupPosition)).items.get(childPosition)).id;
    }

    @Override
    public final long getGroupId(int groupPosition) {
        // Equals groupPosition, since the group with id i was stored at index i.
        return ((ShareRecord) groups.get(groupPosition)).id;
    }
}
