package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a screen for a result on behalf of its activity. The activity hands results with
 * REQUEST_CODE back to callback, so the request code travels in the intent's "flag" extra.
 */
public final class ResultLauncher {
    public static final int REQUEST_CODE = 0xC011;

    public final Activity activity;
    public final ResultCallback callback;

    public ResultLauncher(final Activity activity, final ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void launch(final Intent intent) {
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
