/*
 * Font-load callback built with 0 passed to super, whose kind decides how its two hooks affect the
 * target. For a Chip, state updates are ignored and a typeface result reapplies the text and asks
 * for a new layout and redraw. For a TextMeasureHelper, both hooks set widthDirty and reset the
 * listener from delegateRef when it yields one.
 */
package unnamed;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

// Kind 0 refreshes a chip's text; any other kind marks a text helper for re-measuring.
public final class ViewUpdateTask extends FontLoadCallback
{
    public final int kind;
    public final Object target;

    @Override
    public final void updateState(final int n) {
        // Kind 0 ignores state updates; only typeface results touch the chip.
        switch (this.kind) {
            case 0:
                break;
            default: {
                final TextMeasureHelper helper = (TextMeasureHelper)this.target;
                helper.widthDirty = true;
                // get() may return null, and then only the dirty flag changes.
                final TextChangeListener listener = (TextChangeListener)helper.delegateRef.get();
                if (listener != null) {
                    listener.reset();
                }
                break;
            }
        }
    }

    @Override
    public final void setTypefaceStyle(final Typeface typeface, final boolean b) {
        switch (this.kind) {
            case 0:
                final Chip chip = (Chip)this.target;
                final ChipContent content = chip.R;
                CharSequence text;
                // Uses the ChipContent text when showsText is set, otherwise the chip's current
                // text, so setText runs in both cases before requestLayout and invalidate.
                if (content.showsText) {
                    text = content.text;
                }
                else {
                    text = chip.getText();
                }
                chip.setText(text);
                chip.requestLayout();
                chip.invalidate();
                break;
            default:
                // When the flag is true, the helper is left untouched.
                if (!b) {
                    final TextMeasureHelper helper = (TextMeasureHelper)this.target;
                    helper.widthDirty = true;
                    final TextChangeListener listener = (TextChangeListener)helper.delegateRef.get();
                    if (listener != null) {
                        listener.reset();
                    }
                    break;
                }
                break;
        }
    }

    public ViewUpdateTask(final Object target, final int kind) {
        super(0);
        this.kind = kind;
        this.target = target;
    }
}
