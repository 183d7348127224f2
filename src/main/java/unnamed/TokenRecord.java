/*
 * Rebuilds a token record from a stored string. Text starting with "{" is read as JSON with token,
 * appVersion and timestamp; any other non-empty text becomes a bare token with no version and
 * timestamp 0. Null or empty input, or JSON missing a key, gives null.
 */
package unnamed;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenRecord {

    /**
     * Seven days, that is 604,800,000 ms.
     */
    public static final long MAX_AGE_MILLIS = TimeUnit.DAYS.toMillis(7);
    public static final int FORMAT_VERSION = 0;

    public final String token;
    public final String appVersion;
    public final long timestamp;

    public TokenRecord(String token, String appVersion, long timestamp) {
        this.token = token;
        this.appVersion = appVersion;
        this.timestamp = timestamp;
    }

    public static TokenRecord parse(String data) {
        // Null or empty input yields no record.
        if(TextUtils.isEmpty(data)) {
            return null;
        }

        // A leading brace selects the JSON form. getString and getLong throw JSONException when a
        // key is missing, and the catch turns that into null.
        if(data.startsWith("{")) {
            try {
                JSONObject jsonData = new JSONObject(data);
                return new TokenRecord(
                        jsonData.getString("token"),
                        jsonData.getString("appVersion"),
                        jsonData.getLong("timestamp"));
            }
            catch(JSONException e) {
                e.toString();
                return null;
            }
        }

        // Plain data without JSON is the token itself
        return new TokenRecord(data, null, 0L);
    }

}
