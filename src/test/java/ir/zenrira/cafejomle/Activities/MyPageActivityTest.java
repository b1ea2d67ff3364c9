/*
 * Tests MyPageActivity against data created directly on the backend. write, follow, profile and
 * avatar post to the API with the account's id and the MD5 of its password, so the page opens with
 * known counts, posts, bio and image. open always goes through Main's menu and waits for the first
 * refresh to end. Each test then checks counts, the post list, bio toggling, paging through the
 * load-more footer, offline behaviour, or the menu items. Accounts are arrays of {mail, password,
 * id}, and the helpers read indexes 0, 1 and 2.
 */
package ir.zenrira.cafejomle.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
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
public class MyPageActivityTest {

    /**
     * The base URL for the write, follow and profile endpoints; sign-up and uploads use a
     * different host.
     */
    private static final String API = "http://server.example/cafejomle/";
    private static final String NO_NET = "لطفا اينترنت خود را بررسی کنيد.";

    // J79, J80, J85: counts, posts, bio shown (setting on); the title hides and shows it; a pull shows a new post; setting off: starts hidden
    @Test
    public void loadsRefreshesAndTogglesTheBio() throws Exception {
        String[] me = App.newAccount("Mina");
        // The bio and a follower are set up before login, so the page's first load already shows
        // them.
        profile(me, "Mina", "I write at night");
        follow(App.newAccount("Fan"), me);
        write(me, "first words");
        App.logIn(me);
        MyPageActivity page = open();

        // The counts are shown in Persian digits: one post, one follower, no followings.
        assertEquals("۱", text(page, R.id.tv_postCount));
        assertEquals("۱", text(page, R.id.tv_followersCount));
        assertEquals("۰", text(page, R.id.tv_followingsCount));
        assertTrue(App.texts(page.findViewById(R.id.recycler_view)).contains("first words"));
        TextView title = page.findViewById(R.id.tvTitle);
        // With bio display on, the title starts with the bio; each tap swaps it between the bio
        // and the name.
        assertTrue(title.getText().toString().startsWith("I write at night"));
        title.performClick();
        assertEquals("Mina", title.getText().toString());
        title.performClick();
        assertTrue(title.getText().toString().startsWith("I write at night"));

        write(me, "second words");
        // The new post exists only after the first load, so only a pull-to-refresh can show it;
        // the test waits for the spinner to stop.
        App.pull(page.refreshLayout);
        App.waitUntil(() -> !page.refreshLayout.isRefreshing());
        assertEquals("۲", text(page, R.id.tv_postCount));
        assertEquals(2, page.postAdapter.posts.size());
        assertTrue(App.texts(page.findViewById(R.id.recycler_view)).contains("second words"));

        // commit() writes synchronously, so the page opened on the next line reads showBio=false.
        PreferenceManager.getDefaultSharedPreferences(page).edit().putBoolean("showBio", false).commit();
        // With the setting off, the title starts as the name, and a tap reveals the bio.
        TextView plain = open().findViewById(R.id.tvTitle);
        assertEquals("Mina", plain.getText().toString());
        plain.performClick();
        assertTrue(plain.getText().toString().startsWith("I write at night"));
    }

    // J50: the footer loads my next posts and hides when all are shown, and stays after a failed load; J50, J80 offline: a
    // toast, no request, no spinner left
    @Test
    public void loadMoreShowsTheRestOfMyPosts() throws Exception {
        String[] me = App.logIn("Mina");
        // Eleven posts are one more than the first page of 10, so the load-more footer must show.
        for (int i = 1; i <= 11; i++) write(me, "post " + i);
        MyPageActivity page = open();
        assertEquals(10, page.postAdapter.posts.size());
        View more = page.findViewById(R.id.button_load_more);
        assertTrue(more.isShown());

        ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back after the offline checks.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        more.performClick();
        assertEquals(NO_NET, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Offline, a pull shows the same toast and must leave no refresh spinner running.
        App.pull(page.refreshLayout);
        assertEquals(NO_NET, ShadowToast.getTextOfLatestToast());
        assertFalse(page.refreshLayout.isRefreshing());
        // Neither offline action changed the list.
        assertEquals(10, page.postAdapter.posts.size());

        shadowOf(cm).setActiveNetworkInfo(network);
        // After a load that first fails, the eleventh post still arrives, and the footer hides
        // because every post is shown.
        Feeds.loadMoreOnceFailing(page);
        App.waitUntil(() -> page.postAdapter.posts.size() == 11);
        assertTrue(App.texts(page.findViewById(R.id.recycler_view)).contains("post 1"));
        assertFalse(page.findViewById(R.id.button_load_more).isShown());
    }

    // J82, J87, J88: my avatar opens full screen; the menu opens edit profile and closes the page
    @Test
    public void avatarAndMenu() throws Exception {
        String[] me = App.newAccount("Mina");
        // The image is uploaded before login, so the page shows an avatar that can be tapped.
        avatar(me);
        App.logIn(me);
        MyPageActivity page = open();
        page.findViewById(R.id.userProfileImage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.ivPreview));
        shadowOf(page).clickMenuItem(R.id.action_editprofile);
        // Edit profile is started as a new activity, while home finishes this page.
        assertEquals(EditProfileActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        shadowOf(page).clickMenuItem(R.id.action_home);
        assertTrue(page.isFinishing());
    }

    /** Opens my page from the main menu, as J14 does, and waits for its first load. */
    private static MyPageActivity open() {
        // The page is opened from Main's menu item, as a user would open it.
        shadowOf(App.startMain().get()).clickMenuItem(R.id.menu_mypage);
        MyPageActivity page = App.next(MyPageActivity.class).get();
        // The main looper's clock is moved 150 ms forward so tasks posted with short delays run
        // before the spinner is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        App.waitUntil(() -> !page.refreshLayout.isRefreshing());
        return page;
    }

    private static String text(MyPageActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * The text is sent base64-encoded, with the account id and the MD5 of the password; every
     * helper also sends the same "32" value.
     */
    private static void write(String[] a, String text) {
        Theme.post(API + "writePost_v31.php", new String[]{"mid", "pw", "iv", "t"},
                new String[]{a[2], AppUtils.md5(a[1]), "32", AppUtils.base64Encode(text)});
    }

    private static void follow(String[] a, String[] b) {
        // Account a follows account b, identified by b's id.
        Theme.post(API + "flw_v31.php", new String[]{"mid", "pw", "oid", "iv"}, new String[]{a[2], AppUtils.md5(a[1]), b[2], "32"});
    }

    private static void profile(String[] a, String title, String bio) {
        // The old and new password fields get the same hash, so the password is unchanged and
        // later logins still work.
        Theme.post(API + "editProfile_v32.php", new String[]{"uid", "opw", "pw", "m", "ut", "bio"},
                new String[]{a[2], AppUtils.md5(a[1]), AppUtils.md5(a[1]), a[0], AppUtils.base64Encode(title), AppUtils.base64Encode(bio)});
    }

    private static void avatar(String[] a) throws Exception {
        // A temporary file holding four fixed bytes is sent as the jpg image.
        File image = File.createTempFile("avatar", ".jpg");
        Files.write(image.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // The upload uses its own OkHttpClient and a multipart body built by Theme.buildPart.
        Theme.post(new OkHttpClient(), "http://backend.example/app/uploadProfileImage_v31.php",
                Theme.buildPart(a[2], AppUtils.md5(a[1]), "jpg", image));
    }
}
