package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.obteza.sqytrace.R;

/**
 * A depot to show on the Map screen: name, position, marker icon (mipmap id) and the name of the
 * same marker image on the server (used by the static map of the route page).
 */
public final class DepotItem implements Parcelable {
    public String depot;
    public LatLng position;
    public int icon;
    public String markerImage;

    public DepotItem(String depot, double lat, double lng, int icon) {
        this.depot = depot;
        this.position = new LatLng(lat, lng);
        this.icon = icon;
    }

    /**
     * A route-page depot group: the icon is picked from the depot type (type) and the presta code
     * (presta).
     */
    public DepotItem(String depot, ShareRecord item) {
        this.depot = depot;
        final String depotCode = item.depotCode;
        // Latitude comes from getLatitude and longitude from
        // getLongitude; both must hold decimal text or parseDouble
        // throws NumberFormatException, and null throws
        // NullPointerException.
        final double double1 = Double.parseDouble(item.getLatitude());
        final double double2 = Double.parseDouble(item.getLongitude());
        final LatLng latLng = new LatLng(double1, double2);
        final String type = item.type;
        int n;
        // A null type falls back to the plain google icon.
        if (type != null) {
            switch (type) {
                // Any type code not listed below gets google_bleu.
                default: {
                    n = R.mipmap.google_bleu;
                    break;
                }
                case "VOI":
                case "CAB": {
                    n = R.mipmap.google_voi;
                    break;
                }
                case "STO": {
                    n = R.mipmap.google_sto;
                    break;
                }
                case "PUD": {
                    n = R.mipmap.google;
                    break;
                }
                case "PRE":
                case "PMV":
                case "MAG":
                case "CLT": {
                    // substring(0, 3) needs a code of at least three
                    // characters; shorter text throws
                    // StringIndexOutOfBoundsException and a null code
                    // NullPointerException. Codes starting with HAP
                    // win over the presta code.
                    if (depotCode.substring(0, 3).compareTo("HAP") == 0) {
                        n = R.mipmap.google_hap;
                        break;
                    }
                    // A String switch on a null presta throws
                    // NullPointerException.
                    final String presta = item.presta;
                    // Two steps: the code is first turned into a number
                    // from 0 to 34, then the number into an icon; -1,
                    // meaning no match, ends at google_clt.
                    int n2 = -1;
                    switch (presta) {
                        // Codes do not all get their own icon: L002 and D007
                        // both give google_d007, F003 and D003 give
                        // google_d003, F002 and D006 give google_d006.
                        case "L002": {
                            n2 = 34;
                            break;
                        }
                        case "F003": {
                            n2 = 33;
                            break;
                        }
                        case "F002": {
                            n2 = 32;
                            break;
                        }
                        case "D028": {
                            n2 = 31;
                            break;
                        }
                        case "D027": {
                            n2 = 30;
                            break;
                        }
                        case "D026": {
                            n2 = 29;
                            break;
                        }
                        case "D025": {
                            n2 = 28;
                            break;
                        }
                        case "D024": {
                            n2 = 27;
                            break;
                        }
                        case "D023": {
                            n2 = 26;
                            break;
                        }
                        case "D022": {
                            n2 = 25;
                            break;
                        }
                        case "D021": {
                            n2 = 24;
                            break;
                        }
                        case "D020": {
                            n2 = 23;
                            break;
                        }
                        case "D019": {
                            n2 = 22;
                            break;
                        }
                        case "D018": {
                            n2 = 21;
                            break;
                        }
                        case "D017": {
                            n2 = 20;
                            break;
                        }
                        case "D016": {
                            n2 = 19;
                            break;
                        }
                        case "D015": {
                            n2 = 18;
                            break;
                        }
                        case "D014": {
                            n2 = 17;
                            break;
                        }
                        case "D013": {
                            n2 = 16;
                            break;
                        }
                        case "D012": {
                            n2 = 15;
                            break;
                        }
                        case "D011": {
                            n2 = 14;
                            break;
                        }
                        case "D010": {
                            n2 = 13;
                            break;
                        }
                        case "D009": {
                            n2 = 12;
                            break;
                        }
                        case "D008": {
                            n2 = 11;
                            break;
                        }
                        case "D007": {
                            n2 = 10;
                            break;
                        }
                        case "D006": {
                            n2 = 9;
                            break;
                        }
                        case "D005": {
                            n2 = 8;
                            break;
                        }
                        case "D004": {
                            n2 = 7;
                            break;
                        }
                        case "D003": {
                            n2 = 6;
                            break;
                        }
                        case "D002": {
                            n2 = 5;
                            break;
                        }
                        case "B050": {
                            n2 = 4;
                            break;
                        }
                        case "B045": {
                            n2 = 3;
                            break;
                        }
                        case "B043": {
                            n2 = 2;
                            break;
                        }
                        case "B042": {
                            n2 = 1;
                            break;
                        }
                        case "B007": {
                            n2 = 0;
                            break;
                        }
                    }
                    // To add a code, give it an unused number in the
                    // switch above and a case here; a number with no case
                    // here also ends at google_clt.
                    switch (n2) {
                        default: {
                            n = R.mipmap.google_clt;
                            break;
                        }
                        case 34: {
                            n = R.mipmap.google_d007;
                            break;
                        }
                        case 33: {
                            n = R.mipmap.google_d003;
                            break;
                        }
                        case 32: {
                            n = R.mipmap.google_d006;
                            break;
                        }
                        case 31: {
                            n = R.mipmap.google_d028;
                            break;
                        }
                        case 30: {
                            n = R.mipmap.google_d027;
                            break;
                        }
                        case 29: {
                            n = R.mipmap.google_d026;
                            break;
                        }
                        case 28: {
                            n = R.mipmap.google_d025;
                            break;
                        }
                        case 27: {
                            n = R.mipmap.google_d024;
                            break;
                        }
                        case 26: {
                            n = R.mipmap.google_d023;
                            break;
                        }
                        case 25: {
                            n = R.mipmap.google_d022;
                            break;
                        }
                        case 24: {
                            n = R.mipmap.google_d021;
                            break;
                        }
                        case 23: {
                            n = R.mipmap.google_d020;
                            break;
                        }
                        case 22: {
                            n = R.mipmap.google_d019;
                            break;
                        }
                        case 21: {
                            n = R.mipmap.google_d018;
                            break;
                        }
                        case 20: {
                            n = R.mipmap.google_d017;
                            break;
                        }
                        case 19: {
                            n = R.mipmap.google_d016;
                            break;
                        }
                        case 18: {
                            n = R.mipmap.google_d015;
                            break;
                        }
                        case 17: {
                            n = R.mipmap.google_d014;
                            break;
                        }
                        case 16: {
                            n = R.mipmap.google_d013;
                            break;
                        }
                        case 15: {
                            n = R.mipmap.google_d012;
                            break;
                        }
                        case 14: {
                            n = R.mipmap.google_d011;
                            break;
                        }
                        case 13: {
                            n = R.mipmap.google_d010;
                            break;
                        }
                        case 12: {
                            n = R.mipmap.google_d009;
                            break;
                        }
                        case 11: {
                            n = R.mipmap.google_d008;
                            break;
                        }
                        case 10: {
                            n = R.mipmap.google_d007;
                            break;
                        }
                        case 9: {
                            n = R.mipmap.google_d006;
                            break;
                        }
                        case 8: {
                            n = R.mipmap.google_d005;
                            break;
                        }
                        case 7: {
                            n = R.mipmap.google_d004;
                            break;
                        }
                        case 6: {
                            n = R.mipmap.google_d003;
                            break;
                        }
                        case 5: {
                            n = R.mipmap.google_d002;
                            break;
                        }
                        case 4: {
                            n = R.mipmap.google_b050;
                            break;
                        }
                        case 3: {
                            n = R.mipmap.google_b045;
                            break;
                        }
                        case 2: {
                            n = R.mipmap.google_b043;
                            break;
                        }
                        case 1: {
                            n = R.mipmap.google_b042;
                            break;
                        }
                        case 0: {
                            n = R.mipmap.google_b007;
                            break;
                        }
                    }
                    break;
                }
                case "OPT": {
                    n = R.mipmap.google_opt;
                    break;
                }
                case "MRE": {
                    n = R.mipmap.google_mre;
                    break;
                }
                case "LOC": {
                    n = R.mipmap.google_bybox_dd;
                    break;
                }
                case "HUB": {
                    n = R.mipmap.google_hub;
                    break;
                }
                case "DHL": {
                    n = R.mipmap.google_dhl;
                    break;
                }
                case "CLF": {
                    n = R.mipmap.google_clf;
                    break;
                }
                case "CAM": {
                    n = R.mipmap.google_bip;
                    break;
                }
                case "BYB": {
                    n = R.mipmap.google_bybox;
                    break;
                }
            }
        }
        else {
            n = R.mipmap.google;
        }
        markerImage = ColixAppState.instance.appContext.getResources().getResourceEntryName(n).replace('_', '-');
        position = latLng;
        icon = n;
    }

    public DepotItem(Parcel in) {
        depot = in.readString();
        position = new LatLng(in.readDouble(), in.readDouble());
        icon = in.readInt();
        markerImage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(depot);
        out.writeDouble(position.latitude);
        out.writeDouble(position.longitude);
        out.writeInt(icon);
        out.writeString(markerImage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DepotItem> CREATOR = new Parcelable.Creator<DepotItem>() {
        @Override
        public DepotItem createFromParcel(Parcel in) {
            return new DepotItem(in);
        }

        @Override
        public DepotItem[] newArray(int size) {
            return new DepotItem[size];
        }
    };
}
