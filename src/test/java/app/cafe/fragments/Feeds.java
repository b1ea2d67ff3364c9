package app.cafe.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

import app.model.Post;
import app.theme.Theme;
import app.util.AppUtils;
import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.R;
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

    /** Scrolls the list down by a screen or more, then lets the load it starts finish. */
    static void scrollDown(RecyclerView list) {
        list.scrollBy(0, 5000);
        App.settle();
    }

    static void scrollUp(RecyclerView list) {
        list.scrollBy(0, -50);
        App.settle();
    }

    /** The post texts in the list. */
    public static List<String> texts(List<Post> items) {
        List<String> out = new ArrayList<>();
        for (Post p : items) out.add(p.postText);
        return out;
    }

    /** True when no post is listed twice (each page started where the last one ended). */
    public static boolean distinct(List<Post> items) {
        HashSet<String> ids = new HashSet<>();
        for (Post p : items) if (!ids.add(p.id)) return false;
        return true;
    }

    /** Opens the feed without network, then taps its message while the server does not answer; each time the message
     *  tells why. Gives the message panel. */
    public static View failTwice(Supplier<Fragment> open) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Fragment feed;
        try {
            feed = open.get();
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
        }
        View panel = feed.requireView().findViewById(R.id.mess_layout);
        TextView message = feed.requireView().findViewById(R.id.mess_text);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(feed.getString(R.string.check_net), message.getText().toString());
        serverDown(() -> {
            panel.performClick();
            App.waitUntil(() -> message.getText().toString().equals(feed.getString(R.string.net_err)));
        });
        assertEquals(View.VISIBLE, panel.getVisibility());
        return panel;
    }

    /** Scrolls a first page of 10 to its end while the server does not answer (a toast tells it, the list stays and the
     *  write button hides), scrolls up (the button shows) and down again, which asks for the next page. */
    public static void scrollToTheEndOnceFailing(RecyclerView list, List<Post> items) throws Exception {
        serverDown(() -> {
            scrollDown(list);
            App.waitUntil(() -> list.getContext().getString(R.string.net_err).equals(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals(10, items.size());
        assertTrue(MainActivity.fab.isOrWillBeHidden());
        scrollUp(list);
        assertFalse(MainActivity.fab.isOrWillBeHidden());
        scrollDown(list);
    }

    /** Pulls down, and scrolls back up before the answer comes: the scroll meets the emptied list, then the first page
     *  comes back, once. */
    public static void pullAndScrollBeforeTheAnswer(SwipeRefreshLayout layout, RecyclerView list, List<Post> items) {
        List<String> firstPage = texts(items).subList(0, 10);
        App.pull(layout);
        list.scrollBy(0, -5000);
        App.waitUntil(() -> !layout.isRefreshing());
        App.settle();
        assertEquals(firstPage, texts(items));
    }

    /** Taps a page's load-more footer while the server does not answer (a toast tells it, and the footer stays to try
     *  again), then taps it again. */
    public static void loadMoreOnceFailing(Activity page) throws Exception {
        serverDown(() -> {
            page.findViewById(R.id.button_load_more).performClick();
            App.waitUntil(() -> page.getString(R.string.net_err).equals(ShadowToast.getTextOfLatestToast()));
        });
        App.settle();
        assertTrue(page.findViewById(R.id.button_load_more).isShown());
        page.findViewById(R.id.button_load_more).performClick();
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
