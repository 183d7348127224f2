package unnamed;

/** A row of etiq_att: a parcel known to the device. */
public final class EtiqAttRecord {
    public long id;
    public String num = "";
    public String depotActuel = "";
    public String depotFin = "";
    public int retour;
    public String zone = "";
    public String route = "";
    public String porte = "";
    public String statut = "";
    public String presta = "";
    public String poids = "";
    public int solde;
    public String service = "";
    public String dateCreation = "";
    public int astreinte;
}
