package unnamed;

import android.view.View;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.obteza.colix.common.widget.ExpandableItemIndicator;
import com.obteza.sqytrace.R;

/**
 * Group row of the parcel page: the parcel's header fields; its history rows open below it.
 */
public final class FicheViewHolder extends AbstractExpandableItemViewHolder {
    public final String kind;
    public final View rowView;
    public final ExpandableItemIndicator indicator;
    public final TextView num, dates, presta, client, statut, group, poids, comment, depart, arrivee, actuel;

    public FicheViewHolder(View v, String kind) {
        super(v);
        this.kind = kind;
        rowView = v.findViewById(R.id.container);
        indicator = v.findViewById(R.id.indicator);
        num = v.findViewById(R.id.ficheNum);
        dates = v.findViewById(R.id.ficheDates);
        presta = v.findViewById(R.id.fichePresta);
        client = v.findViewById(R.id.ficheClient);
        statut = v.findViewById(R.id.ficheStatut);
        group = v.findViewById(R.id.ficheGroupe);
        poids = v.findViewById(R.id.fichePoids);
        comment = v.findViewById(R.id.ficheComment);
        depart = v.findViewById(R.id.ficheDepart);
        arrivee = v.findViewById(R.id.ficheArrivee);
        actuel = v.findViewById(R.id.ficheActuel);
    }

    public final void bind(Colis colis, int mode) {
        num.setText(colis.num);
        // The settlement date follows the creation date once the parcel is delivered.
        dates.setText(colis.dateSolde == null ? colis.dateCreation : colis.dateCreation + " - " + colis.dateSolde);
        presta.setText(colis.prestaName);
        client.setText(colis.clientNumber);
        statut.setText(colis.statusNumber);
        group.setText(colis.groupNum);
        poids.setText(colis.weight);
        comment.setText(colis.comment);
        depart.setText(colis.departDepot + " " + colis.departCp + " " + colis.departVille);
        arrivee.setText(colis.arrivalDepot + " " + colis.arrivalCp + " " + colis.arrivalVille);
        actuel.setText(colis.currentDepot);
    }
}
