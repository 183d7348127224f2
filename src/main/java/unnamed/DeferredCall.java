/*
 * Runnable that later runs one of two actions on a TransitionHost, chosen by the mode given at
 * construction.
 */
package unnamed;

public final class DeferredCall implements Runnable {
    public final int mode;
    public final TransitionHost target;

    public DeferredCall(final TransitionHost target, final int mode) {
        super();
        this.mode = mode;
        this.target = target;
    }

    public final void run() {
        // Mode 0 calls update(false); every other mode calls finish().
        switch (this.mode) {
            case 0:
                this.target.update(false);
                break;
            default:
                this.target.finish();
                break;
        }
    }
}
