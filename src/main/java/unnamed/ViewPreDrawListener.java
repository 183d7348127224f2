package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Waits until the target {@link ImageView} has been laid out with a non-zero size,
 * then hands that size to the request and applies the request to the view.
 */
public final class ViewPreDrawListener implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {

	public final ImageRequest request;

	/**
	 * The listener does not keep the view from being garbage collected. A collected view makes
	 * onPreDraw do nothing.
	 */
	public final WeakReference viewRef;

	public ViewTargetCallback callback;

	/**
	 * Constructor.
	 *
	 * @param request Image request waiting for the view size
	 * @param target Object to use as a target for onPreDraw listening.
	 * @param callback Callback passed along when the request is applied to the view
	 */
	public ViewPreDrawListener(ImageRequest request, ImageView target, ViewTargetCallback callback) {
		this.request = request;
		this.viewRef = new WeakReference(target);
		this.callback = callback;
		// Attach events re-register the pre-draw listener. A view already attached gets no attach
		// event, so it is registered here directly.
		target.addOnAttachStateChangeListener(this);
		if (target.getWindowToken() != null)
			target.getViewTreeObserver().addOnPreDrawListener(this);
	}

	/**
	 * Overridden from {@link ViewTreeObserver.OnPreDrawListener}.
	 *
	 * @return boolean Always true, drawing goes on
	 */
	@Override
	public final boolean onPreDraw() {

		ImageView target = (ImageView) viewRef.get();

		if (target != null) {

			ViewTreeObserver vto = target.getViewTreeObserver();

			if (vto.isAlive()) {

				int width = target.getWidth();
				int height = target.getHeight();

				// A zero width or height means layout has not run yet. Keep listening and let this
				// frame draw.
				if (width > 0 && height > 0) {

					// Cleanup
					target.removeOnAttachStateChangeListener(this);
					vto.removeOnPreDrawListener(this);

					// All hooks are dropped before the callbacks run, so the size is delivered
					// only once even if another pre-draw pass follows.
					viewRef.clear();

					ImageRequest req = request;
					// waitingForSize is cleared before onSizeReady and applyTo run.
					req.waitingForSize = false;
					req.sizeCallback.onSizeReady(width, height);
					request.applyTo(target, callback);
				}

			}

		}

		// Returning true never cancels the current draw.
		return true;
	}

	/**
	 * Overridden from {@link View.OnAttachStateChangeListener}.
	 */
	@Override
	public final void onViewAttachedToWindow(View v) {
		// Each attach registers again, so waiting resumes after the view returns to a window.
		v.getViewTreeObserver().addOnPreDrawListener(this);
	}

	/**
	 * Overridden from {@link View.OnAttachStateChangeListener}.
	 */
	@Override
	public final void onViewDetachedFromWindow(View v) {
		// Paired with the attach hook so no listener stays on a detached view's observer.
		v.getViewTreeObserver().removeOnPreDrawListener(this);
	}

}
