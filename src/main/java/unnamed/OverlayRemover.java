/*
 * When a transition ends, removes it from the list kept for the owner's container and unregisters
 * this listener from that transition.
 */
package unnamed;

import android.view.ViewGroup;

import java.util.ArrayList;

public final class OverlayRemover extends TransitionRemover {
    public final OverlayHost owner;
    public final OverlayMap overlays;

    public OverlayRemover(final OverlayHost owner, final OverlayMap overlays) {
        super();
        this.owner = owner;
        this.overlays = overlays;
    }

    @Override
    public final void onTransitionEnd(final Transition transition) {
        ViewGroup container = this.owner.container;
        ((ArrayList) this.overlays.get(container)).remove(transition);
        transition.removeListener(this);
    }
}
