/*
 * Shows a paged, pull-to-refresh list of posts from a second server endpoint, and keeps a pager
 * tab title in step with the server. reload resets the static list and cursor and starts a
 * RobourLoadTask. The task posts the cursor (and user id when logged in), appends the returned
 * posts, stores the next cursor and a title string "t", and on every outcome writes titleText into
 * the MainActivity pager when it differs. Scrolling to the end loads the next page, gated by
 * canLoadMore. Errors show a tappable panel when the list is empty, or a toast otherwise.
 */
package app.cafe.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

public class RobourListFragment extends Fragment {
    public static RecyclerView recyclerView;
    public static PostsAdapter adapter;
    /**
     * Static, so shared by all instances and the adapter; only reload empties it.
     */
    public static List<Post> items = new ArrayList<>();
    /**
     * Cursor sent as "o": -1 for the first page, then the "lid" of each successful reply.
     */
    public static int lastId = -1;
    public int visibleItemCount, totalCount, firstVisibleItem;
    public LinearLayout messLayout;
    public TextView messText;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Cleared when a scroll load starts and restored in onPostExecute for any result, so one
     * request runs per end-of-list hit.
     */
    public boolean canLoadMore = true;
    // the load under way: a new first page, or the end of the view, cancels it
    public AsyncTask task;
    /**
     * Initial tab title, replaced by "t" from each reply with code 9 and kept across failures.
     */
    public String titleText = "\u0631\u0648\u0628\u0648\u0631\u0633";

    /**
     * Fetches one page in the background and applies it, with the title, on the UI thread.
     */
    public class RobourLoadTask extends AsyncTask {

        RobourLoadTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            refreshLayout.setRefreshing(true);
        }

        @Override
        public Object doInBackground(Object[] objects) {
            String[] keys, values;
            // Only logged-in requests carry "mid"; only they read "notif" and the favourite flag
            // at index 5.
            if (Prefs.isLoggedIn()) { // logged in
                keys = new String[]{"o", "mid"};
                values = new String[]{getLastId() + "", Prefs.userId};
            } else {
                keys = new String[]{"o"};
                values = new String[]{getLastId() + ""};
            }
            return Theme.post("https://cafe-server.example/cafejomle/robours_v31.php", keys, values);
        }

        @Override
        public void onPostExecute(Object result) {
            JSONObject json = (JSONObject)result;
            super.onPostExecute(json);
            // Left at -1 for a null reply or a missing "r", which selects the network-error
            // message below.
            int resVal = -1;
            if (json != null) {
                try {
                    resVal = json.getInt("r");
                    if (resVal == 9) {
                        if (Prefs.isLoggedIn()) // logged in
                            MainActivity.setBadgeCount(json.getInt("notif"));
                        // Cursor and title are set before the posts are parsed, so a bad row still
                        // advances the cursor and updates the title.
                        lastId = json.getInt("lid");
                        titleText = json.getString("t");
                        JSONArray PostsArray = json.getJSONArray("texts");
                        for (int i = 0; i < PostsArray.length(); i++) {
                            // Positional row: indexes 2 and 3 are base64-decoded, and all of 0 to
                            // 9 must exist, or a JSONException ends the loop with earlier rows
                            // kept.
                            JSONArray p = PostsArray.getJSONArray(i);
                            Boolean fav = false;
                            if (Prefs.isLoggedIn() && p.get(5).toString().equals("true"))
                                fav = true;
                            items.add(new Post(p.get(0).toString(),
                                    p.get(1).toString(),
                                    AppUtils.base64Decode(p.get(2).toString()),
                                    AppUtils.base64Decode(p.get(3).toString()),
                                    p.get(4).toString(), fav, p.get(6).toString(), p.get(7).toString(),
                                    p.get(8).toString(), p.get(9).toString()));
                        }
                    }
                } catch (JSONException ex) {
                    // After this, resVal holds whatever was read before the failure; 9 means no
                    // error message is shown.
                    Log.e("GetRoboursError", ex.getMessage());
                }
            }
            // The tab is at index 1, or 2 when logged in. It is rewritten and the pager notified
            // only when the text differs, so an unchanged title causes no pager refresh.
            int pos = 1;
            if (Prefs.isLoggedIn())
                pos = 2;
            if (!MainActivity.pagerAdapter.getPageTitle(pos).equals(titleText)) {
                MainActivity.pagerAdapter.titles.set(pos, titleText);
                MainActivity.pagerAdapter.notifyDataSetChanged();
            }
            // Reached for every result, so the spinner stops and scroll loading resumes even after
            // errors.
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            canLoadMore = true;
            // Example: code 0 with nothing listed puts serv_err in the panel and returns; with
            // posts already listed, it only shows a toast.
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
     * Resets the list, cursor and scroll state before checking the network. cancel(false) on the
     * old task means AsyncTask calls onCancelled instead of onPostExecute, so no stale page lands
     * in the cleared list.
     */
    public final void reload() {
        items.clear();
        adapter.notifyDataSetChanged();
        if (task != null) task.cancel(false);
        lastId = -1;
        visibleItemCount = totalCount = firstVisibleItem = 0;
        canLoadMore = true;

        // Offline: the check_net panel shows and the spinner is stopped in case a swipe started
        // it.
        if (!AppUtils.isNetworkConnected(getActivity())) {
            messText.setText(getString(R.string.check_net));
            messLayout.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
            return;
        }
        messLayout.setVisibility(View.GONE);

        // Stored so a later reload or onDestroyView can cancel it.
        task = new RobourLoadTask().execute();
    }

    public RobourListFragment() {
    }

    public static int getLastId() {
        return lastId;
    }

    public static TextView getMessText(RobourListFragment fragment) {
        return fragment.messText;
    }

    /**
     * Returns the value it set.
     */
    public static boolean setCanLoadMore(RobourListFragment fragment, boolean value) {
        fragment.canLoadMore = value;
        return value;
    }

    public static LinearLayout getMessLayout(RobourListFragment fragment) {
        return fragment.messLayout;
    }

    /**
     * Reached from the panel tap, the swipe gesture and the deferred first load.
     */
    public static void retry(RobourListFragment rf) {
        rf.reload();
    }

    public static SwipeRefreshLayout getRefreshLayout(RobourListFragment fragment) {
        return fragment.refreshLayout;
    }

    /**
     * Reports the title as last set, either the initial value or the last "t" received.
     */
    public static String getTitleText(RobourListFragment rlf) {
        return rlf.titleText;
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
                // Downward scroll hides the shared fab and checks for the list end; upward scroll
                // shows it.
                if (dy > 0) {
                    MainActivity.fab.hide();
                    LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    visibleItemCount = llm.getChildCount();
                    totalCount = llm.getItemCount();
                    firstVisibleItem = llm.findFirstVisibleItemPosition();
                    if (!canLoadMore)
                        return;

                    // Example: 4 children visible from position 16 of 20 gives 20 >= 20, so the
                    // next page is fetched.
                    if (visibleItemCount + firstVisibleItem >= totalCount) {
                        if (!AppUtils.isNetworkConnected(getActivity())) {
                            // canLoadMore is left true, so a later scroll retries once the network
                            // is back.
                            AppUtils.showShortToast(MainActivity.sharedContext, "\u0644\u0637\u0641\u0627 \u0627\u064a\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u064a\u062f.");
                            return;
                        }
                        // Cleared first, so the scroll events that keep arriving while the request
                        // runs do not start duplicates.
                        canLoadMore = false;
                        task = new RobourLoadTask().execute();
                    }
                } else if (dy < 0)
                    MainActivity.fab.show();
            }
        });

        messLayout = v.findViewById(R.id.mess_layout);
        messText = v.findViewById(R.id.mess_text);
        ImageView img = v.findViewById(R.id.mess_img);
        img.setColorFilter(Theme.iconColor);
        messText.setTextColor(Theme.iconColor);
        messLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry(RobourListFragment.this);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                retry(RobourListFragment.this);
            }
        });

        // The Handler is bound to the thread running onCreateView, and a zero delay still runs the
        // first reload only after this method returns and the current message finishes.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                retry(RobourListFragment.this);
            }
        }, 0);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling keeps a pending onPostExecute from updating views and the pager title after
        // the view is gone.
        if (task != null) task.cancel(false);
    }
}
