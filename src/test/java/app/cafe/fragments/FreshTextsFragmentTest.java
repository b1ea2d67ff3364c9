/*
 * Robolectric tests of the newest-posts feed in Main's third tab, opened by a guest. Each test
 * posts through the server, selects the tab, and then waits on the fragment's static items list
 * and recycler view. The tests check newest-first order, that a pull adds new posts on top,
 * retrying from the message panel after network and server failures, and paging at the end of the
 * list.
 */
package app.cafe.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.R;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class FreshTextsFragmentTest {

    /** A guest opens Main and taps the third tab, "تازه‌ها". */
    private static FreshTextsFragment open() {
        MainActivity main = App.startMain().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        App.settle();
        return (FreshTextsFragment) MainActivity.pagerAdapter.fragments.get(2);
    }

    // J33, J34
    @Test
    public void showsTheNewestPostsFirstAndPullingDownFetchesNewOnes() throws Exception {
        String[] sara = App.newAccount("Sara");
        Feeds.post(sara, "fresh one");
        FreshTextsFragment fresh = open();
        App.waitUntil(() -> Feeds.texts(FreshTextsFragment.items).contains("fresh one"));
        assertEquals("fresh one", FreshTextsFragment.items.get(0).postText);
        assertTrue(App.texts(FreshTextsFragment.recyclerView).contains("fresh one"));

        Feeds.post(sara, "fresh two");
        App.pull(fresh.refreshLayout);
        App.waitUntil(() -> Feeds.texts(FreshTextsFragment.items).contains("fresh two"));
        // The pulled post is inserted at the top, so the older one moves down to index 1.
        assertEquals("fresh one", FreshTextsFragment.items.get(1).postText);
    }

    // J35: no network, then no answer, then the tap that loads
    @Test
    public void tappingTheMessageRetriesAfterAnError() throws Exception {
        Feeds.post(App.newAccount("Reza"), "fresh after the error");
        View panel = Feeds.failTwice(FreshTextsFragmentTest::open);
        panel.performClick();
        App.waitUntil(() -> Feeds.texts(FreshTextsFragment.items).contains("fresh after the error"));
        assertEquals(View.GONE, panel.getVisibility());
    }

    // J36, J37: the next page starts below the answer's lid
    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        String[] sara = App.newAccount("Sara");
        for (int i = 0; i < 12; i++) Feeds.post(sara, "fresh page " + i);
        FreshTextsFragment fresh = open();
        // The test waits for the newest post instead of a count, because "fresh page 11" is the
        // first row of the first page.
        App.waitUntil(() -> Feeds.texts(FreshTextsFragment.items).contains("fresh page 11"));
        Feeds.scrollToTheEndOnceFailing(FreshTextsFragment.recyclerView, FreshTextsFragment.items);
        App.waitUntil(() -> FreshTextsFragment.items.size() > 10);
        // Posts 11 down to 2 fill the first page of 10, so posts 1 and 0 come next on the second
        // page.
        assertEquals("fresh page 1", FreshTextsFragment.items.get(10).postText);
        assertEquals("fresh page 0", FreshTextsFragment.items.get(11).postText);
        // A pull followed by a scroll before the answer must end with the same first page, loaded
        // only once.
        Feeds.pullAndScrollBeforeTheAnswer(fresh.refreshLayout, FreshTextsFragment.recyclerView, FreshTextsFragment.items);
    }
}
