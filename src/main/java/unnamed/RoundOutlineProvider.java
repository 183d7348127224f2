/*
 * Supplies a rounded-rectangle outline matching the stored image view's current size, with the
 * radius chosen by shape. Shape 0 derives it from mRoundPercent: a 200 by 100 view with 0.5 gets
 * 100 * 0.5 / 2 = 25. Any other shape uses the fixed mRound radius.
 */
package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class RoundOutlineProvider extends ViewOutlineProvider {
    public final androidx.constraintlayout.utils.widget.ImageFilterView view;
    public final int shape;

    public RoundOutlineProvider(androidx.constraintlayout.utils.widget.ImageFilterView view, int shape) {
        this.shape = shape;
        this.view = view;
    }

    /**
     * The view passed in is not read; width, height and radius all come from the stored view.
     */
    @Override
    public final void getOutline(View view, Outline outline) {
        androidx.constraintlayout.utils.widget.ImageFilterView image;
        switch (shape) {
            case 0: // radius as a share of the smaller side
                image = this.view;
                int width = image.getWidth();
                int height = image.getHeight();
                float round = Math.min(width, height) * image.mRoundPercent / 2;
                outline.setRoundRect(0, 0, width, height, round);
                break;
            default: // fixed corner radius
                image = this.view;
                outline.setRoundRect(0, 0, image.getWidth(), image.getHeight(), image.mRound);
                break;
        }
    }
}
