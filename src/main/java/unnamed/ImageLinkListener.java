package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obteza.colix.ControlFullScreenImageView;

/**
 * Opens the image at url full screen.
 */
public final class ImageLinkListener implements View.OnClickListener {
    public final String url;
    public final int kind;

    public ImageLinkListener(String url, int kind) {
        this.url = url;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        final Context context = v.getContext();
        final Intent intent = new Intent(context, ControlFullScreenImageView.class);
        intent.putExtra("img", url);
        context.startActivity(intent);
    }
}
