package unnamed;

import android.view.View;

import androidx.lifecycle.Observer;

import com.obteza.colix.Control_Camion;

/**
 * Shows the truck screen's network button only while the device is offline.
 */
public final class NetworkObserver implements Observer<Boolean> {
    public final Control_Camion camion;
    public final int kind;

    public NetworkObserver(Control_Camion camion, int kind) {
        this.camion = camion;
        this.kind = kind;
    }

    @Override
    public void onChanged(Boolean online) {
        camion.reseauButton.setVisibility(online ? View.GONE : View.VISIBLE);
    }
}
