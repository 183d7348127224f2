/*
 * Hosts the route screen: a tabbed ViewPager2 whose pages come from RoutePagerAdapter, with tabs
 * set up by TabConfigurator through a TabLayoutMediator. After the tabs are wired, a one-time
 * ShowcaseView hint follows. Unlike the detail screens, it reads no intent extras: its title comes
 * from a string resource, and only index and title are saved. onActivityResult points the shared
 * ColixAppState context at this activity before the base handling runs.
 */
package com.obteza.colix.activity_route;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.obteza.colix.MyActivity;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.obteza.sqytrace.R;

import unnamed.RoutePagerAdapter;
import unnamed.MenuItemEntry;
import unnamed.ColixAppState;
import unnamed.TabConfigurator;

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
        // Only the back listener is set here, so initToolbarMenu and initToolbarActions are not
        // called from this screen.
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
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.handleOptionsItemSelected(item);
    }
    
    @Override
    public final void initMenuItems(){
        // The first two entries pass true, while the other screens in this package pass false for
        // every entry.
        menuItems.add(new MenuItemEntry(-1, "menu", true));
        menuItems.add(new MenuItemEntry(R.id.menu_item_actionview, "recherche", true));
        menuItems.add(new MenuItemEntry(R.id.menu_item_camion, "menu_item_camion", false));
        menuItems.add(new MenuItemEntry(R.id.sendserveur, "sendserveur", false));
        menuItems.add(new MenuItemEntry(R.id.menu_item_tech, "menu_item_tech", false));
    }

    @Override
    public final void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        index = savedInstanceState.getString("index");
        title = savedInstanceState.getString("title");
    }

    @Override
    public final void startShowcase() {
        // The step counter resets to 0 on every call, whether or not a view is built.
        showcaseStep = 0;
        if (showcaseView == null) {
            // singleShot ties the hint to a shot id, so the library shows it once; builds after
            // that come back not showing.
            showcaseView = new ShowcaseView.Builder(this)
                .withMaterialShowcase()
                .setStyle(R.style.CustomShowcaseTheme2)
                .setTarget(Target.NONE)
                .hideOnTouchOutside()
                .singleShot(6)
                .setContentTitle(getString(R.string.showcase_6_1_titre))
                .setContentText(getString(R.string.showcase_6_1_texte))
                .build();

            // A view that did not show is dropped, so the next call can build again.
            if (!showcaseView.isShowing()) {
                showcaseView = null;
            }
        } else {
            // A call while a view is held only clears the reference; it does not hide that view.
            showcaseView = null;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This is set before super, so the shared context already refers to this activity while
        // the base result handling runs.
        ColixAppState.instance.appContext = this;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The tab layout is set before super.onCreate, so the tab and pager views exist while the
        // base onCreate runs.
        setContentView(R.layout.my_sliding_tab);
        super.onCreate(savedInstanceState);
        screenTitle = getResources().getString(R.string.button_colis_route);
        applyToolbarTitle();

        final TabLayout tabLayout = findViewById(R.id.tablayout);
        // Tab text colors come from the selector color list, resolved against the current theme.
        tabLayout.setTabTextColors(getResources().getColorStateList(R.color.selector, getTheme()));
        final ViewPager2 viewPager = findViewById(R.id.viewpager);
        RoutePagerAdapter pagerAdapter = new RoutePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        TabConfigurator tabStrategy = new TabConfigurator(
            16);

        // Links the tab layout to the pager: adapter observers, page callback and tab selection listener
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, tabStrategy);
        // This check raises IllegalArgumentException before attach, which needs an adapter already
        // set on the pager.
        if (viewPager.getAdapter() == null) {
            throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");
        }
        tabLayoutMediator.attach();

        // The hint starts last, once the tabs and pages are in place.
        startShowcase();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Shows the screen title again; title holds only what was saved.
        applyToolbarTitle();
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState){
        savedInstanceState.putString("index", index);
        savedInstanceState.putString("title", title);
        super.onSaveInstanceState(savedInstanceState);
    }

}
