package com.obteza.colix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.tabs.TabLayout;
import com.obteza.colix.activity_route.DepotFiche;
import com.obteza.colix.activity_route.RoutePage;
import com.obteza.colix.activity_route.SousTraitantFiche;
import com.obteza.colix.common.objet.Map;
import com.obteza.sqytrace.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;
import java.util.List;

/**
 * The route page and the depot and subcontractor pages, opened from the dashboard's menu
 * (a tall screen, so that every depot card of the route page is laid out at once).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h2000dp")
public class RouteTest extends AppDriver {
    @Before
    public void setUp() {
        // The image loader's provider, which the system installs from the manifest at the app's start.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.obteza.sqytrace.com.squareup.picasso");
    }

    /** Logs in and opens a page from the dashboard's menu, as a user picks it. */
    private static <T extends Activity> T page(final String user, final String password, final int itemId) throws Exception {
        final Control_Dashboard dashboard = loginToDashboard(user, password);
        menuReady(dashboard);
        final T page = AppDriver.<T>openFromMenu(dashboard, itemId).get();
        settle();
        return page;
    }

    /** Types a depot code in the toolbar's search field and submits it, as a user does. */
    private static DepotFiche search(final String code) throws Exception {
        final Control_Dashboard dashboard = loginToDashboard("quai1", "pass2");
        menuReady(dashboard);
        final MenuItem item = dashboard.toolbar.getMenu().findItem(R.id.menu_item_actionview);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(code, true);
        final DepotFiche page = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitUntil("the depot page", () -> !shown(root(page), R.id.ficheDepot).isEmpty());
        return page;
    }

    private static View root(final Activity screen) {
        return screen.getWindow().getDecorView();
    }

    @Test
    public void routePageListsTheDepotsAndTheirParcels() throws Exception {
        final RoutePage route = page("quai1", "pass2", R.id.menu_route);
        assertEquals(route.getString(R.string.button_colis_route), route.getTitle().toString());
        assertEquals(route.getString(R.string.route_tab_depot),
                ((TabLayout) route.findViewById(R.id.tablayout)).getTabAt(0).getText().toString());

        // The parcels held at D001 go to D002 (CX00000001 2.5 kg, 12345678 0.8 kg) and D003 (CX00000002 1.2 kg).
        final List<String> depots = shown(root(route), R.id.titleDepot);
        depots.sort(null);
        assertEquals(Arrays.asList("D002", "D003"), depots);
        assertTrue(shown(root(route), R.id.titlePoids).containsAll(Arrays.asList("3,30 kg", "1,20 kg")));
        assertEquals(Arrays.asList(), shown(root(route), R.id.etiqNum));

        // A card shows its depot, and its button opens the map at the depot.
        final View card = item(find(root(route), R.id.titleDepot, "D002"));
        assertEquals("Relais Boulogne", ((TextView) card.findViewById(R.id.titleNom)).getText().toString());
        assertEquals("8 avenue Victor Hugo", ((TextView) card.findViewById(R.id.titleAdr1)).getText().toString());
        card.findViewById(R.id.bt_finddepot1).performClick();
        final Intent depotMap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(48.8397, depotMap.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(2.2399, depotMap.getDoubleExtra("lng", 0), 1e-9);

        // A tap on a depot's card unfolds it with its parcels; a tap on a parcel folds it again.
        item(find(root(route), R.id.titleDepot, "D002")).findViewById(R.id.depot_container).performClick();
        waitUntil("the unfolded card", () -> !shown(root(route), R.id.etiqNum).isEmpty());
        final List<String> parcels = shown(root(route), R.id.etiqNum);
        parcels.sort(null);
        assertEquals(Arrays.asList("12345678", "CX00000001"), parcels);
        final View row = item(find(root(route), R.id.etiqNum, "CX00000001"));
        assertEquals("COLIX EXPRESS", ((TextView) row.findViewById(R.id.etiqPresta)).getText().toString());
        assertEquals("CAM", ((TextView) row.findViewById(R.id.etiqStatut)).getText().toString());
        assertEquals(Arrays.asList("2"), shown(root(route), R.id.contentQte));

        // A parcel's map button opens the map of its depot.
        row.findViewById(R.id.map).performClick();
        final Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Map.class.getName(), map.getComponent().getClassName());
        assertEquals("D002", map.getStringExtra("depot"));

        item(find(root(route), R.id.etiqNum, "12345678")).performClick();
        waitUntil("the folded card", () -> shown(root(route), R.id.etiqNum).isEmpty());
    }

    @Test
    public void searchedDepotOpensItsPage() throws Exception {
        final DepotFiche page = search("d002");
        assertEquals("d002", page.getTitle().toString());
        assertEquals(Arrays.asList("D002"), shown(root(page), R.id.ficheDepot));
        assertEquals(Arrays.asList("Relais Boulogne"), shown(root(page), R.id.ficheNom));
        assertEquals(Arrays.asList("Boulogne-Billancourt"), shown(root(page), R.id.ficheVille));
    }

    @Test
    public void unknownDepotSaysSo() throws Exception {
        final DepotFiche page = search("X999");
        assertEquals(Arrays.asList(page.getString(R.string.depot_inconnu, "X999")), shown(root(page), R.id.ficheDepot));
    }

    @Test
    public void subcontractorPageShowsTheDriversCarrierHisPrincipalAndHub() throws Exception {
        final SousTraitantFiche page = page("chauffeur1", "pass1", R.id.menu_soustraitant);
        waitUntil("the card", () -> !shown(root(page), R.id.contentNom).isEmpty());
        assertEquals("Fiche Camion", page.getTitle().toString());
        assertEquals(Arrays.asList("Transports Dupont"), shown(root(page), R.id.contentNom));
        assertEquals(Arrays.asList("FR12345678901"), shown(root(page), R.id.contentTva));
        assertEquals(Arrays.asList("Colix"), shown(root(page), R.id.doNom));
        assertEquals(Arrays.asList("Hub Rungis"), shown(root(page), R.id.hubNom));
    }

    @Test
    public void principalsOwnStaffSeeOnlyThePrincipal() throws Exception {
        final SousTraitantFiche page = page("quai1", "pass2", R.id.menu_soustraitant);
        waitUntil("the card", () -> !shown(root(page), R.id.doNom).isEmpty());
        assertEquals(Arrays.asList("Colix"), shown(root(page), R.id.doNom));
        assertEquals(Arrays.asList(), shown(root(page), R.id.contentNom));
        assertEquals(Arrays.asList(), shown(root(page), R.id.hubNom));
    }
}
