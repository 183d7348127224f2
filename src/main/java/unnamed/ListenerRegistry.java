/*
 * Registers listeners together with the executor they run on, and removes them.
 */
package unnamed;

import java.util.concurrent.Executor;

public interface ListenerRegistry {
    void addListener(Executor executor, Listener listener);

    void removeListener(Listener listener);
}
