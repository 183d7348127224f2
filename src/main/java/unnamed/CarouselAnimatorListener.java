/*
 * Relays animator end and repeat events to an AnimatorHost, with the constructor's type choosing
 * the effect. Type 1 resets the host on end and notifies its callback, type 0 advances the
 * indicator color on each repeat, and any other case only runs the adapter's default.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class CarouselAnimatorListener extends AnimatorListenerAdapter {
    public final int type;
    public final AnimatorHost host;

    public CarouselAnimatorListener(AnimatorHost host, int type) {
        super();
        this.type = type;
        this.host = host;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (this.type) {
            case 1:
                super.onAnimationEnd(animation);
                this.host.resetState();
                AnimatorHost animatorHost = this.host;
                AnimatorCallback callback = animatorHost.callback;
                if (callback != null) {
                    // The host's target is cast here, so with type 1 and a callback set it must be
                    // a BbrMediaRouteButton.
                    callback.onAnimationEnd((BbrMediaRouteButton) animatorHost.target);
                    return;
                }
                return;
            default:
                super.onAnimationEnd(animation);
                return;
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        switch (this.type) {
            case 0:
                super.onAnimationRepeat(animation);
                AnimatorHost animatorHost = this.host;
                // Worked case: index 1 with 4 segments and 3 colors gives (1 + 4) % 3 = 2.
                animatorHost.indicatorColorIndex = (animatorHost.indicatorColorIndex + AnimatorHost.SEGMENTS.length) % animatorHost.spec.indicatorColors.length;
                return;
            default:
                super.onAnimationRepeat(animation);
                return;
        }
    }
}
