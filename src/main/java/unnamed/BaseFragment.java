/*
 * Builds this fragment's list by wrapping a new DepotGroupAdapter, made with the host expandable
 * item manager and the value 1, through that same manager's createWrappedAdapter.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

public class BaseFragment extends FragmentBase {
    @Override
    public final RecyclerView.Adapter createFragmentView() {
        RecyclerViewExpandableItemManager fragmentHost = this.host;
        return fragmentHost.createWrappedAdapter(new DepotGroupAdapter(fragmentHost, 1));
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }
}
