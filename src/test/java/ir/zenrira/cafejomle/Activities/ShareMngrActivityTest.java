package ir.zenrira.cafejomle.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.App;

@RunWith(RobolectricTestRunner.class)
public class ShareMngrActivityTest {

    /** Forgets the activities started so far (login, main). */
    private static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** Another app shares a text through the system share sheet, which finds the app by its intent filter. */
    private static ShareMngrActivity share(String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0).activityInfo;
        assertEquals(ShareMngrActivity.class.getName(), target.name);
        send.setClassName(target.packageName, target.name);
        return Robolectric.buildActivity(ShareMngrActivity.class, send).setup().get();
    }

    // J5, J6, J119: with the app not running, the shared text goes through MainActivity (extra st) to compose.
    @Test
    public void sharedTextReachesComposeThroughMain() throws Exception {
        App.logIn("Sharer");
        MainActivity.sharedContext = null; // the app's process is not running
        App.server();
        drainStarted();
        assertTrue(share("a line from elsewhere").isFinishing());

        MainActivity main = App.next(MainActivity.class).get();
        assertEquals("a line from elsewhere", main.getIntent().getStringExtra("st"));
        WritePostActivity compose = App.next(WritePostActivity.class).get();
        assertEquals("a line from elsewhere", compose.postEditText.getText().toString());
    }

    // J5, J119: with MainActivity running, compose opens directly with the shared text.
    @Test
    public void sharedTextOpensComposeWhenMainIsRunning() throws Exception {
        App.logIn("Sharer2");
        App.startMain();
        drainStarted();
        share("shared while running");
        WritePostActivity compose = App.next(WritePostActivity.class).get();
        assertEquals("shared while running", compose.postEditText.getText().toString());
    }

    // J5: a guest is told to register first and nothing opens.
    @Test
    public void guestIsToldToRegisterFirst() {
        App.startMain();
        drainStarted();
        assertTrue(share("from a guest").isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\u0628\u0627\u06cc\u062f \u0627\u0648\u0644 \u062b\u0628\u062a \u0646\u0627\u0645"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
