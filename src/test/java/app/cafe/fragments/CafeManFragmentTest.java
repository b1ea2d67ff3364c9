/*
 * Robolectric tests of the feed that Main's first tab shows a logged-in user, built from the posts
 * of the accounts that user follows. Each test first creates accounts, follows and posts through
 * server requests, then opens Main with open() and waits on the fragment's static items list and
 * recycler view, since loading is asynchronous. Failures are driven by the Feeds helpers, which
 * cut the network or point the server address at a closed port. The last two tests change
 * server-side account state between two starts of Main.
 */
package app.cafe.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.theme.Theme;
import app.util.AppUtils;
import app.util.Prefs;
import ir.zenrira.cafejomle.Activities.LoginActivity;
import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.R;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class CafeManFragmentTest {

    /** The logged-in user opens Main; "کافه من" is the first tab. */
    private static CafeManFragment open() {
        App.startMain();
        App.settle();
        // The cast expects a logged-in user, because for a guest index 0 holds a different
        // fragment type.
        return (CafeManFragment) MainActivity.pagerAdapter.fragments.get(0);
    }

    // J18, J19
    @Test
    public void showsThePostsOfThePeopleIFollowAndPullingDownFetchesNewOnes() throws Exception {
        // Account arrays are used by index across these tests: [1] is the password, always
        // md5-hashed before it is sent, [2] is the id sent as mid or uid, and [0] is sent as "m".
        String[] me = App.logIn("Me"), sara = App.newAccount("Sara");
        Feeds.follow(me, sara);
        Feeds.post(sara, "cafe one");
        // Reza is never followed, so the exact-list check below proves the feed holds only
        // followed authors.
        Feeds.post(App.newAccount("Reza"), "not followed");
        CafeManFragment cafe = open();
        App.waitUntil(() -> Feeds.texts(CafeManFragment.items).contains("cafe one"));
        assertEquals(List.of("cafe one"), Feeds.texts(CafeManFragment.items));
        // Checks the rows the recycler actually drew, not just the backing list.
        assertTrue(App.texts(CafeManFragment.recyclerView).contains("cafe one"));

        Feeds.post(sara, "cafe two");
        App.pull(cafe.refreshLayout);
        // Exact equality, newest first, shows that the refresh replaced the list rather than
        // appending "cafe one" a second time.
        App.waitUntil(() -> Feeds.texts(CafeManFragment.items).equals(List.of("cafe two", "cafe one")));
    }

    // J20: no network, no answer, an empty feed; each tap on the message asks again
    @Test
    public void tappingTheMessageRetriesAfterAnErrorOrAnEmptyFeed() throws Exception {
        String[] me = App.logIn("Me"), sara = App.newAccount("Sara");
        // Sara is not followed yet, so the first retry that reaches the server gets an empty feed.
        Feeds.post(sara, "cafe after the error");
        View panel = Feeds.failTwice(CafeManFragmentTest::open);
        TextView message = panel.findViewById(R.id.mess_text);
        // failTwice leaves the panel visible after a no-network tap and a server-down tap; this
        // third tap reaches the server.
        panel.performClick();
        App.waitUntil(() -> message.getText().toString().equals(message.getContext().getString(R.string.no_post)));
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Following Sara is what lets the next tap load something and hide the panel.
        Feeds.follow(me, sara);
        panel.performClick();
        App.waitUntil(() -> Feeds.texts(CafeManFragment.items).contains("cafe after the error"));
        assertEquals(View.GONE, panel.getVisibility());
    }

    // J21, J37: the next page starts below the answer's lid
    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        String[] me = App.logIn("Me"), sara = App.newAccount("Sara");
        Feeds.follow(me, sara);
        // Twelve posts make a full first page of 10 and leave 2 for the second page.
        for (int i = 0; i < 12; i++) Feeds.post(sara, "cafe page " + i);
        CafeManFragment cafe = open();
        App.waitUntil(() -> CafeManFragment.items.size() == 10);
        Feeds.scrollToTheEndOnceFailing(CafeManFragment.recyclerView, CafeManFragment.items);
        App.waitUntil(() -> CafeManFragment.items.size() == 12);
        // Newest first, page 11 down to page 2 fill indices 0 to 9, so posts 1 and 0 at indices 10
        // and 11 show that the second page continues right after the first, with no repeat and no
        // gap.
        assertEquals("cafe page 1", CafeManFragment.items.get(10).postText);
        assertEquals("cafe page 0", CafeManFragment.items.get(11).postText);
        Feeds.pullAndScrollBeforeTheAnswer(cafe.refreshLayout, CafeManFragment.recyclerView, CafeManFragment.items);
    }

    // J22: the server no longer knows the stored account (answer r=1)
    @Test
    public void anAccountTheServerDoesNotKnowIsLoggedOut() throws Exception {
        App.logIn("Me");
        open(); // the first start after the login
        // commit() writes synchronously, so the next start of Main reads the unknown id.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("uid", "999999").commit();
        MainActivity main = App.startMain().get();
        App.waitUntil(() -> !Prefs.isLoggedIn());
        // The app must log out, finish Main and start LoginActivity.
        assertTrue(main.isFinishing());
        App.next(LoginActivity.class);
    }

    // J23: the profile was changed on another device, so the server asks for a new login (answer r=2)
    @Test
    public void whenTheServerAsksTheAppLogsInAgainAndLoads() throws Exception {
        String[] me = App.logIn("Me"), sara = App.newAccount("Sara");
        Feeds.follow(me, sara);
        Feeds.post(sara, "cafe after the new login");
        open(); // the first start after the login
        // The profile is edited as from another device, with the new password hash equal to the
        // old one, so only the title changes.
        Theme.post("http://backend.example/app/editProfile_v32.php",
                new String[]{"uid", "n", "un", "ut", "opw", "pw", "m", "iv", "ciid", "bio", "az"},
                new String[]{me[2], "", "", AppUtils.base64Encode("New title"), AppUtils.md5(me[1]), AppUtils.md5(me[1]), me[0], "32", "1", "", "1"});
        open();
        App.waitUntil(() -> Feeds.texts(CafeManFragment.items).contains("cafe after the new login"));
        // The title sent in the edit is stored again by the new login.
        assertEquals("New title", Prefs.userTitle);
    }
}
