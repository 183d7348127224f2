package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/** Login flow, kind 20: once the Firebase installation id is known, the FCM token is fetched for TokenCompleteListener. */
public final class CompletionListener implements OnCompleteListener {

    public final int kind;

    public CompletionListener(int kind) {
        this.kind = kind;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            String installationId = (String) task.getResult();
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TokenCompleteListener(installationId, 6));
            return;
        }
        task.getException();
    }
}
