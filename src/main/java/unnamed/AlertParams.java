package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The values an AlertDialogBuilder puts on its dialog when create() runs. Fields left null (or 0
 * for iconId) are not applied.
 */
public final class AlertParams {
    public CharSequence title;
    public CharSequence message;
    public Drawable icon;
    public int iconId;
    public View view;
    // Dialogs can be cancelled with back unless a caller clears this.
    public boolean cancelable = true;
}
