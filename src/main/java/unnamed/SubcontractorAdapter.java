package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obteza.sqytrace.R;

import java.util.List;

/**
 * One subcontractor card (SubcontractorViewHolder) per soustraitant row.
 */
public final class SubcontractorAdapter extends RecyclerView.Adapter<SubcontractorViewHolder> {
    public final int kind;
    public final List items;

    public SubcontractorAdapter(int kind, List items) {
        this.kind = kind;
        this.items = items;
    }

    @Override
    public SubcontractorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_soustraitant, parent, false);
        return new SubcontractorViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SubcontractorViewHolder holder, int position) {
        holder.bind((TextRecord) items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
