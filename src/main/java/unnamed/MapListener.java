package unnamed;

import com.google.android.gms.maps.GoogleMap;
import com.obteza.colix.common.objet.Map;

/**
 * My-location button of the depot map: returning false lets the map centre on the device position
 * as usual.
 */
public final class MapListener implements GoogleMap.OnMyLocationButtonClickListener {
    public final Map map;
    public final int kind;

    public MapListener(Map map, int kind) {
        this.map = map;
        this.kind = kind;
    }

    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }
}
