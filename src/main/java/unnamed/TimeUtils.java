package unnamed;

import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** Delivery date of the dashboard, in French and in the Paris time zone. */
public final class TimeUtils {

    public static DateTimeFormatter deliveryFormatter() {
        return DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.FRANCE);
    }

    public static ZoneId parisZone() {
        return ZoneId.of("Europe/Paris");
    }

    /** The next day, Sunday skipped (parcels are delivered Monday to Saturday). */
    public static ZonedDateTime nextDeliveryDay(ZonedDateTime day) {
        ZonedDateTime next = day.plusDays(1);
        return next.getDayOfWeek() == DayOfWeek.SUNDAY ? next.plusDays(1) : next;
    }
}
