/*
 * Tracks one observer's active flag and mirrors each change into a shared count on
 * lifecycleCounter, calling its g() when the count rises from zero and h() when it returns to
 * zero; subclasses supply isReady.
 */
package unnamed;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ActiveStateTracker {
    public boolean active;
    public final androidx.lifecycle.b lifecycleCounter;
    public final LifecycleCallback callback;
    public int state;

    public ActiveStateTracker(androidx.lifecycle.b b, LifecycleCallback lifecycleCallback) {
        this.lifecycleCounter = b;
        this.state = -1;
        this.callback = lifecycleCallback;
    }

    public abstract boolean isReady();

    public void onReset() {
    }

    public boolean onActivityAttached(AppCompatActivity appCompatActivity) {
        return false;
    }

    public final void setActive(boolean newActive) {
        // Same-value calls return early, so each tracker contributes at most one to the shared
        // count.
        if (newActive == this.active) {
            return;
        }
        this.active = newActive;
        int n = newActive ? 1 : -1;
        androidx.lifecycle.b b = this.lifecycleCounter;
        int previousCount = b.c;
        b.c = previousCount + n;
        // d is set while a dispatch loop runs; a nested call only changes c and leaves the outer
        // loop to act on it.
        if (!b.d) {
            b.d = true;

            while (true) {
                try {
                    n = b.c;
                    // Repeats until c stops moving: if g() drops c from 1 back to 0, the next pass
                    // sees 1 then 0 and calls h().
                    if (previousCount != n) {
                        boolean becameInactive = previousCount > 0 && n == 0;
                        boolean becameActive = previousCount == 0 && n > 0;
                        if (becameActive) {
                            b.g();
                        } else if (becameInactive) {
                            b.h();
                        }
                        previousCount = n;
                        continue;
                    }
                } catch (Throwable e) {
                    b.d = false;
                    throw e;
                }
                b.d = false;
                break;
            }
        }
        if (this.active) {
            b = this.lifecycleCounter;
            b.c(this);
        }
    }
}
