package app.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.apache.http.NameValuePair;

import java.util.List;

/** Small string, layout and request helpers shared by many classes. */
public class HttpUtils {

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }

    public static String appendAndBuild(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String appendVersion(StringBuilder sb, int i, String s) {
        return sb.append(i).append(s).toString();
    }

    public static String concat(String s, int i) {
        return s + i;
    }

    public static String formatBlockedMessage(String a, String b) {
        return a + b;
    }

    public static View inflate(ViewGroup parent, int layout, ViewGroup root, boolean attach) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attach);
    }

    /** Adds the extra pair to the request's list and gives the client that posts it. */
    public static JsonHttpClient createClient(List<NameValuePair> list, NameValuePair extra) {
        list.add(extra);
        return new JsonHttpClient();
    }
}
