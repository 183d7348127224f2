package unnamed;

/** A row of ten text columns after its id, in table order; named after the soustraitant columns. */
public final class TextRecord {
    public long id;
    public String code = "";
    public String name = "";
    public String address1 = "";
    public String address2 = "";
    public String postalCode = "";
    public String city = "";
    public String country = "";
    public String vat = "";
    public String siret = "";
    public String naf = "";
}
