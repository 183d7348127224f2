/*
 * Forwards key-down events from a preference row to its SeekBar.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import androidx.preference.SeekBarPreference;

public final class SeekBarKeyListener implements View.OnKeyListener {
    public final SeekBarPreference preference;

    public SeekBarKeyListener(SeekBarPreference seekBarPreference) {
        this.preference = seekBarPreference;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean z = true;
        // Only ACTION_DOWN events are handled; key-up and others return false.
        if (keyEvent.getAction() != 0) {
            return false;
        }
        SeekBarPreference seekBarPreference = this.preference;
        // Left and right (21, 22) pass only when the preference is adjustable; center and enter
        // (23, 66) are never forwarded and return false, as does a missing seek bar.
        if (seekBarPreference.mAdjustable || !(keyCode == 21 || keyCode == 22)) {
            if (keyCode != 23) {
                if (keyCode != 66) {
                    z = false;
                }
            }
            if (z) {
                return false;
            }
            View view2 = seekBarPreference.mSeekBar;
            if (view2 == null) {
                return false;
            }
            return view2.onKeyDown(keyCode, keyEvent);
        }
        return false;
    }
}
