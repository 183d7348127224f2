package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obteza.colix.ControlFullScreenImageView;

/**
 * Buttons of a route-page depot card: kind 0 shows the depot photo full screen, 1 opens the depot
 * on the Map screen, 2 hands the depot position to a navigation app, 3 dials the depot phone.
 */
public final class DepotClickListener implements View.OnClickListener {
    public final DepotCardViewHolder holder;
    public final int kind;

    public DepotClickListener(DepotCardViewHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        final Context context = v.getContext();
        switch (kind) {
            case 0: {
                final Intent intent = new Intent(context, ControlFullScreenImageView.class);
                intent.putExtra("img", HttpRequestHelper.server() + "/my_accueil.php?aff0=image&tbl=tabledepot&image=" + holder.item.depot);
                context.startActivity(intent);
                break;
            }
            case 1:
                holder.openMap();
                break;
            case 2: {
                final String position = holder.item.position.latitude + "," + holder.item.position.longitude;
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + position + "?q=" + position + "(" + holder.item.depot + ")")));
                } catch (ActivityNotFoundException ignored) {
                    // No map application on the device.
                }
                break;
            }
            default:
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + holder.contentPhone.getText())));
                break;
        }
    }
}
