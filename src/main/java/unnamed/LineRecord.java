package unnamed;

/** Two text columns of a row read by DbHelperBase.queryList. */
public final class LineRecord {
    public String label = "";
    public String detail = "";
}
