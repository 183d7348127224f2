package unnamed;

import com.obteza.colix.Control_Group;

/**
 * Adds the parcel just scanned on the group screen to the group's list, then gets the screen ready
 * for the next parcel.
 */
public final class ColisSaveTask extends DbHelperBase {
    public final Control_Group control;

    public ColisSaveTask(Control_Group control) {
        super();
        this.control = control;
    }

    @Override
    public Object doInBackground(Object arg) {
        return null;
    }

    @Override
    public void onResult(Object result) {
        GroupEtiq group = control.group;
        // A copy goes into the list, because the current parcel is reused for the next scan.
        Colis saved = new Colis();
        saved.num = group.colis.num;
        saved.depot = group.colis.depot;
        saved.groupNum = group.colis.groupNum;
        // Index 0 is the newest parcel: the list shows it reversed, and the photo takes it.
        group.colisList.add(0, saved);
        group.addColis("");
        if (control.colisAdapter != null) {
            control.colisAdapter.refresh();
        }
        control.finishColis();
    }
}
