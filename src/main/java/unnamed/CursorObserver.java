/*
 * Requeries the holder's cursor whenever its content changes, also for self notifications, but
 * only with autoRequery on and an open cursor; it stores the requery result in dataValid.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

public final class CursorObserver extends ContentObserver {

    public CursorObserver(CursorHolder cursorHolder) {
        // The Handler binds to the constructing thread's looper, so onChange runs on that thread.
        super(new Handler());
        this.cursorHolder = cursorHolder;
    }

    @Override
    public final boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public final void onChange(boolean selfChange) {
        if(cursorHolder.autoRequery && cursorHolder.cursor != null && !cursorHolder.cursor.isClosed()) {
            cursorHolder.dataValid = cursorHolder.cursor.requery();
        }
    }

    public final CursorHolder cursorHolder;
}
