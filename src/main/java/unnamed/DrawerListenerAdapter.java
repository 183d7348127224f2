/*
 * Reacts to drawer open and close events for one NavigationView and ignores events for any other
 * view. Opening posts a kind-10 BackgroundTask built on the view's p0 to the view's message queue.
 * Closing tells the BackEventDelegate held in p0.first to stop listening on the FrameLayout in
 * p0.third, and when l0 is set and k0 is nonzero, it clears k0 and calls h with the view's current
 * size.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.Objects;

public final class DrawerListenerAdapter implements DrawerEventListener {
    public final NavigationView navView;

    public DrawerListenerAdapter(NavigationView navView) {
        this.navView = navView;
    }

    @Override
    public final void onSlide(float slideOffset) {
    }

    @Override
    public final void onOpened(View drawer) {
        NavigationView view = navView;
        if (drawer == view) {
            BackendDependencies nb = view.p0;
            Objects.requireNonNull(nb);
            drawer.post(new BackgroundTask(nb, 10));
        }
    }

    @Override
    public final void onClosed(View drawer) {
        NavigationView view = navView;
        if (drawer == view) {
            BackendDependencies nb = view.p0;
            BackEventDelegate listener = (BackEventDelegate) nb.first;
            if (listener != null) {
                listener.stopListening((FrameLayout) nb.third);
            }
            if (view.l0 && view.k0 != 0) {
                view.k0 = 0;
                view.h(view.getWidth(), view.getHeight());
            }
        }
    }
}
