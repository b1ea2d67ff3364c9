/*
 * Shows a paged, pull-to-refresh list of posts loaded from a server. reload clears the static list
 * and cursor, then starts a FreshLoadTask. In the background the task posts the cursor, plus the
 * user id when logged in. Back on the UI thread it appends the returned posts, stores the next
 * cursor in lastId and refreshes the adapter. Scrolling down to the end starts another task with
 * the stored cursor, gated by canLoadMore. When the list is still empty after a failure, a
 * tappable message panel shows the error; otherwise a toast does.
 */
package app.cafe.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.theme.Theme;

import app.adapter.PostsAdapter;
import app.model.Post;
import app.util.AppUtils;
import app.util.Prefs;

import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreshTextsFragment extends Fragment {
    public static RecyclerView recyclerView;
    public static PostsAdapter adapter;
    /**
     * Static, so every instance shares it with the adapter built in onCreateView; only reload
     * clears it.
     */
    public static List<Post> items = new ArrayList<>();
    /**
     * Cursor sent as "o": -1 asks for the first page, and each successful reply replaces it with
     * "lid".
     */
    public static int lastId = -1;
    /**
     * Refreshed on each downward scroll and zeroed by reload.
     */
    public int visibleItemCount, totalCount, firstVisibleItem;
    public SwipeRefreshLayout refreshLayout;
    public TextView messText;
    public LinearLayout messLayout;
    /**
     * Cleared when a scroll-triggered load starts and set again in onPostExecute whatever the
     * outcome, so one request runs per end-of-list hit.
     */
    public boolean canLoadMore = true;
    // the load under way: a new first page, or the end of the view, cancels it
    public AsyncTask task;

    /**
     * Fetches one page; onPostExecute runs on the UI thread and touches the fragment's views and
     * the static list.
     */
    public class FreshLoadTask extends AsyncTask {

        FreshLoadTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            refreshLayout.setRefreshing(true);
        }

        @Override
        public Object doInBackground(Object[] args) {
            String[] keys, values;
            // Logged-in users also send their id under "mid"; only then is the reply read for
            // "notif" and per-post favourite flags.
            if (Prefs.isLoggedIn()) { // logged in
                keys = new String[]{"o", "mid"};
                // The cursor is read when the task runs, so it is whatever the previous page left,
                // or -1 after reload.
                values = new String[]{getLastId() + "", Prefs.userId};
            } else {
                keys = new String[]{"o"};
                values = new String[]{getLastId() + ""};
            }
            return Theme.post("https://cafe-server.example/cafejomle/tazeha_v31.php", keys, values);
        }

        @Override
        public void onPostExecute(Object result) {
            JSONObject json = (JSONObject) result;
            super.onPostExecute(json);
            // Stays -1 when json is null or "r" is missing, which leads to the network-error
            // branch below.
            int resVal = -1;
            if (json != null) {
                try {
                    resVal = json.getInt("r");
                    // Only code 9 parses a page; any other code leaves items untouched.
                    if (resVal == 9) {
                        if (Prefs.isLoggedIn()) // logged in
                            MainActivity.setBadgeCount(json.getInt("notif"));
                        // Stored before the posts are read, so a later parse error still moves the
                        // cursor on.
                        lastId = json.getInt("lid");
                        JSONArray PostsArray = json.getJSONArray("texts");
                        for (int i = 0; i < PostsArray.length(); i++) {
                            // Each post is a positional array: indexes 2 and 3 are base64-decoded,
                            // and index 5 counts as favourite only when it equals "true" and the
                            // user is logged in. Indexes 0 to 9 are all read, so a shorter row
                            // throws and ends the loop, keeping the posts already added.
                            JSONArray p = PostsArray.getJSONArray(i);
                            Boolean fav = false;
                            if (Prefs.isLoggedIn() && p.get(5).toString().equals("true"))
                                fav = true;
                            items.add(new Post(p.get(0).toString(),
                                    p.get(1).toString(),
                                    AppUtils.base64Decode(p.get(2).toString()),
                                    AppUtils.base64Decode(p.get(3).toString()),
                                    p.get(4).toString(), fav, p.get(6).toString(),
                                    p.get(7).toString(), p.get(8).toString(),
                                    p.get(9).toString()));
                        }
                    }
                } catch (JSONException ex) {
                    // resVal keeps the value set before the exception: 9 if a post row failed, so
                    // no message follows.
                    Log.e("GetTazehaError", ex.getMessage());
                }
            }
            // Runs on every outcome, so the spinner always stops and scroll loading is enabled
            // again.
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            canLoadMore = true;
            // Example: a null reply with 20 posts already listed gives a net_err toast; with an
            // empty list, the message panel shows net_err and can be tapped to retry.
            if (resVal == 0) {
                if (items.size() == 0) {
                    messText.setText(getString(R.string.serv_err));
                    messLayout.setVisibility(View.VISIBLE);
                    return;
                }
                AppUtils.showShortToast(MainActivity.sharedContext, getString(R.string.serv_err));
            } else if (resVal == 9)
                ;
            else {
                if (items.size() == 0) {
                    messText.setText(getString(R.string.net_err));
                    messLayout.setVisibility(View.VISIBLE);
                    return;
                }
                AppUtils.showShortToast(MainActivity.sharedContext, getString(R.string.net_err));
            }
        }
    }

    /**
     * Clears the list and view first, then cancels the running task. Because cancel(false) makes
     * AsyncTask call onCancelled instead of onPostExecute, a stale page is not appended after the
     * reset.
     */
    public final void reload() {
        items.clear();
        adapter.notifyDataSetChanged();
        if (task != null) task.cancel(false);
        lastId = -1;
        visibleItemCount = totalCount = firstVisibleItem = 0;
        canLoadMore = true;

        // When offline, the panel asks to check the network and the spinner is stopped, since a
        // swipe may have started it.
        if (!AppUtils.isNetworkConnected(getActivity())) {
            messText.setText(getString(R.string.check_net));
            messLayout.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
            return;
        }
        messLayout.setVisibility(View.GONE);

        // Kept in task so the next reload or onDestroyView can cancel it.
        task = new FreshLoadTask().execute();
    }

    public FreshTextsFragment() {
    }

    public static int getLastId() {
        return lastId;
    }

    public static TextView getMessText(FreshTextsFragment fragment) {
        return fragment.messText;
    }

    /**
     * Returns the value it set.
     */
    public static boolean setCanLoadMore(FreshTextsFragment fragment, boolean value) {
        fragment.canLoadMore = value;
        return value;
    }

    public static LinearLayout getMessLayout(FreshTextsFragment fragment) {
        return fragment.messLayout;
    }

    /**
     * The panel tap and the swipe gesture both route here.
     */
    public static void retry(FreshTextsFragment ftf) {
        ftf.reload();
    }

    public static SwipeRefreshLayout getRefreshLayout(FreshTextsFragment fragment) {
        return fragment.refreshLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cafe_man, container, false);

        recyclerView = v.findViewById(R.id.recycler_view);
        refreshLayout = v.findViewById(R.id.refresh_layout);

        adapter = new PostsAdapter(items);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A positive dy means scrolling down: the shared fab hides, and scrolling up shows
                // it again.
                if (dy > 0) {
                    MainActivity.fab.hide();
                    LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    visibleItemCount = llm.getChildCount();
                    totalCount = llm.getItemCount();
                    firstVisibleItem = llm.findFirstVisibleItemPosition();
                    if (!canLoadMore)
                        return;

                    // Example: 5 children visible from position 15 of 20 gives 20 >= 20, so the
                    // next page is requested.
                    if (visibleItemCount + firstVisibleItem >= totalCount) {
                        if (!AppUtils.isNetworkConnected(getActivity())) {
                            // canLoadMore stays true here, so the next downward scroll tries
                            // again.
                            AppUtils.showShortToast(MainActivity.sharedContext, "\u0644\u0637\u0641\u0627 \u0627\u064a\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u064a\u062f.");
                            return;
                        }
                        // Cleared before the task starts, so further scroll events during the
                        // request do not start another.
                        canLoadMore = false;
                        task = new FreshLoadTask().execute();
                    }
                } else if (dy < 0) {
                    MainActivity.fab.show();
                }
            }
        });

        messText = v.findViewById(R.id.mess_text);
        messLayout = v.findViewById(R.id.mess_layout);
        ImageView messImg = v.findViewById(R.id.mess_img);
        messImg.setColorFilter(Theme.iconColor);
        messText.setTextColor(Theme.iconColor);
        messLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry(FreshTextsFragment.this);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                retry(FreshTextsFragment.this);
            }
        });

        // Needs the views and adapter assigned above, since reload uses messText, messLayout,
        // refreshLayout and adapter.
        reload();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here keeps a pending onPostExecute from running against the destroyed view.
        if (task != null) task.cancel(false);
    }
}
