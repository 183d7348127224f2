package unnamed;

import com.obteza.colix.Colix;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Calls a method of the Colix server: a form POST to my_accueil.php?aff0=<method> on the server
 * of the "config_server" setting. Always called from a worker thread.
 */
public final class HttpRequestHelper {

    /** The server of the "config_server" setting, by default the server of the user's base. */
    public static String server() {
        return PreferencesProvider.get(Colix.instance)
                .getString("config_server", "https://" + ColixAppState.base + ".app-server.example");
    }

    /**
     * Returns the answer text as sent ("OK;...", "NOK", an XML fragment). Any failure (no network,
     * timeout, HTTP error) gives "", which callers treat as "not sent".
     */
    public static String call(String method, ArrayList<RequestParam> params) {
        HttpURLConnection connection = null;
        try {
            String server = server();
            StringBuilder body = new StringBuilder();
            for (RequestParam param : params) {
                if (body.length() > 0)
                    body.append('&');
                body.append(URLEncoder.encode(param.name, "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.value == null ? "" : param.value, "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);

            connection = (HttpURLConnection) new URL(server + "/my_accueil.php?aff0=" + URLEncoder.encode(method, "UTF-8")).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }

            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; )
                    answer.write(buffer, 0, n);
            }
            return new String(answer.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
