package unnamed;

import android.os.Parcel;

import java.util.ArrayList;

public final class ShareRecord implements Cloneable, android.os.Parcelable {
  /**
   * A fresh record has no null strings and a non-null items list; timestamp stays 0 and maxCount,
   * at 999, is the only non-zero number.
   */
  public ShareRecord() {
    name = "";
    title = "";
    address = "";
    street = "";
    email = "";
    city = "";
    region = "";
    postalCode = "";
    country = "";
    price = "";
    total = "";
    subtotal = "";
    tax = "";
    discount = "";
    shipping = "";
    thumbnailPath = "";
    imagePath = "";
    description = "";
    notes = "";
    status = "";
    category = "";
    brand = "";
    color = "";
    size = "";
    material = "";
    code = "";
    label = "";
    unit = "";
    currency = "";
    reference = "";
    owner = "";
    source = "";
    target = "";
    extra1 = "";
    extra2 = "";
    quantity = 0;
    width = 0;
    height = 0;
    depth = 0;
    weight = 0;
    minValue = 0;
    maxValue = 0;
    stepValue = 0;
    maxCount = 999;
    version = 0;
    rank = 0;
    flags = 0;
    priority = 0;
    selected = false;
    items = new ArrayList<>();
  }
  /**
   * Returns total, not price; null or empty is replaced by "0.00" and stored back, so reading
   * changes the field.
   */
  public final String getPriceOrDefault() {
    if ( total == null )
      total = "0.00";
    else {
      if ( total.compareTo("") == 0 )
        total = "0.00";
    }
    return total;
  }
  /**
   * Returns price; null or empty becomes "0.00" and is stored back into the field.
   */
  public final String getTotalOrDefault () {
    if (price == null)
      price = "0.00";
    else {
      if (price.compareTo("") == 0)
        price = "0.00";
    }
    return price;
  }
  public final void setAddress (String address) {
    if ( address == null )
      address = "";
    this.address = address;
  }
  /**
   * Object.clone copies fields shallowly, so the clone shares the items list with this record.
   */
  public final Object clone () throws CloneNotSupportedException {
    return super.clone();
  }
  /**
   * Sets total, not price; null or empty is stored as "0.00".
   */
  public final void setTotal (String price) {
    if ( price == null || price.compareTo("") == 0 )
      price = "0.00";
    total = price;
  }
  public final int describeContents() {
    return 0;
  }
  /**
   * Sets price; null or empty is stored as "0.00".
   */
  public final void setTotalPrice (String price) {
    if ( price == null || price.compareTo("") == 0 )
      price = "0.00";
    this.price = price;
  }
  public final void setCity (String city) {
    if ( city == null )
      city = "";
    this.city = city;
  }
  /**
   * This order is the parcel layout: CREATOR must read fields back in exactly this order,
   * including selected as a one-element boolean array.
   */
  public final void writeToParcel (Parcel out, int flags) {
    out.writeBooleanArray(new boolean [] {this.selected,});
    out.writeLong(this.timestamp);
    out.writeInt(quantity);
    out.writeString(title);
    out.writeString(name);
    out.writeString(address);
    out.writeString(city);
    out.writeString(region);
    out.writeString(email);
    out.writeString(street);
    out.writeString(postalCode);
    out.writeString(country);
    out.writeInt(priority);
    out.writeString(price);
    out.writeString(total);
    out.writeString(subtotal);
    out.writeString(tax);
    out.writeString(discount);
    out.writeString(shipping);
    out.writeString(thumbnailPath);
    out.writeString(imagePath);
    out.writeString(description);
    out.writeString(notes);
    out.writeString(status);
    out.writeString(category);
    out.writeString(brand);
    out.writeString(color);
    out.writeString(size);
    out.writeInt(this.flags);
    out.writeString(material);
    out.writeString(code);
    out.writeString(label);
    out.writeString(unit);
    out.writeString(currency);
    out.writeString(reference);
    out.writeString(owner);
    out.writeString(source);
    out.writeString(target);
    out.writeString(extra1);
    out.writeString(extra2);
    out.writeInt(width);
    out.writeInt(height);
    out.writeInt(depth);
    out.writeInt(weight);
    out.writeInt(minValue);
    out.writeInt(maxValue);
    out.writeInt(stepValue);
    out.writeInt(maxCount);
    out.writeInt(version);
    out.writeInt(rank);
    out.writeTypedList(items);
  }
  public static final android.os.Parcelable.Creator<ShareRecord> CREATOR = new  ParcelableCreator(9);
  public boolean selected;
  public long timestamp;
  public String name;
  public String address;
  public String email;
  public String street;
  public String category;
  public String price;
  public String total;
  public String subtotal;
  public String tax;
  public String discount;
  public String shipping;
  public String currency;
  public String region;
  public String country;
  public String postalCode;
  public String city;
  public String title;
  public String description;
  public String reference;
  public String brand;
  public String code;
  public String label;
  public String unit;
  public String owner;
  public String source;
  public String target;
  public String extra1;
  public String extra2;
  public String color;
  public String material;
  public String size;
  public String notes;
  public String status;
  public String thumbnailPath;
  public String imagePath;
  public int priority;
  public int quantity;
  public int width;
  public int height;
  public int depth;
  public int weight;
  public int minValue;
  public int maxValue;
  public int stepValue;
  public int maxCount;
  public int version;
  public int rank;
  public int flags;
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
    record.timestamp = in.readLong();
    record.quantity = in.readInt();
    record.title = in.readString();
    record.name = in.readString();
    record.address = in.readString();
    record.city = in.readString();
    record.region = in.readString();
    record.email = in.readString();
    record.street = in.readString();
    record.postalCode = in.readString();
    record.country = in.readString();
    record.priority = in.readInt();
    record.price = in.readString();
    record.total = in.readString();
    record.subtotal = in.readString();
    record.tax = in.readString();
    record.discount = in.readString();
    record.shipping = in.readString();
    record.thumbnailPath = in.readString();
    record.imagePath = in.readString();
    record.description = in.readString();
    record.notes = in.readString();
    record.status = in.readString();
    record.category = in.readString();
    record.brand = in.readString();
    record.color = in.readString();
    record.size = in.readString();
    record.flags = in.readInt();
    record.material = in.readString();
    record.code = in.readString();
    record.label = in.readString();
    record.unit = in.readString();
    record.currency = in.readString();
    record.reference = in.readString();
    record.owner = in.readString();
    record.source = in.readString();
    record.target = in.readString();
    record.extra1 = in.readString();
    record.extra2 = in.readString();
    record.width = in.readInt();
    record.height = in.readInt();
    record.depth = in.readInt();
    record.weight = in.readInt();
    record.minValue = in.readInt();
    record.maxValue = in.readInt();
    record.stepValue = in.readInt();
    record.maxCount = in.readInt();
    record.version = in.readInt();
    record.rank = in.readInt();
    record.items = in.createTypedArrayList(Colis.CREATOR);
    return record;
  }
}
