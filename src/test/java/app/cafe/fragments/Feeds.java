package app.cafe.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.model.Post;
import app.theme.Theme;
import app.util.AppUtils;
import support.App;

/** Data for the feeds made on the stand-in as the users' own devices would, and the user's gestures on a feed. */
public final class Feeds {

    /** Publishes a post as the account's owner (api.md D1); gives its id. */
    public static int post(String[] account, String text) throws Exception {
        return Theme.post("http://server.example/cafejomle/writePost_v31.php", new String[]{"pw", "mid", "iv", "t", "mca"},
                new String[]{AppUtils.md5(account[1]), account[2], "32", AppUtils.base64Encode(text), "test"}).getInt("pid");
    }

    public static void like(String[] account, int pid) {
        Theme.post("http://api.example/cafejomle/like_v31.php", new String[]{"mid", "pw", "pid", "iv"},
                new String[]{account[2], AppUtils.md5(account[1]), "" + pid, "32"});
    }

    public static void follow(String[] account, String[] other) {
        Theme.post("http://api.example/app/flw_v31.php", new String[]{"mid", "pw", "oid", "iv"},
                new String[]{account[2], AppUtils.md5(account[1]), other[2], "32"});
    }

    /** The pull-down gesture's end: Robolectric draws nothing, so the spinner's animation never ends and calls the listener; it is called here. */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Scrolls the list down by a screen or more, then lets the load it starts finish. */
    public static void scrollDown(RecyclerView list) {
        list.scrollBy(0, 5000);
        App.settle();
    }

    public static void scrollUp(RecyclerView list) {
        list.scrollBy(0, -50);
        App.settle();
    }

    /** The post texts in the list. */
    public static List<String> texts(List<Post> items) {
        List<String> out = new ArrayList<>();
        for (Post p : items) out.add(p.imageHash);
        return out;
    }

    /** True when no post is listed twice (each page started where the last one ended). */
    public static boolean distinct(List<Post> items) {
        HashSet<String> ids = new HashSet<>();
        for (Post p : items) if (!ids.add(p.authorName)) return false;
        return true;
    }

    /** The device without network (null) or back on its network. */
    public static void network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    public static NetworkInfo network() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /** Runs the action while the server does not answer (its address points at a closed port). */
    public static void serverDown(ThrowingRunnable action) throws Exception {
        String address = System.getProperty("cafejomle.server");
        System.setProperty("cafejomle.server", "http://127.0.0.1:1");
        try {
            action.run();
        } finally {
            System.setProperty("cafejomle.server", address);
        }
    }

    public interface ThrowingRunnable {
        void run() throws Exception;
    }
}
