/*
 * Encodes name/value pairs as a UTF-8 form body and sends it to the URL after serverUrl may
 * rewrite it. It then parses the whole response body as one JSON object. Theme's multipart post
 * also calls serverUrl, so both kinds of request are rewritten the same way.
 */
package app.util;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends a form to the server and reads its JSON answer. The system property cafejomle.server (such as
 * http://127.0.0.1:8080) sends every request for a placeholder host (*.example) there instead.
 */
public class JsonHttpClient {

    public JSONObject request(String url, String method, List<? extends NameValuePair> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (NameValuePair pair : params) {
            // '&' goes only between entries, so an empty list sends an empty body. A null value is
            // sent as empty: [a=1, b=null] gives "a=1&b=".
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        // setDoOutput must be set before getOutputStream, and the body is written whatever the
        // method is.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // For an error status, getInputStream throws, and the exception reaches the caller. The
        // body is read to end of stream and decoded as UTF-8. Text that is not a JSON object makes
        // the constructor throw. disconnect runs in every case.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    public static String serverUrl(String url) {
        String server = System.getProperty("cafejomle.server");
        if (server == null || server.isEmpty()) return url;
        URL u;
        try {
            u = new URL(url);
        } catch (Exception e) {
            return url;
        }
        if (!u.getHost().endsWith(".example")) return url;
        return server.replaceAll("/+$", "") + u.getFile();
    }
}
