package unnamed;

import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * The two date-time stamp formats the app sends and stores.
 */
public final class StampFormatters {

    // 14 digits, for example 20250101083000.
    public static DateTimeFormatter compact() {
        return DateTimeFormatter.ofPattern("yyyyMMddHHmmss", Locale.FRANCE);
    }

    // For example 2025-01-01 08:30:00.
    public static DateTimeFormatter dateTime() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
    }
}
