package unnamed;

import java.util.Locale;

/**
 * Distance from the device to a route-page depot, shown in the card's head once known (the
 * position fix may take a few seconds).
 */
public final class CoordinateTask extends DbHelperBase {
    public final DepotCardViewHolder holder;
    public final double latitude;
    public final double longitude;

    public CoordinateTask(DepotCardViewHolder holder, double latitude, double longitude) {
        super();
        this.holder = holder;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public Object doInBackground(Object arg) {
        return ColixAppState.instance.distanceKmTo(latitude, longitude);
    }

    @Override
    public void onResult(Object result) {
        holder.headDistance.setText(String.format(Locale.FRANCE, "%.1f km", (Float) result));
    }
}
