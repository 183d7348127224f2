package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Login flow, kind 6: the FCM token of this installation. A token other than the one kept in config_googleID is
 * registered with the server by RegistrationTask, which then keeps it.
 */
public final class TokenCompleteListener implements OnCompleteListener<String> {

    public TokenCompleteListener(String installationId, int kind) {
    }

    @Override
    public final void onComplete(Task<String> task) {
        if (task.isSuccessful() && task.getResult() != null && task.getResult().compareTo(ColixAppState.googleId) != 0) {
            RegistrationTask registration = new RegistrationTask();
            registration.regId = ColixAppState.googleId;
            registration.fcmToken = task.getResult();
            registration.execute(null);
        }
    }
}
