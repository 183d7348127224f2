/*
 * Contract for a source that reports whether an Android Image is ready and returns it.
 */
package unnamed;

import android.media.Image;

public interface ImageProvider
{
    boolean isAvailable();
    Image get();
}
