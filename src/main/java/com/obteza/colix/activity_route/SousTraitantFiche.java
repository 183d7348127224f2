/*
 * Shows one truck page, titled Fiche Camion, that lists subcontractors for a content string. On a
 * fresh start onCreate reads contenu from the launching intent; on re-creation it reads it from
 * saved state. It then passes contenu to a single SubcontractorListFragment inside a ViewPager2.
 * The intent extra, the saved state and the fragment argument all use the key contenu.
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
import unnamed.SubcontractorListFragment;

public class SousTraitantFiche extends MyActivity {
    public String contenu;
    public String index;
    public String title;
    public static final int DEFAULT_VALUE = 0;

    /**
     * These empty defaults can become null after restoreState, or when the extra is absent,
     * because Bundle.getString returns null for a missing key.
     */
    public SousTraitantFiche(){
        contenu = "";
        index = "";
        title = "";
    }

    @Override
    public final void initToolbar() {
        // Only the back listener is set; the MyActivity menu and action setup are not called here.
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
            // Returning true consumes the home item, so the base handler never sees it.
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
        contenu = savedInstanceState.getString("contenu");
        index = savedInstanceState.getString("index");
        title = savedInstanceState.getString("title");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views exist while the base onCreate
        // runs.
        setContentView(R.layout.my_activity);
        super.onCreate(savedInstanceState);
   		// A null bundle means a fresh start, so the value comes from the intent; otherwise the
   		// saved value is used.
   		if(savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                contenu = extras.getString("contenu");
            }
        } else {
            restoreState(savedInstanceState);
        }
   		// The title is fixed and does not change with the content.
   		screenTitle = "Fiche Camion";
        applyToolbarTitle();

        ArrayList<Fragment> listeFragments = new ArrayList<>();
        Fragment fragmentMap = new SubcontractorListFragment();
        Bundle args = new Bundle();
        args.putString("contenu", contenu);
        fragmentMap.setArguments(args);
        
        listeFragments.add(fragmentMap);

        // With a single fragment in the list, the pager shows exactly one page.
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
        savedInstanceState.putString("contenu", contenu);
        savedInstanceState.putString("index", index);
        savedInstanceState.putString("title", title);
        // Values are written before super, so the base class receives a bundle that already holds
        // them.
        super.onSaveInstanceState(savedInstanceState);
    }

}
