/*
 * Builds a table from WriteMode ordinal to the case numbers 1 to 4 (LIST, MAP, POLY_OBJ, OBJ) for
 * switching on a write mode. Each entry is guarded, so a missing constant leaves its slot at 0, as
 * with any unmapped ordinal.
 */
package unnamed;

import kotlinx.serialization.json.internal.WriteMode;

public abstract class JsonWriteModeMapping {
    public static final int[] $SwitchMap$kotlinx$serialization$json$internal$WriteMode;

    static {
        int[] map = new int[WriteMode.values().length];
        try {
            map[WriteMode.LIST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[WriteMode.MAP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[WriteMode.POLY_OBJ.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[WriteMode.OBJ.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$kotlinx$serialization$json$internal$WriteMode = map;
    }
}
