package unnamed;

import com.obteza.colix.Control_Tracking_Navette;

/**
 * Asks the server for the shuttle's last position (BackgroundTask kind 2, GetPositionNavette) and
 * hands the answer to the shuttle screen.
 */
public final class ShuttlePositionTask extends ServiceTask {
    public final Control_Tracking_Navette navette;

    public ShuttlePositionTask(Control_Tracking_Navette navette) {
        super();
        this.navette = navette;
        owner = navette;
    }

    @Override
    public Object doInBackground(Object arg) {
        new BackgroundTask(this, 2).run();
        return null;
    }

    @Override
    public void onResult(Object result) {
        navette.handleResponse(success, response);
    }
}
