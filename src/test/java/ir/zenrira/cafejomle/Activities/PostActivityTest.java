/*
 * Tests PostActivity, the post screen with its comment list, by seeding posts and comments over
 * HTTP and then driving the screen as a user would under Robolectric. The screen is reached either
 * from the comment button of the post's row in the main feed (open) or from an Intent shaped like
 * a comment notification (fromNotification); both wait for the first load's spinner to stop. The
 * list puts the post header at adapter position 0 and the comments after it newest first, so
 * comment index i in post.comments sits at position i + 1, which holder() and row() rely on.
 * Shared steps such as feed rows, menus, clipboard, network switching and started Intents come
 * from PostsAdapterTest, and the server's post record, read back through PostsAdapterTest.getPost,
 * confirms what was written or deleted.
 */
package ir.zenrira.cafejomle.Activities;

import static app.adapter.PostsAdapterTest.choose;
import static app.adapter.PostsAdapterTest.clipboard;
import static app.adapter.PostsAdapterTest.doubleTap;
import static app.adapter.PostsAdapterTest.feedRow;
import static app.adapter.PostsAdapterTest.idle;
import static app.adapter.PostsAdapterTest.likes;
import static app.adapter.PostsAdapterTest.menu;
import static app.adapter.PostsAdapterTest.network;
import static app.adapter.PostsAdapterTest.started;
import static app.adapter.PostsAdapterTest.string;
import static app.adapter.PostsAdapterTest.tapOn;
import static app.adapter.PostsAdapterTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import app.adapter.PostsAdapterTest;
import app.theme.Theme;
import app.ui.holders.CommentViewHolder;
import app.ui.holders.PostViewHolder;
import app.util.AppUtils;
import app.util.Prefs;
import ir.zenrira.cafejomle.R;
import support.App;

/** The post screen with its comments (jobs.md §5). */
@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {

    @Test
    public void showsThePostAndItsCommentsNewestFirstAndCloses() throws Exception { // J51, J64
        String[] ali = App.newAccount("Ali"), bob = App.newAccount("Bob");
        String pid = write(ali, "a post with comments");
        // A top-level comment passes 0 as its reply-to id; the answer below passes the first
        // comment's id, which is what gives it a reply card.
        String first = comment(bob, pid, "first words", "0");
        comment(ali, pid, "an answer", first);
        App.logIn("Sara");
        PostActivity post = open("a post with comments");
        // Position 0 is the post header; on this screen its menu and copy buttons are hidden.
        PostViewHolder header = (PostViewHolder) holder(post, 0);
        assertEquals("Ali", header.userTitle.getText().toString());
        assertEquals("a post with comments", header.text.getText().toString());
        assertEquals("۰", header.likeCount.getText().toString());
        // Two comments, shown in Persian digits.
        assertEquals("۲", header.commentCount.getText().toString());
        assertEquals(View.GONE, header.menuButton.getVisibility());
        assertEquals(View.GONE, header.copyButton.getVisibility());
        // Newest first: the answer, written last, is at position 1 and the comment it quotes at
        // position 2.
        CommentViewHolder answer = (CommentViewHolder) holder(post, 1);
        assertEquals("an answer", answer.text.getText().toString());
        assertEquals("Ali", answer.userTitle.getText().toString());
        assertEquals(View.VISIBLE, answer.replyCard.getVisibility());
        assertEquals("در پاسخ به Bob:", answer.replyToTitle.getText().toString());
        assertEquals("first words", answer.replyToText.getText().toString());
        CommentViewHolder firstRow = (CommentViewHolder) holder(post, 2);
        assertEquals("first words", firstRow.text.getText().toString());
        assertEquals(View.GONE, firstRow.replyCard.getVisibility());
        // The toolbar's home item finishes the screen.
        shadowOf(post).clickMenuItem(android.R.id.home);
        assertTrue(post.isFinishing());
    }

    @Test
    public void aRemovedPostSaysSo() throws Exception { // J51 error
        String[] ali = App.newAccount("Ali");
        String pid = write(ali, "a post removed meanwhile");
        App.logIn("Sara");
        // The feed row is fetched while the post still exists, so its comment button can still be
        // tapped after the post is removed on the server.
        PostViewHolder row = feedRow("a post removed meanwhile");
        PostsAdapterTest.remove(ali, pid);
        row.commentButton.performClick();
        PostActivity post = App.next(PostActivity.class).get();
        App.waitUntil(() -> !post.refreshLayout.isRefreshing());
        assertEquals(string(R.string.str_post_does_not_exists), ShadowToast.getTextOfLatestToast());
        // Only the header is listed, since no comments came back.
        assertEquals(1, post.adapter.getItemCount());
    }

    @Test
    public void pullingDownReloadsTheComments() throws Exception { // J51, J52
        String[] ali = App.newAccount("Ali");
        String pid = write(ali, "a post to refresh");
        App.logIn("Sara");
        PostActivity post = open("a post to refresh");
        // Written after the screen loaded, so it appears only once a refresh succeeds.
        comment(ali, pid, "a late comment", "0");
        network(false);
        swipeDown(post);
        // With the network off the pull ends at the no-network toast and the list keeps its old
        // contents.
        assertEquals("لطفا اينترنت خود را بررسی کنيد.", ShadowToast.getTextOfLatestToast());
        assertNull(row(post, "a late comment"));
        network(true);
        swipeDown(post);
        App.waitUntil(() -> row(post, "a late comment") != null);
        // Header plus the one new comment.
        assertEquals(2, post.adapter.getItemCount());

        // a pull before the first load has answered: the comment is listed once
        PostViewHolder again = feedRow("a post to refresh");
        // Tap and pull run inside one App.backgroundOnly call; App.settle afterwards lets both
        // loads finish before the count is taken.
        PostActivity twice = App.backgroundOnly(() -> {
            again.commentButton.performClick();
            PostActivity opened = App.next(PostActivity.class).get();
            App.pull(opened.refreshLayout);
            return opened;
        });
        App.waitUntil(() -> !twice.refreshLayout.isRefreshing());
        App.settle();
        assertEquals(2, twice.adapter.getItemCount());
    }

    @Test
    public void aNotificationScrollsToItsComment() throws Exception { // J53
        // The viewer is the post's author, so the notification extras, taken from Prefs, describe
        // the viewer's own post.
        String[] ali = App.logIn("Ali"), bob = App.newAccount("Bob");
        String pid = write(ali, "a post with many comments");
        String oldest = comment(bob, pid, "the oldest comment", "0");
        // With fifteen newer comments the oldest is last: header at 0, fillers at 1 to 15, the
        // oldest at 16.
        for (int i = 0; i < 15; i++) comment(bob, pid, "filler " + i, "0");
        App.startMain();
        PostActivity post = fromNotification(pid, oldest);
        idle(3000);
        LinearLayoutManager lm = (LinearLayoutManager) ((RecyclerView) post.findViewById(R.id.recycler)).getLayoutManager();
        // 16 as the last visible position shows the list scrolled all the way down to the notified
        // comment.
        assertEquals(16, lm.findLastVisibleItemPosition());
        // An id matching no comment shows the comment-missing toast.
        fromNotification(pid, "999999");
        assertEquals(string(R.string.str_comment_does_not_exists), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void writesACommentOfOneTo200Characters() throws Exception { // J54
        String[] ali = App.newAccount("Ali");
        String pid = write(ali, "a post to comment on");
        App.logIn("Sara");
        PostActivity post = open("a post to comment on");
        EditText et = post.findViewById(R.id.et);
        View send = post.findViewById(R.id.btn_send);
        // 201 characters is one over the limit: the text turns red and send is disabled; an empty
        // field is disabled too, so 1 to 200 characters are accepted.
        et.setText("x".repeat(201));
        assertEquals(Color.RED, et.getCurrentTextColor());
        assertFalse(send.isEnabled());
        et.setText("");
        assertFalse(send.isEnabled());
        et.setText("a fine comment");
        assertTrue(send.isEnabled());
        send.performClick();
        App.waitUntil(() -> "نظر شما ارسال شد".equals(ShadowToast.getTextOfLatestToast()));
        // A successful send clears the field.
        assertEquals("", et.getText().toString());
        JSONArray cms = PostsAdapterTest.getPost(pid).getJSONArray("cms");
        // The server stores comment text base64-encoded at index 1 of each cms entry; with a
        // single comment it is entry 0.
        assertEquals("a fine comment", AppUtils.base64Decode(cms.getJSONArray(0).getString(1)));
    }

    @Test
    public void aCommentWithoutNetworkOrOnARemovedPostIsRefused() throws Exception { // J54 errors
        String[] ali = App.newAccount("Ali");
        String pid = write(ali, "a post soon gone");
        App.logIn("Sara");
        PostActivity post = open("a post soon gone");
        ((EditText) post.findViewById(R.id.et)).setText("hello");
        network(false);
        // The no-network toast is read at once, without waiting, so it must appear before the
        // click returns.
        post.findViewById(R.id.btn_send).performClick();
        assertEquals("لطفا اينترنت خود را بررسی کنيد.", ShadowToast.getTextOfLatestToast());
        network(true);
        // The screen still shows the post, so only the server's reply can refuse this second send.
        PostsAdapterTest.remove(ali, pid);
        post.findViewById(R.id.btn_send).performClick();
        App.waitUntil(() -> string(R.string.str_post_does_not_exists).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void replyCancelReplyAndJumpToTheQuotedComment() throws Exception { // J55, J56, J57
        String[] ali = App.newAccount("Ali"), bob = App.newAccount("Bob");
        String pid = write(ali, "a post to reply on");
        String parent = comment(bob, pid, "the parent", "0");
        // Twelve fillers after the parent and then the reply: newest first puts the reply at
        // position 1, the fillers at 2 to 13 and the parent at 14, off screen at first.
        for (int i = 0; i < 12; i++) comment(bob, pid, "filler " + i, "0");
        comment(ali, pid, "the quoting reply", parent);
        App.logIn("Sara");
        PostActivity post = open("a post to reply on");
        RecyclerView list = post.findViewById(R.id.recycler);
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() < 14);
        // Tapping the quote card scrolls to the quoted comment; 14 as the last visible position
        // means the parent came into view at the bottom.
        row(post, "the quoting reply").replyCard.performClick();
        idle(3000);
        assertEquals(14, ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());
        CommentViewHolder target = row(post, "the parent");
        // The reply icon opens the reply bar naming the comment's author; closing it returns to a
        // plain comment.
        target.replyIcon.performClick();
        assertEquals(View.VISIBLE, post.findViewById(R.id.frame_reply).getVisibility());
        assertEquals("در پاسخ به: Bob", ((TextView) post.findViewById(R.id.tvReplyToTitle)).getText().toString());
        post.findViewById(R.id.btn_close).performClick();
        assertEquals(View.GONE, post.findViewById(R.id.frame_reply).getVisibility());
        // Sent after the bar was closed, so it must go out with reply-to 0.
        send(post, "not a reply");
        target.replyIcon.performClick();
        send(post, "a reply to the parent");
        JSONArray cms = PostsAdapterTest.getPost(pid).getJSONArray("cms");
        // The two newest comments are the last two cms entries; index 7 of an entry holds its
        // reply-to id, 0 for the plain one and the parent's id for the reply.
        assertEquals("0", cms.getJSONArray(cms.length() - 2).get(7).toString());
        assertEquals(parent, cms.getJSONArray(cms.length() - 1).get(7).toString());
        // Sending a reply also hides the reply bar.
        assertEquals(View.GONE, post.findViewById(R.id.frame_reply).getVisibility());
    }

    @Test
    public void menuOnAnothersCommentCopiesAndReports() throws Exception { // J58, J59, J61
        String[] ali = App.newAccount("Ali"), bob = App.newAccount("Bob");
        String pid = write(ali, "a post with a rude comment");
        comment(bob, pid, "a rude comment", "0");
        App.logIn("Sara");
        PostActivity post = open("a post with a rude comment");
        CommentViewHolder row = row(post, "a rude comment");
        row.menuButton.performClick();
        // On another user's comment under a post that is not the viewer's, the menu has three
        // items: copy text, copy username and report, with no delete.
        assertEquals(List.of("کپی متن", "کپی نام کاربری", "گزارش تخلف"), menu());
        choose("کپی متن");
        // Copied text is the author's title, a space and colon, a newline, then the comment.
        assertEquals("Bob :\na rude comment", clipboard());
        row.menuButton.performClick();
        choose("کپی نام کاربری");
        assertEquals(row.username.getText().toString(), clipboard());
        // The copied username is the one the row shows, @ prefix included.
        assertTrue(clipboard().startsWith("@user"));
        // Reports twice, each time picking the btn4 reason: the first is accepted, the second
        // refused as already reported.
        for (String toast : new String[]{"گزارش شد", "این نظر قبلا هم گزارش شده است"}) {
            row.menuButton.performClick();
            choose("گزارش تخلف");
            ShadowDialog.getLatestDialog().findViewById(R.id.btn4).performClick();
            App.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void deletesMyCommentOrAnyOnMyPostAfterConfirming() throws Exception { // J60
        // The viewer writes the post, so they may delete any comment on it.
        String[] sara = App.logIn("Sara"), bob = App.newAccount("Bob");
        String pid = write(sara, "my post with comments");
        String bobs = comment(bob, pid, "a comment by Bob", "0");
        comment(sara, pid, "a comment by me", "0");
        PostActivity post = open("my post with comments");
        row(post, "a comment by me").menuButton.performClick();
        // On the viewer's own comment the menu holds only copy text and delete.
        assertEquals(List.of("کپی متن", "حذف"), menu());
        choose("حذف");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        App.waitUntil(() -> string(R.string.str_comment_deleted).equals(ShadowToast.getTextOfLatestToast()));
        row(post, "a comment by Bob").menuButton.performClick();
        // On another user's comment under the viewer's post, delete joins copy text, copy username
        // and report.
        assertEquals(List.of("کپی متن", "کپی نام کاربری", "حذف", "گزارش تخلف"), menu());
        choose("حذف");
        // btn2 declines, so after settling the server still holds one comment.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        App.settle();
        assertEquals(1, PostsAdapterTest.getPost(pid).getJSONArray("cms").length());
        // The author deletes the comment on the server directly, leaving the row on screen stale
        // when delete is chosen again.
        Theme.post("http://server.example/api/removeCm_v31.php", new String[]{"mid", "pw", "cid", "iv"},
                new String[]{bob[2], AppUtils.md5(bob[1]), bobs, "32"});
        row(post, "a comment by Bob").menuButton.performClick();
        choose("حذف");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        // Confirming then meets a comment that no longer exists and shows that toast; the server
        // list stays empty.
        App.waitUntil(() -> string(R.string.str_comment_does_not_exists).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, PostsAdapterTest.getPost(pid).getJSONArray("cms").length());
    }

    @Test
    public void aCommentersTitleNameOrAvatarOpensTheirPageButNotMine() throws Exception { // J62
        String[] ali = App.newAccount("Ali"), bob = App.newAccount("Bob");
        String pid = write(ali, "a post Bob commented on");
        comment(bob, pid, "a comment by Bob", "0");
        String[] sara = App.logIn("Sara");
        comment(sara, pid, "a comment by me", "0");
        PostActivity post = open("a post Bob commented on");
        CommentViewHolder row = row(post, "a comment by Bob");
        // Title, username and avatar each start OtherPageActivity with the commenter's id as oid
        // and title as ut.
        for (View v : new View[]{row.userTitle, row.username, row.avatar}) {
            v.performClick();
            Intent intent = started();
            assertEquals(OtherPageActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(bob[2], intent.getStringExtra("oid"));
            assertEquals("Bob", intent.getStringExtra("ut"));
        }
        CommentViewHolder mine = row(post, "a comment by me");
        mine.userTitle.performClick();
        mine.username.performClick();
        mine.avatar.performClick();
        // Tapping the same views on the viewer's own comment starts nothing.
        assertNull(started());
    }

    @Test
    public void theHeaderLikesByStarOrDoubleTapAndFollowsLinks() throws Exception { // J63
        String pid = write(App.newAccount("Ali"), "a header with #headtag");
        App.logIn("Sara");
        PostActivity post = open("a header with #headtag");
        PostViewHolder header = (PostViewHolder) holder(post, 0);
        // A double tap on the text likes the post, checking the star and raising the count at
        // once.
        doubleTap(header.text);
        assertTrue(header.starBox.isChecked());
        assertEquals("۱", header.likeCount.getText().toString());
        header.starBox.performClick();
        // The star tap that follows must leave the post with exactly one like on the server and
        // the star still checked.
        App.waitUntil(() -> likes(pid) == 1);
        assertTrue(header.starBox.isChecked());
        // Tapping the hashtag opens SearchActivity with the tag, # included, in the htt extra.
        tapOn(header.text, "#headtag");
        Intent intent = started();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("#headtag", intent.getStringExtra("htt"));
    }

    // ---------------------------------------------------------------- helpers

    /** Comments on the stand-in as the account's owner would; gives the comment's id. */
    private static String comment(String[] account, String pid, String text, String replyTo) throws Exception {
        // Text is sent base64-encoded; replyTo is a comment id, or 0 for a top-level comment; the
        // reply's cid field is returned as a string.
        return Theme.post("http://api.example/app/writeComment_v31.php", new String[]{"mid", "pw", "iv", "t", "pid", "mca", "rt"},
                new String[]{account[2], AppUtils.md5(account[1]), "32", AppUtils.base64Encode(text), pid, "test", replyTo}).get("cid").toString();
    }

    /** Opens the post from its row in the feed (the comment icon), as a user does, and waits for it to load. */
    private static PostActivity open(String text) {
        // Goes through a real feed row, so the Intent is the one the feed builds.
        feedRow(text).commentButton.performClick();
        PostActivity post = App.next(PostActivity.class).get();
        App.waitUntil(() -> !post.refreshLayout.isRefreshing());
        // A short idle so the first rows are laid out before tests look up holders.
        idle(100);
        return post;
    }

    /** Opens the post as a comment notification does (NotificationAdapter, type 2). */
    private static PostActivity fromNotification(String pid, String commentId) {
        Intent i = new Intent(MainActivity.sharedContext, PostActivity.class);
        // Extras a comment notification carries: the post's author fields come from Prefs, the
        // logged-in user; counts and text stay empty; ci names the comment to scroll to.
        String[][] extras = {{"ut", Prefs.userTitle}, {"uid", Prefs.userId}, {"pid", pid}, {"sc", ""}, {"cc", ""}, {"pt", ""}, {"t", ""},
                {"un", Prefs.userName}, {"ci", commentId}};
        for (String[] e : extras) i.putExtra(e[0], e[1]);
        // s is a boolean extra, so it cannot join the String table above.
        i.putExtra("s", false);
        PostActivity post = Robolectric.buildActivity(PostActivity.class, i).setup().get();
        App.waitUntil(() -> !post.refreshLayout.isRefreshing());
        idle(100);
        return post;
    }

    private static RecyclerView.ViewHolder holder(PostActivity post, int position) {
        RecyclerView list = post.findViewById(R.id.recycler);
        // Scrolls and idles first so the row gets bound; findViewHolderForAdapterPosition returns
        // null for a position that is not laid out.
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The shown row of the comment with this text, or null. */
    private static CommentViewHolder row(PostActivity post, String text) {
        RecyclerView list = post.findViewById(R.id.recycler);
        // post.comments index i is adapter position i + 1 because the header takes position 0;
        // with several matches the list ends up scrolled to the last one.
        for (int i = 0; i < post.comments.size(); i++)
            if (post.comments.get(i).text.equals(text)) {
                list.scrollToPosition(i + 1);
                idle(100);
            }
        // Only attached children are searched, so null comes back when no comment has this text or
        // its row is not laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
            if (h instanceof CommentViewHolder && ((CommentViewHolder) h).text.getText().toString().equals(text))
                return (CommentViewHolder) h;
        }
        return null;
    }

    private static void send(PostActivity post, String text) {
        ((EditText) post.findViewById(R.id.et)).setText(text);
        post.findViewById(R.id.btn_send).performClick();
        App.waitUntil(() -> "نظر شما ارسال شد".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast makes a following send wait for its own confirmation instead of
        // matching this one.
        ShadowToast.reset();
    }

    /** Drags the list down from its top, as a user pulls to refresh. */
    private static void swipeDown(PostActivity post) {
        SwipeRefreshLayout layout = post.findViewById(R.id.refresh_layout);
        // Presses near the top at mid-width, then moves down in 20-pixel steps to 400 with a short
        // idle between, so the layout follows a drag long enough to start a refresh.
        float x = layout.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 400; y += 20) {
            idle(10);
            layout.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 400, 0));
        // Lets the spinner's animation run before its end is reported below.
        idle(1000);
        // Robolectric runs the spinner's animation but not the end a drawn frame reports; report it as a frame would.
        try {
            Field circle = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
            circle.setAccessible(true);
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(circle.get(layout));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
