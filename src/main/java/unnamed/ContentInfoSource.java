/*
 * Read-only view of a clip with its flags, source and platform ContentInfo.
 */
package unnamed;

import android.content.ClipData;
import android.view.ContentInfo;

public interface ContentInfoSource {
    ClipData getClip();

    int getFlags();

    ContentInfo getInfo();

    int getSource();
}
