package unnamed;

import android.os.Bundle;
import android.view.View;

public class BaseFragment extends FragmentBase {
    @Override
    public final FragmentResult createFragmentView() {
        // The view is built by the host, with an adapter bound to that same host.
        FragmentHost fragmentHost = this.host;
        return fragmentHost.build(new DepotGroupAdapter(fragmentHost, 1));
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }
}
