package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obteza.sqytrace.R;

import java.util.List;

/**
 * The parcel list of the entry screens (Saisie, Tri, Pudo, Group). It shows the screen's own list,
 * so parcels the screen adds appear at the next refresh().
 */
public final class ColisAdapter extends RecyclerView.Adapter<ColisAdapter.RowHolder> {
    public final List items;
    public final RefreshListener listener;
    /** The latest parcel is shown first. */
    public boolean reverse = false;
    /** Sorting screen: each row also shows the depot the parcel goes back to. */
    public boolean triMode = false;

    public ColisAdapter(List items) {
        this(items, null);
    }

    public ColisAdapter(List items, RefreshListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /** Redraws the list, then lets the screen redraw its fields and save its session. */
    public void refresh() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /** Whether a parcel with this number is already in the list, ignoring case. */
    public boolean contains(String num) {
        for (Object item : items) {
            if (numberOf(item).compareToIgnoreCase(num) == 0) {
                return true;
            }
        }
        return false;
    }

    public static String numberOf(Object item) {
        String num = null;
        if (item instanceof EtiquetteDetail) {
            num = ((EtiquetteDetail) item).num;
        } else if (item instanceof PudoMouvementRecord) {
            num = ((PudoMouvementRecord) item).colisCode;
        } else if (item instanceof Colis) {
            num = ((Colis) item).num;
        }
        return num == null ? "" : num;
    }

    public static String depotOf(Object item) {
        String depot = null;
        if (item instanceof EtiquetteDetail) {
            depot = ((EtiquetteDetail) item).depot;
        } else if (item instanceof PudoMouvementRecord) {
            depot = ((PudoMouvementRecord) item).depot;
        } else if (item instanceof Colis) {
            depot = ((Colis) item).depot;
        }
        return depot == null ? "" : depot;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.colis_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        Object item = items.get(reverse ? items.size() - 1 - position : position);
        holder.num.setText(numberOf(item));
        holder.depot.setText(depotOf(item));
        holder.depot.setVisibility(triMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class RowHolder extends RecyclerView.ViewHolder {
        public final TextView num;
        public final TextView depot;

        public RowHolder(View view) {
            super(view);
            num = view.findViewById(R.id.colis_num);
            depot = view.findViewById(R.id.colis_depot);
        }
    }
}
