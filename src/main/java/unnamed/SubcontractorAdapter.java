package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obteza.sqytrace.R;

import java.util.List;

/**
 * One subcontractor card (DepotViewHolder) per soustraitant row.
 */
public final class SubcontractorAdapter extends RecyclerView.Adapter<DepotViewHolder> {
    public final int kind;
    public final List items;

    public SubcontractorAdapter(int kind, List items) {
        this.kind = kind;
        this.items = items;
    }

    @Override
    public DepotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_soustraitant, parent, false);
        return new DepotViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DepotViewHolder holder, int position) {
        holder.bind((TextRecord) items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
