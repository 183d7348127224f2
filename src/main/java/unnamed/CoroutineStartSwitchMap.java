/*
 * Builds, once at class load, an array from CoroutineStart ordinals to case numbers 1 to 4, so
 * that a switch can branch on a constant's position.
 */
package unnamed;

import kotlinx.coroutines.CoroutineStart;

/** Maps each {@link CoroutineStart} constant to its switch case index. */
public abstract class CoroutineStartSwitchMap {
    public static final int[] $SwitchMap$kotlinx$coroutines$CoroutineStart;

    static {
        int[] map = new int[CoroutineStart.values().length];
        // Each entry has its own try, so a constant missing at run time leaves its slot at 0
        // instead of failing class setup.
        try {
            map[CoroutineStart.DEFAULT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[CoroutineStart.ATOMIC.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[CoroutineStart.UNDISPATCHED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[CoroutineStart.LAZY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$kotlinx$coroutines$CoroutineStart = map;
    }
}
