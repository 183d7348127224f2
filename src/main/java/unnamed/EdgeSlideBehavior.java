/*
 * Maps an integer mode to one of three directions, one vertical and two horizontal, for a view
 * moved by translation. Mode 0 is vertical, mode 1 is leftward and any other value is rightward.
 * Each overridden method switches on the same final mode, so a view's measured span, its edge code
 * and its animation always agree on one direction.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

public final class EdgeSlideBehavior extends TourMessageHandler {
    public final int mode;

    public EdgeSlideBehavior(int i) {
        this.mode = i;
    }

    @Override
    public final int getSpanWithMargin(View view, ViewGroup.MarginLayoutParams marginLayoutParams) {
        // The span is the view's size along the move axis plus the margin on the side it leaves
        // from; for example, a height of 100 with a bottom margin of 8 gives 108.
        switch (this.mode) {
            case 0:
                return view.getMeasuredHeight() + marginLayoutParams.bottomMargin;
            case 1:
                return view.getMeasuredWidth() + marginLayoutParams.leftMargin;
            default:
                return view.getMeasuredWidth() + marginLayoutParams.rightMargin;
        }
    }

    @Override
    public final int getSwipeEdge() {
        switch (this.mode) {
            case 0:
                return 1;
            case 1:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public final ViewPropertyAnimator animateOffset(View view, int i) {
        switch (this.mode) {
            case 0:
                ViewPropertyAnimator animate = view.animate();
                return animate.translationY(i);
            case 1:
                ViewPropertyAnimator animate2 = view.animate();
                // The offset is negated so that a positive offset moves the view left, toward its
                // left margin.
                return animate2.translationX(-i);
            default:
                ViewPropertyAnimator animate3 = view.animate();
                return animate3.translationX(i);
        }
    }
}
