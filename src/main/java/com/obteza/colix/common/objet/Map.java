/*
 * Shows one depot location on a Google map inside a toolbar activity. The location comes from
 * intent extras ("depot", "lat", "lng", "icon") on a fresh start, or from the "mapLocation"
 * parcelable on re-creation. onCreate builds the location, sets the title and asks the MapView for
 * the map asynchronously. onMapReady then configures the map, adds the depot marker (plus a
 * current-position marker when tracking is on) and centres the camera. Every lifecycle callback is
 * forwarded to the MapView, which needs these calls to render and release its resources.
 */
package com.obteza.colix.common.objet;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obteza.colix.Colix;
import com.obteza.colix.MyActivity;
import com.obteza.sqytrace.R;

import unnamed.ClickHandler;
import unnamed.ColixAppState;
import unnamed.DepotItem;
import unnamed.MapListener;
import unnamed.MenuItemEntry;
import unnamed.ResourceUtils;

public class Map extends MyActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady supplies the map; the lifecycle methods only touch mapView, never this
     * field, except onResume's null test.
     */
    public GoogleMap googleMap;

    public MapView mapView;

    /**
     * Stays null when the activity is started without extras; the title is then null and
     * onMapReady stops before adding any marker.
     */
    public DepotItem mapLocation;

    public static final int ORIGIN = 0;

    /**
     * Set once onMapReady has run. Cleared on every pause, set again on resume.
     */
    public boolean mapReady = false;

    /**
     * The navigation click is handed to ClickHandler with code 10; the menu and actions are set up
     * after it.
     */
    @Override
    public final void initToolbar() {
        toolbar.setNavigationOnClickListener(new ClickHandler(this, 10));
        initToolbarMenu();
        initToolbarActions();
    }

    @Override
    public final int getNavigationIcon() {
        return R.mipmap.ic_chevron_left_white_48dp;
    }

    /**
     * The home item goes through the back dispatcher and counts as handled; every other item falls
     * through to the parent.
     */
    @Override
    public final boolean handleOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.handleOptionsItemSelected(item);

    }

    @Override
    public final void initMenuItems() {
        menuItems.add(new MenuItemEntry(-1, "menu", false));
        menuItems.add(new MenuItemEntry(R.id.menu_item_actionview, "recherche", false));
        menuItems.add(new MenuItemEntry(R.id.menu_item_camion, "menu_item_camion", false));
        menuItems.add(new MenuItemEntry(R.id.sendserveur, "sendserveur", false));
        menuItems.add(new MenuItemEntry(R.id.menu_item_tech, "menu_item_tech", false));
    }

    /**
     * Reads back the value written by onSaveInstanceState; the bundle must be non-null, which
     * onCreate guarantees by calling this only on re-creation.
     */
    @Override
    public final void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        mapLocation = savedInstanceState.getParcelable("mapLocation");
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.my_map);
        super.onCreate(savedInstanceState);

        // Missing extras keys fall back to the Bundle defaults: a null name, 0.0 coordinates and
        // icon 0.
        if (savedInstanceState == null) {
            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mapLocation = new DepotItem(
                        extras.getString("depot"),
                        extras.getDouble("lat"),
                        extras.getDouble("lng"),
                        extras.getInt("icon")
                );
            }
        } else {
            restoreState(savedInstanceState);
        }

        // The depot name becomes the toolbar title applied at the end of onCreate.
        screenTitle = mapLocation != null ? mapLocation.depot : null;


        mapView = findViewById(R.id.map);
        if (mapView != null) {
            // MapView needs onCreate with the same bundle before getMapAsync, which later calls
            // onMapReady on this activity.
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);
        }



        applyToolbarTitle();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * Back finishes the activity directly instead of using the back dispatcher; any other key
     * returns false without reaching the parent.
     */
    @Override
    public final boolean onKeyDown(int key, KeyEvent event) {
        switch (key) {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                return true;
        }
        return false;
    }

    @Override
    public final void onMapReady(@NonNull GoogleMap map) {

        MapsInitializer.initialize(ColixAppState.instance.appContext);
        mapReady = true;
        googleMap = map;

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // The my-location layer needs both tracking turned on and coarse location granted, because
        // setMyLocationEnabled throws without the permission.
        if (ColixAppState.instance.trackingEnabled) {
            if ( ResourceUtils.checkSelfPermission(Colix.instance, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
                googleMap.setMyLocationEnabled(true);
                googleMap.setOnMyLocationButtonClickListener(new MapListener(this, 29));

            }
        }

        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setScrollGesturesEnabled(true);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setRotateGesturesEnabled(true);
        googleMap.getUiSettings().setTiltGesturesEnabled(true);

        // If the style resource is missing, the map keeps its default style.
        try {
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(ColixAppState.instance.appContext, R.raw.style_json));
        } catch (Resources.NotFoundException exception) {
        }

        if (mapLocation == null) {
            return;
        }

        if (googleMap == null) {
            return;
        }

        // Clearing first means a second onMapReady call replaces the markers instead of stacking
        // duplicates.
        googleMap.clear();

        googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(mapLocation.position.latitude, mapLocation.position.longitude))
                .title(mapLocation.depot)
                .icon(BitmapDescriptorFactory.fromResource(mapLocation.icon)));

        // The second marker takes its position from currentLocation() on the app state and its
        // label from the gpsLocalisation string.
        if (ColixAppState.instance.trackingEnabled) {
            googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(ColixAppState.instance.currentLocation().getLatitude(), ColixAppState.instance.currentLocation().getLongitude()))
                    .title(ColixAppState.instance.appContext.getString(R.string.gpsLocalisation))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.bt_camion)));
        }

        // Zoom 18 gives a close street-level view centred on the depot, not on the user's
        // position.
        final CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                new LatLng(mapLocation.position.latitude, mapLocation.position.longitude), 18);
        googleMap.moveCamera(update);

    }

    @Override
    public final void onPause() {
        super.onPause();
        // The view is paused, and the flag is cleared until the next resume.
        if (mapView != null) {
            mapView.onPause();
        }
        mapReady = false;
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
    }

    /**
     * A NullPointerException from the MapView is rethrown wrapped in a RuntimeException instead of
     * being ignored.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (mapView != null) {
            try {
                mapView.onResume();
                // A map set up by onMapReady is ready again after a pause.
                mapReady = (googleMap != null);
            } catch (NullPointerException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Stores the location under the same key restoreState reads, so a rotation keeps the marker
     * and the title.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("mapLocation", mapLocation);
    }



}
