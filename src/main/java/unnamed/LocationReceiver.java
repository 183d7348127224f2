package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.obteza.colix.Control_Tracking_Navette;

/**
 * Receives ClassGps's position broadcasts and moves the shuttle screen's own-position marker.
 */
public final class LocationReceiver extends BroadcastReceiver {
    public final Control_Tracking_Navette navette;
    public final int kind;

    public LocationReceiver(Control_Tracking_Navette navette, int kind) {
        this.navette = navette;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The marker exists only once onMapReady has run.
        if (navette.locationMarker != null) {
            navette.locationMarker.setPosition(new LatLng(intent.getDoubleExtra("extra_latitude", 0), intent.getDoubleExtra("extra_longitude", 0)));
        }
    }
}
