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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.theme.Theme;
import app.util.AppUtils;
import ir.zenrira.cafejomle.R;
import okhttp3.OkHttpClient;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class OtherPageActivityTest {

    private static final String API = "http://server.example/cafejomle/";
    private static final String NO_NET = "\u0644\u0637\u0641\u0627 \u0627\u064a\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u064a\u062f.";

    // J65, J77: counts, title and bio (shown at start: the setting's default), posts; the title hides and shows the bio
    @Test
    public void loadsThePageAndTogglesTheBio() throws Exception {
        String[] owner = App.newAccount("Reza");
        profile(owner, "Reza", "poet", "", true);
        write(owner, "a line of mine");
        follow(App.newAccount("Fan"), owner);
        App.logIn("Mina");
        OtherPageActivity page = open(owner, "Reza");

        assertEquals("۱", text(page, R.id.tv_postCount));
        assertEquals("۱", text(page, R.id.tv_followersCount));
        assertEquals("۰", text(page, R.id.tv_followingsCount));
        assertTrue(App.texts(page.findViewById(R.id.recycler_view)).contains("a line of mine"));
        assertTrue(menu(page).findItem(R.id.action_block).isVisible());
        assertFalse(menu(page).findItem(R.id.action_unblock).isVisible());
        TextView title = page.findViewById(R.id.tvTitle);
        assertTrue(title.getText().toString().startsWith("poet"));
        title.performClick();
        assertEquals("Reza", title.getText().toString());
        title.performClick();
        assertTrue(title.getText().toString().startsWith("poet"));
    }

    // J77: with the show-bio setting off the title starts plain and a tap shows the bio
    @Test
    public void bioStartsHiddenWhenTheSettingIsOff() throws Exception {
        String[] owner = App.newAccount("Reza");
        profile(owner, "Reza", "poet", "", true);
        App.logIn("Mina");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("showBio", false).commit();
        OtherPageActivity page = open(owner, "Reza");
        TextView title = page.findViewById(R.id.tvTitle);
        assertEquals("Reza", title.getText().toString());
        title.performClick();
        assertTrue(title.getText().toString().startsWith("poet"));
    }

    // J67, J68, J66: the button follows, then unfollows, then follows; after a pull it unfollows again
    @Test
    public void followButtonSwapsBetweenFollowAndUnfollow() throws Exception {
        String[] owner = App.newAccount("Reza");
        String[] me = App.logIn("Mina");
        OtherPageActivity page = open(owner, "Reza");

        tapFab(page);
        assertTrue(following(me, owner));
        tapFab(page);
        assertFalse(following(me, owner));
        tapFab(page);
        assertTrue(following(me, owner));

        pull(page.swipeRefreshLayout);
        waitFor(() -> !page.swipeRefreshLayout.isRefreshing());
        assertEquals("۱", text(page, R.id.tv_followersCount));
        tapFab(page);
        assertFalse(following(me, owner));
    }

    // J67 when the server says I already follow (followed elsewhere since the page loaded)
    @Test
    public void followingTwiceTellsSo() throws Exception {
        String[] owner = App.newAccount("Reza");
        String[] me = App.logIn("Mina");
        OtherPageActivity page = open(owner, "Reza");
        follow(me, owner);
        page.fab.performClick();
        waitFor(() -> "این کاربر رو قبلا دنبال کرده بودی".equals(ShadowToast.getTextOfLatestToast()));
    }

    // J69, J70/J71 and J75 for a guest: toasts that ask to sign up; no block menu
    @Test
    public void guestIsAskedToIntroduceHimself() throws Exception {
        String[] owner = App.newAccount("Reza");
        OtherPageActivity page = open(owner, "Reza");
        page.fab.performClick();
        assertEquals("برای این که بتونی مطالب کافه ای ها رو دنبال کنی، باید خودت رو معرفی کنی", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.tv_followersCount).performClick();
        assertEquals("برای اینکه بتونی دنبال کننده ها رو ببینی باید اول خودتو معرفی کنی", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.tv_followingsCount).performClick();
        assertEquals("برای اینکه بتونی دنبال شونده ها رو ببینی باید اول خودتو معرفی کنی", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        assertFalse(menu(page).findItem(R.id.action_block).isVisible());
        assertFalse(menu(page).findItem(R.id.action_unblock).isVisible());
        menu(page).performIdentifierAction(R.id.action_report_user, 0);
        assertEquals("برای گزارش کردن باید قبلا ثبت نام کرده باشی", ShadowToast.getTextOfLatestToast());
    }

    // J70, J71: the counts open this user's lists
    @Test
    public void countsOpenThisUsersLists() throws Exception {
        String[] owner = App.newAccount("Reza");
        App.logIn("Mina");
        OtherPageActivity page = open(owner, "Reza");
        page.findViewById(R.id.tv_followersCount).performClick();
        Intent followers = shadowOf(page).getNextStartedActivity();
        assertEquals(OtherFollowersActivity.class.getName(), followers.getComponent().getClassName());
        assertEquals(owner[2], followers.getStringExtra("uid"));
        page.findViewById(R.id.tv_followingsCount).performClick();
        Intent followings = shadowOf(page).getNextStartedActivity();
        assertEquals(OtherFollowingsActivity.class.getName(), followings.getComponent().getClassName());
        assertEquals(owner[2], followings.getStringExtra("uid"));
    }

    // J72, J78: the menu copies @username and closes the page
    @Test
    public void menuCopiesTheUsernameAndCloses() throws Exception {
        String[] owner = App.newAccount("Reza");
        profile(owner, "Reza", "", "reza_k", true);
        App.logIn("Mina");
        OtherPageActivity page = open(owner, "Reza");
        menu(page).performIdentifierAction(R.id.action_copy_username, 0);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("@reza_k", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menu(page).performIdentifierAction(R.id.action_home, 0);
        assertTrue(page.isFinishing());
    }

    // J73, J74: block and unblock after confirming; "no" does nothing; the menu shows the one that applies, also after a pull
    @Test
    public void blocksAndUnblocksAfterConfirming() throws Exception {
        String[] owner = App.newAccount("Reza");
        String[] me = App.logIn("Mina");
        OtherPageActivity page = open(owner, "Reza");

        menu(page).performIdentifierAction(R.id.action_block, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        menu(page).performIdentifierAction(R.id.action_block, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        waitFor(() -> "مسدود شد".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, page(me, owner).getInt("b"));
        assertTrue(menu(page).findItem(R.id.action_unblock).isVisible());
        assertFalse(menu(page).findItem(R.id.action_block).isVisible());

        pull(page.swipeRefreshLayout);
        waitFor(() -> !page.swipeRefreshLayout.isRefreshing());
        assertTrue(menu(page).findItem(R.id.action_unblock).isVisible());
        menu(page).performIdentifierAction(R.id.action_unblock, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        waitFor(() -> "آنبلاک شد".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, page(me, owner).getInt("b"));
        assertTrue(menu(page).findItem(R.id.action_block).isVisible());
    }

    // J75: report with a reason; a second report is refused
    @Test
    public void reportsTheUserOnce() throws Exception {
        String[] owner = App.newAccount("Reza");
        App.logIn("Mina");
        OtherPageActivity page = open(owner, "Reza");
        menu(page).performIdentifierAction(R.id.action_report_user, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        waitFor(() -> "گزارش شد".equals(ShadowToast.getTextOfLatestToast()));
        menu(page).performIdentifierAction(R.id.action_report_user, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn4).performClick();
        waitFor(() -> "این حساب کاربری قبلا گزارش شده است".equals(ShadowToast.getTextOfLatestToast()));
    }

    // J76: the avatar zooms when its owner allows it, otherwise a toast
    @Test
    public void avatarZoomsOnlyWhenAllowed() throws Exception {
        String[] open = App.newAccount("Reza");
        avatar(open);
        String[] closed = App.newAccount("Sara");
        profile(closed, "Sara", "", "", false);
        avatar(closed);
        App.logIn("Mina");

        open(open, "Reza").findViewById(R.id.avatarImage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.ivPreview));

        open(closed, "Sara").findViewById(R.id.avatarImage).performClick();
        assertEquals("امکان بزرگنمایی این تصویر وجود ندارد.", ShadowToast.getTextOfLatestToast());
    }

    // J50: the footer loads this user's next posts and hides when all are shown
    @Test
    public void loadMoreShowsTheRestOfThePosts() throws Exception {
        String[] owner = App.newAccount("Reza");
        for (int i = 1; i <= 11; i++) write(owner, "post " + i);
        App.logIn("Mina");
        OtherPageActivity page = open(owner, "Reza");
        assertEquals(10, page.adapter.posts.size());
        View more = page.findViewById(R.id.button_load_more);
        assertTrue(more.isShown());
        more.performClick();
        waitFor(() -> page.adapter.posts.size() == 11);
        assertTrue(App.texts(page.findViewById(R.id.recycler_view)).contains("post 1"));
        assertFalse(page.findViewById(R.id.button_load_more).isShown());
    }

    // J65 error paths: a user that is gone gives net_err; no network gives a toast and no request
    @Test
    public void loadErrorsShowToasts() throws Exception {
        App.logIn("Mina");
        OtherPageActivity gone = open(new String[]{"", "", "999999"}, "Gone");
        assertEquals(gone.getString(R.string.net_err), ShadowToast.getTextOfLatestToast());
        assertTrue(gone.adapter.posts.isEmpty());

        String[] owner = App.newAccount("Reza");
        write(owner, "a line");
        ConnectivityManager cm = (ConnectivityManager) gone.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        OtherPageActivity page = open(owner, "Reza");
        assertEquals(NO_NET, ShadowToast.getTextOfLatestToast());
        assertTrue(page.adapter.posts.isEmpty());
        assertFalse(page.swipeRefreshLayout.isRefreshing());
    }

    /** Starts the page with the Intent the app's lists and posts send, and waits for its first load. */
    private static OtherPageActivity open(String[] user, String title) {
        App.startMain();
        Intent intent = new Intent(MainActivity.sharedContext, OtherPageActivity.class).putExtra("ut", title).putExtra("oid", user[2]);
        OtherPageActivity page = Robolectric.buildActivity(OtherPageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        waitFor(() -> !page.swipeRefreshLayout.isRefreshing());
        return page;
    }

    /** Taps the follow button and waits until it has swapped to its other action. */
    private static void tapFab(OtherPageActivity page) {
        View.OnClickListener before = shadowOf(page.fab).getOnClickListener();
        page.fab.performClick();
        waitFor(() -> shadowOf(page.fab).getOnClickListener() != before);
    }

    private static Menu menu(OtherPageActivity page) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) page.findViewById(R.id.toolbar)).getMenu();
    }

    private static String text(OtherPageActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The pull-to-refresh gesture: the listener the page set on its SwipeRefreshLayout. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Runs the main looper, moving its clock on, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The owner's page as the stand-in shows it to me (f: I follow; b: 1 block, 2 unblock). */
    private static JSONObject page(String[] me, String[] owner) {
        return Theme.post(API + "getOtherPage_v31.php", new String[]{"oid", "mid", "o"}, new String[]{owner[2], me[2], "-1"});
    }

    private static boolean following(String[] me, String[] owner) {
        return page(me, owner).optInt("f") == 1;
    }

    private static void write(String[] a, String text) {
        Theme.post(API + "writePost_v31.php", new String[]{"mid", "pw", "iv", "t"},
                new String[]{a[2], AppUtils.md5(a[1]), "32", AppUtils.base64Encode(text)});
    }

    private static void follow(String[] a, String[] b) {
        Theme.post(API + "flw_v31.php", new String[]{"mid", "pw", "oid", "iv"}, new String[]{a[2], AppUtils.md5(a[1]), b[2], "32"});
    }

    private static void profile(String[] a, String title, String bio, String username, boolean zoom) {
        Theme.post(API + "editProfile_v32.php", new String[]{"uid", "opw", "pw", "m", "n", "un", "ut", "bio", "ciid", "az"},
                new String[]{a[2], AppUtils.md5(a[1]), AppUtils.md5(a[1]), a[0], "", username, AppUtils.base64Encode(title),
                        AppUtils.base64Encode(bio), "3", zoom ? "1" : "0"});
    }

    private static void avatar(String[] a) throws Exception {
        File image = File.createTempFile("avatar", ".jpg");
        Files.write(image.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        Theme.post(new OkHttpClient(), "http://backend.example/app/uploadProfileImage_v31.php",
                Theme.buildPart(a[2], AppUtils.md5(a[1]), "jpg", image));
    }
}
