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
        String str = MyActivity.TAG;
        MyActivity myActivity = this.activity;
        myActivity.getClass();
        Intent intent = result.data;
        if (intent != null) {
            // The request code comes from the "flag" extra, 350 when absent; results without a
            // data intent are dropped.
            myActivity.onActivityResult(intent.getIntExtra("flag", 350), result.resultCode, intent);
        }
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public void onFailure(Exception exc) {
        String str = MyActivity.TAG;
        MyActivity myActivity = this.activity;
        myActivity.getClass();
        // Only resolvable failures start a resolution, with request code 9999; other failures and
        // a failed send are ignored.
        if (exc instanceof ResolvableApiException) {
            try {
                ((ResolvableApiException) exc).startResolutionForResult(myActivity, 9999);
            } catch (IntentSender.SendIntentException unused) {
            }
        }
    }
}
