package unnamed;

import android.widget.CompoundButton;

/**
 * The offline box of the entry screen (kind 1): while it is ticked, events are kept on the device
 * and the screen cannot be left.
 */
public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final Object host;
    public final int kind;

    public CheckedChangeHandler(Object host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ColixAppState.offlineBlocked = isChecked;
    }
}
