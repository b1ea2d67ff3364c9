/*
 * Shows a full-screen dialog that lists the user's notifications, merging fresh rows from the
 * server with rows kept in a local SQLite table. The title and five icons each set the filter
 * field and start a NotificationsLoader. A swipe refresh, and a first load 100 ms after creation,
 * do the same with the current filter. The loader empties the lists in onPreExecute, posts the
 * credentials and parses rows into its own lists in doInBackground, and then in onPostExecute
 * swaps those lists in, reads stored rows, saves the new ones, trims the table and sets the status
 * message. The clear icon deletes stored rows of the current type after a confirm.
 */
package app.ui.dialogs;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import app.theme.Theme;

import app.adapter.NotificationAdapter;
import app.model.Notification;
import app.util.AppUtils;
import app.util.JsonHttpClient;
import app.util.NotifDbHelper;
import app.util.Prefs;

import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsDialog extends Dialog {
    /**
     * Holds the notification type to show; 0 means all. The icons set title 0, star 1, comment 2,
     * follow 3, mention 7 and reply 8. Both doInBackground and onPostExecute read it at the moment
     * they run.
     */
    public int filter = 0;
    /**
     * notifications backs the adapter: server rows that match the filter, then stored rows.
     * fetched holds every parsed server row, whatever the filter, and is what gets written to the
     * database.
     */
    public List<Notification> notifications = new ArrayList<Notification>(), fetched = new ArrayList<Notification>();
    public NotificationAdapter adapter;
    public SwipeRefreshLayout refreshLayout;

    public NotificationsDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_notifications);

        findViewById(R.id.frame).setBackgroundColor(Theme.backgroundColor);
        final TextView title = (TextView) findViewById(R.id.tvActivityTitle);
        title.setTextColor(Theme.iconColor);
        ((ImageView) findViewById(R.id.ivClearRecent)).setColorFilter(Theme.iconColor);
        final ImageView star = (ImageView) findViewById(R.id.ivStar);
        // At start only the title is lit and every icon is inactive, which matches filter 0.
        star.setColorFilter(Theme.inactiveIconColor);
        final ImageView comment = (ImageView) findViewById(R.id.ivComment);
        comment.setColorFilter(Theme.inactiveIconColor);
        final ImageView reply = (ImageView) findViewById(R.id.ivReply);
        reply.setColorFilter(Theme.inactiveIconColor);
        final ImageView mention = (ImageView) findViewById(R.id.ivMention);
        mention.setColorFilter(Theme.inactiveIconColor);
        final ImageView follow = (ImageView) findViewById(R.id.ivFollow);
        follow.setColorFilter(Theme.inactiveIconColor);

        ((ImageView) findViewById(R.id.mess_img)).setColorFilter(Theme.iconColor);
        ((TextView) findViewById(R.id.mess_text)).setTextColor(Theme.iconColor);

        // Copies the current window attributes and changes only width and height, so the dialog
        // fills the screen and keeps its other window settings.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);

        recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.sharedContext));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is built over the notifications list. Later code edits that list and calls
        // notifyDataSetChanged instead of setting a new adapter.
        adapter = new NotificationAdapter(notifications);

        recyclerView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new NotificationsLoader().execute(Prefs.userId + "", Prefs.password);
            }
        });

        findViewById(R.id.ivClearRecent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TwoButtonDialog() {
                    @Override
                    public void onPositive() {
                        // Deletes stored rows of the current filter's type, then empties the
                        // on-screen list and shows the empty message without reloading.
                        NotifDbHelper notifDb = new NotifDbHelper(getContext());
                        notifDb.deleteByType(filter);
                        notifications.clear();
                        adapter.notifyDataSetChanged();
                        ((TextView) findViewById(R.id.mess_text)).setText("\u0627\u0639\u0644\u0627\u0646\u06cc \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f.");
                        findViewById(R.id.mess_layout).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNegative() {
                    }
                }.show(MainActivity.sharedContext, "\u0645\u0637\u0645\u0626\u0646\u06cc \u0645\u06cc\u062e\u0648\u0627\u06cc \u0627\u06cc\u0646 \u0627\u0639\u0644\u0627\u0646\u0627\u062a \u0631\u0648 \u067e\u0627\u06a9 \u06a9\u0646\u06cc\u061f", "\u0622\u0631\u0647", "\u0646\u0647");
            }
        });

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each filter handler follows one pattern: set filter, light only its own control,
                // start a new loader. Earlier loaders are not cancelled, so several can run at
                // once.
                filter = 0;
                title.setTextColor(Theme.iconColor);
                star.setColorFilter(Theme.inactiveIconColor);
                comment.setColorFilter(Theme.inactiveIconColor);
                reply.setColorFilter(Theme.inactiveIconColor);
                mention.setColorFilter(Theme.inactiveIconColor);
                follow.setColorFilter(Theme.inactiveIconColor);
                new NotificationsLoader().execute(Prefs.userId + "", Prefs.password);
            }
        });
        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter = 1;
                title.setTextColor(Theme.inactiveIconColor);
                star.setColorFilter(Theme.iconColor);
                comment.setColorFilter(Theme.inactiveIconColor);
                reply.setColorFilter(Theme.inactiveIconColor);
                mention.setColorFilter(Theme.inactiveIconColor);
                follow.setColorFilter(Theme.inactiveIconColor);
                new NotificationsLoader().execute(Prefs.userId + "", Prefs.password);
            }
        });
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter = 2;
                title.setTextColor(Theme.inactiveIconColor);
                star.setColorFilter(Theme.inactiveIconColor);
                comment.setColorFilter(Theme.iconColor);
                reply.setColorFilter(Theme.inactiveIconColor);
                mention.setColorFilter(Theme.inactiveIconColor);
                follow.setColorFilter(Theme.inactiveIconColor);
                new NotificationsLoader().execute(Prefs.userId + "", Prefs.password);
            }
        });
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply and mention codes, 8 and 7, must match the type codes that the server
                // sends in column 0 and that are stored in notifType.
                filter = 8;
                title.setTextColor(Theme.inactiveIconColor);
                star.setColorFilter(Theme.inactiveIconColor);
                comment.setColorFilter(Theme.inactiveIconColor);
                reply.setColorFilter(Theme.iconColor);
                mention.setColorFilter(Theme.inactiveIconColor);
                follow.setColorFilter(Theme.inactiveIconColor);
                new NotificationsLoader().execute(Prefs.userId + "", Prefs.password);
            }
        });
        mention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter = 7;
                title.setTextColor(Theme.inactiveIconColor);
                star.setColorFilter(Theme.inactiveIconColor);
                comment.setColorFilter(Theme.inactiveIconColor);
                reply.setColorFilter(Theme.inactiveIconColor);
                mention.setColorFilter(Theme.iconColor);
                follow.setColorFilter(Theme.inactiveIconColor);
                new NotificationsLoader().execute(Prefs.userId + "", Prefs.password);
            }
        });
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 9 rows have no icon of their own, so only filter 0 shows them.
                filter = 3;
                title.setTextColor(Theme.inactiveIconColor);
                star.setColorFilter(Theme.inactiveIconColor);
                comment.setColorFilter(Theme.inactiveIconColor);
                reply.setColorFilter(Theme.inactiveIconColor);
                mention.setColorFilter(Theme.inactiveIconColor);
                follow.setColorFilter(Theme.iconColor);
                new NotificationsLoader().execute(Prefs.userId + "", Prefs.password);
            }
        });

        // Posts the first load 100 ms later on this thread's looper, so it runs after onCreate has
        // returned and the views exist.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new NotificationsLoader().execute(Prefs.userId + "", Prefs.password);
            }
        }, 100);
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker. An
     * AsyncTask instance runs only once, so each trigger builds a new loader.
     */
    public class NotificationsLoader extends AsyncTask<String, Void, Integer> {
        /**
         * Network state is read when the loader is built, before execute. If it is false,
         * doInBackground returns 5 at once.
         */
        public boolean online = AppUtils.isNetworkConnected(getContext());
        // read in the background; the dialog's lists take them on the main thread
        public final List<Notification> shown = new ArrayList<Notification>(), got = new ArrayList<Notification>();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            refreshLayout.setRefreshing(true);
            // Clearing both lists before the request leaves the spinner showing over an empty list
            // until the result arrives.
            notifications.clear();
            fetched.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public Integer doInBackground(String... p) {
            if (!online) return 5;

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mid", p[0]));
            // Sends the user id as mid and the MD5 hash of the password as pw.
            params.add(new BasicNameValuePair("pw", AppUtils.md5(p[1])));
            JsonHttpClient jParser = new JsonHttpClient();

            try {
                JSONObject json = jParser.request("https://server.example/app/myNotifications_v31.php", "POST", params);
                if (json != null) {
                    try {
                        // Only r == 9 is parsed, but any r is returned as the result. A
                        // JSONException here, or any other exception from the request or the
                        // parsing, ends in -1.
                        if (json.getInt("r") == 9) {
                            JSONArray notif = json.getJSONArray("notif");
                            // an unknown type is skipped
                            Notification notification = null;
                            for (int i = 0; i < notif.length(); i++) {
                                JSONArray row = notif.getJSONArray(i);
                                // Column 0 holds the type code and picks the row layout. Types 1,
                                // 2, 7 and 8 read eight columns. Types 3 and 9 read five, with a
                                // Base64 title in column 2. Type 6 reads three, taking column 2 as
                                // is.
                                switch (row.get(0).toString()) {
                                    case "1":
                                    case "2":
                                    case "7":
                                    case "8":
                                        // For example, the row ["2","41","17",t,"a","b","c","5"]
                                        // becomes type 2 with 17 from column 2, t decoded, then 41
                                        // from column 1 and 5 from column 7, followed by "a", "b",
                                        // "c". The last argument is true here and false for rows
                                        // read back from the database.
                                        notification = new Notification(Integer.parseInt(row.get(0).toString()), Integer.parseInt(row.get(2).toString()), AppUtils.base64Decode(row.get(3).toString()), Integer.parseInt(row.get(1).toString()), Integer.parseInt(row.get(7).toString()), row.get(4).toString(), row.get(5).toString(), row.get(6).toString(), true);
                                        break;
                                    case "3":
                                    case "9":
                                        notification = new Notification(Integer.parseInt(row.get(0).toString()), Integer.parseInt(row.get(1).toString()), AppUtils.base64Decode(row.get(2).toString()), row.get(3).toString(), row.get(4).toString(), true);
                                        break;
                                    case "6":
                                        notification = new Notification(Integer.parseInt(row.get(0).toString()), Integer.parseInt(row.get(1).toString()), row.get(2).toString(), true);
                                        break;
                                    default:
                                        // A short row or a non-numeric field stops the loop and
                                        // the result becomes -1. Rows parsed before it stay in
                                        // shown and got, so onPostExecute still displays them.
                                        // They are not saved, because saving happens only for
                                        // results 5 and 9.
                                        continue;
                                }
                                got.add(notification);

                                // got keeps every parsed row for saving. shown keeps only rows of
                                // the filter's type, and filter 0 takes all of them.
                                if (filter == 0 || filter == notification.notifType)
                                    shown.add(notification);
                            }
                        }
                        return json.getInt("r");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return -1;
        }

        @Override
        public void onPostExecute(Integer result) {
            Context context = getContext();
            NotifDbHelper notifDb = new NotifDbHelper(context);
            // a loader started later may have cleared the lists meanwhile: this answer replaces them
            notifications.clear();
            notifications.addAll(shown);
            fetched.clear();
            fetched.addAll(got);

            SQLiteDatabase db;
            Cursor cur;
            String sel, qry;

            // The filter is read again here, on the main thread, so the stored rows follow the
            // filter in force when the load finishes.
            String typeSel = filter == 0 ? "" : " WHERE notifType=" + filter;

            List<Notification> database = new ArrayList<Notification>();
            sel = "notifs" + typeSel;
            qry = "SELECT * FROM " + sel;
            // Stored rows are read before the new rows are inserted below, so this pass does not
            // list the fresh rows twice.
            cur = notifDb.getReadableDatabase().rawQuery(qry, null);

            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                // Each row is prepended, so the list comes out in reverse cursor order. Column 0
                // is not read.
                database.add(0, new Notification(cur.getInt(1), cur.getInt(2), cur.getString(3), cur.getInt(4), cur.getInt(8), cur.getString(5), cur.getString(6), cur.getString(7), false));
                cur.moveToNext();
            }
            cur.close();

            // 5 (offline) and 9 (success) share this branch. 0 shows the server-error string and
            // -1 the network-error string. Any other value sets no message.
            switch (result) {
                case 5: // offline
                case 9:
                    if (!online) {
                        ((TextView) findViewById(R.id.mess_text)).setText("\u0644\u0637\u0641\u0627 \u0627\u064a\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u064a\u062f.");
                        findViewById(R.id.mess_layout).setVisibility(View.VISIBLE);
                    } else if (notifications.size() + database.size() > 0) {
                        findViewById(R.id.mess_layout).setVisibility(View.GONE);
                    } else {
                        ((TextView) findViewById(R.id.mess_text)).setText("\u0627\u0639\u0644\u0627\u0646\u06cc \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f.");
                        findViewById(R.id.mess_layout).setVisibility(View.VISIBLE);
                    }

                    // Runs only when the server sent rows, so an offline pass saves and trims
                    // nothing.
                    if (fetched.size() != 0) {
                        db = notifDb.getWritableDatabase();
                        // Rows are inserted from last to first, so the server's first row gets the
                        // highest id and comes first when read back in id order.
                        for (int i = fetched.size() - 1; i >= 0; i--) {
                            ContentValues values = new ContentValues();
                            values.put("notifType", fetched.get(i).notifType);
                            values.put("userID", fetched.get(i).userId);
                            values.put("userTitle", fetched.get(i).userTitle);
                            values.put("postID", fetched.get(i).postId);
                            values.put("commentID", fetched.get(i).commentId);
                            values.put("imgHsh", fetched.get(i).imgHash);
                            values.put("userName", fetched.get(i).userName);
                            values.put("date", fetched.get(i).date);
                            db.insert("notifs", null, values);
                        }

                        // keep only the newest 300 stored notifications
                        db = notifDb.getWritableDatabase();
                        // For example, with ids 1..350 the query returns 350 down to 51.
                        // moveToLast lands on 51, and every id below 51 is deleted, leaving 300.
                        // With 300 rows or fewer, the last id is the smallest, so nothing is
                        // deleted. The trim covers all types, not just the current filter.
                        sel = "SELECT id FROM notifs ORDER BY id DESC LIMIT 300";
                        cur = db.rawQuery(sel, null);
                        cur.moveToLast();
                        db.delete("notifs", "id <  " + cur.getString(0), null);
                        cur.close();
                    }
                    // Clears the main screen's badge after a success or offline result, but not
                    // after an error.
                    MainActivity.setBadgeCount(0);

                    break;
                case 0:
                    ((TextView) findViewById(R.id.mess_text)).setText(context.getString(R.string.serv_err));
                    findViewById(R.id.mess_layout).setVisibility(View.VISIBLE);
                    break;
                case -1:
                    ((TextView) findViewById(R.id.mess_text)).setText(context.getString(R.string.net_err));
                    findViewById(R.id.mess_layout).setVisibility(View.VISIBLE);
                    break;
            }

            // Stored rows go after the server rows on every result, so saved notifications still
            // show after a server or network error.
            notifications.addAll(database);
            adapter.notifyDataSetChanged();

            refreshLayout.setRefreshing(false);
            // Closes the helper opened at the start of this method. The clear action opens its own
            // helper.
            notifDb.close();
        }
    }
}
