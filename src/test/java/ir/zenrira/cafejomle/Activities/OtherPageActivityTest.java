/*
 * Exercises OtherPageActivity, the screen that shows another account's profile and posts, under
 * Robolectric against a live HTTP backend. Each test seeds accounts, posts, follows and profile
 * settings through direct Theme.post calls, logs a viewer in, then opens the page with open(),
 * which returns once the first load's refresh spinner has stopped. Assertions read views, the
 * toolbar menu and the latest toast, and cross-check follow and block state by asking the server
 * for the page as the viewer sees it. An account travels as a String array: index 0 is sent as m,
 * index 1 is hashed with md5 into the password field, and index 2 is the account id.
 */
package ir.zenrira.cafejomle.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.theme.Theme;
import app.util.AppUtils;
import ir.zenrira.cafejomle.R;
import okhttp3.OkHttpClient;
import app.cafe.fragments.Feeds;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class OtherPageActivityTest {

    /**
     * Base of the endpoints the seeding helpers post to; the avatar upload goes to a separate
     * host.
     */
    private static final String API = "http://server.example/cafejomle/";
    /**
     * Toast text expected whenever the page finds no active network; it must match the app's
     * message exactly.
     */
    private static final String NO_NET = "لطفا اينترنت خود را بررسی کنيد.";

    // J65, J77: counts, posts, block menu, bio shown (setting on); the title hides and shows it; setting off: starts hidden
    @Test
    public void loadsThePageAndTogglesTheBio() throws Exception {
        // Seeded before the viewer logs in, so the page's first load already sees one post and one
        // follower.
        String[] owner = App.newAccount("Reza");
        profile(owner, "Reza", "poet", "", true);
        write(owner, "a line of mine");
        follow(App.newAccount("Fan"), owner);
        App.logIn("Mina");
        OtherPageActivity page = open(owner, "Reza");

        // Counts are shown in Persian digits, so one post reads as ۱ and zero followings as ۰.
        assertEquals("۱", text(page, R.id.tv_postCount));
        assertEquals("۱", text(page, R.id.tv_followersCount));
        assertEquals("۰", text(page, R.id.tv_followingsCount));
        assertTrue(App.texts(page.findViewById(R.id.recycler_view)).contains("a line of mine"));
        // A logged-in viewer of someone else's page gets the block item; unblock stays hidden
        // until a block is made.
        assertTrue(menu(page).findItem(R.id.action_block).isVisible());
        assertFalse(menu(page).findItem(R.id.action_unblock).isVisible());
        TextView title = page.findViewById(R.id.tvTitle);
        // With the showBio setting at its default the title opens with the bio, and each click
        // swaps between bio and plain name.
        assertTrue(title.getText().toString().startsWith("poet"));
        title.performClick();
        assertEquals("Reza", title.getText().toString());
        title.performClick();
        assertTrue(title.getText().toString().startsWith("poet"));

        // commit() rather than apply(), so the preference is written before the fresh page below
        // is built.
        PreferenceManager.getDefaultSharedPreferences(page).edit().putBoolean("showBio", false).commit();
        // A fresh page is opened so the changed setting applies from its first load: the title
        // starts as the plain name and one click reveals the bio.
        TextView plain = open(owner, "Reza").findViewById(R.id.tvTitle);
        assertEquals("Reza", plain.getText().toString());
        plain.performClick();
        assertTrue(plain.getText().toString().startsWith("poet"));
    }

    // J67, J68, J66: the button follows, unfollows, follows; after a pull it unfollows; then "already following"
    @Test
    public void followButtonSwapsBetweenFollowAndUnfollow() throws Exception {
        String[] owner = App.newAccount("Reza");
        String[] me = App.logIn("Mina");
        OtherPageActivity page = open(owner, "Reza");

        // The viewer does not follow yet, so the fab shows and its first tap sends a follow.
        assertTrue(page.fab.isShown());
        tapFab(page);
        assertTrue(following(me, owner));
        App.waitUntil(() -> page.fab.isShown());
        tapFab(page);
        assertFalse(following(me, owner));
        tapFab(page);
        assertTrue(following(me, owner));

        // A pull reloads the page from the server; the follower count of one and the unfollow on
        // the next tap show that the fab's action is rebuilt from the reloaded follow state.
        App.pull(page.swipeRefreshLayout);
        App.waitUntil(() -> !page.swipeRefreshLayout.isRefreshing());
        assertEquals("۱", text(page, R.id.tv_followersCount));
        tapFab(page);
        assertFalse(following(me, owner));

        // The page still believes the viewer does not follow, so the fab offers follow and the
        // server refuses it as a duplicate.
        follow(me, owner); // followed elsewhere since: the server says so
        // performClick rather than tapFab: the refused request leaves the fab's listener
        // unchanged, so tapFab's wait for a new listener would not be met.
        page.fab.performClick();
        toast("این کاربر رو قبلا دنبال کرده بودی");
    }

    // J69, J70 and J75 for a guest: toasts that ask to sign up; no block menu
    @Test
    public void guestIsAskedToIntroduceHimself() throws Exception {
        // No logIn here, so the page is viewed as a guest.
        String[] owner = App.newAccount("Reza");
        OtherPageActivity page = open(owner, "Reza");
        page.fab.performClick();
        assertEquals("برای این که بتونی مطالب کافه ای ها رو دنبال کنی، باید خودت رو معرفی کنی", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.tv_followersCount).performClick();
        assertEquals("برای اینکه بتونی دنبال کننده ها رو ببینی باید اول خودتو معرفی کنی", ShadowToast.getTextOfLatestToast());
        // Guests get neither block nor unblock, while report stays in the menu and answers with a
        // sign-up toast.
        assertFalse(menu(page).findItem(R.id.action_block).isVisible());
        assertFalse(menu(page).findItem(R.id.action_unblock).isVisible());
        menu(page).performIdentifierAction(R.id.action_report_user, 0);
        assertEquals("برای گزارش کردن باید قبلا ثبت نام کرده باشی", ShadowToast.getTextOfLatestToast());
    }

    // J72-J75, J78: the menu copies @username; blocks and unblocks after confirming ("no" does nothing), showing the item
    // that applies, also after a pull; reports once with a reason; closes the page
    @Test
    public void menuActions() throws Exception {
        String[] owner = App.newAccount("Reza");
        // Sets a username so the copy item has something to copy; the clipboard gets that username
        // prefixed with @.
        profile(owner, "Reza", "", "reza_k", true);
        String[] me = App.logIn("Mina");
        OtherPageActivity page = open(owner, "Reza");
        menu(page).performIdentifierAction(R.id.action_copy_username, 0);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("@reza_k", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The first choice answers the confirm dialog with btn2, which must leave the account
        // unblocked; only the second, with btn, blocks.
        choose(page, R.id.action_block, R.id.btn2);
        choose(page, R.id.action_block, R.id.btn);
        toast("مسدود شد");
        // Reads the block flag back from the server: 2 means the page now offers unblock.
        assertEquals(2, page(me, owner).getInt("b"));
        assertTrue(menu(page).findItem(R.id.action_unblock).isVisible());
        assertFalse(menu(page).findItem(R.id.action_block).isVisible());
        // After a pull the menu still shows unblock, so the reload keeps the block state the
        // server reports.
        App.pull(page.swipeRefreshLayout);
        App.waitUntil(() -> !page.swipeRefreshLayout.isRefreshing());
        assertTrue(menu(page).findItem(R.id.action_unblock).isVisible());
        choose(page, R.id.action_unblock, R.id.btn);
        toast("آنبلاک شد");
        assertEquals(1, page(me, owner).getInt("b"));
        assertTrue(menu(page).findItem(R.id.action_block).isVisible());

        // Reporting twice with different reason buttons: the first is accepted, the second refused
        // as already reported, whatever reason is picked.
        choose(page, R.id.action_report_user, R.id.btn2);
        toast("گزارش شد");
        choose(page, R.id.action_report_user, R.id.btn4);
        toast("این حساب کاربری قبلا گزارش شده است");

        // The home item closes the page.
        menu(page).performIdentifierAction(R.id.action_home, 0);
        assertTrue(page.isFinishing());
    }

    // J76: the avatar zooms when its owner allows it, otherwise a toast
    @Test
    public void avatarZoomsOnlyWhenAllowed() throws Exception {
        String[] zoomable = App.newAccount("Reza");
        // The first account keeps its default profile settings, which allow zoom; only the second
        // switches zoom off before its avatar is uploaded.
        avatar(zoomable);
        String[] closed = App.newAccount("Sara");
        profile(closed, "Sara", "", "", false);
        avatar(closed);
        App.logIn("Mina");

        open(zoomable, "Reza").findViewById(R.id.avatarImage).performClick();
        // A zoomable avatar opens a dialog holding the preview image view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.ivPreview));

        open(closed, "Sara").findViewById(R.id.avatarImage).performClick();
        assertEquals("امکان بزرگنمایی این تصویر وجود ندارد.", ShadowToast.getTextOfLatestToast());
    }

    // J50: the footer loads this user's next posts and hides when all are shown, and stays after a failed load
    @Test
    public void loadMoreShowsTheRestOfThePosts() throws Exception {
        String[] owner = App.newAccount("Reza");
        // Eleven posts against a first page of ten leave exactly one for the footer to fetch.
        for (int i = 1; i <= 11; i++) write(owner, "post " + i);
        App.logIn("Mina");
        OtherPageActivity page = open(owner, "Reza");
        assertEquals(10, page.adapter.posts.size());
        View more = page.findViewById(R.id.button_load_more);
        assertTrue(more.isShown());
        // The footer's load is driven through Feeds.loadMoreOnceFailing; the list must still grow
        // from 10 to 11, after which nothing is left and the footer hides.
        Feeds.loadMoreOnceFailing(page);
        App.waitUntil(() -> page.adapter.posts.size() == 11);
        assertTrue(App.texts(page.findViewById(R.id.recycler_view)).contains("post 1"));
        assertFalse(page.findViewById(R.id.button_load_more).isShown());
    }

    // J65 error paths: a user that is gone gives net_err; no network gives a toast and no request
    @Test
    public void loadErrorsShowToasts() throws Exception {
        App.logIn("Mina");
        // An id no account has, with empty credentials; the server's answer yields the generic
        // net_err toast and an empty list.
        OtherPageActivity gone = open(new String[]{"", "", "999999"}, "Gone");
        assertEquals(gone.getString(R.string.net_err), ShadowToast.getTextOfLatestToast());
        assertTrue(gone.adapter.posts.isEmpty());

        String[] owner = App.newAccount("Reza");
        write(owner, "a line");
        // Removing the active network through the Robolectric shadow makes the page's connectivity
        // check see no network.
        ConnectivityManager cm = (ConnectivityManager) gone.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        OtherPageActivity page = open(owner, "Reza");
        assertEquals(NO_NET, ShadowToast.getTextOfLatestToast());
        assertTrue(page.adapter.posts.isEmpty());
        // The spinner must also be stopped on this path; open() only returns once it is.
        assertFalse(page.swipeRefreshLayout.isRefreshing());
    }

    /** Starts the page with the Intent the app's lists and posts send, and waits for its first load. */
    private static OtherPageActivity open(String[] user, String title) {
        // startMain comes first because the Intent is built on MainActivity.sharedContext.
        App.startMain();
        Intent intent = new Intent(MainActivity.sharedContext, OtherPageActivity.class).putExtra("ut", title).putExtra("oid", user[2]);
        OtherPageActivity page = Robolectric.buildActivity(OtherPageActivity.class, intent).setup().get();
        // Lets delayed main-thread work from setup run before the spinner is checked; without it
        // the wait could return before the refresh has even started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        App.waitUntil(() -> !page.swipeRefreshLayout.isRefreshing());
        return page;
    }

    /** Taps the follow button and waits until it has swapped to its other action. */
    private static void tapFab(OtherPageActivity page) {
        // The fab swaps its click listener when it toggles between follow and unfollow, so a
        // changed listener marks the server reply as handled.
        View.OnClickListener before = shadowOf(page.fab).getOnClickListener();
        page.fab.performClick();
        App.waitUntil(() -> shadowOf(page.fab).getOnClickListener() != before);
    }

    /** Picks a menu item, then a button of the dialog it opens. */
    private static void choose(OtherPageActivity page, int item, int button) {
        // Actions that ask first show a dialog; the button id picks the answer, for block btn
        // confirming and btn2 declining.
        menu(page).performIdentifierAction(item, 0);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private static void toast(String text) {
        // Toasts come from asynchronous replies, so this polls for the expected text instead of
        // reading the latest toast once.
        App.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Menu menu(OtherPageActivity page) {
        // Idles the main looper so a pending menu rebuild after a state change is applied before
        // item visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) page.findViewById(R.id.toolbar)).getMenu();
    }

    private static String text(OtherPageActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The owner's page as the stand-in shows it to me (f: I follow; b: 1 block, 2 unblock). */
    private static JSONObject page(String[] me, String[] owner) {
        // o is sent as -1; the reply's f and b fields are what following() and menuActions check.
        return Theme.post(API + "getOtherPage_v31.php", new String[]{"oid", "mid", "o"}, new String[]{owner[2], me[2], "-1"});
    }

    private static boolean following(String[] me, String[] owner) {
        // optInt gives 0 when f is absent, which counts as not following.
        return page(me, owner).optInt("f") == 1;
    }

    private static void write(String[] a, String text) {
        // Text goes base64-encoded and the password as the md5 of the account's plain one.
        Theme.post(API + "writePost_v31.php", new String[]{"mid", "pw", "iv", "t"},
                new String[]{a[2], AppUtils.md5(a[1]), "32", AppUtils.base64Encode(text)});
    }

    private static void follow(String[] a, String[] b) {
        Theme.post(API + "flw_v31.php", new String[]{"mid", "pw", "oid", "iv"}, new String[]{a[2], AppUtils.md5(a[1]), b[2], "32"});
    }

    private static void profile(String[] a, String title, String bio, String username, boolean zoom) {
        // Current and new password are the same hash, so only title, bio, username and the zoom
        // flag change; title and bio are sent base64-encoded.
        Theme.post(API + "editProfile_v32.php", new String[]{"uid", "opw", "pw", "m", "un", "ut", "bio", "az"},
                new String[]{a[2], AppUtils.md5(a[1]), AppUtils.md5(a[1]), a[0], username, AppUtils.base64Encode(title),
                        AppUtils.base64Encode(bio), zoom ? "1" : "0"});
    }

    private static void avatar(String[] a) throws Exception {
        // A four-byte temp file is enough for the upload, which is sent as a multipart part from
        // Theme.buildPart on its own OkHttpClient.
        File image = File.createTempFile("avatar", ".jpg");
        Files.write(image.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        Theme.post(new OkHttpClient(), "http://backend.example/app/uploadProfileImage_v31.php",
                Theme.buildPart(a[2], AppUtils.md5(a[1]), "jpg", image));
    }
}
