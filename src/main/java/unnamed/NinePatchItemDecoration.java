/*
 * Draws a nine-patch shadow behind each RecyclerView child, bounded by the child's rectangle grown
 * by the drawable's own padding and shifted by the child's translation. No item offsets are added,
 * so the shadow takes no extra layout space.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class NinePatchItemDecoration extends ItemDecorator {
    public final boolean drawAllBackgrounds;
    public final Rect paddingRect;
    public final NinePatchDrawable shadowDrawable;

    public NinePatchItemDecoration(NinePatchDrawable ninePatchDrawable) {
        Rect rect = new Rect();
        this.paddingRect = rect;
        this.shadowDrawable = ninePatchDrawable;
        // Padding is read once here, so later changes to the drawable's padding are not picked up.
        ninePatchDrawable.getPadding(rect);
        this.drawAllBackgrounds = true;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView) {
        rect.set(0, 0, 0, 0);
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView recyclerView) {
        int childCount = recyclerView.getChildCount();
        if (childCount != 0) {
            for (int i = 0; i < childCount; i++) {
                View childAt = recyclerView.getChildAt(i);
                // Skips children that are not VISIBLE or are partly transparent.
                if (childAt.getVisibility() == 0 && childAt.getAlpha() == 1.0f) {
                    Drawable background = childAt.getBackground();
                    // drawAllBackgrounds is always true here, so any child with a non-null
                    // background gets a shadow.
                    if (background != null && (this.drawAllBackgrounds || !(background instanceof ColorDrawable) || ((ColorDrawable) background).getAlpha() != 0)) {
                        // Adding 0.5 then truncating rounds the translation, e.g. 2.6 becomes 3;
                        // negative values truncate toward zero, e.g. -2.6 becomes -2.
                        int translationX = (int) (childAt.getTranslationX() + 0.5f);
                        int translationY = (int) (childAt.getTranslationY() + 0.5f);
                        int left = childAt.getLeft();
                        Rect rect = this.paddingRect;
                        // Worked case: a child at left 10, right 110 with padding 4 on each side
                        // is drawn from 6 to 114.
                        int i2 = left - rect.left;
                        int right = childAt.getRight() + rect.right;
                        int top = childAt.getTop() - rect.top;
                        int bottom = childAt.getBottom() + rect.bottom;
                        NinePatchDrawable ninePatchDrawable = this.shadowDrawable;
                        ninePatchDrawable.setBounds(i2 + translationX, top + translationY, right + translationX, bottom + translationY);
                        ninePatchDrawable.draw(canvas);
                    }
                }
            }
        }
    }
}
