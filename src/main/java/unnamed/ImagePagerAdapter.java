package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.obteza.colix.utilitaire.TouchImageView;
import com.obteza.sqytrace.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One zoomable page per image address (a URL or a file path); the close button ends the screen.
 */
public final class ImagePagerAdapter extends PagerAdapter {
    public final Activity activity;
    public final ArrayList<String> imagePaths;

    public ImagePagerAdapter(Activity activity, ArrayList<String> imagePaths) {
        this.activity = activity;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View page = LayoutInflater.from(activity).inflate(R.layout.fullscreen_image, container, false);
        final TouchImageView imageView = page.findViewById(R.id.imgDisplay);
        Picasso.get().load(imagePaths.get(position)).placeholder(R.mipmap.no_photo).error(R.mipmap.no_photo).into(imageView);
        page.findViewById(R.id.btnClose).setOnClickListener(v -> activity.finish());
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
