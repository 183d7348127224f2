package unnamed;

import android.content.Intent;
import android.view.View;

import com.obteza.colix.BarcodeActivityX;
import com.obteza.colix.Control_Tracking;

/**
 * Buttons of the tracking search: kind 0 searches, 1 closes the screen, 2 scans a barcode (the
 * code comes back in onActivityResult under request 350).
 */
public final class TrackingClickListener implements View.OnClickListener {
    public final Control_Tracking tracking;
    public final int kind;

    public TrackingClickListener(Control_Tracking tracking, int kind) {
        this.tracking = tracking;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                tracking.submitSearch();
                break;
            case 1:
                tracking.finish();
                break;
            default:
                Intent intent = new Intent(tracking, BarcodeActivityX.class);
                intent.putExtra("flag", 350);
                intent.putExtra("presta", "");
                tracking.startActivityForResult(intent, 350);
                break;
        }
    }
}
