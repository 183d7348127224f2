package unnamed;

/** A row of etiq_user: a user known to the device. */
public final class UserRecord {
    public String base = "";
    public String loginId = "";
    public String pwd = "";
    public String route = "";
    public String status = "";
    public String depot = "";
    public int visible;
    public int camion;
    public int pda;
}
