/*
 * Robolectric tests drive SearchActivity, opened from Main's search menu or from LinkHandler,
 * through its user and hashtag tabs, typed and tapped searches, paging and toasts. Each test first
 * builds its data on the server with Theme.post, writing posts and follows for accounts from
 * App.newAccount (mail, password, id at indexes 0 to 2). It then opens the screen and waits.
 * main() waits for ForumCache.loaded, and waitFor waits for canLoadMore before draining the main
 * looper. Names and tags get a letters-only suffix from unique(), so each test finds only its own
 * data.
 */
package ir.zenrira.cafejomle.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.theme.Theme;
import app.util.AppUtils;
import app.util.ForumCache;
import app.util.LinkHandler;
import ir.zenrira.cafejomle.R;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void freshStart() {
        // ForumCache is static and keeps its value between tests in one JVM; without this reset
        // main() would not wait for a fresh load.
        ForumCache.loaded = false; // a new process: the elected feed brings the suggestions again
    }

    private static String unique() {
        // nanoTime in base 36 with its digits stripped leaves only letters, e.g. 5x3kq9z becomes
        // xkqz.
        return Long.toString(System.nanoTime(), 36).replaceAll("[0-9]", "");
    }

    /** Posts the text as that user's app does; gives the post id. */
    private static String write(String[] who, String text) throws Exception {
        // Sends the member id, the MD5 of the password, a fixed iv and the text in base64; the pid
        // field of the JSON reply is the new post's id.
        return Theme.post("http://server.example/app/writePost_v31.php", new String[]{"mid", "pw", "iv", "t"},
                new String[]{who[2], AppUtils.md5(who[1]), "32", AppUtils.base64Encode(text)}).getString("pid");
    }

    /**
     * The reply is ignored; the tests only rely on the follow being recorded.
     */
    private static void follow(String[] who, String[] whom) {
        Theme.post("http://server.example/app/flw_v31.php", new String[]{"mid", "pw", "iv", "oid"},
                new String[]{who[2], AppUtils.md5(who[1]), "32", whom[2]});
    }

    private static MainActivity main() {
        MainActivity main = App.startMain().get();
        // The hashtag tab's row count is checked against ForumCache.hashtags, so search is opened
        // only after that cache has loaded.
        App.waitUntil(() -> ForumCache.loaded);
        return main;
    }

    /** A hashtag used in five posts, so that the elected feed suggests it; gives the tag. */
    private static String suggestedTag(String prefix) throws Exception {
        String tag = prefix + unique();
        String[] author = App.newAccount("Author");
        for (int i = 0; i < 5; i++) write(author, "post " + i + " #" + tag);
        return tag;
    }

    /** Main's menu "search". */
    private static SearchActivity open() {
        ((Toolbar) main().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_search, 0);
        return App.next(SearchActivity.class).get();
    }

    private static void waitFor(SearchActivity search) {
        // Waits until canLoadMore is true, which these tests take as the search having returned,
        // then idles the main looper so the adapter's updates are applied.
        App.waitUntil(() -> search.canLoadMore);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(SearchActivity search) {
        return search.findViewById(R.id.recycler);
    }

    private static View row(SearchActivity search, int position) {
        // Scrolling and idling first makes the RecyclerView bind the row; for a row that is not
        // laid out, findViewHolderForAdapterPosition gives null.
        list(search).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list(search).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void type(SearchActivity search, String text) {
        // Only sets the text; nothing is searched until the editor action or the search button.
        search.searchEditText.setText(text);
    }

    /** The search icon next to the text box (android:onClick="btnSearch"). */
    private static void pressSearchButton(SearchActivity search) {
        ((ViewGroup) search.searchEditText.getParent()).getChildAt(2).performClick();
    }

    @Test
    public void usersTabShowsTheSuggestedUsers() throws Exception { // J106
        String name = "Setareh" + unique();
        String[] star = App.newAccount(name);
        for (int i = 0; i < 5; i++) follow(App.newAccount("Fan"), star); // the most followed are suggested
        SearchActivity search = open();
        // The new user is in the list before any search, and switching to hashtags and back must
        // bring the user suggestions again.
        assertTrue(App.texts(list(search)).contains(name));

        search.findViewById(R.id.rbHashtag).performClick();
        search.findViewById(R.id.rbUser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(App.texts(list(search)).contains(name));
    }

    @Test
    public void hashtagsTabShowsTheSuggestedOnesMarkedNewThenTheBuiltInOnes() throws Exception { // J107
        String tag = suggestedTag("sug");
        SearchActivity search = open();
        search.findViewById(R.id.rbHashtag).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> tags = search.hashtagAdapter.hashtags;
        // The suggested tag must come before the built-in ones, and the adapter holds ForumCache's
        // tags plus ten more, e.g. 3 suggested give 13 rows.
        int position = tags.indexOf(tag), builtIn = tags.indexOf("عاشقانه");
        assertTrue(position >= 0 && position < builtIn);
        assertEquals(ForumCache.hashtags.size() + 10, search.hashtagAdapter.getItemCount());
        assertEquals("#" + tag, App.texts(row(search, position)).get(0));
        // ivNew marks suggested rows only; built-in rows keep it INVISIBLE, which unlike GONE
        // still takes up its space.
        assertEquals(View.VISIBLE, row(search, position).findViewById(R.id.ivNew).getVisibility());
        assertEquals(View.INVISIBLE, row(search, builtIn).findViewById(R.id.ivNew).getVisibility());
    }

    @Test
    public void searchesTheTypedTextForUsersAndHashtagPosts() throws Exception { // J108
        String name = "Kourosh" + unique(), tag = "tag" + unique();
        String[] kourosh = App.newAccount(name);
        write(kourosh, "a rainy day #" + tag);
        SearchActivity search = open();

        // The query is padded and in upper case yet still finds the user, so the text is trimmed
        // and case is ignored; the result shows the name, then the @user handle built from the id.
        type(search, "  " + name.toUpperCase() + " ");
        search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(search);
        assertEquals(List.of(name, "@user" + kourosh[2]), App.texts(list(search)));

        search.findViewById(R.id.rbHashtag).performClick();
        type(search, tag);
        pressSearchButton(search);
        waitFor(search);
        // On the hashtag tab the same box searches posts, and only one post carries this tag.
        assertEquals(1, search.postAdapter.getItemCount());
        assertTrue(App.texts(row(search, 0)).contains("a rainy day #" + tag));
    }

    @Test
    public void tappingAHashtagSearchesIt() throws Exception { // J109
        String tag = suggestedTag("tap");
        SearchActivity search = open();
        search.findViewById(R.id.rbHashtag).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Tapping a tag's text puts it into the box without the # and runs a hashtag search;
        // newest comes first, so post 4 of the five is row 0.
        row(search, search.hashtagAdapter.hashtags.indexOf(tag)).findViewById(R.id.tvHashtag).performClick();
        waitFor(search);
        assertEquals(tag, search.searchEditText.getText().toString());
        assertEquals(5, search.postAdapter.getItemCount());
        assertTrue(App.texts(row(search, 0)).contains("post 4 #" + tag));
    }

    @Test
    public void aLinkOpensSearchFilledInAndRunsIt() throws Exception { // J110
        String tag = "link" + unique(), name = "Dariush" + unique();
        String[] dariush = App.newAccount(name);
        write(dariush, "see #" + tag);
        main();
        // LinkHandler needs no view here: openLink on a url starting with # or @ starts a new
        // SearchActivity with the matching tab checked and the box filled, and the search runs at
        // once.
        LinkHandler link = new LinkHandler();

        link.url = "#" + tag;
        link.openLink();
        SearchActivity search = App.next(SearchActivity.class).get();
        waitFor(search);
        assertTrue(((RadioButton) search.findViewById(R.id.rbHashtag)).isChecked());
        assertEquals(tag, search.searchEditText.getText().toString());
        assertEquals(1, search.postAdapter.getItemCount());

        link.url = "@user" + dariush[2];
        link.openLink();
        SearchActivity users = App.next(SearchActivity.class).get();
        waitFor(users);
        assertTrue(((RadioButton) users.findViewById(R.id.rbUser)).isChecked());
        // The user search fills users, and its first entry is the linked user.
        assertEquals(name, users.users.get(0).name);
    }

    @Test
    public void scrollingDownLoadsMoreUntilNothingIsLeft() throws Exception { // J111
        String tag = "more" + unique();
        String[] author = App.newAccount("Author");
        // Twelve posts against pages of ten: the first search shows ten.
        for (int i = 0; i < 12; i++) write(author, "post " + i + " #" + tag);
        SearchActivity search = open();
        search.findViewById(R.id.rbHashtag).performClick();
        type(search, tag);
        pressSearchButton(search);
        waitFor(search);
        assertEquals(10, search.postAdapter.getItemCount());

        // The scroll past the end asks for the next page inside App.backgroundOnly; the check
        // right after shows the list unchanged until waitFor lets the main looper run.
        App.backgroundOnly(() -> {
            list(search).scrollBy(0, 100000);
            return null;
        });
        assertEquals(10, search.posts.size()); // the next page reaches the list on screen on the main thread
        waitFor(search);
        assertEquals(12, search.postAdapter.getItemCount());
        // Newest first, so the oldest post, post 0, ends last at index 11.
        assertEquals("post 0 #" + tag, search.posts.get(11).postText);

        // A third page brings nothing: the no-results toast shows and the count stays at twelve.
        list(search).scrollBy(0, 100000);
        waitFor(search);
        assertEquals("موردی یافت نشد.", ShadowToast.getTextOfLatestToast());
        assertEquals(12, search.postAdapter.getItemCount());
    }

    @Test
    public void tappingAFoundUserOpensTheirPage() throws Exception { // J112
        String name = "Roya" + unique();
        String[] roya = App.newAccount(name);
        SearchActivity search = open();
        type(search, name);
        pressSearchButton(search);
        waitFor(search);
        // The start of OtherPageActivity is read from the application's shadow; it carries the
        // user's id as oid and the name as ut.
        row(search, 0).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OtherPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(roya[2], page.getStringExtra("oid"));
        assertEquals(name, page.getStringExtra("ut"));
    }

    @Test
    public void theBackButtonLeaves() { // J114
        // Child 0 of the search box's parent is the back button, and child 2 is the icon that
        // pressSearchButton clicks.
        SearchActivity search = open();
        ((ViewGroup) search.searchEditText.getParent()).getChildAt(0).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void tooShortNothingFoundAndOfflineAreToldInAToast() { // J108's checks and r = 1
        SearchActivity search = open();
        // After trimming only one letter is left, which is too short: a toast says so, no load
        // starts and canLoadMore stays true.
        type(search, " a ");
        pressSearchButton(search);
        assertEquals("تعداد حروف برای جستجو کافی نیست.", ShadowToast.getTextOfLatestToast());
        assertTrue(search.canLoadMore);

        // A name that matches nobody gets the no-results toast once the search returns.
        type(search, "nobody" + unique());
        pressSearchButton(search);
        waitFor(search);
        assertEquals("موردی یافت نشد.", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the search is refused before any request, so the offline toast
        // shows at once and canLoadMore is untouched.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(search, "someone");
        pressSearchButton(search);
        assertEquals("لطفا اينترنت خود را بررسی کنيد.", ShadowToast.getTextOfLatestToast());
        assertTrue(search.canLoadMore);
    }
}
