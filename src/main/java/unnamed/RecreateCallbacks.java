/*
 * Follows one activity to catch the case where it is destroyed without ever being started. Start
 * and destroy events for that instance set flags; a later pause compares an activity's token, read
 * by reflection, and its hash code with the stored ones, and on a match posts a PostedRunnable2
 * with the owner and token to the front of the main handler's queue, at most once.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class RecreateCallbacks implements Application.ActivityLifecycleCallbacks {
    public Activity activity;
    public final int activityHash;
    public boolean started = false;
    public boolean destroyed = false;
    public boolean reported = false;
    public Object token;

    public RecreateCallbacks(Activity activity) {
        this.activity = activity;
        this.activityHash = activity.hashCode();
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityDestroyed(Activity activity) {
        // Compared by identity, so only the tracked instance counts, and the reference is dropped
        // once it is destroyed.
        if (this.activity == activity) {
            this.activity = null;
            this.destroyed = true;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityPaused(Activity activity) {
        // Acts only after the tracked instance was destroyed without having started, and only
        // until one report is made.
        if (this.destroyed && !this.reported && !this.started) {
            Object obj = this.token;
            // Reflection failures are silently ignored.
            try {
                Object c = ActivityRecreateHelper.tokenField.get(activity);
                // The paused activity must hold the very same token object and have the tracked
                // hash code.
                if (c == obj && activity.hashCode() == this.activityHash) {
                    Object obj2 = ActivityRecreateHelper.ownerField.get(activity);
                    ActivityRecreateHelper.mainHandler.postAtFrontOfQueue(new PostedRunnable2(2, obj2, c));
                    // Marking reported and clearing the token stop any later pause from posting
                    // again.
                    this.reported = true;
                    this.token = null;
                }
            } catch (Throwable ignored) {
            }
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityResumed(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStarted(Activity activity) {
        if (this.activity == activity) {
            this.started = true;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStopped(Activity activity) {
    }
}
