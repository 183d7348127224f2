/*
 * Adapts the platform Animatable2 animation callback to an AnimationListener, forwarding each
 * start and end event unchanged with the same drawable.
 */
package unnamed;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

public final class AnimationCallbackAdapter extends Animatable2.AnimationCallback {
    /**
     * Receives every forwarded event; the adapter keeps no state of its own.
     */
    public final AnimationListener listener;

    public AnimationCallbackAdapter(AnimationListener animationListener) {
        this.listener = animationListener;
    }

    @Override // android.graphics.drawable.Animatable2.AnimationCallback
    public final void onAnimationEnd(Drawable drawable) {
        this.listener.onAnimationEnd(drawable);
    }

    @Override // android.graphics.drawable.Animatable2.AnimationCallback
    public final void onAnimationStart(Drawable drawable) {
        this.listener.onAnimationStart(drawable);
    }
}
