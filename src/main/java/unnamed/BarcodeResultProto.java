/*
 * Protobuf-lite message for one barcode result, holding five string fields that start empty and
 * two nested BarcodeDetailProto messages, all read through getters. One shared default instance is
 * built once and passed to zzeh.zzV in the static block. The runtime then calls the zzg override
 * to get that default, new instances, builders and the message schema.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeh;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfn;

public final class BarcodeResultProto extends zzeh implements zzfn {
    private static final BarcodeResultProto defaultInstance = new BarcodeResultProto();
    // Field names are resolved reflectively by the protobuf runtime.
    private int zzd;
    /**
     * Nested detail messages stay null until set, so the getters substitute the detail type's
     * default instead of returning null.
     */
    private BarcodeDetailProto zzj;
    private BarcodeDetailProto zzk;
    private String zze = "";
    private String zzf = "";
    private String zzg = "";
    private String zzh = "";
    private String zzi = "";

    static {
        zzeh.zzV(BarcodeResultProto.class, defaultInstance);
    }

    public static BarcodeResultProto getDefaultInstance() {
        return defaultInstance;
    }

    public final BarcodeDetailProto getSecondDetail() {
        BarcodeDetailProto detail = this.zzk;
        return detail == null ? BarcodeDetailProto.getDefaultInstance() : detail;
    }

    public final BarcodeDetailProto getFirstDetail() {
        BarcodeDetailProto detail = this.zzj;
        return detail == null ? BarcodeDetailProto.getDefaultInstance() : detail;
    }

    public final String getSecondText() {
        return this.zzf;
    }

    public final String getThirdText() {
        return this.zzg;
    }

    @Override
    public final Object zzg(int i, Object obj, Object obj2) {
        // The code is shifted down by one. 1 returns the byte 1, 3 builds the schema with zzS, 4 a
        // fresh empty message, 5 a builder over the default, and 6 the default itself. 2, 7 and
        // any other code return null.
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 != 2) {
                if (i2 != 3) {
                    if (i2 != 4) {
                        if (i2 != 5) {
                            return null;
                        }
                        return defaultInstance;
                    }
                    return new ProtoBuilder(defaultInstance);
                }
                return new BarcodeResultProto();
            }
            Object[] objArr = {"", "", "", "", "", "", "", ""};
            return zzeh.zzS(defaultInstance, "", objArr);
        }
        return (byte) 1;
    }

    public final String getFourthText() {
        return this.zzh;
    }

    public final String getFifthText() {
        return this.zzi;
    }

    public final String getFirstText() {
        return this.zze;
    }
}
