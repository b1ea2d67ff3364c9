package ir.zenrira.cafejomle.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.util.AppUtils;
import app.util.JsonHttpClient;
import ir.zenrira.cafejomle.R;
import support.App;

/** The web and text screens: Store, Entertainments, Guide, Cafe online, Support, About and Laws. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    // J154: the store page with the user's id and password hash; back returns to it, then closes; nothing is bought
    @Test
    public void storeLoadsTheUsersPageAndBackReturnsToItThenCloses() throws Exception {
        String[] me = App.logIn("Buyer");
        App.startMain();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, new Intent()).setup().get();
        String start = "https://store.example/cafeOnline/store.php?i=" + me[2] + "&p=" + AppUtils.md5(me[1]);
        ShadowWebView web = shadowOf(store.webView);
        assertEquals(start, web.getLastLoadedUrl());
        assertTrue(page(start).contains("Nothing has been bought for Buyer"));

        web.pushEntryToHistory(start);
        web.pushEntryToHistory("https://store.example/cafeOnline/theme.php?id=2");
        store.onBackPressed();
        assertEquals(start, web.getLastLoadedUrl());
        assertFalse(store.isFinishing());
        store.onBackPressed();
        assertTrue(store.isFinishing());
    }

    // J13 from Main's menu, J155: the entertainments page with id and password hash; back and up walk the history, then close
    @Test
    public void entertainmentsWalkTheirHistoryThenClose() throws Exception {
        String[] me = App.logIn("Player");
        shadowOf(App.startMain().get()).clickMenuItem(R.id.menu_entertainments);
        EntertainmentsActivity fun = App.next(EntertainmentsActivity.class).get();
        String start = "https://server.example/cafejomle/entertainments.php?i=" + me[2] + "&p=" + AppUtils.md5(me[1]);
        ShadowWebView web = shadowOf((WebView) fun.findViewById(R.id.wv));
        assertEquals(start, web.getLastLoadedUrl());
        assertTrue(page(start).contains("Player"));

        web.pushEntryToHistory(start);
        web.pushEntryToHistory("https://server.example/cafejomle/game1.php");
        web.pushEntryToHistory("https://server.example/cafejomle/game2.php");
        fun.onBackPressed();
        assertEquals("https://server.example/cafejomle/game1.php", ((WebView) fun.findViewById(R.id.wv)).getUrl());
        shadowOf(fun).clickMenuItem(android.R.id.home);
        assertEquals(start, ((WebView) fun.findViewById(R.id.wv)).getUrl());
        assertFalse(fun.isFinishing());
        fun.onBackPressed();
        assertTrue(fun.isFinishing());
    }

    // J13 as a guest: the page without id and password
    @Test
    public void guestEntertainmentsWithoutCredentials() {
        shadowOf(App.startMain().get()).clickMenuItem(R.id.menu_entertainments);
        EntertainmentsActivity fun = App.next(EntertainmentsActivity.class).get();
        assertEquals("https://server.example/cafejomle/entertainments.php",
                shadowOf((WebView) fun.findViewById(R.id.wv)).getLastLoadedUrl());
    }

    // J138: the guide page; back walks the history, then closes
    @Test
    public void guideLoadsItsPage() throws Exception {
        App.startMain();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, new Intent()).setup().get();
        ShadowWebView web = shadowOf((WebView) guide.findViewById(R.id.wv));
        assertTrue(page(web.getLastLoadedUrl()).contains("<title>Guide</title>"));
        web.pushEntryToHistory(web.getLastLoadedUrl());
        web.pushEntryToHistory("http://api.example/cafejomle/guide2.php");
        guide.onBackPressed();
        assertFalse(guide.isFinishing());
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
    }

    // J134: the cafe online page with the user's id and password hash
    @Test
    public void cafeOnlineLoadsItsPage() throws Exception {
        String[] me = App.logIn("Online");
        App.startMain();
        CafeOnlineActivity online = Robolectric.buildActivity(CafeOnlineActivity.class, new Intent()).setup().get();
        String url = shadowOf((WebView) online.findViewById(R.id.wv)).getLastLoadedUrl();
        assertTrue(url.endsWith("?i=" + me[2] + "&p=" + AppUtils.md5(me[1])));
        assertTrue(page(url).contains("Online"));
        online.onBackPressed();
        assertTrue(online.isFinishing());
    }

    // J152, J153: the two donation links open in the browser
    @Test
    public void supportDonationLinksOpenTheBrowser() {
        App.startMain();
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, new Intent()).setup().get();
        assertEquals("https://zarinp.al/PAYMENT_ID_1", click(support, R.id.c).getDataString());
        Intent once = click(support, R.id.d);
        assertEquals(Intent.ACTION_VIEW, once.getAction());
        assertEquals("https://zarinp.al/PAYMENT_ID_2", once.getDataString());
    }

    // J137, J140: about and laws show their texts
    @Test
    public void aboutAndLawsShowTheirTexts() {
        App.startMain();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent()).setup().get();
        String text = ((TextView) about.findViewById(R.id.tv)).getText().toString();
        assertTrue(text.startsWith(about.getString(R.string.app_name) + "\nنسخه " + about.getString(R.string.app_version)));
        LawsActivity laws = Robolectric.buildActivity(LawsActivity.class, new Intent()).setup().get();
        assertEquals(laws.getString(R.string.laws_text), ((TextView) laws.findViewById(R.id.tv)).getText().toString());
        shadowOf(laws).clickMenuItem(android.R.id.home);
        assertTrue(laws.isFinishing());
    }

    private static Intent click(Activity activity, int id) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        activity.findViewById(id).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The page the stand-in serves at that address (what the WebView would show). */
    /** The page the web view asks for, as the stand-in serves it. */
    private static String page(String url) throws Exception {
        try (InputStream in = new URL(JsonHttpClient.serverUrl(url)).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
