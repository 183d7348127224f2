package unnamed;

import java.time.ZoneId;

/**
 * Stamps are taken in the Paris time zone whatever the device's zone.
 */
public final class TimeZones {

    public static ZoneId appZone() {
        return ZoneId.of("Europe/Paris");
    }
}
