package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.obteza.colix.Control_Tracking;

/**
 * Hides the logo while the soft keyboard covers part of the tracking screen, and shows it again
 * once the keyboard is gone.
 */
public final class TrackingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Control_Tracking tracking;
    public final int kind;

    public TrackingLayoutListener(Control_Tracking tracking, int kind) {
        this.tracking = tracking;
        this.kind = kind;
    }

    @Override
    public void onGlobalLayout() {
        final Rect visible = new Rect();
        tracking.rootView.getWindowVisibleDisplayFrame(visible);
        final int screenHeight = tracking.rootView.getRootView().getHeight();
        // More than a quarter of the screen hidden means the keyboard is open.
        tracking.logoView.setVisibility(screenHeight - visible.height() > screenHeight / 4 ? View.GONE : View.VISIBLE);
    }
}
