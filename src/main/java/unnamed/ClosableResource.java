package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * Holds tagged values and closeable resources.
 */
public abstract class ClosableResource {

    public final HashMap map = new HashMap<>();
    public final LinkedHashSet set = new LinkedHashSet<>();

    public volatile boolean closed;

    public ClosableResource() {
    }

    /**
     * Subclasses may override this method for calling object-specific
     * cleanup methods.
     */
    public void release() {
    }

    /**
     * Closes the object if it is a {@link Closeable}, rethrowing I/O failures unchecked.
     * 
     * @param ref Reference to object or closeable; can be null.
     */
    public static void closeQuietly(Object ref) {
        if (ref instanceof Closeable) {
            try {
                ((Closeable) ref).close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
