/*
 * Lookup table that turns each Indicator.Indicators constant's ordinal into a fixed number from 1
 * to 10. A switch over the enum can then use stable case labels that do not depend on the order
 * the enum declares its constants in.
 */
package unnamed;

import com.github.anastr.speedviewlib.components.indicators.Indicator;

// Maps each indicator type's ordinal to a switch case number.
public abstract class SpeedIndicatorMapping
{
    public static final int[] $SwitchMap$com$github$anastr$speedviewlib$components$indicators$Indicator$Indicators;

    static {
        // Sized to the enum's length at run time, so any constant not listed below keeps 0, which
        // matches none of the numbered cases.
        int[] map = new int[Indicator.Indicators.values().length];
        // Each assignment has its own try, so a constant absent at run time raises
        // NoSuchFieldError, leaves its slot at 0 and does not stop the rest.
        try {
            map[Indicator.Indicators.NoIndicator.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[Indicator.Indicators.NormalIndicator.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[Indicator.Indicators.NormalSmallIndicator.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[Indicator.Indicators.TriangleIndicator.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[Indicator.Indicators.SpindleIndicator.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            map[Indicator.Indicators.LineIndicator.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            map[Indicator.Indicators.HalfLineIndicator.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            map[Indicator.Indicators.QuarterLineIndicator.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            map[Indicator.Indicators.KiteIndicator.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            map[Indicator.Indicators.NeedleIndicator.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        // Published only after every slot has been filled.
        $SwitchMap$com$github$anastr$speedviewlib$components$indicators$Indicator$Indicators = map;
    }
}
