package unnamed;

import android.os.Parcel;

import java.util.ArrayList;

/**
 * A depot: a row of etiq_depot, an entry of a near-depot list, or a depot group of the route page
 * (the destination depot, or the current one for returns) with its parcels in items.
 */
public final class ShareRecord implements Cloneable, android.os.Parcelable {
  /**
   * A fresh record has no null strings and a non-null items list; id stays 0 and order,
   * at 999, is the only non-zero number.
   */
  public ShareRecord() {
    parcelCount = "";
    totalWeight = "";
    depotCode = "";
    primaryDepot = "";
    hub = "";
    depotName = "";
    overflowDepot = "";
    tokenId = "";
    token = "";
    longitude = "";
    latitude = "";
    sinLonRad = "";
    cosLonRad = "";
    sinLatRad = "";
    cosLatRad = "";
    address1 = "";
    address2 = "";
    zipCode = "";
    town = "";
    countryCode = "";
    truck = "";
    openingTime = "";
    closingTime = "";
    type = "";
    route = "";
    tour = "";
    airlock = "";
    codeText = "";
    techLastName = "";
    techFirstName = "";
    techPhone = "";
    techMail = "";
    comment = "";
    presta = "";
    keypad = "";
    retour = 0;
    openMonday = 0;
    openTuesday = 0;
    openWednesday = 0;
    openThursday = 0;
    openFriday = 0;
    openSaturday = 0;
    openSunday = 0;
    order = 999;
    defaultDepot = 0;
    onCall = 0;
    listNumber = 0;
    tokenActive = 0;
    selected = false;
    items = new ArrayList<>();
  }
  /**
   * Returns latitude; null or empty is replaced by "0.00" and stored back, so reading
   * changes the field.
   */
  public final String getLatitude() {
    if ( latitude == null )
      latitude = "0.00";
    else {
      if ( latitude.compareTo("") == 0 )
        latitude = "0.00";
    }
    return latitude;
  }
  /**
   * Returns longitude; null or empty becomes "0.00" and is stored back into the field.
   */
  public final String getLongitude () {
    if (longitude == null)
      longitude = "0.00";
    else {
      if (longitude.compareTo("") == 0)
        longitude = "0.00";
    }
    return longitude;
  }
  public final void setDepotCode (String depotCode) {
    if ( depotCode == null )
      depotCode = "";
    this.depotCode = depotCode;
  }
  /**
   * Object.clone copies fields shallowly, so the clone shares the items list with this record.
   */
  public final Object clone () throws CloneNotSupportedException {
    return super.clone();
  }
  /**
   * Sets latitude; null or empty is stored as "0.00".
   */
  public final void setLatitude (String value) {
    if ( value == null || value.compareTo("") == 0 )
      value = "0.00";
    latitude = value;
  }
  public final int describeContents() {
    return 0;
  }
  /**
   * Sets longitude; null or empty is stored as "0.00".
   */
  public final void setLongitude (String longitude) {
    if ( longitude == null || longitude.compareTo("") == 0 )
      longitude = "0.00";
    this.longitude = longitude;
  }
  public final void setDepotName (String depotName) {
    if ( depotName == null )
      depotName = "";
    this.depotName = depotName;
  }
  /**
   * This order is the parcel layout: CREATOR must read fields back in exactly this order,
   * including selected as a one-element boolean array.
   */
  public final void writeToParcel (Parcel out, int flags) {
    out.writeBooleanArray(new boolean [] {this.selected,});
    out.writeLong(this.id);
    out.writeInt(retour);
    out.writeString(totalWeight);
    out.writeString(parcelCount);
    out.writeString(depotCode);
    out.writeString(depotName);
    out.writeString(overflowDepot);
    out.writeString(hub);
    out.writeString(primaryDepot);
    out.writeString(tokenId);
    out.writeString(token);
    out.writeInt(tokenActive);
    out.writeString(longitude);
    out.writeString(latitude);
    out.writeString(sinLonRad);
    out.writeString(cosLonRad);
    out.writeString(sinLatRad);
    out.writeString(cosLatRad);
    out.writeString(address1);
    out.writeString(address2);
    out.writeString(zipCode);
    out.writeString(town);
    out.writeString(countryCode);
    out.writeString(truck);
    out.writeString(openingTime);
    out.writeString(closingTime);
    out.writeString(type);
    out.writeInt(this.listNumber);
    out.writeString(route);
    out.writeString(tour);
    out.writeString(airlock);
    out.writeString(codeText);
    out.writeString(techLastName);
    out.writeString(techFirstName);
    out.writeString(techPhone);
    out.writeString(techMail);
    out.writeString(comment);
    out.writeString(presta);
    out.writeString(keypad);
    out.writeInt(openMonday);
    out.writeInt(openTuesday);
    out.writeInt(openWednesday);
    out.writeInt(openThursday);
    out.writeInt(openFriday);
    out.writeInt(openSaturday);
    out.writeInt(openSunday);
    out.writeInt(order);
    out.writeInt(defaultDepot);
    out.writeInt(onCall);
    out.writeTypedList(items);
  }
  public static final android.os.Parcelable.Creator<ShareRecord> CREATOR = new  ParcelableCreator(9);
  public boolean selected;
  public long id;
  public String parcelCount;
  public String depotCode;
  public String hub;
  public String primaryDepot;
  public String truck;
  public String longitude;
  public String latitude;
  public String sinLonRad;
  public String cosLonRad;
  public String sinLatRad;
  public String cosLatRad;
  public String techLastName;
  public String overflowDepot;
  public String token;
  public String tokenId;
  public String depotName;
  public String totalWeight;
  public String zipCode;
  public String techFirstName;
  public String openingTime;
  public String tour;
  public String airlock;
  public String codeText;
  public String techPhone;
  public String techMail;
  public String comment;
  public String presta;
  public String keypad;
  public String closingTime;
  public String route;
  public String type;
  public String town;
  public String countryCode;
  public String address1;
  public String address2;
  public int tokenActive;
  public int retour;
  public int openMonday;
  public int openTuesday;
  public int openWednesday;
  public int openThursday;
  public int openFriday;
  public int openSaturday;
  public int openSunday;
  public int order;
  public int defaultDepot;
  public int onCall;
  public int listNumber;
  public ArrayList items;
  // leaves every field unset, without the defaults of the no-argument constructor
  public ShareRecord(int i) {}

  /**
   * Reads a record back in the order of writeToParcel; the items are group children (Colis).
   */
  public static ShareRecord readFromParcel(Parcel in) {
    ShareRecord record = new ShareRecord(0);
    boolean[] selected = new boolean[1];
    in.readBooleanArray(selected);
    record.selected = selected[0];
    record.id = in.readLong();
    record.retour = in.readInt();
    record.totalWeight = in.readString();
    record.parcelCount = in.readString();
    record.depotCode = in.readString();
    record.depotName = in.readString();
    record.overflowDepot = in.readString();
    record.hub = in.readString();
    record.primaryDepot = in.readString();
    record.tokenId = in.readString();
    record.token = in.readString();
    record.tokenActive = in.readInt();
    record.longitude = in.readString();
    record.latitude = in.readString();
    record.sinLonRad = in.readString();
    record.cosLonRad = in.readString();
    record.sinLatRad = in.readString();
    record.cosLatRad = in.readString();
    record.address1 = in.readString();
    record.address2 = in.readString();
    record.zipCode = in.readString();
    record.town = in.readString();
    record.countryCode = in.readString();
    record.truck = in.readString();
    record.openingTime = in.readString();
    record.closingTime = in.readString();
    record.type = in.readString();
    record.listNumber = in.readInt();
    record.route = in.readString();
    record.tour = in.readString();
    record.airlock = in.readString();
    record.codeText = in.readString();
    record.techLastName = in.readString();
    record.techFirstName = in.readString();
    record.techPhone = in.readString();
    record.techMail = in.readString();
    record.comment = in.readString();
    record.presta = in.readString();
    record.keypad = in.readString();
    record.openMonday = in.readInt();
    record.openTuesday = in.readInt();
    record.openWednesday = in.readInt();
    record.openThursday = in.readInt();
    record.openFriday = in.readInt();
    record.openSaturday = in.readInt();
    record.openSunday = in.readInt();
    record.order = in.readInt();
    record.defaultDepot = in.readInt();
    record.onCall = in.readInt();
    record.items = in.createTypedArrayList(Colis.CREATOR);
    return record;
  }
}
