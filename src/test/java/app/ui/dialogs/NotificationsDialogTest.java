/*
 * Robolectric tests of the notifications dialog that opens from the badge in Main's toolbar.
 * fiveNotifications() builds one scenario in which Bita likes, comments on, replies to, mentions
 * and follows Ali. It then starts Main, and open() taps the badge, takes the latest dialog and
 * waits until its refresh ends. The assertions read the dialog's notification types in order,
 * their isNew flags, and the number of rows in the local "notifs" table. Between them the tests
 * cover fetching and storing, refreshing, filters, clearing, where row taps lead, offline opening
 * and a refused password.
 */
package app.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.model.Notification;
import app.theme.Theme;
import app.util.AppUtils;
import app.util.NotifDbHelper;
import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.Activities.OtherPageActivity;
import ir.zenrira.cafejomle.Activities.PostActivity;
import ir.zenrira.cafejomle.R;
import support.App;

@RunWith(RobolectricTestRunner.class)
public class NotificationsDialogTest {

    /**
     * These fields are set only by fiveNotifications(), so only the tests that call it may read
     * them.
     */
    private String[] me, bita;
    private String myPost, myComment, bitaComment, bitaReply, bitaPost, bitaMention;

    /** A request to the stand-in made as that user's app sends it. */
    private static JSONObject as(String[] who, String endpoint, String... kv) {
        // There are three fixed slots, plus one for each key-value pair in kv, so kv must have an
        // even length; with 3 entries the second key lands past the end and throws. For example,
        // ("pid", x, "t", y) makes arrays of 5: mid, pw, iv, pid, t.
        String[] keys = new String[kv.length / 2 + 3], values = new String[kv.length / 2 + 3];
        keys[0] = "mid"; values[0] = who[2];
        keys[1] = "pw"; values[1] = AppUtils.md5(who[1]);
        keys[2] = "iv"; values[2] = "32";
        for (int i = 0; i < kv.length; i += 2) {
            // Because i steps by 2, pair number i/2 goes into the slot after the three fixed ones.
            keys[i / 2 + 3] = kv[i];
            values[i / 2 + 3] = kv[i + 1];
        }
        return Theme.post("http://server.example/app/" + endpoint, keys, values);
    }

    private static String write(String[] who, String text) throws Exception {
        // The text is base64-encoded as the app sends it, and the new post's id is returned as a
        // string.
        return as(who, "writePost_v31.php", "t", AppUtils.base64Encode(text)).getString("pid");
    }

    private static String comment(String[] who, String pid, String text, String replyTo) throws Exception {
        // Callers pass "0" for a plain comment and another comment's id for a reply.
        return as(who, "writeComment_v31.php", "pid", pid, "t", AppUtils.base64Encode(text), "rt", replyTo).getString("cid");
    }

    /** I am logged in; Bita likes my post, comments on it, replies to my comment, mentions me and follows me. */
    private MainActivity fiveNotifications() throws Exception {
        bita = App.newAccount("Bita");
        me = App.logIn("Ali");
        myPost = write(me, "my first post");
        // Ali's own comment only gives Bita something to reply to, and it is not among the five
        // notifications the tests expect.
        myComment = comment(me, myPost, "my own comment", "0");
        as(bita, "like_v31.php", "pid", myPost);
        bitaComment = comment(bita, myPost, "nice one", "0");
        bitaReply = comment(bita, myPost, "thanks to you", myComment);
        bitaPost = write(bita, "her post");
        // The mention is a comment on Bita's own post, so Ali is notified only for being
        // mentioned.
        bitaMention = comment(bita, bitaPost, "hi @user" + me[2], "0");
        as(bita, "flw_v31.php", "oid", me[2]);
        // The five actions happen in the order like (1), comment (2), reply (8), mention (7),
        // follow (3); the dialog lists them newest first, as 3, 7, 8, 2, 1.
        return App.startMain().get();
    }

    private static NotificationsDialog open(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The badge is the action view of a toolbar menu item, so the dialog opens on a click of
        // that view.
        toolbar.getMenu().findItem(R.id.menu_badge).getActionView().performClick();
        NotificationsDialog dialog = (NotificationsDialog) ShadowDialog.getLatestDialog();
        // Advancing the main looper by 150 ms runs the delayed tasks posted on opening before the
        // refresh state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        App.waitUntil(() -> !dialog.refreshLayout.isRefreshing());
        return dialog;
    }

    private static void tap(NotificationsDialog dialog, View view) {
        view.performClick();
        App.waitUntil(() -> !dialog.refreshLayout.isRefreshing());
    }

    private static List<Integer> types(NotificationsDialog dialog) {
        List<Integer> out = new ArrayList<>();
        for (Notification n : dialog.notifications) out.add(n.notifType);
        return out;
    }

    /** Per row: fetched just now (the app's Notification.isNew is true for fetched rows, false for stored ones). */
    private static List<Boolean> fresh(NotificationsDialog dialog) {
        List<Boolean> out = new ArrayList<>();
        for (Notification n : dialog.notifications) out.add(n.isNew);
        return out;
    }

    private static long stored() {
        return DatabaseUtils.queryNumEntries(new NotifDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase(), "notifs");
    }

    private static RecyclerView.ViewHolder row(NotificationsDialog dialog, int position) {
        RecyclerView recycler = dialog.findViewById(R.id.recycler);
        // View holders exist only for rows that are laid out, so the row is scrolled in and the
        // looper idled; otherwise the lookup can return null.
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return recycler.findViewHolderForAdapterPosition(position);
    }

    private static Intent started() {
        // Each call takes the next started intent off a queue, so calls made in order match the
        // taps made in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void showsTheNewNotificationsStoresThemAndResetsTheBadge() throws Exception { // J100
        MainActivity main = fiveNotifications();
        // The badge shows the count of five unread notifications before the dialog opens.
        App.waitUntil(() -> "۵".equals(MainActivity.badgeText.getText().toString()));
        NotificationsDialog dialog = open(main);
        assertEquals(List.of(3, 7, 8, 2, 1), types(dialog));
        assertTrue(App.texts(row(dialog, 0).itemView).contains("Bita"));
        assertEquals(View.INVISIBLE, MainActivity.badgeText.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.mess_layout).getVisibility());
        // Opening the dialog stores all five fetched rows.
        assertEquals(5, stored());

        // opened again: nothing new on the server, the stored history is shown in the same order
        dialog.dismiss();
        dialog = open(main);
        assertEquals(List.of(3, 7, 8, 2, 1), types(dialog));
        // Nothing new was fetched, so every row comes from storage and none is marked new.
        assertEquals(List.of(false, false, false, false, false), fresh(dialog));
    }

    @Test
    public void refreshPutsTheNewOnesAboveTheHistory() throws Exception { // J101
        String[] bita = App.newAccount("Bita");
        String[] me = App.logIn("Ali");
        as(bita, "like_v31.php", "pid", write(me, "one"));
        NotificationsDialog dialog = open(App.startMain().get());
        assertEquals(List.of(1), types(dialog));

        as(bita, "flw_v31.php", "oid", me[2]);
        App.pull(dialog.refreshLayout);
        App.waitUntil(() -> !dialog.refreshLayout.isRefreshing());
        assertEquals(List.of(3, 1), types(dialog));
        // The follow fetched on the pull sits above the stored like, and only the fetched row is
        // new.
        assertEquals(List.of(true, false), fresh(dialog));
    }

    @Test
    public void filtersByType() throws Exception { // J102
        NotificationsDialog dialog = open(fiveNotifications());
        tap(dialog, dialog.findViewById(R.id.ivStar));
        assertEquals(List.of(1), types(dialog));
        tap(dialog, dialog.findViewById(R.id.ivComment));
        assertEquals(List.of(2), types(dialog));
        tap(dialog, dialog.findViewById(R.id.ivReply));
        assertEquals(List.of(8), types(dialog));
        tap(dialog, dialog.findViewById(R.id.ivMention));
        assertEquals(List.of(7), types(dialog));
        tap(dialog, dialog.findViewById(R.id.ivFollow));
        assertEquals(List.of(3), types(dialog));
        tap(dialog, dialog.findViewById(R.id.tvActivityTitle));
        assertEquals(List.of(3, 7, 8, 2, 1), types(dialog));

        // two filters tapped at once: the last one's rows, each once
        dialog.findViewById(R.id.ivStar).performClick();
        // The star filter is tapped without waiting, and the title is tapped right after it; the
        // final list must be the full one, with each row once and no rows added by the first
        // answer.
        tap(dialog, dialog.findViewById(R.id.tvActivityTitle));
        App.settle();
        assertEquals(List.of(3, 7, 8, 2, 1), types(dialog));
    }

    @Test
    public void clearsTheStoredOnesOfTheFilterAfterConfirming() throws Exception { // J103
        NotificationsDialog dialog = open(fiveNotifications());
        tap(dialog, dialog.findViewById(R.id.ivFollow));

        dialog.findViewById(R.id.ivClearRecent).performClick();
        // Answering no leaves all five stored rows in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick(); // "نه"
        assertEquals(5, stored());

        dialog.findViewById(R.id.ivClearRecent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick(); // "آره"
        assertEquals(0, dialog.adapter.getItemCount());
        assertEquals("اعلانی وجود ندارد.", ((TextView) dialog.findViewById(R.id.mess_text)).getText().toString());
        // Only the rows of the active follow filter are deleted, so 4 remain and the empty list
        // shows the no-notifications message.
        assertEquals(4, stored());

        tap(dialog, dialog.findViewById(R.id.tvActivityTitle));
        assertEquals(List.of(7, 8, 2, 1), types(dialog));
    }

    @Test
    public void tappingARowOpensItsPostAtTheCommentOrTheFollowersPage() throws Exception { // J104
        NotificationsDialog dialog = open(fiveNotifications());

        // Rows are in the order 3, 7, 8, 2, 1, so position 4 is the like, 3 the comment, 2 the
        // reply, 1 the mention and 0 the follow.
        row(dialog, 4).itemView.performClick(); // like: my post
        Intent like = started();
        assertEquals(PostActivity.class.getName(), like.getComponent().getClassName());
        assertEquals(myPost, like.getStringExtra("pid"));

        row(dialog, 3).itemView.performClick(); // comment: my post, at Bita's comment
        Intent comment = started();
        assertEquals(myPost, comment.getStringExtra("pid"));
        assertEquals(bitaComment, comment.getStringExtra("ci"));
        PostActivity post = Robolectric.buildActivity(PostActivity.class, comment).setup().get();
        // Building PostActivity from the comment's intent must find the comment, which sets
        // commentPosition to a value other than 0.
        App.waitUntil(() -> post.commentPosition != 0);

        row(dialog, 2).itemView.performClick(); // reply to my comment
        Intent reply = started();
        assertEquals(myPost, reply.getStringExtra("pid"));
        assertEquals(bitaReply, reply.getStringExtra("ci"));
        row(dialog, 1).itemView.performClick(); // mention in a comment on Bita's post
        Intent mention = started();
        assertEquals(bitaPost, mention.getStringExtra("pid"));
        assertEquals(bitaMention, mention.getStringExtra("ci"));

        row(dialog, 0).itemView.performClick(); // follow: Bita's page
        Intent follow = started();
        assertEquals(OtherPageActivity.class.getName(), follow.getComponent().getClassName());
        assertEquals(bita[2], follow.getStringExtra("oid"));
    }

    @Test
    public void tappingTheAvatarOpensTheSendersPage() throws Exception { // J105
        NotificationsDialog dialog = open(fiveNotifications());
        // Position 1 is the mention row; its avatar opens Bita's page and passes her title.
        row(dialog, 1).itemView.findViewById(R.id.image).performClick();
        Intent page = started();
        assertEquals(OtherPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(bita[2], page.getStringExtra("oid"));
        assertEquals("Bita", page.getStringExtra("ut"));
    }

    @Test
    public void offlineShowsTheStoredOnesAndLeavesTheNewOnTheServer() throws Exception { // J100 without network
        MainActivity main = fiveNotifications();
        NotificationsDialog dialog = open(main);
        dialog.dismiss();
        // This like is made while the dialog is closed, so it waits on the server until the next
        // online fetch.
        as(bita, "like_v31.php", "pid", write(me, "second"));
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        dialog = open(main);
        // With no network, only the five stored rows are shown and the new like is not fetched.
        assertEquals(List.of(3, 7, 8, 2, 1), types(dialog));

        shadowOf(cm).setActiveNetworkInfo(network);
        dialog.dismiss();
        dialog = open(main);
        // Once the network is back, the like is fetched and placed above the five stored rows.
        assertEquals(List.of(1, 3, 7, 8, 2, 1), types(dialog));
    }

    @Test
    public void aRefusedPasswordShowsTheServerErrorAndKeepsTheBadge() throws Exception { // J100, r = 0
        MainActivity main = fiveNotifications();
        App.waitUntil(() -> MainActivity.badgeText.getVisibility() == View.VISIBLE);
        // the password was changed on another device
        as(me, "editProfile_v32.php", "uid", me[2], "opw", AppUtils.md5(me[1]), "pw", AppUtils.md5("other"),
                "m", me[0], "ut", AppUtils.base64Encode("Ali"));
        NotificationsDialog dialog = open(main);
        assertEquals(main.getString(R.string.serv_err), ((TextView) dialog.findViewById(R.id.mess_text)).getText().toString());
        // Nothing was fetched, so the server error is shown and the badge stays visible.
        assertEquals(View.VISIBLE, MainActivity.badgeText.getVisibility());
    }
}
