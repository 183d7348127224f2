package unnamed;

import com.obteza.colix.MyActivity;

/** Runs a screen action (e.g. the dashboard's "actu" refresh) once the task queue reaches it. */
public final class ActionTask extends DbHelperBase {

    public final MyActivity activity;
    public final String action;

    public ActionTask(MyActivity activity, String action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final Object doInBackground(Object param) {
        return null;
    }

    @Override
    public final void onResult(Object result) {
        activity.handleAction(action);
    }
}
