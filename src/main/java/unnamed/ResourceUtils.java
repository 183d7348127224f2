package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.util.concurrent.Executor;

/**
 * Resource and permission look-ups that work on every API level.
 */
public final class ResourceUtils {

    public static int getColor(final Context context, final int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static Drawable getDrawable(final Context context, final int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static int checkSelfPermission(final Context context, final String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static Executor getMainExecutor(final Context context) {
        return ContextCompat.getMainExecutor(context);
    }
}
