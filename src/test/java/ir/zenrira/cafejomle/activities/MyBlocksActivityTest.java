/*
 * Tests the blocked-users screen against the server. Users are blocked by posting directly to the
 * block endpoint, then MyBlocksActivity is built and its blocks list, message panel and refresh
 * layout are polled. The tests cover paging ten at a time with loading on scroll, the empty-list
 * panel and its tap-to-reload, pull-to-refresh, the no-network panel and a refused request. Each
 * test logs in and starts MainActivity before opening the screen.
 */
package ir.zenrira.cafejomle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.theme.Theme;
import app.util.AppUtils;
import ir.zenrira.cafejomle.Activities.OtherPageActivity;
import ir.zenrira.cafejomle.R;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class MyBlocksActivityTest {

    /**
     * Expected empty-list message, compared exactly with the panel text.
     */
    private static final String NO_ONE = "\u062a\u0628\u0631\u06cc\u06a9\u060c \u06a9\u0633\u06cc \u0631\u0648 \u0628\u0644\u0627\u06a9 \u0646\u06a9\u0631\u062f\u06cc";

    /** Blocks a user through the app's block endpoint (userBlock), as OtherPage's block menu does. */
    private static void block(String[] me, String uid) {
        // Sends the same fields as the app: my id, the md5 of my password, the target's id and
        // "32" as iv.
        Theme.post("https://server.example/cafejomle/userBlock_v31.php", new String[]{"mid", "pw", "oid", "iv"},
                new String[]{me[2], AppUtils.md5(me[1]), uid, "32"});
    }

    private static MyBlocksActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyBlocksActivity.class);
        return Robolectric.buildActivity(MyBlocksActivity.class, intent).setup().get();
    }

    /**
     * Robolectric's shadow of this service is what switches the network state off and on in the
     * tests.
     */
    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    // J158, J160: the users I blocked, ten a page, more on scrolling down; a row opens that user's page.
    @Test
    public void listsMyBlocksPageByPageAndOpensOne() throws Exception {
        String[] me = App.logIn("Blocker");
        App.startMain();
        // Twelve accounts are more than one page of ten, so the last two need a second load.
        String[][] blocked = new String[12][];
        for (int i = 0; i < 12; i++) {
            blocked[i] = App.newAccount("Blocked" + i);
            block(me, blocked[i][2]);
        }
        MyBlocksActivity screen = open();
        // The first page holds exactly ten.
        App.waitUntil(() -> screen.blocks.size() == 10);
        RecyclerView list = screen.findViewById(R.id.rv);
        assertTrue(App.texts(list).contains("Blocked0"));

        // Row 0 is the first blocked account; its id must arrive in the "oid" extra.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        OtherPageActivity page = App.next(OtherPageActivity.class).get();
        assertEquals(blocked[0][2], page.getIntent().getStringExtra("oid"));

        // A large scroll reaches the end of the list and triggers the next page.
        list.scrollBy(0, 100000);
        App.waitUntil(() -> screen.blocks.size() == 12);
        // Settling and then asserting 12 again checks that no further load adds rows.
        App.settle();
        assertEquals(12, screen.blocks.size());
    }

    // J159: nobody blocked says so; tapping the message panel and pulling down reload the list.
    @Test
    public void emptyListSaysSoAndReloads() throws Exception {
        String[] me = App.logIn("Clean");
        App.startMain();
        MyBlocksActivity screen = open();
        // The empty result shows the panel asynchronously.
        App.waitUntil(() -> screen.messageContainer.getVisibility() == View.VISIBLE);
        assertEquals(NO_ONE, screen.messageText.getText().toString());

        block(me, App.newAccount("Pest")[2]);
        // Tapping the panel reloads; the new block appears and the panel hides.
        screen.messageContainer.performClick();
        App.waitUntil(() -> screen.blocks.size() == 1);
        assertEquals(View.GONE, screen.messageContainer.getVisibility());

        block(me, App.newAccount("Troll")[2]);
        App.pull(screen.refreshLayout);
        // Also waiting for refreshing to stop ensures the pull finished, not only that the list
        // grew.
        App.waitUntil(() -> screen.blocks.size() == 2 && !screen.refreshLayout.isRefreshing());
        assertTrue(App.texts(screen.findViewById(R.id.rv)).contains("Troll"));
    }

    // J159: without a network the panel asks to check it, and a tap retries once it is back.
    @Test
    public void withoutNetworkThePanelAsksToCheckAndRetries() throws Exception {
        String[] me = App.logIn("Offline");
        App.startMain();
        block(me, App.newAccount("Noisy")[2]);
        // The current network is saved before clearing it so it can be restored for the retry.
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        MyBlocksActivity screen = open();
        // With no network the panel shows at once, with no wait, because no request is made.
        assertEquals(View.VISIBLE, screen.messageContainer.getVisibility());
        assertEquals(screen.getString(R.string.mess_check_net), screen.messageText.getText().toString());

        shadowOf(connectivity()).setActiveNetworkInfo(network);
        screen.messageContainer.performClick();
        App.waitUntil(() -> screen.blocks.size() == 1);
    }

    // J158: when the server refuses the request (the password was changed on another device) the panel says so.
    @Test
    public void refusedRequestShowsServerError() throws Exception {
        String[] me = App.logIn("Stale");
        App.startMain();
        // Changing the password on the server leaves the app's stored hash stale, so the list
        // request is refused.
        Theme.post("http://backend.example/cafejomle/editProfile_v32.php", new String[]{"uid", "opw", "pw", "m"},
                new String[]{me[2], AppUtils.md5(me[1]), AppUtils.md5("changed"), me[0]});
        MyBlocksActivity screen = open();
        TextView message = screen.messageText;
        App.waitUntil(() -> screen.messageContainer.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.mess_serv_err), message.getText().toString());
    }
}
