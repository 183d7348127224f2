package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.obteza.colix.BarcodeActivityX;

/**
 * Posted on the main thread for a code read by the camera scanner (kind 3): the scanner returns
 * it as "barcode" with the "flag" it was opened with, by which the calling screen routes the
 * result, then closes. Only the first code counts.
 */
public final class ActivityRunnable implements Runnable {

    public final int kind;
    public final BarcodeActivityX activity;
    public final Barcode barcode;

    public ActivityRunnable(int kind, BarcodeActivityX activity, Barcode barcode) {
        this.kind = kind;
        this.activity = activity;
        this.barcode = barcode;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("barcode", barcode.getRawValue());
        data.putExtra("flag", activity.getFlag());
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
