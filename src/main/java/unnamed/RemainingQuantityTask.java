package unnamed;

import com.obteza.colix.Control_Group;
import com.obteza.colix.Control_Pudo;

/**
 * Asks the server how many parcels are left for an event at a depot (GetQteRestante, run by
 * BackgroundTask kind 15) and hands the answer to the screen that asked.
 */
public final class RemainingQuantityTask extends DbHelperBase {
    public final Object host;
    public final boolean signAfter;
    public String eventCode = "";
    public String depotCode = "";
    public String[] response = null;
    public boolean noneLeft = false;

    public RemainingQuantityTask(Object host) {
        super();
        this.host = host;
        this.signAfter = false;
        if (host instanceof Control_Pudo) {
            Control_Pudo pudo = (Control_Pudo) host;
            this.eventCode = pudo.etiq.query.statut;
            this.depotCode = pudo.etiq.query.depot;
        } else if (host instanceof Control_Group) {
            this.depotCode = ((Control_Group) host).group.remoteId;
        }
    }

    /** The entry screen: its current event and depot; signAfter opens the signature afterwards. */
    public RemainingQuantityTask(Object host, CreaEtiq etiq, boolean signAfter) {
        super();
        this.host = host;
        this.signAfter = signAfter;
        this.eventCode = etiq.current.statusId;
        this.depotCode = etiq.current.depot;
    }

    @Override
    public Object doInBackground(Object arg) {
        new BackgroundTask(this, 15).run();
        return response;
    }

    @Override
    public void onResult(Object result) {
        if (host instanceof QuantityResultListener) {
            ((QuantityResultListener) host).onQuantityResult(noneLeft, response, signAfter);
        }
    }
}
