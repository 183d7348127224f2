package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.obteza.sqytrace.R;

/**
 * History row of the parcel page. marker is the place of the event, opened on the Map screen by
 * mapButton (ClickHandler kind 8).
 */
public final class DetailViewHolder extends AbstractExpandableItemViewHolder {
    public final View container;
    public final FloatingActionButton mapButton;
    public final ImageView signatureImage;
    public final TextView statutText, statutTypeText, descriptionText, dateText, timeText, userText;
    public DepotItem marker;

    public DetailViewHolder(View v) {
        super(v);
        container = v.findViewById(R.id.container);
        mapButton = v.findViewById(R.id.map);
        signatureImage = v.findViewById(R.id.detaSign);
        statutText = v.findViewById(R.id.detaStatut);
        statutTypeText = v.findViewById(R.id.detaStatutType);
        descriptionText = v.findViewById(R.id.detaDescription);
        dateText = v.findViewById(R.id.detaDate);
        timeText = v.findViewById(R.id.detaTime);
        userText = v.findViewById(R.id.detaUser);
    }
}
