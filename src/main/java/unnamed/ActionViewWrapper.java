package unnamed;

import android.view.CollapsibleActionView;
import android.view.View;
import android.widget.FrameLayout;

public final class ActionViewWrapper extends FrameLayout implements CollapsibleView {

	public final CollapsibleActionView actionView;

	public ActionViewWrapper(View actionView) {
		super(actionView.getContext());
		// Throws ClassCastException unless the view implements CollapsibleActionView.
		this.actionView = (CollapsibleActionView) actionView;
		// The wrapped view becomes the sole child of this FrameLayout.
		addView(actionView);
	}

	/**
	 * Forwards the expansion to the wrapped action view.
	 */
	@Override
	public final void onActionViewExpanded() {
		actionView.onActionViewExpanded();
	}

	/**
	 * Forwards the collapse to the wrapped action view.
	 */
	@Override
	public final void onActionViewCollapsed() {
		actionView.onActionViewCollapsed();
	}

}
