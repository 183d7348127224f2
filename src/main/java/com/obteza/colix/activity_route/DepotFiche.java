/*
 * Shows one depot detail page for a search value. On first creation onCreate takes recherche_depot
 * from the launching intent; on re-creation it takes it from saved state. It then uses that value
 * as the toolbar title and passes it to a single DepotFicheFragment shown in a ViewPager2.
 * onSaveInstanceState writes recherche_depot, index and title under the same keys restoreState
 * reads, so the two must change together.
 */
package com.obteza.colix.activity_route;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.obteza.colix.MyActivity;
import com.obteza.sqytrace.R;

import java.util.ArrayList;

import unnamed.MenuItemEntry;
import unnamed.FragmentListAdapter;
import unnamed.DepotFicheFragment;

public class DepotFiche extends MyActivity {
    public String rechercheDepot;
    public String index;
    public String title;
    public static final int DEFAULT_VALUE = 0;

    /**
     * Empty strings are only the starting values. restoreState or an absent extra can replace them
     * with null, because Bundle.getString returns null for a missing key.
     */
    public DepotFiche(){
        rechercheDepot = "";
        index = "";
        title = "";
    }

    @Override
    public final void initToolbar() {
        // The back arrow closes the screen, and the menu and action setup from MyActivity run
        // after it, in this order.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        initToolbarMenu();
        initToolbarActions();
    }

    @Override
    public final int getNavigationIcon() {
        return R.mipmap.ic_chevron_left_white_48dp;
    }

    @Override
    public final boolean handleOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Returning true marks the home item as handled, so the base handler never receives
            // it.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.handleOptionsItemSelected(item);
    }
    
    @Override
    public final void initMenuItems(){
        menuItems.add(new MenuItemEntry(-1, "menu", false));
        menuItems.add(new MenuItemEntry(R.id.menu_item_actionview, "recherche", false));
        menuItems.add(new MenuItemEntry(R.id.menu_item_camion, "menu_item_camion", false));
        menuItems.add(new MenuItemEntry(R.id.sendserveur, "sendserveur", false));
        menuItems.add(new MenuItemEntry(R.id.menu_item_tech, "menu_item_tech", false));
    }

    @Override
    public final void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        rechercheDepot = savedInstanceState.getString("recherche_depot");
        index = savedInstanceState.getString("index");
        title = savedInstanceState.getString("title");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views already exist while the base
        // onCreate runs.
        setContentView(R.layout.my_activity);
        super.onCreate(savedInstanceState);
   		// A null bundle means a fresh start, so the value comes from the intent extra; otherwise
   		// the saved copy is used.
   		if(savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                rechercheDepot = extras.getString("recherche_depot");
            }
        } else {
            restoreState(savedInstanceState);
        }
   		screenTitle = rechercheDepot;
        applyToolbarTitle();

        ArrayList<Fragment> listeFragments = new ArrayList<>();
        Fragment fragmentMap = new DepotFicheFragment();
        Bundle args = new Bundle();
        args.putString("recherche_depot", rechercheDepot);
        fragmentMap.setArguments(args);
        
        listeFragments.add(fragmentMap);

        // The list holds a single fragment, so the pager has exactly one page.
        FragmentListAdapter pagerAdapter =
                new FragmentListAdapter( this, listeFragments);
        ViewPager2 viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Shows the screen title again; title holds only what was saved.
        applyToolbarTitle();
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState){
        savedInstanceState.putString("recherche_depot", rechercheDepot);
        savedInstanceState.putString("index", index);
        savedInstanceState.putString("title", title);
        // Values are put before super, so they are already in the bundle the base class receives.
        super.onSaveInstanceState(savedInstanceState);
    }

}
