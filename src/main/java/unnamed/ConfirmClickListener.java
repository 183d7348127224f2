package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.obteza.colix.Control_Group;
import com.obteza.colix.Control_Tri;

/**
 * OK button of the warning dialogs. Kinds 0 (Control_Group), 1 (PudoSendTask, on its Pudo screen)
 * and 2 (Control_Tri) mark the warning as seen, so the next error can show its own; kind 1 also
 * ends the refused parcel. Kind 4
 * (ColixAppState) opens the app's page in the system settings, where background location is
 * allowed.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public ConfirmClickListener(final Object target, final int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        switch (kind) {
            case 0:
                ((Control_Group) target).alerted = false;
                break;
            case 1: {
                // The refused parcel is ended too, so the next one starts a new check.
                final PudoSendTask task = (PudoSendTask) target;
                task.pudo.alerted = false;
                task.pudo.etiq.loading = false;
                task.pudo.etiq.setCode("");
                task.pudo.clearColis();
                break;
            }
            case 2:
                ((Control_Tri) target).alertShown = false;
                break;
            case 4: {
                final ColixAppState state = (ColixAppState) target;
                final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", state.appContext.getPackageName(), null));
                state.appContext.startActivity(intent);
                break;
            }
        }
        dialog.dismiss();
    }
}
