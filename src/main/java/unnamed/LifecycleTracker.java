/*
 * On each activity creation, reads ActivityReporter.state and passes the new activity to
 * ReportInjector.inject.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public final class LifecycleTracker extends ActivityCallbacksAdapter {
    @Override
    public void onActivityCreated(final Activity activity, final Bundle bundle) {
        final int state = ActivityReporter.state;
        ReportInjector.inject(activity);
    }
}
