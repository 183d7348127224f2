package unnamed;

import android.view.View;
import android.widget.TextView;

/**
 * Validates an entry field when it loses the focus, as the action key would. A disabled field
 * (already accepted) or an empty one is left alone.
 */
public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final Object host;
    public final int kind;

    public FocusChangeHandler(Object host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && v.isEnabled() && ((TextView) v).getText().length() > 0) {
            EditorActionHandler.submit(host, kind);
        }
    }
}
