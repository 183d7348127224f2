package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/** Last-update dates of the configuration download (keys maj_*), kept in table config (config_id, config_date). */
public final class SettingsStore {

    public static void put(String key, String date) {
        SQLiteDatabase db = (SQLiteDatabase) new TableDao(ColixAppState.instance.appContext, 1).context;
        ContentValues values = new ContentValues();
        values.put("config_id", key);
        values.put("config_date", date);
        if (db.update("config", values, "config_id=?", new String[]{key}) == 0) {
            db.insert("config", null, values);
        }
    }

    /** The stored date; none stored yet means everything since 1970-01-01 00:00:01. */
    public static String get(String key) {
        String date = new TableDao(ColixAppState.instance.appContext, 1).findConfigById(key).configDate;
        return date.isEmpty() ? "1970-01-01 00:00:01" : date;
    }
}
