/*
 * Serves as the ConstantState for two kinds of drawable. Built from a ConstantState, each
 * newDrawable variant asks that state for a fresh inner drawable and returns it inside a new
 * WrappingDrawable, and the theme and configuration queries are forwarded to the same state. Built
 * from a SharedStateDrawable, every newDrawable variant ends up returning that one object, and the
 * remaining queries use base-class behaviour or report 0.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Mode 0 delegates to a wrapped ConstantState and wraps every new drawable in a WrappingDrawable;
 * mode 1 always hands out the same shared drawable.
 */
public final class DrawableStateWrapper extends Drawable.ConstantState {

    /**
     * 0 when built from a ConstantState and 1 when built from a SharedStateDrawable; every method
     * switches on it to decide how to cast mWrapped.
     */
    public final int mType;
    public final Object mWrapped;

    public DrawableStateWrapper(Drawable.ConstantState wrapped) {
        mType = 0;
        mWrapped = wrapped;
    }

    public DrawableStateWrapper(SharedStateDrawable wrapped) {
        mType = 1;
        mWrapped = wrapped;
    }

    @Override
    public final Drawable newDrawable() {
        switch (mType) {
            case 0: {
                WrappingDrawable wrapper = new WrappingDrawable(null, 0);
                Drawable inner = ((Drawable.ConstantState) mWrapped).newDrawable();
                wrapper.wrapped = inner;
                // Setting the inner drawable's callback to the wrapper's callback routes the inner
                // drawable's invalidate and schedule requests through the wrapper.
                inner.setCallback(wrapper.callback);
                return wrapper;
            }
            default: {
                return (SharedStateDrawable) mWrapped;
            }
        }
    }

    @Override
    public Drawable newDrawable(Resources res) {
        switch (mType) {
            case 0: {
                WrappingDrawable wrapper = new WrappingDrawable(null, 0);
                Drawable inner = ((Drawable.ConstantState) mWrapped).newDrawable(res);
                wrapper.wrapped = inner;
                inner.setCallback(wrapper.callback);
                return wrapper;
            }
            default: {
                // The base ConstantState version calls newDrawable(), so mode 1 hands out the
                // shared instance here as well.
                return super.newDrawable(res);
            }
        }
    }

    @Override
    public Drawable newDrawable(Resources res, Resources.Theme theme) {
        switch (mType) {
            case 0: {
                WrappingDrawable wrapper = new WrappingDrawable(null, 0);
                Drawable inner = ((Drawable.ConstantState) mWrapped).newDrawable(res, theme);
                wrapper.wrapped = inner;
                inner.setCallback(wrapper.callback);
                return wrapper;
            }
            default: {
                // The base version chains through newDrawable(res) to newDrawable(), which again
                // gives the shared instance.
                return super.newDrawable(res, theme);
            }
        }
    }

    @Override
    public boolean canApplyTheme() {
        switch (mType) {
            case 0: {
                return ((Drawable.ConstantState) mWrapped).canApplyTheme();
            }
            default: {
                // The base implementation returns false, so a shared drawable is never reported as
                // able to apply a theme.
                return super.canApplyTheme();
            }
        }
    }

    @Override
    public final int getChangingConfigurations() {
        switch (mType) {
            case 0: {
                return ((Drawable.ConstantState) mWrapped).getChangingConfigurations();
            }
            default: {
                return 0;
            }
        }
    }
}
