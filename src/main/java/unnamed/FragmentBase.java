package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.obteza.sqytrace.R;

/**
 * A page holding one expandable list: the subclass builds the list's adapter through host, the
 * manager that expands and collapses its groups.
 */
public abstract class FragmentBase extends Fragment {
    public RecyclerViewExpandableItemManager host;

    /**
     * Returns the adapter to show, wrapped by host.
     */
    public abstract RecyclerView.Adapter createFragmentView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_recycler_view, container, false);
        RecyclerView recyclerView = v.findViewById(R.id.recycler_view);

        host = new RecyclerViewExpandableItemManager(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(createFragmentView());
        host.attachRecyclerView(recyclerView);
        return v;
    }
}
