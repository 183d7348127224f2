package com.obteza.colix.activity_route;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.obteza.colix.MyActivity;
import com.obteza.showcaseview.ShowcaseView;
import com.obteza.showcaseview.targets.Target;
import com.obteza.sqytrace.R;

import java.util.ArrayList;

import unnamed.RoutePagerAdapter;
import unnamed.MenuItemEntry;
import unnamed.TabMediator;
import unnamed.TabLayoutPageCallback;
import unnamed.PagerChangeObserver;
import unnamed.ColixAppState;
import unnamed.TabConfigurator;
import unnamed.oi1;
import unnamed.MediatorAdapterObserver;
import unnamed.MediatorTabSelectedListener;

/**
 * Tabbed screen whose pages come from RoutePagerAdapter. It reads no intent extras; only index and
 * title survive recreation.
 */
public class RoutePage extends MyActivity {
    public String index;
    public String title;
    public static final int DEFAULT_VALUE = 0;

    public RoutePage(){
        index = "";
        title = "";
    }

    @Override
    public final void initToolbar() {
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @Override
    public final int getNavigationIcon() {
        return R.mipmap.ic_chevron_left_white_48dp;
    }

    @Override
    public final boolean handleOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            a().b();
            return true;
        }
        return super.handleOptionsItemSelected(item);
    }
    
    @Override
    public final void initMenuItems(){
        // Unlike the fiche screens, the first two entries here are created with true.
        menuItems.add(new MenuItemEntry(-1, "menu", true));
        menuItems.add(new MenuItemEntry(R.id.menu_item_actionview, "recherche", true));
        menuItems.add(new MenuItemEntry(R.id.menu_item_camion, "menu_item_camion", false));
        menuItems.add(new MenuItemEntry(R.id.sendserveur, "sendserveur", false));
        menuItems.add(new MenuItemEntry(R.id.menu_item_tech, "menu_item_tech", false));
    }

    @Override
    public final void restoreState(Bundle savedInstanceState) {
        index = savedInstanceState.getString("index");
        title = savedInstanceState.getString("title");
    }

    @Override
    public final void showShowcase() {
        // The step counter restarts at 0 on every call. An existing showcaseView is dropped rather
        // than shown again, so the next call builds a new one.
        showcaseStep = 0;
        if (showcaseView == null) {
            showcaseView = new ShowcaseView.Builder(this)
                .withMaterialShowcase()
                .setStyle(R.style.CustomShowcaseTheme2)
                .setTarget(Target.NONE)
                .hideOnTouchOutside()
                .singleShot(6)
                .setContentTitle(getString(R.string.showcase_6_1_titre))
                .setContentText(getString(R.string.showcase_6_1_texte))
                .build();

            // If the built view is not showing, the reference is cleared so a later call can try
            // again.
            if (!showcaseView.isShowing()) {
                showcaseView = null;
            }
        } else {
            showcaseView = null;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Registered before the super call, so anything reached from super.onActivityResult sees
        // this activity as current.
        ColixAppState.instance.currentActivity = this;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.my_sliding_tab);
        super.onCreate(savedInstanceState);
        toolbarTitle = getResources().getString(R.string.button_colis_route);
        applyToolbarTitle();

        final TabLayout tabLayout = findViewById(R.id.tablayout);
        // The layout is set before super.onCreate so that these findViewById lookups find the tab
        // layout and pager.
        tabLayout.setTabTextColors(getResources().getColorStateList(R.color.selector, getTheme()));
        final ViewPager2 viewPager = findViewById(R.id.viewpager);
        RoutePagerAdapter pagerAdapter = new RoutePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        TabConfigurator tabStrategy = new TabConfigurator(
            16);

        // Links the tab layout to the pager: adapter observers, page callback and tab selection listener
        TabMediator tabLayoutMediator = new TabMediator();
        tabLayoutMediator.attached = false;
        // The mediator needs an adapter, so setAdapter must stay above this check.
        if (viewPager.getAdapter() == null) {
            throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");
        }
        tabLayoutMediator.tabLayout = tabLayout;
        tabLayoutMediator.viewPager = viewPager;
        tabLayoutMediator.tabStrategy = tabStrategy;
        MediatorAdapterObserver adapterObserver = new MediatorAdapterObserver(tabLayoutMediator, 2);
        MediatorTabSelectedListener tabSelectedListener = new MediatorTabSelectedListener(tabLayoutMediator, 1);
        TabLayoutPageCallback pageCallback = new TabLayoutPageCallback(tabLayout);
        viewPager.getAdapter().p(new PagerChangeObserver(tabLayoutMediator, viewPager));
        oi1 adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");
        }
        // Tabs are built from the current page before the adapter observer and tab listener are
        // added below.
        tabLayoutMediator.setupTabs(tabLayout, adapter, viewPager.getCurrentItem());
        viewPager.getAdapter().p(adapterObserver);
        ((ArrayList) viewPager.y.b).add(pageCallback);
        // The tab listener is added only if not already present, so repeated setup does not
        // register it twice.
        ArrayList selectedListeners = tabLayout.D0;
        if (!selectedListeners.contains(tabSelectedListener)) {
            selectedListeners.add(tabSelectedListener);
        }
        // The attached flag ensures populateTabs(-1) runs at most once per mediator.
        if (!tabLayoutMediator.attached) {
            tabLayoutMediator.attached = true;
            tabLayoutMediator.populateTabs(-1);
        }
        if (!tabLayoutMediator.attached) {
            tabLayoutMediator.attached = true;
            tabLayoutMediator.populateTabs(-1);
        }

        // Called last, after the tabs and pager are fully wired.
        showShowcase();
    }

    @Override
    public final void onResume() {
        super.onResume();
        setTitle(title);
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState){
        // The keys must match restoreState. super runs after these entries are written.
        savedInstanceState.putString("index", index);
        savedInstanceState.putString("title", title);
        super.onSaveInstanceState(savedInstanceState);
    }

}
