/*
 * Abstracts a popup that shows rows from a ListAdapter. Callers can position and size it, style
 * its background, read and set its selection, check whether it is showing, and dismiss it.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ListAdapter;

public interface PopupControl {

    void setTitle(CharSequence title);

    void setHorizontalOffset(int offset);

    void setVerticalOffset(int offset);

    int getSelectedPosition();

    void setSelection(int position);

    int getWidth();

    void setDimensions(int width, int height);

    CharSequence getTitle();

    void setAdapter(ListAdapter adapter);

    void setBackground(Drawable drawable);

    Drawable getBackground();

    boolean isShowing();

    void dismiss();
}
