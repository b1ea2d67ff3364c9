package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.zenrira.cafejomle.Activities.LawsActivity;
import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.Activities.SupportActivity;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class LinkHandlerTest {

    // J48, J140: the special tags open their screens. The JVM's \w, unlike Android's, takes no Persian letters, so the
    // feed's hashtag pattern links none of them here: the test hands the tag to the handler that a tapped link calls.
    @Test
    public void specialTagsOpenTheirScreens() {
        MainActivity main = App.startMain().get();
        LinkHandler handler = new LinkHandler();
        handler.url = "#قوانین";
        handler.openLink();
        assertEquals(LawsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        handler.url = "#حمایت";
        handler.openLink();
        assertEquals(SupportActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        handler.url = "#سامینتک";
        handler.openLink();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://vendor.example", browser.getDataString());
    }
}
