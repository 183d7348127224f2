/*
 * Routes location settings outcomes back to MyActivity: a resolvable failure starts the settings
 * resolution, and a returned result is passed to the activity's onActivityResult.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.obteza.colix.MyActivity;

public final class ResolutionFailureHandler implements OnFailureListener, ResultCallback {
    public final MyActivity activity;

    public ResolutionFailureHandler(MyActivity myActivity) {
        this.activity = myActivity;
    }

    @Override
    public void onResult(Object obj) {
        ActivityResultData result = (ActivityResultData) obj;
        Intent intent = result.data;
        if (intent != null) {
            // The request code comes from the intent's "flag" extra, or 350 when it is absent; a
            // result with no intent is dropped.
            activity.onActivityResult(intent.getIntExtra("flag", 350), result.resultCode, intent);
        }
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public void onFailure(Exception exc) {
        // Only resolvable failures start a resolution, with REQUEST_LOCATION_SETTINGS; other failures and
        // a failed send are ignored.
        if (exc instanceof ResolvableApiException) {
            try {
                ((ResolvableApiException) exc).startResolutionForResult(activity, MyActivity.REQUEST_LOCATION_SETTINGS);
            } catch (IntentSender.SendIntentException unused) {
            }
        }
    }
}
