package unnamed;

import java.util.logging.Logger;

/**
 * Holds the logger used by Okio.
 */
public abstract class OkioLog {
    /**
     * The single logger used by Okio.
     */
    public static final Logger logger = Logger.getLogger("okio.Okio");
}
