/*
 * Builds, at class load, a lookup from SurfaceConfig.ConfigSize ordinals to case numbers 1 to 7,
 * from PREVIEW through NOT_SUPPORT in written order. A switch over a ConfigSize reads this lookup
 * by ordinal.
 */
package unnamed;

import androidx.camera.core.impl.SurfaceConfig;

/** Maps each {@link SurfaceConfig.ConfigSize} constant to its switch case index. */
public abstract class SurfaceConfigSizeSwitchMap {
    public static final int[] $SwitchMap$androidx$camera$core$impl$SurfaceConfig$ConfigSize;

    static {
        // The length follows the enum at run time. A constant absent from the table, or one whose
        // try caught NoSuchFieldError, keeps value 0 and so takes a switch's default path.
        int[] map = new int[SurfaceConfig.ConfigSize.values().length];
        try {
            map[SurfaceConfig.ConfigSize.PREVIEW.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[SurfaceConfig.ConfigSize.RECORD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[SurfaceConfig.ConfigSize.MAXIMUM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[SurfaceConfig.ConfigSize.MAXIMUM_4_3.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[SurfaceConfig.ConfigSize.MAXIMUM_16_9.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[SurfaceConfig.ConfigSize.ULTRA_MAXIMUM.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[SurfaceConfig.ConfigSize.NOT_SUPPORT.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$androidx$camera$core$impl$SurfaceConfig$ConfigSize = map;
    }
}
