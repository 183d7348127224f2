package unnamed;

/** A row of etiq_statut: whether the status closes (soldes) the parcel. */
public final class StatutRecord {
    public int solde;
}
