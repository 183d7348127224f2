/*
 * Mutable holder for one record's label, detail, timestamp, code and route; clone returns a
 * shallow field-by-field copy.
 */
package unnamed;

public final class DataRecord implements Cloneable {
    public String label = "";
    public String detail = "";
    public long timestamp;
    public String code = "";
    public String route = "";

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
