package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.obteza.colix.Colix;
import com.obteza.sqytrace.R;

/**
 * The channel "colix_channel_id" of the push messages (API 26 and later).
 */
public final class ChannelFactory {

    public static NotificationChannel create() {
        return new NotificationChannel("colix_channel_id", Colix.instance.getString(R.string.fcm_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
    }
}
