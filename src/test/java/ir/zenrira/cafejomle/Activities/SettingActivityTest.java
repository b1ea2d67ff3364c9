/*
 * Robolectric tests reach SettingActivity as a user does, through Main's more menu and then the
 * settings item in MoreActivity. They check which theme radios are enabled, how the preview switch
 * enables the hide-links switch, and what the done and up items do. Saving writes every choice to
 * the default SharedPreferences and finishes settings, More and Main. It then starts a fresh Main,
 * whose first post is laid out to check the font and the image preview. Up writes nothing and
 * starts nothing.
 */
package ir.zenrira.cafejomle.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.theme.Theme;
import app.ui.holders.PostViewHolder;
import app.util.AppUtils;
import ir.zenrira.cafejomle.R;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    // J142: themes 2-7 stay locked unless the login's t2 lists them; the stand-in sells none
    @Test
    public void onlyTheFreeThemeIsOpenWithoutPurchase() throws Exception {
        App.logIn("Theme Lover");
        SettingActivity settings = openSettings(App.startMain().get());
        // The first theme is both enabled and selected by default, and the loop below shows each
        // of the six others disabled for this account.
        assertTrue(settings.themeRadio1.isEnabled());
        assertTrue(settings.themeRadio1.isChecked());
        for (View paid : new View[]{settings.themeRadio2, settings.themeRadio3, settings.themeRadio4, settings.themeRadio5,
                settings.themeRadio6, settings.themeRadio7})
            assertFalse(paid.isEnabled());
    }

    // J144: turning image previews off disables "hide image links", turning them on enables it again
    @Test
    public void previewsOffDisablesHideImageLinks() {
        SettingActivity settings = openSettings(App.startMain().get());
        // hideImageLinkSwitch starts enabled, and each click on previewImageSwitch flips whether
        // it is enabled.
        assertTrue(settings.hideImageLinkSwitch.isEnabled());
        settings.previewImageSwitch.performClick();
        assertFalse(settings.hideImageLinkSwitch.isEnabled());
        settings.previewImageSwitch.performClick();
        assertTrue(settings.hideImageLinkSwitch.isEnabled());
    }

    // J143, J145-J149 chosen, J150 saved: prefs written, Main restarted in them, and its list follows them
    @Test
    public void saveWritesPrefsAndRestartsMainWhoseListFollows() throws Exception {
        String[] writer = App.newAccount("Painter");
        // The writer posts a text with an image link and the reader follows the writer, so the
        // reader's first list holds that post.
        Theme.post("http://server.example/cafejomle/writePost_v31.php", new String[]{"pw", "mid", "iv", "t", "mca"},
                new String[]{AppUtils.md5(writer[1]), writer[2], "32", AppUtils.base64Encode("دریا http://pics.example.com/sea.jpg"), "t"});
        String[] me = App.logIn("Reader");
        Theme.post("http://api.example/app/flw_v31.php", new String[]{"mid", "pw", "oid", "iv"},
                new String[]{me[2], AppUtils.md5(me[1]), writer[2], "32"});

        MainActivity main = App.startMain().get();
        // With the default settings the post's image preview is shown.
        assertEquals(View.VISIBLE, firstPost().postImage.getVisibility());
        // A one-slot array lets openSettings hand back the MoreActivity it opened, so its
        // finishing can be checked after saving.
        MoreActivity[] more = new MoreActivity[1];
        SettingActivity settings = openSettings(main, more);

        // hideImageLinkSwitch is clicked while still enabled, before previews go off and disable
        // it; each switch click flips its default once.
        settings.fontRadio3.performClick();
        settings.hideImageLinkSwitch.performClick();
        settings.previewImageSwitch.performClick();
        settings.bioSwitch.performClick();
        settings.animationSwitch.performClick();
        settings.extraEmojiSwitch.performClick();
        settings.gallerySwitch.performClick();
        shadowOf(settings).clickMenuItem(R.id.action_done);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Every default passed to the getters is the opposite of the expected value, so a key that
        // was never written fails its check; fontRadio3 is stored as font 2.
        assertEquals(2, prefs.getInt("font", -1));
        assertEquals(0, prefs.getInt("ct", -1));
        assertFalse(prefs.getBoolean("showPreviewImages", true));
        assertTrue(prefs.getBoolean("hideImagesLink", false));
        assertFalse(prefs.getBoolean("showBio", true));
        assertFalse(prefs.getBoolean("anim", true));
        assertTrue(prefs.getBoolean("extraEm", false));
        assertTrue(prefs.getBoolean("galleryEn", false));
        // Saving finishes all three activities, so the Main checked next is a new instance.
        assertTrue(settings.isFinishing() && more[0].isFinishing() && main.isFinishing());

        MainActivity restarted = App.next(MainActivity.class).get();
        // Only the font's file name is compared, after the path before the last slash is stripped.
        assertEquals("dastnevis.otf", shadowOf(AppUtils.font).getFontDescription().getFamilyName().replaceAll(".*/", ""));
        PostViewHolder post = firstPost();
        // With previews off the image is GONE, and the link stays in the post text because hiding
        // links is disabled while previews are off.
        assertEquals(View.GONE, post.postImage.getVisibility());
        assertTrue(post.text.getText().toString().contains("http://pics.example.com/sea.jpg"));
        SettingActivity again = openSettings(restarted);
        assertTrue(again.fontRadio3.isChecked());
        // Reopened settings reflect the saved values: the chosen font, and hide-links still
        // disabled.
        assertFalse(again.hideImageLinkSwitch.isEnabled());
    }

    // J151: up leaves without saving
    @Test
    public void upLeavesWithoutSaving() {
        MainActivity main = App.startMain().get();
        SettingActivity settings = openSettings(main);
        // These changes are dropped by up: no font or anim key is written, Main keeps running and
        // no activity is started.
        settings.fontRadio5.performClick();
        settings.animationSwitch.performClick();
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        assertFalse(main.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertFalse(prefs.contains("font"));
        assertFalse(prefs.contains("anim"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static SettingActivity openSettings(MainActivity main) {
        return openSettings(main, new MoreActivity[1]);
    }

    /** Main's menu, then More's settings item, as a user goes. */
    private static SettingActivity openSettings(MainActivity main, MoreActivity[] more) {
        // The settings entry has no id used here, so it is found by matching the mnu_setting label
        // among the TextViews of More's window.
        shadowOf(main).clickMenuItem(R.id.action_more);
        more[0] = App.next(MoreActivity.class).get();
        find(more[0].getWindow().getDecorView(), more[0].getString(R.string.mnu_setting)).performClick();
        // The loop that follows empties the queue of started activities, so later
        // getNextStartedActivity checks see only what happens after settings opened.
        SettingActivity settings = App.next(SettingActivity.class).get();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        return settings;
    }

    /** The first post of the "کافه من" list of the Main shown last. */
    private static PostViewHolder firstPost() {
        // pagerAdapter is static, so it holds the fragments of the Main created last, and fragment
        // 0 holds the list checked here.
        RecyclerView list = MainActivity.pagerAdapter.fragments.get(0).getView().findViewById(R.id.recycler_view);
        App.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // Measuring and laying the list out at 1080 by 1920 makes it bind its first row; without
        // this findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        PostViewHolder holder = (PostViewHolder) list.findViewHolderForAdapterPosition(0);
        assertNotNull(holder);
        return holder;
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given text; returns
     * null when there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
