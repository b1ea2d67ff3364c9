/*
 * Shows a paged list of posts with the same scroll, refresh and cursor scheme as CafeManFragment,
 * on the same layout, with refresh as the reset method. ElectedTask sends ForumCache's load state
 * and the cursor, and adds the user id only when logged in. Besides the posts, a successful reply
 * shows or hides the main activity's title logo from "s", and the first time it also fills
 * ForumCache with the forum data. Failures show the message panel when the list is empty, or a
 * toast otherwise; no reply code leads to a new login here.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import app.theme.Theme;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.adapter.PostsAdapter;
import app.model.Post;
import app.util.AppUtils;
import app.util.ForumCache;
import app.util.Prefs;

import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectedFragment extends Fragment {

    /**
     * Static like the fields above: the view, adapter and list are shared by every instance and
     * outlive each view.
     */
    public static RecyclerView recyclerView;
    public static PostsAdapter adapter;
    public static final List<Post> items = new ArrayList<>();

    public int visibleItemCount, firstVisibleItem, totalCount;
    public boolean canLoadMore = true;
    // the load under way: a new first page, or the end of the view, cancels it
    public AsyncTask task;
    /**
     * Cursor sent as "o": -1 asks for the first page, and "lid" from each successful reply
     * replaces it.
     */
    public static int lastId = -1;

    public SwipeRefreshLayout refreshLayout;
    public LinearLayout messLayout;
    public TextView messText;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The layout is reused, so the recycler, refresh and message views have the same ids.
        View view = inflater.inflate(R.layout.fragment_cafe_man, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);

        adapter = new PostsAdapter(items);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    MainActivity.fab.hide();
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    visibleItemCount = layoutManager.getChildCount();
                    totalCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    // For example, 4 rows shown from position 26 of 30 gives 4 + 26 >= 30, which
                    // loads the next page.
                    if (canLoadMore && (visibleItemCount + firstVisibleItem >= totalCount)) {
                        if (!AppUtils.isNetworkConnected(getActivity())) {
                            AppUtils.showShortToast(MainActivity.sharedContext, "لطفا اینترنت خود را بررسی کنید.");
                        } else {
                            // Cleared first so that later scroll events start no duplicate load
                            // before this one returns.
                            canLoadMore = false;
                            task = new ElectedTask().execute(new String[0]);
                        }
                    }
                } else if (dy < 0) {
                    MainActivity.fab.show();
                }
            }
        });

        messLayout = (LinearLayout) view.findViewById(R.id.mess_layout);
        messText = (TextView) view.findViewById(R.id.mess_text);

        ImageView messImg = (ImageView) view.findViewById(R.id.mess_img);
        messImg.setColorFilter(Theme.iconColor);
        messText.setTextColor(Theme.iconColor);

        messLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // first load is posted to run after the view has been returned
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, 0L);

        return view;
    }

    /**
     * Same reset as CafeManFragment.reloadData: empty the list, cancel the running load, rewind
     * the cursor and metrics, then load the first page when online.
     */
    public final void refresh() {
        items.clear();
        adapter.notifyDataSetChanged();
        // A cancelled AsyncTask skips onPostExecute, so an older load cannot append its posts
        // after the reset.
        if (task != null) task.cancel(false);
        lastId = -1;
        visibleItemCount = 0;
        totalCount = 0;
        firstVisibleItem = 0;
        canLoadMore = true;

        if (!AppUtils.isNetworkConnected(getActivity())) {
            messText.setText(getString(R.string.check_net));
            messLayout.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
        } else {
            messLayout.setVisibility(View.GONE);

            task = new ElectedTask().execute(new String[0]);
        }
    }

    public class ElectedTask extends AsyncTask {

        /**
         * Gives ElectedClickListener the fragment, from which it gets the context for its toast.
         */
        public final ElectedFragment fragment = ElectedFragment.this;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            refreshLayout.setRefreshing(true);
        }

        @Override
        public Object doInBackground(Object[] params) {
            // A logged-in user also sends "mid"; otherwise the request carries only the load state
            // and the cursor.
            if (Prefs.isLoggedIn()) {
                return Theme.post(
                        "https://api.example/cafejomle/elected_v32.php",
                        new String[]{"i", "o", "mid"},
                        new String[]{ForumCache.getLoadState(), "" + lastId, Prefs.userId}
                );
            } else {
                return Theme.post(
                        "https://api.example/cafejomle/elected_v32.php",
                        new String[]{"i", "o"},
                        new String[]{ForumCache.getLoadState(), "" + lastId}
                );
            }
        }

        @Override
        public void onPostExecute(Object obj) {
            JSONObject json = (JSONObject) obj;
            super.onPostExecute(json);

            int res = -1;
            if (json != null) {
                try {
                    res = json.getInt("r");
                    if (res == 9) {
                        // The badge is updated only for a logged-in user, so a logged-out reply
                        // may omit "notif".
                        if (Prefs.isLoggedIn()) {
                            MainActivity.setBadgeCount(json.getInt("notif"));
                        }

                        // A nonzero "s" shows the logo and loads the image named by its number, so
                        // s = 3 fetches 3.png; zero hides the logo.
                        if (json.getInt("s") != 0) {
                            ((MainActivity) MainActivity.sharedContext).titleLogo.setVisibility(View.VISIBLE);
                            RequestCreator imageRequest = Picasso.get().load(
                                    "http://api.example/cafejomle/specialImages/" + json.getInt("s") + ".png"
                            );
                            // fit waits until the logo view has a size, and centerInside scales
                            // the image to fit inside it without cropping.
                            imageRequest.fit();
                            imageRequest.centerInside();
                            imageRequest.into(((MainActivity) MainActivity.sharedContext).titleLogo, null);
                            ((MainActivity) MainActivity.sharedContext).titleLogo.setOnClickListener(new ElectedClickListener(this));
                        } else {
                            ((MainActivity) MainActivity.sharedContext).titleLogo.setVisibility(View.GONE);
                        }

                        // "lid" becomes the cursor for the next scroll load.
                        lastId = json.getInt("lid");
                        JSONArray texts = json.getJSONArray("texts");
                        for (int i = 0; i < texts.length(); i++) {
                            JSONArray singleText = texts.getJSONArray(i);
                            // When logged out, liked is false whatever field 5 holds.
                            boolean liked = Prefs.isLoggedIn() && singleText.get(5).toString().equals("true");
                            items.add(
                                    new Post(
                                            singleText.get(0).toString(),
                                            singleText.get(1).toString(),
                                            AppUtils.base64Decode(singleText.get(2).toString()),
                                            AppUtils.base64Decode(singleText.get(3).toString()),
                                            singleText.get(4).toString(),
                                            liked,
                                            singleText.get(6).toString(),
                                            singleText.get(7).toString(),
                                            singleText.get(8).toString(),
                                            singleText.get(9).toString()
                                    )
                            );
                        }

                        // The forum data from "st", "stt", "su" and "sh" is loaded only while
                        // ForumCache.loaded is false; later replies leave it as is.
                        if (!ForumCache.loaded) {
                            ForumCache.loadForum(
                                    json.getString("st"),
                                    json.getString("stt"),
                                    json.getJSONArray("su"),
                                    json.getJSONArray("sh")
                            );
                        }
                    }
                } catch (JSONException e) {
                    // res is not reset here: it keeps whatever "r" held, and only a failure
                    // reading "r" itself leaves -1.
                    Log.e("GetBargozideError", e.getMessage());
                }
            }
            // Runs for every reply: redraw, stop the spinner and allow scroll loading again.
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            canLoadMore = true;

            switch (res) {
                case 9:
                    break;
                default:
                    // Code 0 picks serv_err and any other failure picks net_err; the panel appears
                    // when nothing is listed, otherwise a toast leaves the posts in view.
                    if (items.size() == 0) {
                        messText.setText(
                                getString(res == 0 ? R.string.serv_err : R.string.net_err)
                        );
                        messLayout.setVisibility(View.VISIBLE);
                    } else {
                        AppUtils.showShortToast(MainActivity.sharedContext, getString(res == 0 ? R.string.serv_err : R.string.net_err));
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling keeps a late reply from running onPostExecute after the view is gone.
        if (task != null) task.cancel(false);
    }
}
