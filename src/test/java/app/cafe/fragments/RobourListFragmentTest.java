package app.cafe.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.zenrira.cafejomle.Activities.MainActivity;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class RobourListFragmentTest {

    /** A guest opens Main; "روبورس" is the second tab, loaded beside the first. */
    private static RobourListFragment open() {
        App.startMain();
        App.settle();
        return (RobourListFragment) MainActivity.pagerAdapter.fragments.get(1);
    }

    /** A post of today that three people liked: it ranks above the posts other tests made. */
    private static void likedPost(String text) throws Exception {
        int pid = Feeds.post(App.newAccount("Sara"), text);
        for (int i = 0; i < 3; i++) Feeds.like(App.newAccount("Fan"), pid);
    }

    // J29, J30 (the tab's title from the answer: MainActivityTest J7)
    @Test
    public void showsTodaysTopPostsAndPullingDownFetchesNewOnes() throws Exception {
        likedPost("robour one");
        RobourListFragment robours = open();
        App.waitUntil(() -> Feeds.texts(RobourListFragment.items).contains("robour one"));
        assertTrue(App.texts(RobourListFragment.recyclerView).contains(RobourListFragment.items.get(0).postText));

        likedPost("robour two");
        App.pull(robours.refreshLayout);
        App.waitUntil(() -> Feeds.texts(RobourListFragment.items).contains("robour two"));
        assertTrue(Feeds.distinct(RobourListFragment.items));
    }

    // J31: no network, then no answer, then the tap that loads
    @Test
    public void tappingTheMessageRetriesAfterAnError() throws Exception {
        likedPost("robour after the error");
        View panel = Feeds.failTwice(RobourListFragmentTest::open);
        panel.performClick();
        App.waitUntil(() -> Feeds.texts(RobourListFragment.items).contains("robour after the error"));
        assertEquals(View.GONE, panel.getVisibility());
    }

    // J32, J37: the next page starts at the answer's lid
    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        String[] sara = App.newAccount("Sara");
        for (int i = 0; i < 11; i++) Feeds.post(sara, "robour page " + i);
        RobourListFragment robours = open();
        App.waitUntil(() -> RobourListFragment.items.size() == 10);
        Feeds.scrollToTheEndOnceFailing(RobourListFragment.recyclerView, RobourListFragment.items);
        App.waitUntil(() -> RobourListFragment.items.size() > 10);
        assertTrue(Feeds.distinct(RobourListFragment.items));
        Feeds.pullAndScrollBeforeTheAnswer(robours.refreshLayout, RobourListFragment.recyclerView, RobourListFragment.items);
    }
}
