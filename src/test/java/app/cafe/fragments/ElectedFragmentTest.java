package app.cafe.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.model.Member;
import app.theme.Theme;
import app.util.ForumCache;
import ir.zenrira.cafejomle.Activities.MainActivity;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class ElectedFragmentTest {

    /** A guest opens Main; "برگزیده" is the first tab. */
    private static ElectedFragment open() {
        App.startMain();
        App.settle();
        return (ElectedFragment) MainActivity.pagerAdapter.fragments.get(0);
    }

    /** A post that some people liked. */
    private static void likedPost(String text, int likes) throws Exception {
        int pid = Feeds.post(App.newAccount("Sara"), text);
        for (int i = 0; i < likes; i++) Feeds.like(App.newAccount("Fan"), pid);
    }

    // J24, J28: the first answer of a fresh start also fills the cache and sets the title logo, which
    // each load of a Main started again sets too
    @Test
    public void firstLoadShowsLikedPostsCachesTheStartUpDataAndSetsTheLogo() throws Exception {
        ForumCache.loaded = false; // a fresh start of the app
        likedPost("elected #electedtag", 5);
        open();
        App.waitUntil(() -> Feeds.texts(ElectedFragment.items).contains("elected #electedtag"));
        assertTrue(App.texts(ElectedFragment.recyclerView).contains(ElectedFragment.items.get(0).postText));

        JSONObject sent = Theme.post("http://api.example/cafejomle/elected_v32.php", new String[]{"i", "o"}, new String[]{"1", "-1"});
        assertTrue(ForumCache.loaded);
        assertEquals(sent.getString("st"), ForumCache.forumName);
        List<Integer> users = new ArrayList<>();
        for (Member m : ForumCache.members) users.add(m.userId);
        List<Integer> sentUsers = new ArrayList<>();
        JSONArray su = sent.getJSONArray("su");
        for (int i = 0; i < su.length(); i++) sentUsers.add(su.getJSONArray(i).getInt(0));
        assertEquals(sentUsers, users);
        assertEquals(sent.getJSONArray("sh").toString(), new JSONArray(ForumCache.hashtags).toString());

        View logo = ((MainActivity) MainActivity.sharedContext).titleLogo;
        assertEquals(View.VISIBLE, logo.getVisibility());
        logo.performClick();
        assertEquals(ForumCache.forumName, ShadowToast.getTextOfLatestToast());

        // the cache stays with the process; a Main started again after logging in still answers the logo
        App.logIn("Mina");
        View again = App.next(MainActivity.class).get().titleLogo;
        App.waitUntil(again::hasOnClickListeners);
        ShadowToast.reset();
        again.performClick();
        assertEquals(ForumCache.forumName, ShadowToast.getTextOfLatestToast());
    }

    // J25
    @Test
    public void pullingDownFetchesNewlyElectedPosts() throws Exception {
        ElectedFragment elected = open();
        App.waitUntil(() -> !elected.refreshLayout.isRefreshing());
        likedPost("elected later", 6);
        App.pull(elected.refreshLayout);
        App.waitUntil(() -> Feeds.texts(ElectedFragment.items).contains("elected later"));
        assertTrue(Feeds.distinct(ElectedFragment.items));
    }

    // J26: no network, then no answer, then the tap that loads
    @Test
    public void tappingTheMessageRetriesAfterAnError() throws Exception {
        likedPost("elected after the error", 6);
        View panel = Feeds.failTwice(ElectedFragmentTest::open);
        panel.performClick();
        App.waitUntil(() -> Feeds.texts(ElectedFragment.items).contains("elected after the error"));
        assertEquals(View.GONE, panel.getVisibility());
    }

    // J27, J37: the next page starts at the answer's lid
    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        String[] sara = App.newAccount("Sara"), fan = App.newAccount("Fan");
        for (int i = 0; i < 11; i++) Feeds.like(fan, Feeds.post(sara, "elected page " + i));
        open();
        App.waitUntil(() -> ElectedFragment.items.size() == 10);
        Feeds.scrollToTheEndOnceFailing(ElectedFragment.recyclerView, ElectedFragment.items);
        App.waitUntil(() -> ElectedFragment.items.size() > 10);
        assertTrue(Feeds.distinct(ElectedFragment.items));
    }

    // J25, J27: a pull while the next page loads drops that page and starts again from the first
    @Test
    public void pullingWhileTheNextPageLoadsStartsAgain() throws Exception {
        String[] sara = App.newAccount("Sara"), fan = App.newAccount("Fan");
        for (int i = 0; i < 11; i++) Feeds.like(fan, Feeds.post(sara, "elected again " + i));
        ElectedFragment elected = open();
        App.waitUntil(() -> ElectedFragment.items.size() == 10);
        ElectedFragment.recyclerView.scrollBy(0, 5000);
        Feeds.pullAndScrollBeforeTheAnswer(elected.refreshLayout, ElectedFragment.recyclerView, ElectedFragment.items);
    }

    // J24: Main closed while the first load is on its way (and fails): the answer finds no feed to show it in
    @Test
    public void anAnswerAfterMainIsClosedIsDropped() throws Exception {
        App.server();
        Feeds.serverDown(() -> App.backgroundOnly(() -> App.startMain().pause().stop().destroy()));
        App.settle();
    }
}
