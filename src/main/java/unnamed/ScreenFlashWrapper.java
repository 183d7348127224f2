/*
 * Forwards screen-flash requests to an optional delegate while remembering the caller's listener
 * and whether a flash is active, both guarded by lock. startFlash records them, then hands the
 * delegate a ScreenFlashListener built around this wrapper; without a delegate it logs and
 * completes the listener at once. finishFlash completes the pending listener and drops it, so a
 * repeated call does nothing. clear asks the delegate to clear only while a flash is marked
 * active.
 */
package unnamed;

/**
 * Wraps a screen flash and keeps track of the pending listener and of the pending clear.
 */
public final class ScreenFlashWrapper implements ClearableStore {

    public final Object lock;
    public final ClearableStore delegate;
    public ScreenFlashListener listener;
    public boolean flashing;

    public ScreenFlashWrapper(ClearableStore delegate) {
        this.delegate = delegate;
        lock = new Object();
    }

    @Override
    public final void startFlash(long durationMillis, ScreenFlashListener screenFlashListener) {
        NullChecks.checkNotNull(screenFlashListener, "screenFlashListener");
        synchronized (lock) {
            flashing = true;
            listener = screenFlashListener;
        }
        if (delegate != null) {
            delegate.startFlash(durationMillis, new ScreenFlashListener(this,1));
        } else {
            Logger.error("ScreenFlashWrapper");
            finishFlash();
        }
    }

    public final void clearFlash() {
        synchronized (lock) {
            if (flashing) {
                if (delegate != null) {
                    delegate.clear();
                } else {
                    Logger.error("ScreenFlashWrapper");
                }
            } else {
                Logger.warn("ScreenFlashWrapper");
            }
            // flashing is reset even when nothing was active or no delegate exists.
            flashing = false;
        }
    }

    public final void finishFlash() {
        synchronized (lock) {
            if (listener != null) {
                listener.complete();
            }
            listener = null;
        }
    }

    @Override
    public final void clear() {
        clearFlash();
    }
}
