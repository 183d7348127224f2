/*
 * Shows a map with the user's position and a shuttle's position, plus a text legend describing the
 * shuttle. onCreate inflates the views and starts loading the MapView, and it forwards each
 * lifecycle call to that MapView. onMapReady runs only when tracking is enabled and coarse
 * location is granted. It then sets up the map and both markers, registers a LocationReceiver for
 * GPS broadcasts, and calls resetView to start a ShuttlePositionTask. handleResponse turns a
 * response array into legend text, a shuttle marker position and a camera zoom. The mapReady flag
 * guards map updates across pause and resume, and the legend and shuttle coordinates survive
 * through the saved instance state.
 */
package com.obteza.colix;

import android.Manifest;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obteza.colix.service.ClassGps;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.obteza.sqytrace.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.Locale;

import unnamed.ColixAppState;
import unnamed.UserFeedback;
import unnamed.LocationReceiver;
import unnamed.ShuttlePositionTask;
import unnamed.ButtonClickListener;
import unnamed.ResourceUtils;

public class Control_Tracking_Navette extends com.obteza.colix.MyActivity
        implements OnMapReadyCallback {

    public static final int NO_STATE = 0;

    public boolean mapReady = false;
    public GoogleMap googleMap;
    public MapView mapView;
    public Marker locationMarker;
    public TextView legendView;
    public Marker navetteMarker;
    public LocationReceiver locationReceiver;
    /**
     * Shuttle coordinates in degrees, where 0 means unknown. onMapReady puts the shuttle marker
     * here, so it sits at (0, 0) until a position arrives or is restored, and handleResponse moves
     * nothing while either value is 0.
     */
    public double navetteLatitude = 0, navetteLongitude = 0;

    /**
     * Maps a distance, as produced by distanceKmTo in handleResponse, to a map zoom level: under 1
     * gives 15, [1,5) gives 13, [5,10) gives 11, [10,50) gives 10, [50,100) gives 9, and anything
     * else gives 8. For example, 7.2 gives 11, a negative value gives 15, and NaN fails every
     * comparison and gives 8.
     */
    public static float zoomForDistance(final float distance) {
        float zoom = 15f;

        if (distance < 1)
            zoom = 15f;
        else if (distance < 5)
            zoom = 13f;
        else if (distance < 10)
            zoom = 11f;
        else if (distance < 50)
            zoom = 10f;
        else if (distance < 100)
            zoom = 9f;
        else
            zoom = 8f;

        return zoom;
    }

    @Override
    public final void restoreState(final Bundle savedInstanceState) {
        legendView.setText(savedInstanceState.getString("legende"));
        navetteLatitude = savedInstanceState.getDouble("latitude");
        navetteLongitude = savedInstanceState.getDouble("longitude");

        super.restoreState(savedInstanceState);
    }

    @Override
    public final void startShowcase() {
        showcaseStep = 0;
        if (showcaseView == null) {
            showcaseView = new ShowcaseView.Builder(this)
                    .withMaterialShowcase()
                    .setStyle(R.style.CustomShowcaseTheme2).setTarget(Target.NONE)
                    .hideOnTouchOutside()
                    .singleShot(8L)
                    .setContentTitle(getString(R.string.showcase_8_1_titre))
                    .setContentText(getString(R.string.showcase_8_1_texte))
                    .build();
            if (!showcaseView.isShowing()) {
                showcaseView = null;
            }
        } else {
            showcaseView = null;
        }
    }

    /**
     * The response array holds a status at index 0, then a label or message, the longitude, the
     * latitude and a timestamp. A null array clears the legend and returns before it is shown or
     * the controls are re-enabled.
     */
    public final void handleResponse(final boolean withCamTab, final String[] reponse) {
        if (reponse == null) {
            legendView.setText("");
            return;
        }

        if (reponse[0].compareTo("") == 0) {
            legendView.setText("");
        } else if (reponse[0].compareToIgnoreCase("OK") == 0) {
            String hDate = "", hTime = "";

            // Both branches produce the same text: java.time on API 26 and above, SimpleDateFormat
            // below. If parsing fails, hDate and hTime stay empty and the legend is still
            // formatted with them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // "yyyy-MM-dd HH:mm:ss" converti en "dd MMM yyyy" puis "HH:mm"
                final DateTimeFormatter httpDtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                final DateTimeFormatter outDtf = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.FRANCE);
                final DateTimeFormatter outTimeDtf = DateTimeFormatter.ofPattern("HH:mm", Locale.FRANCE);
                try {
                    final LocalDateTime httpLdt = LocalDateTime.parse(reponse[4], httpDtf);
                    hDate = outDtf.format(httpLdt);
                    hTime = outTimeDtf.format(httpLdt);
                } catch (DateTimeParseException e) {
                    e.getMessage();
                }
            } else {
                final DateFormat httpDtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                final DateFormat outDtf = new SimpleDateFormat("dd MMM yyyy", Locale.FRANCE);
                final DateFormat outTimeDtf = new SimpleDateFormat("HH:mm", Locale.FRANCE);
                final Date httpLdt;
                try {
                    httpLdt = httpDtf.parse(reponse[4]);
                    if (httpLdt != null) {
                        hDate = outDtf.format(httpLdt);
                        hTime = outTimeDtf.format(httpLdt);
                    }
                } catch (ParseException e) {
                    e.getMessage();
                }
            }
            legendView.setText(getString(R.string.legende_navette, reponse[1], hDate, hTime));

            // Latitude comes from index 3 and longitude from index 2, so the order is reversed
            // from the array. An unparseable value becomes 0, which stops the map from moving
            // below.
            try {
                navetteLatitude = Double.parseDouble(reponse[3]);
            } catch (NumberFormatException e) {
                navetteLatitude = 0;
            }
            try {
                navetteLongitude = Double.parseDouble(reponse[2]);
            } catch (NumberFormatException e) {
                navetteLongitude = 0;
            }
            // mapReady is set only once onMapReady has passed the tracking and permission checks,
            // and it is cleared in onPause until onResume finds the map set up again, so a response
            // arriving outside that window updates only the legend.
            if (mapView != null && mapReady && navetteMarker != null) {
                if (navetteLatitude != 0 && navetteLongitude != 0) {
                    // The zoom follows how far the shuttle is from the current position. For
                    // example, a distance of 3 gives zoom 13, so the camera centres on the shuttle
                    // from farther out.
                    final float distance = (ColixAppState.instance).distanceKmTo(navetteLatitude, navetteLongitude);
                    final LatLng navetteLatLng = new LatLng(navetteLatitude, navetteLongitude);
                    navetteMarker.setPosition(navetteLatLng);
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(navetteLatLng, zoomForDistance(distance)));
                }
            }
        } else {
            legendView.setText(reponse[1]);
        }

        // Reached for every non-null response, including an empty status, which shows an empty
        // legend. This re-enables the controls that resetView disabled.
        legendView.setVisibility(View.VISIBLE);
        if (withCamTab) {
            new UserFeedback(this, 22).resume();
        }

        enableControls();
    }

    /**
     * Locks the controls and hides the legend while a new ShuttlePositionTask runs. It is called
     * from onMapReady and from onResume once the map is set up.
     */
    public final void resetView() {
        disableControls();

        legendView.setVisibility(View.GONE);
        legendView.setText("");

        (new ShuttlePositionTask(this)).execute(null);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.control_tracking_navette);

        super.onCreate(savedInstanceState);

        screenTitle = getResources().getString(R.string.tracking_navette);
        applyToolbarTitle();

        findViewById(R.id.reseau).setVisibility(View.GONE);
        ((ImageView) this.findViewById(R.id.back)).setOnClickListener(new ButtonClickListener(this, 0));
        ((Button) this.findViewById(R.id.bt_go)).setOnClickListener(new ButtonClickListener(this, 1));

        this.legendView = findViewById(R.id.T_legende);
        this.legendView.setVisibility(View.GONE);

        // MapView needs every activity lifecycle call forwarded to it, which the lifecycle
        // overrides below do. getMapAsync later calls onMapReady on this activity.
        this.mapView = (MapView) this.findViewById(R.id.map);
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);
        }

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        startShowcase();
    }

    @Override
    public final void onDestroy() {
        // locationReceiver is non-null only if onMapReady passed its checks.
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }

        if (locationReceiver != null) {
            final LocalBroadcastManager registry = LocalBroadcastManager.getInstance(this);
            // Mirrors the registration in onMapReady.
            registry.unregisterReceiver(locationReceiver);
        }
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back finishes the activity, and true is returned for every key, so no key event reaches
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
        }
        return (true);
    }

    @Override
    public final void onMapReady(final GoogleMap googleMap) {
        // If tracking is off or permission is missing, googleMap stays null and mapReady stays
        // false, so onResume never calls resetView and handleResponse only updates the legend.
        if ((ColixAppState.instance).trackingEnabled) {
            if (ResourceUtils.checkSelfPermission(Colix.instance,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            MapsInitializer.initialize( (ColixAppState.instance).appContext);

            mapReady = true;
            this.googleMap = googleMap;
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.getUiSettings().setMapToolbarEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.setMyLocationEnabled(true);
            googleMap.setTrafficEnabled(true);
            try {
                // A missing style resource leaves the map with its default style.
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle( (ColixAppState.instance).appContext, R.raw.style_json));
            } catch (Resources.NotFoundException e) {
                // Oops, looks like the map style resource couldn't be found!
            }

            // Both markers are created here and later moved only through navetteMarker in
            // handleResponse. The camera starts on the user at zoom 15, the same level
            // zoomForDistance gives under 1.
            final Location location = (ColixAppState.instance).currentLocation();
            this.locationMarker = googleMap.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).title(getString(R.string.gpsLocalisation)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.bt_camion)));
            this.navetteMarker = googleMap.addMarker(new MarkerOptions().position(new LatLng(navetteLatitude, navetteLongitude)).title(getString(R.string.gpsLocalisationNavette)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.google_voi)));
            final LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 15f));

            // The receiver is created before resetView but registered only after it. It is the
            // same instance that onDestroy unregisters.
            locationReceiver = new LocationReceiver(this, 1);

            resetView();

            final LocalBroadcastManager registry = LocalBroadcastManager.getInstance(this);
            final IntentFilter filter = new IntentFilter(ClassGps.LOCATION_BROADCAST_ACTION);
            registry.registerReceiver(locationReceiver, filter);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (mapView != null)
            this.mapView.onPause();
        // Prevents handleResponse from moving the marker or camera while the map is paused.
        mapReady = false;
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (mapView != null)
            this.mapView.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (mapView != null)
            this.mapView.onStop();
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (mapView != null) {
            try {
                // On first launch googleMap is still null here, so only onMapReady starts the
                // first task. After a pause, a fresh task is started. A NullPointerException is
                // rethrown wrapped in a RuntimeException.
                this.mapView.onResume();
                // A map set up by onMapReady is ready again after a pause.
                mapReady = (googleMap != null);
                if (mapReady)
                    resetView();
            } catch (NullPointerException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        // These keys must match the ones restoreState reads.
        outState.putString("legende", legendView.getText().toString());
        outState.putDouble("latitude", navetteLatitude);
        outState.putDouble("longitude", navetteLongitude);

        super.onSaveInstanceState(outState);
    }
}
