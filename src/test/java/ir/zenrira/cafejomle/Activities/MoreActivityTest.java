/*
 * Checks the More screen. Each row, found by its visible text, must start the expected activity or
 * chooser intent. The store row appears only after a logged-in Main has set
 * MainActivity.storeEnabled, and the up arrow closes the screen. openMore always reaches More
 * through Main's action_more item. tap empties the started-activity queue, clicks the row and
 * returns the intent that the click started.
 */
package ir.zenrira.cafejomle.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.zenrira.cafejomle.R;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    // J12 reaches More; J132, J134, J136, J137, J138, J140: each item starts its screen
    @Test
    public void itemsStartTheirScreens() {
        MoreActivity more = openMore();
        // Parallel arrays: the row labelled items[i] must start screens[i].
        int[] items = {R.string.mnu_support, R.string.mnu_cafe_online, R.string.mnu_setting, R.string.mnu_about,
                R.string.mnu_guide, R.string.mnu_laws};
        Class<?>[] screens = {SupportActivity.class, CafeOnlineActivity.class, SettingActivity.class, AboutActivity.class,
                GuideActivity.class, LawsActivity.class};
        for (int i = 0; i < items.length; i++)
            assertEquals(screens[i].getName(), tap(more, items[i]).getComponent().getClassName());
    }

    // J130 invite, J131 send the app, J139 feedback mail, J135 products in the browser
    @Test
    public void shareMailAndBrowserItems() {
        MoreActivity more = openMore();

        // Invite, share and feedback are wrapped in a chooser, so the real intent is read from
        // EXTRA_INTENT.
        Intent invite = tap(more, R.string.mnu_invite).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertEquals("text/plain", invite.getType());
        assertEquals("کافه جمله رو از مارکت های اندرویدی دانلود کن", invite.getStringExtra(Intent.EXTRA_TEXT));

        Intent apk = tap(more, R.string.mnu_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, apk.getAction());
        // The stream must be a content URI under the FileProvider authority, named after the
        // installed apk file.
        Uri stream = apk.getParcelableExtra(Intent.EXTRA_STREAM); // the apk, through the app's FileProvider
        assertEquals("content", stream.getScheme());
        assertEquals("ir.zenrira.cafejomle.files", stream.getAuthority());
        assertEquals(new java.io.File(more.getApplicationInfo().sourceDir).getName(), stream.getLastPathSegment());
        // Without the read-grant flag, the receiving app could not open the content URI.
        assertTrue((apk.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        Intent mail = tap(more, R.string.mnu_comment).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("نظر و پیشنهاد", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent products = tap(more, R.string.mnu_products);
        assertEquals(Intent.ACTION_VIEW, products.getAction());
        assertEquals("http://site.example", products.getDataString());
    }

    // J133: the store entry shows only when logged in and the "کافه من" feed said so
    @Test
    public void storeEntryOnlyForLoggedInUsersOnceCafeManAllowsIt() throws Exception {
        // The static field is cleared first, so the hidden-row check does not depend on what an
        // earlier test left set.
        MainActivity.storeEnabled = false; // as in a fresh process
        assertEquals(View.GONE, openMore().findViewById(R.id.mnuStore).getVisibility());

        App.logIn("Store Fan");
        MainActivity main = App.startMain().get();
        // Main's feed load is what sets storeEnabled, so More is opened only after that happens.
        App.waitUntil(() -> MainActivity.storeEnabled);
        shadowOf(main).clickMenuItem(R.id.action_more);
        MoreActivity more = App.next(MoreActivity.class).get();
        assertEquals(View.VISIBLE, more.findViewById(R.id.mnuStore).getVisibility());
        assertEquals(View.VISIBLE, more.findViewById(R.id.mnuStoreSeperator).getVisibility());
        // When the store row shows, it leads to StoreActivity.
        assertEquals(StoreActivity.class.getName(), tap(more, R.string.mnu_store).getComponent().getClassName());
    }

    // J141: up closes More
    @Test
    public void upCloses() {
        MoreActivity more = openMore();
        shadowOf(more).clickMenuItem(android.R.id.home);
        assertTrue(more.isFinishing());
    }

    private static MoreActivity openMore() {
        MainActivity main = App.startMain().get();
        shadowOf(main).clickMenuItem(R.id.action_more);
        return App.next(MoreActivity.class).get();
    }

    /** Taps the item showing that text and gives the Intent it started. */
    private static Intent tap(Activity activity, int text) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The row is found by its displayed text, so a change to the string resource changes which
        // view is clicked.
        find(activity.getWindow().getDecorView(), activity.getString(text)).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A row that starts nothing fails here with a clear message instead of a later
        // NullPointerException.
        if (started == null) throw new AssertionError("nothing started");
        return started;
    }

    /**
     * A depth-first search that returns the first TextView whose whole text equals the given
     * string, in child order, or null when nothing matches.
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
