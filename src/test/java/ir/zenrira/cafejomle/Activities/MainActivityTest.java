/*
 * Drives MainActivity under Robolectric as a guest and as a logged-in user, covering tab count and
 * order, the login footer, the write button, the toolbar menu, the notification badge and the
 * double back press. started() drains the application's queue of started activities. Tests call it
 * once to empty that queue before the click they check, then again to read what the click started.
 * Accounts, posts and likes are created through support.App and Feeds before Main starts, and
 * App.waitUntil or App.settle lets background loads finish before views are read.
 */
package ir.zenrira.cafejomle.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.cafe.fragments.Feeds;
import app.cafe.fragments.FreshTextsFragment;
import app.ui.dialogs.NotificationsDialog;
import app.util.ForumCache;
import ir.zenrira.cafejomle.R;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The activity the app started last, or null; the ones started before it are dropped. */
    private static String started() {
        // The loop pops intents until the queue returns null and keeps the final one popped.
        // Afterwards the queue is empty, so a second call with nothing newly started gives null.
        Intent last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last = i;
        return last == null ? null : last.getComponent().getClassName();
    }

    private static void pressBack(MainActivity main) {
        // A down event and an up event are both sent, so the activity receives a complete back key
        // press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void guestSeesThreeTabsAndTheLoginFooter() {
        MainActivity main = App.startMain().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // A guest gets 3 tabs; a logged-in user gets 4, because "کافه من" is added.
        assertEquals(3, tabs.getTabCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.footer).getVisibility());
    }

    @Test
    public void loggedInUserSeesFourTabsWithMyCafeFirst() throws Exception {
        App.logIn("Sara");
        MainActivity main = App.startMain().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        // For a logged-in user, "کافه من" takes index 0 and the login footer is gone.
        assertEquals("کافه من", tabs.getTabAt(0).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.footer).getVisibility());
    }

    // J7: a tap on a tab shows its feed; the robours answer names its own tab only
    @Test
    public void tappingATabShowsItsFeed() throws Exception {
        App.logIn("Sara");
        MainActivity main = App.startMain().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Index 3 is the last of the four tabs; settle lets the ViewPager follow the selection.
        tabs.getTabAt(3).select();
        App.settle();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        // The last title contains U+200C, the zero-width non-joiner, so the comparison must
        // include it exactly.
        assertEquals(List.of("کافه من", "برگزیده", "روبورس", "تازه\u200cها"), titles);
    }

    // J8: the logged-in tabs are shifted by "کافه من"
    @Test
    public void tappingTheSelectedTabScrollsItsListToTheTop() throws Exception {
        String[] sara = App.newAccount("Sara");
        // Posts come from another account so the fresh feed has rows to scroll.
        for (int i = 0; i < 3; i++) Feeds.post(sara, "top " + i);
        App.logIn("Me");
        MainActivity main = App.startMain().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(3).select();
        // "top 2" is the last of the three posts, so waiting for it means all three have loaded.
        App.waitUntil(() -> Feeds.texts(FreshTextsFragment.items).contains("top 2"));
        LinearLayoutManager rows = (LinearLayoutManager) FreshTextsFragment.recyclerView.getLayoutManager();
        // Scrolling 400 pixels moves the first visible row past position 0, which the next
        // assertion confirms.
        FreshTextsFragment.recyclerView.scrollBy(0, 400);
        assertTrue(rows.findFirstVisibleItemPosition() > 0);
        // Selecting the tab that is already selected is what scrolls its list back to row 0.
        tabs.getTabAt(3).select();
        App.settle();
        assertEquals(0, rows.findFirstVisibleItemPosition());
    }

    // J9
    @Test
    public void writeButtonOpensTheComposer() throws Exception {
        App.logIn("Me");
        MainActivity main = App.startMain().get();
        // This call only empties the queue, so the next call reports only what the button started.
        started();
        main.findViewById(R.id.fab).performClick();
        assertEquals(WritePostActivity.class.getName(), started());
    }

    // J10, J11, and the menu of a guest (J14, J16 are for users only)
    @Test
    public void guestIsAskedToLogInByTheWriteButtonAndTheFooter() {
        MainActivity main = App.startMain().get();
        App.settle();
        started();
        main.findViewById(R.id.fab).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(R.id.tv)).getText().toString().startsWith("خودت رو به کافه ای ها معرفی کن"));
        // The second button dismisses the dialog without starting anything, so started() gives
        // null.
        ask.findViewById(R.id.btn2).performClick(); // "بعدا"
        assertFalse(ask.isShowing());
        assertNull(started());
        main.findViewById(R.id.fab).performClick();
        // The first button of a fresh dialog leads to LoginActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick(); // "معرفی"
        assertEquals(LoginActivity.class.getName(), started());

        main.findViewById(R.id.footer).performClick();
        assertEquals(LoginActivity.class.getName(), started());

        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // A guest's menu hides both My Page and the badge.
        assertFalse(menu.findItem(R.id.menu_mypage).isVisible());
        assertFalse(menu.findItem(R.id.menu_badge).isVisible());
    }

    // J12, J13, J14, J15
    @Test
    public void menuOpensMoreEntertainmentsMyPageAndSearch() throws Exception {
        App.logIn("Me");
        MainActivity main = App.startMain().get();
        App.settle();
        started();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_mypage).isVisible());
        // The two arrays are parallel: item i must start screen i.
        int[] items = {R.id.action_more, R.id.menu_entertainments, R.id.menu_mypage, R.id.menu_search};
        Class<?>[] screens = {MoreActivity.class, EntertainmentsActivity.class, MyPageActivity.class, SearchActivity.class};
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction runs the item as a tap would; calling started() after each
            // item checks that item alone.
            menu.performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), started());
        }
    }

    // J16: the stand-in counts one notification for a like on my post
    @Test
    public void badgeShowsTheCountTheFeedsReportAndOpensTheNotifications() throws Exception {
        String[] me = App.logIn("Me");
        // Another account likes a post of mine before Main opens, so the first badge count is
        // already waiting.
        Feeds.like(App.newAccount("Fan"), Feeds.post(me, "liked by a fan"));
        MainActivity main = App.startMain().get();
        App.waitUntil(() -> MainActivity.badgeText.getVisibility() == View.VISIBLE);
        // The badge shows the count in Persian digits.
        assertEquals("۱", MainActivity.badgeText.getText().toString());
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        menu.findItem(R.id.menu_badge).getActionView().performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NotificationsDialog);
    }

    // J17: two presses within two seconds leave and drop the cached start-up data
    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        MainActivity main = App.startMain().get();
        // Waiting until ForumCache is loaded makes the final check show that leaving cleared it.
        App.waitUntil(() -> ForumCache.loaded);
        pressBack(main);
        assertEquals("برای خروج کلید بازگشت را دوباره فشار دهید", ShadowToast.getTextOfLatestToast());
        // Sleeping 2.1 seconds lets the two-second window lapse, so the next press counts as a
        // first press again.
        Thread.sleep(2100); // the app reads the wall clock
        pressBack(main);
        // This press only starts a new window; the following press within it finishes the
        // activity.
        assertFalse(main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());
        assertFalse(ForumCache.loaded);
    }
}
