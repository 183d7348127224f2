package unnamed;

import android.content.Intent;
import android.view.View;

import com.obteza.colix.Control_Camion;

/** Truck button of the dashboard: opens the truck content screen. */
public final class TruckClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        v.getContext().startActivity(new Intent(v.getContext(), Control_Camion.class));
    }
}
