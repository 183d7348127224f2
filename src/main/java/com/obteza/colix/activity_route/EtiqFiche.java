/*
 * Shows one parcel label detail page for a content string, with the fixed title Colis. onCreate
 * reads the content from the launching intent on a fresh start, or from saved state on
 * re-creation. It then passes the content to a single EtiqFicheFragment inside a ViewPager2.
 * contenu, index and title are saved and restored under matching keys.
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
import unnamed.EtiqFicheFragment;

public class EtiqFiche extends MyActivity {
    public String contenu;
    public String index;
    public String title;
    public static final int DEFAULT_VALUE = 0;

    /**
     * These empty strings can become null after restoreState, or when the extra is absent, because
     * Bundle.getString returns null for a missing key.
     */
    public EtiqFiche(){
        contenu = "";
        index = "";
        title = "";
    }

    @Override
    public final void initToolbar() {
        // The back arrow closes the screen, and the MyActivity menu and action setup follow in
        // this order.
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
            // Returning true consumes the home item before the base handler can see it.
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
   		// On a fresh start the extra is read under Contenu with a capital C, while saved state and
   		// the fragment argument use contenu. Bundle keys are case-sensitive.
   		if(savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                contenu = extras.getString("Contenu");
            }
        } else {
            restoreState(savedInstanceState);
        }
   		// The title is fixed text and does not depend on the content value.
   		screenTitle = "Colis";
        applyToolbarTitle();

        ArrayList<Fragment> listeFragments = new ArrayList<>();
        Fragment fragmentMap = new EtiqFicheFragment();
        Bundle args = new Bundle();
        args.putString("contenu", contenu);
        fragmentMap.setArguments(args);
        
        listeFragments.add(fragmentMap);

        // With a single fragment in the list, the pager has exactly one page.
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
        // Values go in before super, so the bundle the base class receives already holds them.
        super.onSaveInstanceState(savedInstanceState);
    }

}
