package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Confirm button of a permission explanation: asks for that one permission again, with the same
 * request code, from the current screen.
 */
public final class PermissionRequestListener implements DialogInterface.OnClickListener {
    public final String permission;
    public final int requestCode;

    public PermissionRequestListener(final String permission, final int requestCode) {
        this.permission = permission;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        PermissionHelper.requestPermissions((Activity) ColixAppState.instance.appContext, new String[]{permission}, requestCode);
    }
}
