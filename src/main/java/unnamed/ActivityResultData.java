package unnamed;

import android.content.Intent;

/**
 * The result code and data intent a started screen returned.
 */
public final class ActivityResultData {
    public final int resultCode;
    public final Intent data;

    public ActivityResultData(final int resultCode, final Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
