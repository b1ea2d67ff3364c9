/*
 * Exercises the post compose screen: typing updates a character counter and the send item, sending
 * or editing goes through the server and answers with a toast, and drafts persist between
 * openings. Helpers build the activity directly or reach it from MainActivity and MyPageActivity,
 * set text straight on the EditText, and call the options handler with the send item only when it
 * is enabled, as a real tap would. Toast waits match by substring, so a message with a server
 * reason appended still matches. The fresh feed is read through FreshTextsFragment's static
 * RecyclerView after selecting MainActivity's last tab.
 */
package ir.zenrira.cafejomle.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.cafe.fragments.FreshTextsFragment;
import app.theme.Theme;
import app.util.AppUtils;
import ir.zenrira.cafejomle.R;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class WritePostActivityTest {

    /**
     * Expected toast after a new post is sent; waitForToast compares it by containment.
     */
    private static final String SENT = "\u067e\u06cc\u0627\u0645 \u0627\u0631\u0633\u0627\u0644 \u0634\u062f";

    /**
     * The nanosecond suffix keeps each text distinct, so a feed check cannot match a post from
     * another test.
     */
    private static String unique(String prefix) {
        return prefix + " " + System.nanoTime();
    }

    private static WritePostActivity compose() {
        return Robolectric.buildActivity(WritePostActivity.class).setup().get();
    }

    private static void type(WritePostActivity compose, String text) {
        // Setting the text is enough for the counter and send item to update, as the counter test
        // relies on.
        compose.postEditText.setText(text);
    }

    /** Taps the send (or edit) icon as a user would: only an enabled item reacts. */
    private static void send(WritePostActivity compose) {
        // The assertion turns a disabled item into a test failure, since onOptionsItemSelected
        // would otherwise be called regardless of the item's state.
        assertTrue("send icon disabled", compose.sendMenuItem.isEnabled());
        compose.onOptionsItemSelected(compose.sendMenuItem);
    }

    private static void waitForToast(String text) {
        // String.valueOf turns a missing toast into "null", so contains can run before any toast
        // appears.
        App.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text));
    }

    private static FreshTextsFragment openFreshTab(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        // The fresh feed is taken to be the last tab; selecting it lets the pager create that
        // fragment before it is read.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        App.settle();
        // The fragment is fetched from the pager adapter by the same last index.
        return (FreshTextsFragment) MainActivity.pagerAdapter.fragments.get(tabs.getTabCount() - 1);
    }

    private static boolean feedShows(String text) {
        // recyclerView is static and null until the fragment builds its view, hence the guard
        // inside the polling loop.
        return FreshTextsFragment.recyclerView != null && App.texts(FreshTextsFragment.recyclerView).contains(text);
    }

    // J81, J115: my page's write button opens the compose screen; the post sent there shows in "تازه‌ها".
    @Test
    public void postWrittenFromMyPageShowsInTheFreshFeed() throws Exception {
        App.logIn("Writer");
        MainActivity main = App.startMain().get();
        shadowOf(main).clickMenuItem(R.id.menu_mypage);
        MyPageActivity myPage = App.next(MyPageActivity.class).get();
        myPage.findViewById(R.id.fab).performClick();
        WritePostActivity compose = App.next(WritePostActivity.class).get();

        String text = unique("first post");
        type(compose, text);
        send(compose);
        waitForToast(SENT);
        // A successful send finishes the compose screen.
        assertTrue(compose.isFinishing());

        openFreshTab(main);
        // The feed loads asynchronously, so the test polls until the unique text shows.
        App.waitUntil(() -> feedShows(text));
    }

    // J115: the counter in the menu counts down from 400; send is enabled only for 1-400 characters.
    @Test
    public void counterAndSendFollowTheLength() throws Exception {
        App.logIn("Counter");
        WritePostActivity compose = compose();
        TextView counter = compose.charCounter;
        // Empty field: the counter shows the full 400 and send is disabled because there are 0
        // characters.
        assertEquals("400", counter.getText().toString());
        assertFalse(compose.sendMenuItem.isEnabled());

        type(compose, "a");
        assertEquals("399", counter.getText().toString());
        assertTrue(compose.sendMenuItem.isEnabled());

        // 401 characters give 400 - 401 = -1, one past the limit, so send turns off.
        char[] many = new char[401];
        Arrays.fill(many, 'x');
        type(compose, new String(many));
        assertEquals("-1", counter.getText().toString());
        assertFalse(compose.sendMenuItem.isEnabled());

        // Exactly 400 characters give 0 and enable send, so the upper bound is inclusive.
        type(compose, new String(many, 0, 400));
        assertEquals("0", counter.getText().toString());
        assertTrue(compose.sendMenuItem.isEnabled());
    }

    // J116 (via J45): my post's menu in the feed opens compose with its text; the change is sent as an edit, and the
    // draft of a new post stays.
    @Test
    public void editMyPostFromItsMenu() throws Exception {
        String[] me = App.logIn("Editor");
        // A draft is left by backing out of a new compose first, so the test can check later that
        // editing does not overwrite it.
        WritePostActivity draft = compose();
        type(draft, "a draft");
        draft.onBackPressed();
        String text = unique("before edit");
        // The post is created by posting straight to the write endpoint with the md5 password
        // hash, the account id and the Base64 text, so it exists without going through the compose
        // screen.
        Theme.post("http://server.example/cafejomle/writePost_v31.php", new String[]{"pw", "mid", "iv", "t", "mca"},
                new String[]{AppUtils.md5(me[1]), me[2], "32", AppUtils.base64Encode(text), "test"});
        MainActivity main = App.startMain().get();
        openFreshTab(main);
        App.waitUntil(() -> feedShows(text));

        RecyclerView list = FreshTextsFragment.recyclerView;
        // Only rows currently attached are searched, and only the row showing the new text gets
        // its menu tapped.
        for (int i = 0; i < list.getChildCount(); i++)
            if (App.texts(list.getChildAt(i)).contains(text)) list.getChildAt(i).findViewById(R.id.mnu).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 2 of the dialog's list is the edit entry.
        items.performItemClick(items.getChildAt(2), 2, 2); // "ویرایش"

        WritePostActivity compose = App.next(WritePostActivity.class).get();
        // Opened from the post's menu, the screen is in edit mode and prefilled with the post's
        // text.
        assertTrue(compose.isEditing);
        assertEquals(text, compose.postEditText.getText().toString());
        String edited = unique("after edit");
        type(compose, edited);
        send(compose);
        waitForToast("\u067e\u06cc\u0627\u0645 \u0648\u06cc\u0631\u0627\u06cc\u0634 \u0634\u062f");

        // reload forces a fresh fetch so the edited text replaces the old one in the feed.
        openFreshTab(main).reload();
        App.waitUntil(() -> feedShows(edited));
        assertFalse(feedShows(text));
        // A new compose still restores the draft saved before the edit.
        assertEquals("a draft", compose().postEditText.getText().toString());
    }

    // J116: editing a post that was removed meanwhile gets the server's "no such post" answer.
    @Test
    public void editOfARemovedPostSaysItIsGone() throws Exception {
        App.logIn("Remover");
        // Passing text and a postId extra opens the screen straight in edit mode; the expected
        // answer shows the server has no post with this id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WritePostActivity.class)
                .putExtra("text", "gone").putExtra("postId", "999999");
        WritePostActivity compose = Robolectric.buildActivity(WritePostActivity.class, intent).setup().get();
        send(compose);
        waitForToast(compose.getString(R.string.str_post_does_not_exists));
        // A failed edit leaves the screen open.
        assertFalse(compose.isFinishing());
    }

    // J115, J116: a barred account gets the server's reason with the "account barred" message.
    @Test
    public void barredAccountSeesTheServersReason() throws Exception {
        String[] me = App.logIn("Barred");
        // The reason given to blockAccount is expected after a newline at the end of the toast.
        App.server().blockAccount(me[0], "spam");
        WritePostActivity compose = compose();
        type(compose, unique("not allowed"));
        send(compose);
        waitForToast("\u0645\u0633\u062f\u0648\u062f \u0634\u062f\u0647 \u0627\u0633\u062a.\nspam");
        assertFalse(compose.isFinishing());

        Intent edit = new Intent(RuntimeEnvironment.getApplication(), WritePostActivity.class)
                .putExtra("text", "x").putExtra("postId", "1");
        WritePostActivity editor = Robolectric.buildActivity(WritePostActivity.class, edit).setup().get();
        send(editor);
        // Requiring at least two toasts ensures the match comes from the edit request rather than
        // only the first send.
        App.waitUntil(() -> "\u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627 \u0645\u0633\u062f\u0648\u062f \u0634\u062f\u0647 \u0627\u0633\u062a.\nspam"
                .equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() >= 2);
    }

    // J115: a request the server refuses (the password was changed on another device) shows the server error.
    @Test
    public void refusedRequestShowsServerError() throws Exception {
        String[] me = App.logIn("Stale");
        // Changing the password on the server through the profile endpoint leaves the app's stored
        // hash stale, so the next request is refused.
        Theme.post("http://backend.example/cafejomle/editProfile_v32.php", new String[]{"uid", "opw", "pw", "m"},
                new String[]{me[2], AppUtils.md5(me[1]), AppUtils.md5("changed"), me[0]});
        WritePostActivity compose = compose();
        type(compose, "stale text");
        send(compose);
        waitForToast(compose.getString(R.string.serv_err));
        assertFalse(compose.isFinishing());
    }

    // J115: without a network nothing is sent and the text stays.
    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        App.logIn("Offline");
        WritePostActivity compose = compose();
        type(compose, "offline text");
        ConnectivityManager cm = (ConnectivityManager) compose.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        send(compose);
        // settle replaces a wait here because no request is expected; the toast must already be
        // present.
        App.settle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("\u0627\u064a\u0646\u062a\u0631\u0646\u062a"));
        assertFalse(compose.isFinishing());
        assertEquals("offline text", compose.postEditText.getText().toString());
    }

    // J117: a hashtag chip is inserted at the cursor.
    @Test
    public void hashtagChipIsInsertedAtTheCursor() throws Exception {
        App.logIn("Tagger");
        WritePostActivity compose = compose();
        type(compose, "hello world");
        // The cursor sits right after "hello"; the expected result puts the chip there with a
        // space on each side, keeping " world" after it.
        compose.postEditText.setSelection(5);
        RecyclerView chips = compose.findViewById(R.id.recycler_view);
        // Uses the first chip of the hashtag list.
        TextView chip = chips.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvHashtag);
        chip.performClick();
        assertEquals("hello " + chip.getText() + " world", compose.postEditText.getText().toString());
    }

    // J118: the draft is kept when leaving with back and restored on the next open, also after leaving the edit of a
    // post; a sent post clears it.
    @Test
    public void draftIsKeptOnBackAndClearedBySending() throws Exception {
        App.logIn("Drafter");
        ActivityController<WritePostActivity> first = Robolectric.buildActivity(WritePostActivity.class).setup();
        // The text has leading and trailing spaces; the restored draft comes back trimmed.
        type(first.get(), "  half a thought  ");
        first.get().onBackPressed();
        assertTrue(first.get().isFinishing());

        Intent edit = new Intent(RuntimeEnvironment.getApplication(), WritePostActivity.class)
                .putExtra("text", "an old post").putExtra("postId", "1");
        // Backing out of an edit must not replace the saved draft.
        Robolectric.buildActivity(WritePostActivity.class, edit).setup().get().onBackPressed();
        WritePostActivity second = compose();
        assertEquals("half a thought", second.postEditText.getText().toString());
        send(second);
        waitForToast(SENT);
        // After a successful send, the next compose opens empty.
        assertEquals("", compose().postEditText.getText().toString());
    }
}
