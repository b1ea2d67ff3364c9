/*
 * Robolectric tests that drive post rows with real clicks and touches, then check both the screen
 * and the post as the server reports it. Accounts come from App, and posts are written, removed
 * and read with Theme.post, so *.example hosts follow JsonHttpClient's server property. Rows are
 * found by laying out a RecyclerView at 480x3000 and matching text. started() takes the next
 * queued activity intent without launching it, and drain() empties that queue so a test only sees
 * intents caused by its own click. The static savedNetwork carries the network info from
 * network(false) to network(true).
 */
package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.cafe.fragments.FreshTextsFragment;
import app.theme.Theme;
import app.ui.holders.PostViewHolder;
import app.util.AppUtils;
import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.Activities.MyPageActivity;
import ir.zenrira.cafejomle.Activities.OtherPageActivity;
import ir.zenrira.cafejomle.Activities.PostActivity;
import ir.zenrira.cafejomle.Activities.SearchActivity;
import ir.zenrira.cafejomle.Activities.WritePostActivity;
import ir.zenrira.cafejomle.R;
import okhttp3.OkHttpClient;
import support.App;

/** The actions on a post row (jobs.md §4), run on the "تازه‌ها" feed (PostsAdapter). */
@RunWith(RobolectricTestRunner.class)
public class PostsAdapterTest {

    @Test
    public void starAndCountLikeOnce() throws Exception { // J38
        // Ali only creates the post; Sara is the logged-in user who likes it.
        String pid = write(App.newAccount("Ali"), "a post to like");
        App.logIn("Sara");
        PostViewHolder row = feedRow("a post to like");
        row.starBox.performClick();
        assertTrue(row.starBox.isChecked());
        // One like shows the count as "۱", in Persian digits.
        assertEquals("۱", row.likeCount.getText().toString());
        // A tap on the count after the like must leave both the label and the server's sc field at
        // one. settle lets any request from that tap finish first.
        row.likeCount.performClick();
        App.settle();
        assertEquals("۱", row.likeCount.getText().toString());
        assertEquals(1, getPost(pid).getInt("sc"));
    }

    @Test
    public void aGuestIsAskedToLogInAndGetsOnlyShareAndCopy() throws Exception { // J38, J40, J43-J44 as a guest
        // newAccount does not log in, so the feed is seen as a guest.
        write(App.newAccount("Ali"), "a post for guests");
        PostViewHolder row = feedRow("a post for guests");
        row.starBox.performClick();
        assertFalse(row.starBox.isChecked());
        assertEquals(string(R.string.str_required_login_like), ShadowToast.getTextOfLatestToast());
        row.commentButton.performClick();
        assertEquals(string(R.string.str_required_login_comment), ShadowToast.getTextOfLatestToast());
        // Null means the guest's comment click queued no post screen.
        assertNull(started());
        row.menuButton.performClick();
        assertEquals(List.of("به اشتراک گذاشتن", "کپی متن"), menu());
    }

    @Test
    public void doubleTapOnTheTextLikes() throws Exception { // J39
        String pid = write(App.newAccount("Ali"), "double tap me");
        App.logIn("Sara");
        PostViewHolder row = feedRow("double tap me");
        // Two taps on the post's text, not on the star, must check the star. The server count is
        // polled because the like request is sent asynchronously.
        doubleTap(row.text);
        assertTrue(row.starBox.isChecked());
        assertEquals("۱", row.likeCount.getText().toString());
        App.waitUntil(() -> likes(pid) == 1);
    }

    @Test
    public void aLikeWithoutNetworkOrOnARemovedPostIsRefused() throws Exception { // J38 errors
        String[] ali = App.newAccount("Ali");
        String pid = write(ali, "soon removed");
        App.logIn("Sara");
        PostViewHolder row = feedRow("soon removed");
        // With no active network the like is refused: the box stays unchecked and the offline
        // toast shows.
        network(false);
        row.starBox.performClick();
        assertFalse(row.starBox.isChecked());
        assertEquals("لطفا اينترنت خود را بررسی کنيد.", ShadowToast.getTextOfLatestToast());
        network(true);
        // The row still shows the post after it is removed on the server, so the next like is
        // answered with the missing-post toast. That toast is awaited because it comes after the
        // request.
        remove(ali, pid);
        row.starBox.performClick();
        App.waitUntil(() -> string(R.string.str_post_does_not_exists).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void commentIconOrCountOpensThePost() throws Exception { // J40
        String[] ali = App.newAccount("Ali");
        String pid = write(ali, "open me");
        App.logIn("Sara");
        PostViewHolder row = feedRow("open me");
        row.commentButton.performClick();
        // The post screen gets pid, the author's id as uid (ali[2], the same entry write() sends
        // as mid), the title as ut and the text as t. The comment count opens the same post.
        Intent intent = started();
        assertEquals(PostActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(pid, intent.getStringExtra("pid"));
        assertEquals(ali[2], intent.getStringExtra("uid"));
        assertEquals("Ali", intent.getStringExtra("ut"));
        assertEquals("open me", intent.getStringExtra("t"));
        row.commentCount.performClick();
        assertEquals(pid, started().getStringExtra("pid"));
    }

    @Test
    public void copyButtonCopiesTitleAndText() throws Exception { // J41
        write(App.newAccount("Ali"), "copy me");
        PostViewHolder row = feedRow("copy me");
        row.copyButton.performClick();
        // Copied text is the title, " :", a newline, then the text.
        assertEquals("Ali :\ncopy me", clipboard());
    }

    @Test
    public void avatarTitleOrUsernameOpenTheAuthorsPageButNotMine() throws Exception { // J42
        String[] ali = App.newAccount("Ali");
        write(ali, "whose post");
        String[] sara = App.logIn("Sara");
        write(sara, "my own post");
        PostViewHolder row = feedRow("whose post");
        // Each of the three author views must open OtherPageActivity with oid and ut. started() is
        // read after each click, so every view's own intent is checked.
        for (View v : new View[]{row.avatar, row.userTitle, row.username}) {
            v.performClick();
            Intent intent = started();
            assertEquals(OtherPageActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(ali[2], intent.getStringExtra("oid"));
            assertEquals("Ali", intent.getStringExtra("ut"));
        }
        // Sara's own post sits in the same feed, and clicks on its author views must queue
        // nothing.
        PostViewHolder mine = find(FreshTextsFragment.recyclerView, "my own post");
        mine.avatar.performClick();
        mine.userTitle.performClick();
        mine.username.performClick();
        assertNull(started());
    }

    @Test
    public void menuOnAnothersPostSharesCopiesAndReports() throws Exception { // J43, J44, J47
        String pid = write(App.newAccount("Ali"), "report me");
        App.logIn("Sara");
        PostViewHolder row = feedRow("report me");
        row.menuButton.performClick();
        assertEquals(List.of("به اشتراک گذاشتن", "کپی متن", "گزارش تخلف"), menu());
        choose("به اشتراک گذاشتن");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps a send intent in a chooser. Its text is "title:\ntext", with no space before
        // the colon, unlike the copied text.
        assertEquals("Ali:\nreport me", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        row.menuButton.performClick();
        choose("کپی متن");
        assertEquals("Ali :\nreport me", clipboard());
        // The same post is reported twice. The first confirm (btn in the dialog) must give the
        // reported toast and the second the already-reported toast.
        for (String toast : new String[]{"گزارش شد", "این پست قبلا گزارش شده است"}) {
            row.menuButton.performClick();
            choose("گزارش تخلف");
            ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
            App.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void longPressOnMyPostOffersEditAndDeleteAfterConfirming() throws Exception { // J43-J46
        String[] sara = App.logIn("Sara");
        String pid = write(sara, "my post to edit");
        PostViewHolder row = feedRow("my post to edit");
        // A long press on the text opens the same menu as the menu button. On one's own post the
        // menu has edit and delete instead of report.
        longPress(row.text);
        assertEquals(List.of("به اشتراک گذاشتن", "کپی متن", "ویرایش", "حذف"), menu());
        choose("ویرایش");
        Intent edit = started();
        assertEquals(WritePostActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("my post to edit", edit.getStringExtra("text"));
        assertEquals(pid, edit.getStringExtra("postId"));
        row.menuButton.performClick();
        choose("حذف");
        // Cancelling with btn2 must leave the post's r field at 9. Confirming with btn below
        // changes it to 1 and shows the success toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        App.settle();
        assertEquals(9, getPost(pid).getInt("r"));
        row.menuButton.performClick();
        choose("حذف");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        App.waitUntil(() -> "پست با موفقیت حذف شد".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, getPost(pid).getInt("r"));
    }

    @Test
    public void linksInTheTextOpenSearchOrTheBrowser() throws Exception { // J48
        String[] ali = App.newAccount("Ali");
        write(ali, "go to example.com/page");
        write(ali, "ask @user1");
        write(ali, "look at #tagone");
        PostViewHolder row = feedRow("look at #tagone");
        tapOn(row.text, "#tagone");
        Intent intent = started();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("#tagone", intent.getStringExtra("htt"));
        // Plain text outside any link must start nothing.
        tapOn(row.text, "look");
        assertNull(started());
        tapOn(find(FreshTextsFragment.recyclerView, "ask @user1").text, "@user1");
        intent = started();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("@user1", intent.getStringExtra("mt"));
        // find matches a substring, so this reaches the row whose text is "go to
        // example.com/page".
        tapOn(find(FreshTextsFragment.recyclerView, "go to example.com").text, "example.com/page");
        intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com/page", intent.getDataString());
    }

    @Test
    public void tappingThePreviewShowsTheImageUnlessTheSettingIsOff() throws Exception { // J49
        write(App.newAccount("Ali"), "a cat http://pics.example.com/cat.jpg");
        // The preview comes from the image URL in the text. Tapping it shows a dialog that
        // contains ivPreview.
        feedRow("a cat").postImage.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ivPreview));
        // commit writes the setting at once, before the row is looked up again.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("showPreviewImages", false).commit();
        assertEquals(View.GONE, feedRow("a cat").postImage.getVisibility());
    }

    @Test
    public void aRowOnMyPageShowsMyTitleAndOffersMyPostsMenu() throws Exception { // J38, J41, J42, J45 on my page (PostAdapter)
        String[] sara = App.logIn("Sara");
        String pid = write(sara, "on my page");
        // drain empties the intents queued while Main starts, so those left later come from this
        // test's clicks.
        MainActivity main = App.startMain().get();
        drain();
        shadowOf(main).clickMenuItem(R.id.menu_mypage);
        MyPageActivity page = App.next(MyPageActivity.class).get();
        PostViewHolder row = waitRow(page.findViewById(R.id.recycler_view), "on my page");
        assertEquals("Sara", row.userTitle.getText().toString());
        row.copyButton.performClick();
        assertEquals("Sara :\non my page", clipboard());
        // On one's own page the avatar opens nothing, while the menu still offers edit and delete
        // and the star still likes.
        row.avatar.performClick();
        assertNull(started());
        row.menuButton.performClick();
        assertEquals(List.of("به اشتراک گذاشتن", "کپی متن", "ویرایش", "حذف"), menu());
        choose("ویرایش");
        assertEquals(pid, started().getStringExtra("postId"));
        row.starBox.performClick();
        App.waitUntil(() -> likes(pid) == 1);
    }

    @Test
    public void aRowOnAnothersPageDoesNotReopenTheirPage() throws Exception { // J38, J41, J42 on another's page (PostAdapter2)
        String pid = write(App.newAccount("Ali"), "on the page of Ali");
        App.logIn("Sara");
        // Ali's page is reached through his avatar in the feed. On that page his author views must
        // start nothing.
        feedRow("on the page of Ali").avatar.performClick();
        OtherPageActivity page = App.next(OtherPageActivity.class).get();
        PostViewHolder row = waitRow(page.findViewById(R.id.recycler_view), "on the page of Ali");
        assertEquals("Ali", row.userTitle.getText().toString());
        row.avatar.performClick();
        row.userTitle.performClick();
        row.username.performClick();
        assertNull(started());
        row.copyButton.performClick();
        assertEquals("Ali :\non the page of Ali", clipboard());
        row.starBox.performClick();
        App.waitUntil(() -> likes(pid) == 1);
    }

    @Test
    public void aRowInHashtagResultsLikesCopiesAndOpensTheAuthor() throws Exception { // J38, J41-J43 in hashtag results (PostAdapter3)
        String[] ali = App.newAccount("Ali");
        String pid = write(ali, "tagged #tagthree");
        App.logIn("Sara");
        // The hashtag tap opens search results whose rows are checked for like, copy, author and
        // the menu of another's post.
        tapOn(feedRow("tagged #tagthree").text, "#tagthree");
        SearchActivity search = App.next(SearchActivity.class).get();
        PostViewHolder row = waitRow(search.findViewById(R.id.recycler), "tagged #tagthree");
        row.starBox.performClick();
        App.waitUntil(() -> likes(pid) == 1);
        row.copyButton.performClick();
        assertEquals("Ali :\ntagged #tagthree", clipboard());
        row.username.performClick();
        assertEquals(ali[2], started().getStringExtra("oid"));
        longPress(row.text);
        assertEquals(List.of("به اشتراک گذاشتن", "کپی متن", "گزارش تخلف"), menu());
    }

    @Test
    public void aHashtagRowPreviewsALinkWithoutSchemeAndDropsTheAvatarOfItsLastPost() throws Exception { // J49, J38 (PostAdapter3)
        String[] ali = App.newAccount("Ali");
        // An 8x8 JPEG is written to the cache and uploaded as Ali's avatar. The answer's hsh field
        // forms part of the avatar URL used below.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String face = new JSONObject(Theme.post(new OkHttpClient(), "http://backend.example/app/uploadProfileImage_v31.php",
                Theme.buildPart(ali[2], AppUtils.md5(ali[1]), "jpg", photo))).getString("hsh");
        write(ali, "my face #tagfive");
        // This image path has no scheme and must still load as a preview.
        write(App.newAccount("Sara"), "a logo media.com/cafejomle/specialImages/1.png #tagfive");
        App.logIn("Mina");
        tapOn(feedRow("my face #tagfive").text, "#tagfive");
        RecyclerView list = App.next(SearchActivity.class).get().findViewById(R.id.recycler);
        PostViewHolder logo = waitRow(list, "a logo"), mine = waitRow(list, "my face");
        // Both the logo preview and Ali's avatar must have been drawn by Picasso before the
        // rebinding below.
        App.waitUntil(() -> loaded(logo.postImage) && loaded(mine.avatar));

        // the row of my face is bound to the logo's post while my avatar loads again: it keeps the default one
        Picasso.get().invalidate("http://app.example/cafejomle/uploads/" + ali[2] + "." + face + ".jpg");
        // The row is bound at its own position, which starts a new avatar load with the cache
        // entry gone. It is then bound at once to the logo's post, whose author is Sara.
        list.getAdapter().onBindViewHolder(mine, mine.getAdapterPosition());
        list.getAdapter().onBindViewHolder(mine, logo.getAdapterPosition());
        // A one-second wall-clock deadline, with loaded() idling the looper 100 ms per poll, gives
        // any pending avatar load time to land before the check.
        long loadedBy = System.currentTimeMillis() + 1000;
        App.waitUntil(() -> System.currentTimeMillis() > loadedBy);
        assertFalse(loaded(mine.avatar));
    }

    /** The view shows an image that Picasso fetched. */
    static boolean loaded(ImageView view) {
        // Idling first runs queued Picasso callbacks. A default or placeholder drawable has
        // another class, so it counts as not loaded.
        idle(100);
        return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    // ---------------------------------------------------------------- helpers

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    public static int likes(String pid) {
        try {
            // Turns getPost's checked exception into an unchecked one, so lambdas that call this
            // need no throws clause.
            return getPost(pid).getInt("sc");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The next activity the app asked to start (null if none), without starting it. */
    public static Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call gives the next one
        // and an empty queue gives null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void drain() {
        while (started() != null) ;
    }

    public static String clipboard() {
        ClipboardManager cm = (ClipboardManager) MainActivity.sharedContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the first item of the primary clip.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The entries of the menu dialog on screen. */
    public static List<String> menu() {
        // The latest dialog must be an AlertDialog with a list, or the cast fails.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(list.getAdapter().getItem(i).toString());
        return out;
    }

    public static void choose(String entry) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // An entry not in the menu gives index -1, and then getView fails instead of clicking
        // anything.
        int i = menu().indexOf(entry);
        // performItemClick needs the row's view, so the adapter builds one for position i. i is
        // passed as both position and id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    public static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) MainActivity.sharedContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // network(true) restores what the last network(false) saved, so calls go off then on.
        // Turning it on first sets null, the same as off.
        if (!on) savedNetwork = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? savedNetwork : null);
    }

    static NetworkInfo savedNetwork;

    public static void idle(long ms) {
        // Advances the paused main looper by ms and runs every task that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A single tap at (x, y), then the wait after which the detector confirms it. */
    static void tap(View v, float x, float y) {
        // 30 ms between down and up stays under the long-press timeout. The 500 ms after passes
        // the double-tap timeout, so a gesture detector reports a single tap.
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        idle(30);
        touch(v, MotionEvent.ACTION_UP, x, y);
        idle(500);
    }

    public static void doubleTap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        idle(30);
        touch(v, MotionEvent.ACTION_UP, 5, 5);
        // The second down comes 100 ms after the first up, inside the double-tap window.
        idle(100);
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        idle(30);
        touch(v, MotionEvent.ACTION_UP, 5, 5);
        idle(500);
    }

    static void longPress(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        // Holding down for 1500 ms passes the long-press timeout before release.
        idle(1500);
        touch(v, MotionEvent.ACTION_UP, 5, 5);
        idle(100);
    }

    /** Taps the text view on the given part of its text: on a point whose offset, as the layout maps it, falls in that
     *  part and meets no other link. */
    public static void tapOn(TextView v, String part) {
        // Uses the first occurrence of part. For "look at #tagone" and "#tagone", start is 8 and
        // end is 15. The loop scans x along that line and maps each x to a text offset.
        int start = v.getText().toString().indexOf(part), end = start + part.length();
        Spanned text = (Spanned) v.getText();
        Layout layout = v.getLayout();
        int line = layout.getLineForOffset(start);
        for (int x = 0; x <= layout.getWidth(); x++) {
            int off = layout.getOffsetForHorizontal(line, x);
            URLSpan[] spans = text.getSpans(off, off, URLSpan.class);
            // An x is taken when its offset lies in [start, end] and the URLSpan there, if any,
            // covers the whole part. A point on a neighbouring link is skipped, and plain text
            // with no span is accepted.
            if (off >= start && off <= end && (spans.length == 0 || text.getSpanStart(spans[0]) <= start && text.getSpanEnd(spans[0]) >= end)) {
                // Layout coordinates become view coordinates by adding the total padding and
                // subtracting the scroll. y is the middle of the line.
                float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + v.getTotalPaddingTop() - v.getScrollY();
                tap(v, x + v.getTotalPaddingLeft() - v.getScrollX(), y);
                return;
            }
        }
        // No x on the line reached the part.
        throw new AssertionError("no point on " + part);
    }


    /** Writes a post on the stand-in as the account's owner would; gives its id. */
    public static String write(String[] account, String text) throws Exception {
        // Sends the MD5 of account[1] as pw, account[2] as mid and the text Base64-encoded. The
        // answer's pid is returned as a string.
        JSONObject r = Theme.post("http://server.example/cafejomle/writePost_v31.php",
                new String[]{"pw", "mid", "iv", "t", "mca"},
                new String[]{AppUtils.md5(account[1]), account[2], "32", AppUtils.base64Encode(text), "test"});
        return r.get("pid").toString();
    }

    /** The author removes the post on the stand-in. */
    public static void remove(String[] account, String pid) {
        // Uses the same credentials as write(), and the answer is not read.
        Theme.post("http://server.example/api/removePost_v31.php", new String[]{"mid", "pw", "pid", "iv"},
                new String[]{account[2], AppUtils.md5(account[1]), pid, "32"});
    }

    public static JSONObject getPost(String pid) throws Exception {
        // The tests read the sc and r fields of this answer.
        return Theme.post("http://api.example/app/getPost_v31.php", new String[]{"pid"}, new String[]{pid});
    }

    /** Starts Main, opens the "تازه‌ها" tab and gives the row of the post with this text. */
    public static PostViewHolder feedRow(String text) {
        // Selects the last tab, then waits until the fragment's static list exists and holds the
        // row. Intents queued on the way are drained.
        App.startMain();
        TabLayout tabs = ((MainActivity) MainActivity.sharedContext).findViewById(R.id.tabs);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        App.waitUntil(() -> FreshTextsFragment.recyclerView != null && find(FreshTextsFragment.recyclerView, text) != null);
        drain();
        return find(FreshTextsFragment.recyclerView, text);
    }

    static PostViewHolder waitRow(RecyclerView list, String text) {
        // Idles 300 ms first, then waits and drains as feedRow does.
        idle(300);
        App.waitUntil(() -> find(list, text) != null);
        drain();
        return find(list, text);
    }

    static PostViewHolder find(RecyclerView list, String text) {
        // Measuring and laying out at 480x3000 makes the list bind the rows that fit in that
        // height, so only those are searched. The first child whose text contains the given text
        // wins.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
            if (h instanceof PostViewHolder && ((PostViewHolder) h).text.getText().toString().contains(text))
                return (PostViewHolder) h;
        }
        return null;
    }
}
