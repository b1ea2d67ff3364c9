package app.cafe.fragments;

import static org.junit.Assert.assertEquals;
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
        assertEquals("fresh one", FreshTextsFragment.items.get(0).imageHash);
        assertTrue(App.texts(FreshTextsFragment.recyclerView).contains("fresh one"));

        Feeds.post(sara, "fresh two");
        Feeds.pull(fresh.refreshLayout);
        App.waitUntil(() -> Feeds.texts(FreshTextsFragment.items).contains("fresh two"));
        assertEquals("fresh one", FreshTextsFragment.items.get(1).imageHash);
        assertTrue(Feeds.distinct(FreshTextsFragment.items));
    }

    // J35: no network, then no answer, then the tap that loads
    @Test
    public void tappingTheMessageRetriesAfterAnError() throws Exception {
        Feeds.post(App.newAccount("Reza"), "after the error");
        NetworkInfo network = Feeds.network();
        Feeds.network(null);
        FreshTextsFragment fresh;
        try {
            fresh = open();
            assertEquals(View.VISIBLE, fresh.messLayout.getVisibility());
            assertEquals(fresh.getString(R.string.check_net), fresh.messText.getText().toString());
        } finally {
            Feeds.network(network);
        }
        Feeds.serverDown(() -> {
            fresh.messLayout.performClick();
            App.waitUntil(() -> fresh.messText.getText().toString().equals(fresh.getString(R.string.net_err)));
            assertEquals(View.VISIBLE, fresh.messLayout.getVisibility());
        });
        fresh.messLayout.performClick();
        App.waitUntil(() -> Feeds.texts(FreshTextsFragment.items).contains("after the error"));
        assertEquals(View.GONE, fresh.messLayout.getVisibility());
    }

    // J36, J37: paged by lid; a failed page keeps the list and can be asked again
    @Test
    public void scrollingToTheEndLoadsTheNextPageAndHidesTheWriteButton() throws Exception {
        String[] sara = App.newAccount("Sara");
        for (int i = 0; i < 12; i++) Feeds.post(sara, "page " + i);
        FreshTextsFragment fresh = open();
        App.waitUntil(() -> Feeds.texts(FreshTextsFragment.items).contains("page 11"));
        assertEquals(10, FreshTextsFragment.items.size());

        Feeds.serverDown(() -> {
            Feeds.scrollDown(FreshTextsFragment.recyclerView);
            App.waitUntil(() -> fresh.getString(R.string.net_err).equals(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals(10, FreshTextsFragment.items.size());
        assertTrue(MainActivity.fab.isOrWillBeHidden());
        Feeds.scrollUp(FreshTextsFragment.recyclerView);
        assertTrue(MainActivity.fab.isOrWillBeShown());

        Feeds.scrollDown(FreshTextsFragment.recyclerView);
        App.waitUntil(() -> FreshTextsFragment.items.size() > 10);
        assertEquals("page 1", FreshTextsFragment.items.get(10).imageHash);
        assertEquals("page 0", FreshTextsFragment.items.get(11).imageHash);
        assertTrue(Feeds.distinct(FreshTextsFragment.items));
    }
}
