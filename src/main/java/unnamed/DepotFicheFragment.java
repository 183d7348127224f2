package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obteza.sqytrace.R;

/**
 * The depot found for the "recherche_depot" argument (a depot code typed in the toolbar search):
 * its code, name and address from the local depot table.
 */
public final class DepotFicheFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.depot_fiche, container, false);
        String code = getArguments() == null ? null : getArguments().getString("recherche_depot");
        if (code == null) code = "";

        final ShareRecord depot = new TableDao(ColixAppState.instance.appContext, 2).findDepotByCode(code.trim().toUpperCase());
        // An unknown code leaves the record empty.
        if (depot.depotCode.compareTo("") == 0) {
            ((TextView) v.findViewById(R.id.ficheDepot)).setText(getString(R.string.depot_inconnu, code));
        } else {
            ((TextView) v.findViewById(R.id.ficheDepot)).setText(depot.depotCode);
            ((TextView) v.findViewById(R.id.ficheNom)).setText(depot.depotName);
            ((TextView) v.findViewById(R.id.ficheAdr1)).setText(depot.address1);
            ((TextView) v.findViewById(R.id.ficheAdr2)).setText(depot.address2);
            ((TextView) v.findViewById(R.id.ficheCp)).setText(depot.zipCode);
            ((TextView) v.findViewById(R.id.ficheVille)).setText(depot.town);
        }
        return v;
    }
}
