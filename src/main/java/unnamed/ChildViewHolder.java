package unnamed;

import android.view.View;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.obteza.sqytrace.R;

/**
 * A parcel row under a route-page depot: tapping it (or its map button) goes to the adapter's
 * ClickHandler.
 */
public final class ChildViewHolder extends AbstractExpandableItemViewHolder {
    public final View root;
    public final TextView numberView;
    public final TextView prestaView;
    public final TextView statusView;

    public ChildViewHolder(View v, ClickHandler clickListener) {
        super(v);
        root = v.findViewById(R.id.container);
        numberView = v.findViewById(R.id.etiqNum);
        prestaView = v.findViewById(R.id.etiqPresta);
        statusView = v.findViewById(R.id.etiqStatut);
        root.setOnClickListener(clickListener);
        v.findViewById(R.id.map).setOnClickListener(clickListener);
    }
}
