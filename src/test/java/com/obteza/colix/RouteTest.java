package com.obteza.colix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.obteza.colix.activity_route.DepotFiche;
import com.obteza.colix.activity_route.RoutePage;
import com.obteza.colix.activity_route.SousTraitantFiche;
import com.obteza.colix.common.objet.Map;
import com.obteza.sqytrace.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The route page and the depot and subcontractor pages, opened from the dashboard's menu
 * (a tall screen, so that every depot card of the route page is laid out at once).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h2000dp")
public class RouteTest {
    @Before
    public void setUp() {
        AppDriver.start();
        // The image loader's provider, which the system installs from the manifest at the app's start.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.obteza.sqytrace.com.squareup.picasso");
    }

    @After
    public void tearDown() {
        AppDriver.stop();
    }

    /**
     * The dashboard after a login (a driver takes the first tour offered), its tutorial tapped
     * through and its menu built, with the screens opened on the way already taken.
     */
    private static Control_Dashboard dashboard(final String user, final String password) throws Exception {
        final Control_Login login = AppDriver.openLogin();
        AppDriver.typeAndGo(login, user, password);
        AppDriver.waitUntil("the dashboard or the tour list", () -> AppDriver.nextStarted() != null
                || login.currentDialog != null && login.currentDialog.isShowing());
        if (AppDriver.nextStarted() == null) {
            login.currentDialog.getListView().performItemClick(null, 0, 0);
            AppDriver.waitUntil("the dashboard", () -> AppDriver.nextStarted() != null);
        }
        final Control_Dashboard dashboard = AppDriver.open(AppDriver.nextStarted());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        while (dashboard.showcaseView != null) {
            dashboard.showcaseView.findViewById(R.id.showcase_button).performClick();
        }
        AppDriver.waitUntil("the menu", () -> dashboard.toolbar.getMenu().findItem(R.id.menu_route) != null);
        return dashboard;
    }

    /** Picks a menu entry as a user does and opens the screen the app then asks for. */
    private static <T extends Activity> T openFromMenu(final Control_Dashboard dashboard, final int itemId) throws Exception {
        dashboard.toolbar.getMenu().performIdentifierAction(itemId, 0);
        final T opened = AppDriver.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AppDriver.waitUntil("the page", () -> true);
        return opened;
    }

    /** Types a depot code in the toolbar's search field and submits it, as a user does. */
    private static DepotFiche search(final String code) throws Exception {
        final Control_Dashboard dashboard = dashboard("quai1", "pass2");
        final MenuItem item = dashboard.toolbar.getMenu().findItem(R.id.menu_item_actionview);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(code, true);
        final DepotFiche page = AppDriver.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AppDriver.waitUntil("the depot page", () -> !shown(root(page), R.id.ficheDepot).isEmpty());
        return page;
    }

    /** The texts shown in the views of the given id, in screen order. */
    private static List<String> shown(final View root, final int id) {
        final List<String> texts = new ArrayList<>();
        collect(root, id, texts);
        return texts;
    }

    private static void collect(final View view, final int id, final List<String> texts) {
        if (view.getId() == id && view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    private static View root(final Activity screen) {
        return screen.getWindow().getDecorView();
    }

    /** The shown view of the given id whose text is the given one. */
    private static View find(final View view, final int id, final String text) {
        if (view.getId() == id && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The card or row (the list item) around the given view. */
    private static View item(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void routePageListsTheDepotsAndTheirParcels() throws Exception {
        final RoutePage route = openFromMenu(dashboard("quai1", "pass2"), R.id.menu_route);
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
        AppDriver.waitUntil("the unfolded card", () -> !shown(root(route), R.id.etiqNum).isEmpty());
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
        AppDriver.waitUntil("the folded card", () -> shown(root(route), R.id.etiqNum).isEmpty());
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
        final SousTraitantFiche page = openFromMenu(dashboard("chauffeur1", "pass1"), R.id.menu_soustraitant);
        AppDriver.waitUntil("the card", () -> !shown(root(page), R.id.contentNom).isEmpty());
        assertEquals("Fiche Camion", page.getTitle().toString());
        assertEquals(Arrays.asList("Transports Dupont"), shown(root(page), R.id.contentNom));
        assertEquals(Arrays.asList("FR12345678901"), shown(root(page), R.id.contentTva));
        assertEquals(Arrays.asList("Colix"), shown(root(page), R.id.doNom));
        assertEquals(Arrays.asList("Hub Rungis"), shown(root(page), R.id.hubNom));
    }

    @Test
    public void principalsOwnStaffSeeOnlyThePrincipal() throws Exception {
        final SousTraitantFiche page = openFromMenu(dashboard("quai1", "pass2"), R.id.menu_soustraitant);
        AppDriver.waitUntil("the card", () -> !shown(root(page), R.id.doNom).isEmpty());
        assertEquals(Arrays.asList("Colix"), shown(root(page), R.id.doNom));
        assertEquals(Arrays.asList(), shown(root(page), R.id.contentNom));
        assertEquals(Arrays.asList(), shown(root(page), R.id.hubNom));
    }
}
