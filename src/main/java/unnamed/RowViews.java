/*
 * Keeps the title, subtitle, both icons and the edit icon of one row, each found by id once in the
 * constructor. findViewById returns null for an id that the row layout does not contain, so any
 * such field stays null.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteza.sqytrace.R;

public final class RowViews {
    public final ImageView editIcon;
    public final ImageView icon;
    public final ImageView secondaryIcon;
    public final TextView subtitle;
    public final TextView title;

    public RowViews(View rowView) {
        title = (TextView) rowView.findViewById(android.R.id.text1);
        subtitle = (TextView) rowView.findViewById(android.R.id.text2);
        icon = (ImageView) rowView.findViewById(android.R.id.icon1);
        secondaryIcon = (ImageView) rowView.findViewById(android.R.id.icon2);
        editIcon = (ImageView) rowView.findViewById(R.id.edit_query);
    }
}
