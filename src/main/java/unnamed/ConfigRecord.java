package unnamed;

/** A row of config: a key and its last update date. */
public final class ConfigRecord {
    public long id;
    public String configId = "";
    public String configDate = "";
}
