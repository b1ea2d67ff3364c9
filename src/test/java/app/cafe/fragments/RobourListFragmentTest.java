package app.cafe.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.NetworkInfo;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.R;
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

    // J29, J30: the tab takes its title from the answer
    @Test
    public void showsTodaysTopPostsUnderTheServersTitleAndPullingDownFetchesNewOnes() throws Exception {
        likedPost("robour one");
        RobourListFragment robours = open();
        App.waitUntil(() -> Feeds.texts(RobourListFragment.items).contains("robour one"));
        assertTrue(App.texts(RobourListFragment.recyclerView).contains(RobourListFragment.items.get(0).imageHash));
        TabLayout tabs = ((MainActivity) MainActivity.sharedContext).findViewById(R.id.tabs);
        assertEquals("روبورس", tabs.getTabAt(1).getText().toString());
        assertEquals("تازه\u200cها", tabs.getTabAt(2).getText().toString());

        likedPost("robour two");
        Feeds.pull(robours.refreshLayout);
        App.waitUntil(() -> Feeds.texts(RobourListFragment.items).contains("robour two"));
        assertTrue(Feeds.distinct(RobourListFragment.items));
    }

    // J31: no network, then no answer, then the tap that loads
    @Test
    public void tappingTheMessageRetriesAfterAnError() throws Exception {
        likedPost("robour after the error");
        NetworkInfo network = Feeds.network();
        Feeds.network(null);
        RobourListFragment robours;
        try {
            robours = open();
            assertEquals(View.VISIBLE, robours.messLayout.getVisibility());
            assertEquals(robours.getString(R.string.check_net), robours.messText.getText().toString());
        } finally {
            Feeds.network(network);
        }
        Feeds.serverDown(() -> {
            robours.messLayout.performClick();
            App.waitUntil(() -> robours.messText.getText().toString().equals(robours.getString(R.string.net_err)));
            assertEquals(View.VISIBLE, robours.messLayout.getVisibility());
        });
        robours.messLayout.performClick();
        App.waitUntil(() -> Feeds.texts(RobourListFragment.items).contains("robour after the error"));
        assertEquals(View.GONE, robours.messLayout.getVisibility());
    }

    // J32, J37: the next page starts at the answer's lid; a failed page keeps the list
    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        String[] sara = App.newAccount("Sara");
        for (int i = 0; i < 11; i++) Feeds.post(sara, "robour page " + i);
        RobourListFragment robours = open();
        App.waitUntil(() -> RobourListFragment.items.size() == 10);

        Feeds.serverDown(() -> {
            Feeds.scrollDown(RobourListFragment.recyclerView);
            App.waitUntil(() -> robours.getString(R.string.net_err).equals(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals(10, RobourListFragment.items.size());
        assertTrue(MainActivity.fab.isOrWillBeHidden());

        Feeds.scrollUp(RobourListFragment.recyclerView);
        assertFalse(MainActivity.fab.isOrWillBeHidden());
        Feeds.scrollDown(RobourListFragment.recyclerView);
        App.waitUntil(() -> RobourListFragment.items.size() > 10);
        assertTrue(Feeds.distinct(RobourListFragment.items));
    }
}
