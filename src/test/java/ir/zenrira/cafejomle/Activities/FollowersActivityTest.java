/*
 * Checks the four follow-list screens against the test server. Accounts are created and made to
 * follow each other through direct API posts, one of them is logged in, and the list is opened
 * from my page or from another user's page. Each test then checks the rows' order, the checkbox
 * states and where a tap leads. After a checkbox tap, the follow state is read back from the
 * server's other-page endpoint rather than from the screen. Lists and pages load asynchronously,
 * so the helpers wait for the expected row count, refresh end or toast before looking.
 */
package ir.zenrira.cafejomle.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.theme.Theme;
import app.util.AppUtils;
import ir.zenrira.cafejomle.R;
import support.App;

/** The follower and following lists: mine (FollowersActivity, FollowingsActivity) from my page, another user's
 *  (OtherFollowersActivity, OtherFollowingsActivity) from that user's page. */
@RunWith(RobolectricTestRunner.class)
public class FollowersActivityTest {

    /**
     * FOLLOWED and UNFOLLOWED are the toasts the lists show after a follow or an unfollow, and
     * tick waits on them.
     */
    private static final String API = "http://server.example/cafejomle/", FOLLOWED = "دنبال شد", UNFOLLOWED = "آنفالو شد";

    // J83, J92, J93, J98, J99: my followers, newest first; the checkbox follows back or unfollows; a row opens that user's page
    @Test
    public void myFollowers() throws Exception {
        // Each account array holds the e-mail at index 0, the password at 1 and the id at 2, as
        // follow and following use them.
        String[] me = App.newAccount("Mina"), cyrus = App.newAccount("Cyrus"), dara = App.newAccount("Dara");
        follow(cyrus, me);
        follow(dara, me);
        // Following Dara back is what makes Dara's row ticked and Cyrus's row unticked.
        follow(me, dara);
        App.logIn(me);
        myPage().findViewById(R.id.tv_followersCount).performClick();
        FollowersActivity list = App.backgroundOnly(() -> App.next(FollowersActivity.class).get());
        assertTrue(list.followers.isEmpty()); // the list on screen takes the loaded rows on the main thread
        RecyclerView rows = rows(list, R.id.followers_recycler, 2);

        // Dara followed after Cyrus, so with newest first Dara is at the top.
        assertEquals(Arrays.asList("Dara", "Cyrus"), names(rows));
        assertTrue(box(rows, 0).isChecked());
        assertFalse(box(rows, 1).isChecked());
        // Ticking Cyrus's unticked row follows him back, and the server now says so.
        tick(rows, 1, FOLLOWED);
        assertTrue(following(me, cyrus));
        tick(rows, 0, UNFOLLOWED);
        assertFalse(following(me, dara));
        // A row tap opens OtherPageActivity carrying that row's user id.
        rows.getChildAt(1).performClick();
        assertEquals(cyrus[2], App.next(OtherPageActivity.class).get().userId);
        close(list);
    }

    // J84, J94, J93, J99: whom I follow, all checked; unchecking unfollows, checking follows again
    @Test
    public void myFollowings() throws Exception {
        String[] me = App.newAccount("Mina"), cyrus = App.newAccount("Cyrus"), dara = App.newAccount("Dara");
        follow(me, cyrus);
        follow(me, dara);
        App.logIn(me);
        myPage().findViewById(R.id.tv_followingsCount).performClick();
        FollowingsActivity list = App.next(FollowingsActivity.class).get();
        RecyclerView rows = rows(list, R.id.followings_recycler, 2);

        assertEquals(Arrays.asList("Dara", "Cyrus"), names(rows));
        assertTrue(box(rows, 0).isChecked() && box(rows, 1).isChecked());
        // The same row is unticked and then ticked, so both directions are checked on one follow.
        tick(rows, 1, UNFOLLOWED);
        assertFalse(following(me, cyrus));
        tick(rows, 1, FOLLOWED);
        assertTrue(following(me, cyrus));
        close(list);
    }

    // J70, J95, J97, J98, J99: another user's followers, my own row on top without a checkbox; a row opens its page, mine none
    @Test
    public void otherUsersFollowers() throws Exception {
        String[] me = App.newAccount("Mina"), reza = App.newAccount("Reza"), cyrus = App.newAccount("Cyrus"), dara = App.newAccount("Dara");
        follow(me, reza);
        follow(cyrus, reza);
        follow(dara, reza);
        follow(me, dara);
        App.logIn(me);
        page(reza).findViewById(R.id.tv_followersCount).performClick();
        OtherFollowersActivity list = App.next(OtherFollowersActivity.class).get();
        RecyclerView rows = rows(list, R.id.followings_recycler, 3);

        // Mina followed Reza first yet comes first: my own row is put on top, and the rest follow
        // newest first, Dara then Cyrus.
        assertEquals(Arrays.asList("Mina", "Dara", "Cyrus"), names(rows));
        assertEquals(View.GONE, box(rows, 0).getVisibility());
        assertTrue(box(rows, 1).isChecked());
        assertFalse(box(rows, 2).isChecked());
        tick(rows, 2, FOLLOWED);
        assertTrue(following(me, cyrus));
        tick(rows, 1, UNFOLLOWED);
        assertFalse(following(me, dara));
        // Tapping my own row opens nothing, so the next page started is the one for Cyrus from the
        // second tap.
        rows.getChildAt(0).performClick();
        rows.getChildAt(2).performClick();
        assertEquals(cyrus[2], App.next(OtherPageActivity.class).get().userId);
        close(list);
    }

    // J71, J96, J97, J99: whom another user follows, with my follow state; follow one from the list
    @Test
    public void otherUsersFollowings() throws Exception {
        String[] me = App.newAccount("Mina"), reza = App.newAccount("Reza"), cyrus = App.newAccount("Cyrus"), dara = App.newAccount("Dara");
        follow(reza, cyrus);
        follow(reza, dara);
        follow(me, dara);
        App.logIn(me);
        page(reza).findViewById(R.id.tv_followingsCount).performClick();
        OtherFollowingsActivity list = App.next(OtherFollowingsActivity.class).get();
        RecyclerView rows = rows(list, R.id.followings_recycler, 2);

        assertEquals(Arrays.asList("Dara", "Cyrus"), names(rows));
        assertTrue(box(rows, 0).isChecked());
        assertFalse(box(rows, 1).isChecked());
        tick(rows, 1, FOLLOWED);
        assertTrue(following(me, cyrus));
        close(list);
    }

    // J92, J95 after the password changed on another device: the server refuses and the lists say so
    @Test
    public void listsShowTheServerError() throws Exception {
        String[] me = App.newAccount("Mina"), reza = App.newAccount("Reza");
        follow(reza, me);
        App.logIn(me);
        // The password is changed straight on the server, so the old one stored at login no longer
        // matches and the server refuses the list requests.
        Theme.post(API + "editProfile_v32.php", new String[]{"uid", "opw", "pw", "m", "ut"},
                new String[]{me[2], AppUtils.md5(me[1]), AppUtils.md5("changed"), me[0], AppUtils.base64Encode("Mina")});
        myPage().findViewById(R.id.tv_followersCount).performClick();
        FollowersActivity mine = App.next(FollowersActivity.class).get();
        App.waitUntil(() -> ShadowToast.showedToast(mine.getString(R.string.serv_err)));
        assertTrue(mine.followers.isEmpty());
        // Resetting toasts ensures the second wait sees only the other list's error.
        ShadowToast.reset();
        page(reza).findViewById(R.id.tv_followersCount).performClick();
        OtherFollowersActivity others = App.next(OtherFollowersActivity.class).get();
        App.waitUntil(() -> ShadowToast.showedToast(others.getString(R.string.serv_err)));
        assertTrue(others.followers.isEmpty());
    }

    /** My page, opened from the main menu, after its first load. */
    private static MyPageActivity myPage() {
        shadowOf(App.startMain().get()).clickMenuItem(R.id.menu_mypage);
        MyPageActivity page = App.next(MyPageActivity.class).get();
        // Running the clock for 150 ms lets delayed messages fire before the test waits for the
        // refresh to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        App.waitUntil(() -> !page.refreshLayout.isRefreshing());
        return page;
    }

    /** The user's page, started with the Intent the app's lists and posts send, after its first load. */
    private static OtherPageActivity page(String[] user) {
        App.startMain();
        // The page is started with the same extras the app's lists and posts send: an empty "ut"
        // and the user id as "oid".
        Intent intent = new Intent(MainActivity.sharedContext, OtherPageActivity.class).putExtra("ut", "").putExtra("oid", user[2]);
        OtherPageActivity page = Robolectric.buildActivity(OtherPageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        App.waitUntil(() -> !page.swipeRefreshLayout.isRefreshing());
        return page;
    }

    private static RecyclerView rows(Activity list, int id, int count) {
        RecyclerView rows = list.findViewById(id);
        // Rows are added after the load, so the test waits for the exact count the test expects.
        App.waitUntil(() -> rows.getChildCount() == count);
        return rows;
    }

    private static List<String> names(RecyclerView rows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            out.add(((TextView) rows.getChildAt(i).findViewById(R.id.usertitle)).getText().toString());
        return out;
    }

    private static CheckBox box(RecyclerView rows, int i) {
        return rows.getChildAt(i).findViewById(R.id.follow);
    }

    /** Taps row i's checkbox and waits for the app's answer. */
    private static void tick(RecyclerView rows, int i, String toast) {
        box(rows, i).performClick();
        App.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void close(Activity list) {
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertTrue(list.isFinishing());
    }

    private static boolean following(String[] me, String[] other) {
        // An "f" of 1 in the other-page answer means the first account follows the other one.
        return Theme.post(API + "getOtherPage_v31.php", new String[]{"oid", "mid", "o"}, new String[]{other[2], me[2], "-1"}).optInt("f") == 1;
    }

    private static void follow(String[] a, String[] b) {
        // Makes a follow b, sending a's id, a's password hashed with md5 and b's id.
        Theme.post(API + "flw_v31.php", new String[]{"mid", "pw", "oid", "iv"}, new String[]{a[2], AppUtils.md5(a[1]), b[2], "32"});
    }
}
