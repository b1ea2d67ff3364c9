/*
 * Checks that the user info screen builds its WebView URL from the "oid" extra. The URL is signed
 * with the viewer's id and md5 password hash when logged in and left plain for a guest. The page
 * the server returns must name both the viewed user and the viewer.
 */
package ir.zenrira.cafejomle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.util.AppUtils;
import ir.zenrira.cafejomle.R;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class UserMoreInfoActivityTest {

    /**
     * Builds the screen for the given id and returns the URL its WebView last loaded.
     */
    private static String loadedUrl(String oid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMoreInfoActivity.class).putExtra("oid", oid);
        UserMoreInfoActivity screen = Robolectric.buildActivity(UserMoreInfoActivity.class, intent).setup().get();
        return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    // J161: the WebView loads the user's info page, signed with my id and password; the stand-in serves it.
    @Test
    public void loadsTheUsersInfoPage() throws Exception {
        String[] me = App.logIn("Viewer");
        String[] other = App.newAccount("Shirin");
        String url = loadedUrl(other[2]);
        // i is my id, p is the md5 of my password and t is the viewed user's id.
        assertEquals("http://api.example/cafejomle/otherInfo?i=" + me[2] + "&p=" + AppUtils.md5(me[1]) + "&t=" + other[2], url);
        try (InputStream page = new URL(url).openStream()) { // through the stand-in, as the WebView would
            String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("Shirin (@user" + other[2] + ")") && html.contains("Viewed by Viewer"));
        }
    }

    // J161: a guest gets the plain page.
    @Test
    public void guestGetsThePlainPage() {
        App.startMain();
        // For a guest no parameters are added, even though an oid is passed.
        assertEquals("http://api.example/cafejomle/otherInfo", loadedUrl("1"));
    }
}
