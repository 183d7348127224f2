package unnamed;

/** A row of etiq_presta: how a presta's client references are entered and checked. */
public final class PrestaRecord {
    public String prestaId = "";
    /** Regexes of the client references, separated by ";". */
    public String formatId = "";
    /** Client reference mode, 0 to 4. */
    public int chargeClient;
}
