/*
 * Shows a paged, pull-to-refresh list of the members the user has blocked, fetched from a server
 * one page at a time using the lastId cursor. loadBlocks clears the list and cursor and starts a
 * LoadBlocksTask, while scrolling to the end starts further tasks that append to the same blocks
 * list. Each task posts the user id, an MD5 digest of the password and lastId, then on the UI
 * thread turns the rows into Member objects, refreshes the adapter and passes the result code to
 * showState. showState either shows a toast, when rows are already on screen, or fills the full
 * message panel, which retries loading when tapped.
 */
package ir.zenrira.cafejomle.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.UserSearchAdapter;

import app.model.Member;

import ir.zenrira.cafejomle.R;

import java.util.ArrayList;

import app.theme.Theme;

import app.util.ActionBarStyle;
import app.util.AppUtils;
import app.util.Prefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBlocksActivity extends AppCompatActivity {

    /**
     * Raw list given to the adapter at construction; every change to it is followed by
     * notifyDataSetChanged so the RecyclerView stays in step.
     */
    public final ArrayList blocks = new ArrayList();
    public UserSearchAdapter adapter;
    /**
     * Paging cursor sent as "o"; "-1" asks for the first page, and each successful response
     * replaces it with the server's "lid".
     */
    public String lastId = "-1";
    /**
     * Set false before a scroll-triggered task starts and back to true when any task finishes, so
     * a single scroll burst starts only one page request.
     */
    public boolean canLoadMore = true;
    public SwipeRefreshLayout refreshLayout;
    public View messageContainer;
    public ImageView messageImage;
    public TextView messageText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setRtlLayout(getWindow());
        Theme.apply(this, ActionBarStyle.Actionbar);
        setContentView(R.layout.activity_my_blocks);

        // The status bar colour API exists only from API 21, and it takes effect only with
        // translucent status cleared and system bar backgrounds enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Theme.statusBarColor);
        }

        setTitle(AppUtils.applyFont(getTitle()));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        RecyclerView recyclerView = findViewById(R.id.rv);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        messageContainer = findViewById(R.id.mess_container);
        messageImage = findViewById(R.id.mess_img);
        messageText = findViewById(R.id.mess_text);

        adapter = new UserSearchAdapter(blocks);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Pull-to-refresh and a tap on the message panel both restart from the first page rather
        // than appending.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBlocks();
            }
        });
        messageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBlocks();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    if (canLoadMore) {
                        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

                        int position = manager.findFirstVisibleItemPosition();
                        int visibleItemCount = manager.getChildCount();
                        int totalItemCount = manager.getItemCount();

                        // Fires when the last adapter item is visible, e.g. first visible 10 plus
                        // 5 visible children reaches a total of 15.
                        if ((position + visibleItemCount) >= totalItemCount) {
                            // Offline case leaves canLoadMore true, so the next downward scroll
                            // tries again.
                            if (!AppUtils.isNetworkConnected(MyBlocksActivity.this)) {
                                AppUtils.showShortToast(MyBlocksActivity.this, "\u0644\u0637\u0641\u0627 \u0627\u064a\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u064a\u062f.");
                                return;
                            }

                            canLoadMore = false;
                            new LoadBlocksTask().execute();
                        }
                    }
                }
            }
        });
        loadBlocks();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * If hasItems is true, the list already has items, so errors become toasts and the message
     * panel is hidden. If false, the full panel shows the message with a refresh image. STATE_IDLE
     * is not a valid input: throw null raises a NullPointerException.
     */
    public final void showState(final int state, boolean hasItems) {
        Context context = null;

        if (hasItems) {
            messageContainer.setVisibility(View.GONE);
            // STATE_LOADING has no case here, so with items present it only hides the panel.
            switch (state) {
                case STATE_IDLE:
                    throw null;
                case STATE_NO_NETWORK:
                    context = getApplicationContext();
                    AppUtils.showShortToast(context, getString(R.string.mess_check_net));
                    break;
                case STATE_SERVER_ERROR:
                    context = getApplicationContext();
                    AppUtils.showShortToast(context, getString(R.string.mess_serv_err));
                    break;
                case STATE_NETWORK_ERROR:
                    context = getApplicationContext();
                    AppUtils.showShortToast(context, getString(R.string.mess_net_err));
                    break;
                case STATE_NO_ONE:
                    context = getApplicationContext();
                    AppUtils.showShortToast(context, "تبریک، کسی رو بلاک نکردی");
            }
        }
        else {
            // With no items, loading hides the panel and every message state reuses the refresh
            // image so the panel reads as a retry button.
            switch (state) {
                case STATE_IDLE:
                    throw null;
                case STATE_LOADING:
                    messageContainer.setVisibility(View.GONE);
                    return;
                case STATE_NO_NETWORK:
                    messageImage.setImageResource(R.drawable.selector_refresh);
                    messageText.setText(getString(R.string.mess_check_net));
                    break;
                case STATE_SERVER_ERROR:
                    messageImage.setImageResource(R.drawable.selector_refresh);
                    messageText.setText(getString(R.string.mess_serv_err));
                    break;
                case STATE_NETWORK_ERROR:
                    messageImage.setImageResource(R.drawable.selector_refresh);
                    messageText.setText(getString(R.string.mess_net_err));
                    break;
                case STATE_NO_ONE:
                    messageImage.setImageResource(R.drawable.selector_refresh);
                    messageText.setText("تبریک، کسی رو بلاک نکردی");
                    break;
                // Any unknown state returns before the panel is made visible.
                default:
                    return;
            }
            // Reached only by the four message states above.
            messageContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Full reload: drops current rows and resets the cursor so the task fetches page one, showing
     * the swipe spinner while it runs.
     */
    public final void loadBlocks() {
        blocks.clear();
        adapter.notifyDataSetChanged();
        lastId = "-1";

        // Offline: show the retry panel and stop any spinner left by a pull gesture, without
        // starting a task.
        if (!AppUtils.isNetworkConnected(this)) {
            showState(STATE_NO_NETWORK, false);
            refreshLayout.setRefreshing(false);
            return;
        }

        showState(STATE_LOADING, false);

        refreshLayout.setRefreshing(true);
        new LoadBlocksTask().execute();
    }

    /**
     * Sequential state codes 0 to 5 used only as showState inputs.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = STATE_IDLE + 1;
    private static final int STATE_NO_NETWORK = STATE_LOADING + 1;
    private static final int STATE_SERVER_ERROR = STATE_NO_NETWORK + 1;
    private static final int STATE_NETWORK_ERROR = STATE_SERVER_ERROR + 1;
    private static final int STATE_NO_ONE = STATE_NETWORK_ERROR + 1;

    /**
     * One page request; the network call runs off the UI thread and all list and view updates
     * happen in onPostExecute on the UI thread.
     */
    public final class LoadBlocksTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        public final JSONObject doInBackground(String... args) {
            // lastId is read when the background work runs, so a reset by loadBlocks just before
            // execute makes this request start at page one.
            return Theme.post("http://api.example/cafejomle/myBlocks_v31.php", new String[]{"mid", "pw", "o"}, new String[]{Prefs.userId, AppUtils.md5(Prefs.password), lastId});
        }

        @Override
        public final void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            // Stays -1 when the response is null or fails to parse, which the switch below reports
            // as a network error.
            int resultCode = -1;
            if (response != null) {
                try {
                    resultCode = response.getInt("r");
                    // Code 9 marks success; only then are the cursor and rows read.
                    if (resultCode == 9) {
                        lastId = response.getString("lid");
                        JSONArray list = response.getJSONArray("list");

                        for (int i = 0; i < list.length(); i++) {
                            JSONArray user = list.getJSONArray(i);
                            // Each row is a JSON array: an int at index 0, a base64 string at
                            // index 1 that is decoded, and two strings passed through unchanged.
                            Member usr = new Member(user.getInt(0), AppUtils.base64Decode(user.getString(1)), user.getString(2), user.getString(3));
                            blocks.add(usr);
                        }
                    }
                } catch (JSONException ex) {
                    Log.e("GetBlocksError", ex.getMessage());
                    // Rows added before the parse failure stay in the list, but the page is
                    // reported as a network error.
                    resultCode = -1;
                }
            }
            // Runs on every outcome so the spinner always stops and the adapter matches the list.
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            int size = blocks.size();
            // Code 0 maps to a server error and any other code except 9 to a network error; size >
            // 0 decides between a toast and the full panel.
            switch (resultCode) {
                case 0:
                    showState(STATE_SERVER_ERROR, size > 0);
                    break;
                case 9:
                    // A successful page with rows needs no message; an empty first page shows the
                    // no-one-blocked message.
                    if (size == 0)
                        showState(STATE_NO_ONE, false);
                    break;
                default:
                    showState(STATE_NETWORK_ERROR, size > 0);
                    break;
            }

            // Re-enabled after success and failure alike so scrolling can request the next page or
            // retry.
            canLoadMore = true;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }
    }
}
