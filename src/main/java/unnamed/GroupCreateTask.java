package unnamed;

import com.obteza.colix.Control_Group_Crea;
import com.obteza.sqytrace.R;

/**
 * Sends the depot picked on the group creation screen (SendDepotAVP, BackgroundTask kind 16) and
 * shows the outcome on that screen.
 */
public final class GroupCreateTask extends ServiceTask {
    public final Control_Group_Crea screen;

    public GroupCreateTask(Control_Group_Crea screen) {
        super();
        this.screen = screen;
        // Kind 16 reads the depot code from the screen's label.
        owner = screen.etiqState;
    }

    @Override
    public void onStart() {
        screen.disableControls();
    }

    @Override
    public Object doInBackground(Object arg) {
        new BackgroundTask(this, 16).run();
        return null;
    }

    @Override
    public void onResult(Object result) {
        screen.enableControls();
        // Success needs the answer OK;OK. The label under the spinner tells which depot got the group.
        if (success) {
            new UserFeedback(screen, 22).notifySuccess();
            screen.colisNumberLabel.setText(screen.getString(R.string.groupe_cree, screen.etiqState.current.depot));
        } else {
            new UserFeedback(screen, 22).notifyError();
            screen.colisNumberLabel.setText("");
            screen.showAlert(screen.getString(R.string.avertissement), screen.getString(R.string.erreur_groupe_crea), true);
        }
    }
}
