package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * Pages of the route screen: the depots of the parcels held at the user's depot (BaseFragment).
 */
public final class RoutePagerAdapter extends FragmentStateAdapter {

    public RoutePagerAdapter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public Fragment createFragment(int position) {
        return new BaseFragment();
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
