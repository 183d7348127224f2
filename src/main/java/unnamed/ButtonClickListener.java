package unnamed;

import android.view.View;

import com.obteza.colix.Control_Tracking_Navette;

/**
 * Buttons of the shuttle screen: kind 0 closes it, 1 asks the server again for the shuttle
 * position.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final Control_Tracking_Navette navette;
    public final int kind;

    public ButtonClickListener(Control_Tracking_Navette navette, int kind) {
        this.navette = navette;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            navette.finish();
        } else {
            navette.resetView();
        }
    }
}
