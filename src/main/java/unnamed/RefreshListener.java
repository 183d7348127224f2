package unnamed;

/**
 * A screen whose model (the parcel list and the form) changed: it redraws its fields and saves
 * its session. ColisAdapter.refresh() calls it after the list was redrawn.
 */
public interface RefreshListener {
    void onRefresh();
}
