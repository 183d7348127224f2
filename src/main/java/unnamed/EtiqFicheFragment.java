package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The parcel page: one expandable group per parcel of the tracking answer held in the "contenu"
 * argument, with its history as children.
 */
public final class EtiqFicheFragment extends FragmentBase {
    @Override
    public final RecyclerView.Adapter createFragmentView() {
        return host.createWrappedAdapter(new EtiquetteAdapter(getArguments().getString("contenu")));
    }
}
