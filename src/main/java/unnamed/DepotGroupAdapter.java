package unnamed;

import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.obteza.sqytrace.R;

import java.util.ArrayList;

/**
 * Loads its depot groups and their parcels from the local database once, in the constructor; later
 * database changes need a new adapter.
 */
public final class DepotGroupAdapter extends AbstractExpandableItemAdapter<AbstractExpandableItemViewHolder, AbstractExpandableItemViewHolder> {

    /**
     * Picks the group and parcel queries: 0, 1, 2 and 3 have their own filters, and any other
     * value groups returns by current depot.
     */
    public final int mode;

    public final ClickHandler clickListener = new ClickHandler(this, 14);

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
        // Ids are list indexes (group row number, parcel index within its group), so they stay
        // stable only for this adapter's fixed lists.
        setHasStableIds(true);


        String cmd = "";
        String cmd2 = "";
        // All five group queries must keep the same 30 columns in the same order, because the
        // reads below go by position: 0 depot code, 1 count, 2 weight sum, 28 depot_ordre, 29
        // depot_astreinte.
        switch (mode) {
            case 0:
                // Open, non-returned parcels whose destination depot's route starts with the
                // current route, excluding parcels already at the current depot.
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
            case 1:
                // Everything open held at the current depot, returns included; only destination
                // depots with depot_default=1 bring their details.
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

            case 2:
                // Mode 0's route filter or the current depot's stock, with returns excluded.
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

            case 3:
                // Same filter as mode 0 but with etiq_solde=1 instead of 0.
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

            default:
                retour = 1;
                // Groups by the parcels' current depot instead of their destination, and matches
                // the route exactly rather than by prefix.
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
        ArrayList result = new TableDao(ColixAppState.instance.appContext, 3).queryRows(cmd);


        int length = result.size();
        for (int i = 0; i < length; i++) {

            ArrayList dataRow = (ArrayList) result.get(i);
            final ShareRecord group = new ShareRecord();
            // Row index, used as the group id.
            group.id = i;
            group.retour = retour;
            group.setDepotCode(((String) dataRow.get(0)));
            String w1 = ((String) dataRow.get(1));
            if (w1 == null) w1 = "";
            group.parcelCount = (w1);

            String w2 = ((String) dataRow.get(2));
            if (w2 == null) w2 = "";
            group.totalWeight = (w2);

            String w3 = ((String) dataRow.get(3));
            if (w3 == null) w3 = "";
            group.route = (w3);
            group.setDepotName(((String) dataRow.get(4)));


            String w4 = ((String) dataRow.get(5));
            if (w4 == null) w4 = "";
            group.address1 = (w4);

            String w5 = ((String) dataRow.get(6));
            if (w5 == null) w5 = "";
            group.address2 = (w5);

            String w6 = ((String) dataRow.get(7));
            if (w6 == null) w6 = "";
            group.zipCode = (w6);

            String w7 = ((String) dataRow.get(8));
            if (w7 == null) w7 = "";
            group.town = (w7);

            String w8 = ((String) dataRow.get(9));
            if (w8 == null) w8 = "";
            group.tour = (w8);

            String w9 = ((String) dataRow.get(10));
            if (w9 == null) w9 = "";
            group.openingTime = (w9);

            String w10 = ((String) dataRow.get(11));
            if (w10 == null) w10 = "";
            group.closingTime = (w10);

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

            String ww11 = ((String) dataRow.get(21));
            if (ww11 == null) ww11 = "";
            group.type = (ww11);

            String ww12 = ((String) dataRow.get(22));
            if (ww12 == null) ww12 = "";
            group.airlock = (ww12);

            String ww14 = ((String) dataRow.get(23));
            if (ww14 == null) ww14 = "";
            group.keypad = (ww14);

            String ww16 = ((String) dataRow.get(25));
            if (ww16 == null) ww16 = "";
            group.comment = (ww16);

            String ww18 = ((String) dataRow.get(27));
            if (ww18 == null) ww18 = "";
            group.presta = (ww18);

            // codeText is filled last among these; the primary-depot step below checks codeText before
            // comment.
            String ww10 = ((String) dataRow.get(24));
            if (ww10 == null) ww10 = "";
            group.codeText = (ww10);

            // recup depot primaire

            cmd = "select depot_code,depot_tech_nom,depot_tech_prenom,depot_camion,depot_tech_tel,depot_tech_mail " +
                    " FROM etiq_depot where depot_primaire = " + quote((String) dataRow.get(0)) +
                    " and depot_liste=99 " +
                    " order by depot_code ";
            // Looks up the depots listed under this one as primary, with depot_liste=99.
            ArrayList result2 = new TableDao(ColixAppState.instance.appContext, 2).queryRows(cmd);
            int length2 = result2.size();

            // Only an exact single match is used; zero or several matches leave the fields as read
            // above. Column 3 fills codeText when it is empty, else comment when it is empty, never
            // both. techPhone and techMail are always overwritten, with "" for null.
            if (length2 == 1) {

                for (int i2 = 0; i2 < length2; i2++) {

                    ArrayList dataRow2 = (ArrayList) result2.get(i2);
                    if (group.codeText.compareTo("") == 0) {
                        String w11 = ((String) dataRow2.get(3));
                        if (w11 == null) w11 = "";
                        group.codeText = (w11);
                    } else if (group.comment.compareTo("") == 0) {
                        String w11 = ((String) dataRow2.get(3));
                        if (w11 == null) w11 = "";
                        group.comment = (w11);
                    }
                    String w12 = ((String) dataRow2.get(4));
                    if (w12 == null) w12 = "";
                    group.techPhone = (w12);
                    String w13 = ((String) dataRow2.get(5));
                    if (w13 == null) w13 = "";
                    group.techMail = (w13);
                }
            }
            // détail du dépot : colis
            String sss = (String) dataRow.get(0);
            // Each mode's parcel filter follows its group query; the default mode keys on the
            // current depot, as its groups do. Two extra queries run per group, so construction
            // cost grows with the number of groups.
            switch (mode) {
                case 0:
                    cmd2 = "SELECT etiq_num,presta_nom,etiq_statut,etiq_retour " +
                            " FROM etiq_att left join etiq_presta on etiq_presta = presta_id " +
                            " where etiq_retour=0 and etiq_solde=0 and etiq_depot_fin = " + quote(sss) + " " +
                            " and etiq_depot_actuel!= " + quote(ColixAppState.instance.depot) + " " +
                            " order by etiq_date_creation DESC, etiq_num ";
                    break;
                case 1:
                    cmd2 = "SELECT etiq_num,presta_nom,etiq_statut,etiq_retour " +
                            " FROM etiq_att left join etiq_presta on etiq_presta = presta_id " +
                            " where etiq_solde=0 and etiq_depot_actuel = " + quote(ColixAppState.instance.depot) +
                            "  and etiq_depot_fin = " + quote(sss) + " " +

                            " order by etiq_date_creation DESC, etiq_num ";
                    break;
                case 2:
                    cmd2 = "SELECT etiq_num,presta_nom,etiq_statut,etiq_retour " +
                            " FROM etiq_att left join etiq_presta on etiq_presta=presta_id left join etiq_depot D on etiq_depot_fin=depot_code " +
                            " where etiq_retour=0 and etiq_solde=0 and etiq_depot_fin = " + quote(sss) + " " +
                            " and (D.depot_route like " + quote(ColixAppState.instance.route + "%") + " " +
                            " or etiq_depot_actuel = " + quote(ColixAppState.instance.depot) + " ) " +
                            " order by etiq_date_creation DESC, etiq_num ";
                    break;
                case 3:
                    cmd2 = "SELECT etiq_num,presta_nom,etiq_statut,etiq_retour " +
                            " FROM etiq_att left join etiq_presta on etiq_presta = presta_id " +
                            " where etiq_retour=0 and etiq_solde=1 and etiq_depot_fin = " + quote(sss) + " " +
                            " and etiq_depot_actuel!= " + quote(ColixAppState.instance.depot) + " " +
                            " order by etiq_date_creation DESC, etiq_num ";
                    break;
                default:
                    cmd2 = "SELECT etiq_num,presta_nom,etiq_statut,etiq_retour " +
                            " FROM etiq_att left join etiq_presta on etiq_presta = presta_id " +
                            " where etiq_retour=1 and etiq_solde=0 and etiq_depot_actuel = " + quote(sss) + " " +
                            " order by etiq_date_creation DESC, etiq_num ";
                    break;
            }
            ArrayList result3 = new TableDao(ColixAppState.instance.appContext, 3).queryRows(cmd2);

            int length3 = result3.size();
            for (int i3 = 0; i3 < length3; i3++) {

                ArrayList dataRow3 = (ArrayList) result3.get(i3);
                final Colis child = new Colis();
                // Index within the group, returned as the child id; it is unique only inside one
                // group.
                child.id = i3;
                child.setNumber(((String) dataRow3.get(0)));
                String typ = ((String) dataRow3.get(1));
                // presta_nom is null when the left join finds no provider; the
                // NullPointerException then leaves prestaName at its prior value.
                try {
                    child.prestaName = typ.trim().toUpperCase(child.locale);
                } catch (NullPointerException ignored) {
                }
                String typ2 = (String) dataRow3.get(2);
                try {
                    child.statusText = typ2.trim().toUpperCase(child.locale);
                } catch (NullPointerException ignored) {
                }
                // A null or non-numeric etiq_retour leaves retour unchanged; only 1 gets the
                // return background.
                try {
                    child.retour = Integer.parseInt((String) dataRow3.get(3));
                } catch (NumberFormatException ignored) {
                }
                group.items.add(child);
            }

            groups.add(group);
        }
    }

    /**
     * sqlEscapeString wraps the text in single quotes and doubles any quotes inside; a null value
     * becomes the text "null".
     */
    private static String quote(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Always false, whatever the holder's state.
     */
    @Override
    public final boolean onCheckCanExpandOrCollapseGroup(AbstractExpandableItemViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        final DepotViewHolder2 groupViewHolder = (DepotViewHolder2) holder;
        return false;
    }

    @Override
    public final int getChildCount(int groupPosition) {
        return ((ShareRecord) groups.get(groupPosition)).items.size();
    }

    @Override
    public final int getGroupCount() {
        return groups.size();
    }

    @Override
    public final void onBindGroupViewHolder(AbstractExpandableItemViewHolder holder, int groupPosition, int viewType) {
        final DepotViewHolder2 groupViewHolder = (DepotViewHolder2) holder;
        final ShareRecord group = (ShareRecord) groups.get(groupPosition);


        final View rootView = groupViewHolder.itemView;
        final View contentContainer = groupViewHolder.contentContainer;
        final View titleContainer = groupViewHolder.titleContainer;
        final View quantityTextView = groupViewHolder.titleQuantity;

        rootView.setClickable(true);

        final int expandState = groupViewHolder.getExpandStateFlags();

        // Visuals are redrawn only when the top bit of the flags is set; otherwise only bind runs
        // and the previous look stays.
        if ((expandState & 0x80000000) != 0) {
            final boolean animate = (expandState & 8) != 0;
            final boolean isExpanded = (expandState & 4) != 0;

            // Expanded shows the content and hides the title row, with the expanded pastille
            // background.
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
        groupViewHolder.bind(group);
    }

    @Override
    public final void onBindChildViewHolder(AbstractExpandableItemViewHolder holder, int groupPosition, int childPosition, int viewType) {
        final ChildViewHolder childViewHolder = (ChildViewHolder) holder;
        final Colis child = (Colis) ((ShareRecord) groups.get(groupPosition)).items.get(childPosition);

        final View rootView = childViewHolder.root;
        // Both branches set a background because holders are reused; without the else, recycled
        // rows would keep the return colour.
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

        final DepotViewHolder2 holder = new DepotViewHolder2(v);
        // The container and the indicator share one click handler, which is also given to the
        // child rows.
        holder.depotContainer.setOnClickListener(this.clickListener);
        holder.indicator.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    public final AbstractExpandableItemViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.card_etiq, parent, false);
        return new ChildViewHolder(v, clickListener);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return ((Colis) ((ShareRecord) groups.get(groupPosition)).items.get(childPosition)).id;
    }

    @Override
    public final long getGroupId(int groupPosition) {
        // The row index stored in the constructor.
        return ((ShareRecord) groups.get(groupPosition)).id;
    }
}
