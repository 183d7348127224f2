/*
 * Deferred tab work for a TabLayoutLinker, picked by mode. Mode 0 clears the pending update and
 * calls the tab layout's l on the selected position. Any other mode refills the tabs from the view
 * pager's adapter and current item.
 */
package unnamed;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

public final class TabSetupRunnable implements Runnable {
	public final int mode;
	public final TabLayoutLinker host;

	public TabSetupRunnable(TabLayoutLinker linker, int mode) {
		this.mode = mode;
		this.host = linker;
	}

	@Override
	public final void run() {
		switch (mode) {
		case 0: {
			host.pendingUpdate = null;
			TabLayout tabLayout = (TabLayout) host.tabLayout;
			tabLayout.l(tabLayout.getSelectedTabPosition(), 0.0f, false, true, true);
			return;
		}
		default: {
			TabLayout tabLayout = (TabLayout) host.tabLayout;
			ViewPager2 viewPager = (ViewPager2) host.viewPager;
			host.populateTabs(tabLayout, viewPager.getAdapter(), viewPager.getCurrentItem());
			return;
		}
		}
	}
}
