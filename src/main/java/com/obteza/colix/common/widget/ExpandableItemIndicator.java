/*
 * A small frame that inflates a single image view and shows an expand or collapse arrow, either as
 * a static icon or as an animated transition between the two. Its saved state covers the frame
 * only, so the arrow shown after restore always comes from the next setExpanded call.
 */
package com.obteza.colix.common.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.obteza.sqytrace.R;

public class ExpandableItemIndicator extends FrameLayout {

    public AppCompatImageView imageView;

    public ExpandableItemIndicator(Context context, AttributeSet attr) {
        super(context, attr);

        // With attachToRoot set to true, inflate returns this frame, so the lookup finds the image
        // view inside the inflated layout.
        imageView = (AppCompatImageView) LayoutInflater.from(context).inflate(R.layout.widget_expandable_item_indicator, this, true).findViewById(R.id.image_view);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);

        imageView = (AppCompatImageView) LayoutInflater.from(context).inflate(R.layout.widget_expandable_item_indicator, this, true).findViewById(R.id.image_view);
    }

    /**
     * Animated calls pick the transition drawable for the change (expanded uses more-to-less);
     * static calls pick the end icon directly.
     */
    public final void setExpanded(boolean isExpanded, boolean isAnimated) {
        imageView.setImageResource(isAnimated ?
                isExpanded ? R.drawable.ic_expand_more_to_expand_less : R.drawable.ic_expand_less_to_expand_more :
                isExpanded ? R.drawable.ic_expand_less : R.drawable.ic_expand_more);
        // The cast assumes both transition drawables are Animatable; start plays the transition
        // once.
        if (isAnimated) {
            ((Animatable) imageView.getDrawable()).start();
        }
    }

    /**
     * Only this frame's own state is restored; the child image view's state in the container is
     * skipped, as it is when saving.
     */
    @Override
    public final void dispatchRestoreInstanceState(SparseArray container) {
        dispatchThawSelfOnly(container);
    }

    @Override
    public final void dispatchSaveInstanceState(SparseArray container) {
        dispatchFreezeSelfOnly(container);
    }


}
