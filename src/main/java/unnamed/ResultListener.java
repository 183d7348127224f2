package unnamed;

import android.content.IntentSender;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.obteza.colix.Control_Dashboard;

/** Answer of the dashboard's Play update check (kind 5): an available update is installed at once. */
public final class ResultListener implements OnSuccessListener<AppUpdateInfo> {

    public final int kind;
    public final Control_Dashboard dashboard;
    public final AppUpdateManager manager;

    public ResultListener(int kind, Control_Dashboard dashboard, AppUpdateManager manager) {
        this.kind = kind;
        this.dashboard = dashboard;
        this.manager = manager;
    }

    @Override
    public final void onSuccess(AppUpdateInfo info) {
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                manager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, dashboard, Control_Dashboard.REQUEST_NONE);
            } catch (IntentSender.SendIntentException e) {
                e.getMessage();
            }
        }
    }
}
