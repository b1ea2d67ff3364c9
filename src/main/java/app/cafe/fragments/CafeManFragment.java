/*
 * Shows a paged list of posts in a RecyclerView and fetches each page from a server endpoint with
 * an AsyncTask. reloadData empties the shared list, resets the paging cursor lastId to -1 and
 * starts the first load. Scrolling down to the end of the list starts the next page, and
 * canLoadMore lets only one scroll-triggered load run at a time. CafeManTask sends lastId and the
 * user id, appends the returned posts and stores the new cursor. Reply codes 1 and 2 lead to a
 * fresh login, and other failures show a message panel or a toast.
 */
package app.cafe.fragments;

import android.app.Activity;
import android.content.Intent;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import app.theme.Theme;

import app.adapter.PostsAdapter;
import app.model.Post;
import app.net.tasks.LoginTask;
import app.util.AppUtils;
import app.util.NotifDbHelper;
import app.util.Prefs;

import ir.zenrira.cafejomle.Activities.LoginActivity;
import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CafeManFragment extends Fragment {

    /**
     * Static, so the view, adapter and post list are shared by every instance of this fragment and
     * outlive each view.
     */
    public static RecyclerView recyclerView;
    public static PostsAdapter adapter;
    /**
     * The list the adapter draws from: it is cleared in reloadData and filled in onPostExecute,
     * both on the main thread, and each change is followed by notifyDataSetChanged.
     */
    public static final List<Post> items = new ArrayList<>();

    /**
     * Layout metrics, recomputed on each downward scroll and zeroed by reloadData.
     */
    public int visibleItemCount, firstVisibleItem, totalCount;
    /**
     * False while a scroll-triggered page load runs; onPostExecute and reloadData set it back to
     * true.
     */
    public boolean canLoadMore = true;
    // the load under way: a new first page, or the end of the view, cancels it
    public AsyncTask task;
    /**
     * Paging cursor sent as "o": -1 asks for the first page, and each successful reply replaces it
     * with "lid".
     */
    public static int lastId = -1;

    public SwipeRefreshLayout refreshLayout;
    /**
     * Panel that shows an empty-list or error text; tapping it reloads.
     */
    public LinearLayout messLayout;
    public TextView messText;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cafe_man, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);

        // The adapter wraps the static items list, so posts added to items appear after a notify.
        adapter = new PostsAdapter(items);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down hides the floating button and checks whether the last row is in
                // view.
                if (dy > 0) {
                    MainActivity.fab.hide();
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    visibleItemCount = layoutManager.getChildCount();
                    totalCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    // The end is reached when the visible rows reach the item count, for example 5
                    // rows shown from position 15 of 20 gives 5 + 15 >= 20, so the next page is
                    // requested.
                    if (canLoadMore && (visibleItemCount + firstVisibleItem >= totalCount)) {
                        if (!AppUtils.isNetworkConnected(getActivity())) {
                            AppUtils.showShortToast(MainActivity.sharedContext, "لطفا اینترنت خود را بررسی کنید.");
                        } else {
                            // Cleared before the task starts so that further scroll events do not
                            // start a second load for the same page.
                            canLoadMore = false;
                            task = new CafeManTask().execute(new String[0]);
                        }
                    }
                } else if (dy < 0) {
                    // Scrolling up brings the floating button back.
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
                reloadData();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });

        // Each new view starts again from the first page.
        reloadData();

        return view;
    }

    public final void reloadData() {
        // The list is emptied and redrawn first, so no rows from the old list stay on screen while
        // the new first page loads.
        items.clear();
        adapter.notifyDataSetChanged();
        // cancel(false) does not interrupt the request, but a cancelled AsyncTask skips
        // onPostExecute, so its posts are never appended to the new list.
        if (task != null) task.cancel(false);
        lastId = -1;
        visibleItemCount = 0;
        totalCount = 0;
        firstVisibleItem = 0;
        canLoadMore = true;

        // With no network, only the check_net panel is shown and no task starts, so the list stays
        // empty until the next refresh.
        if (!AppUtils.isNetworkConnected(getActivity())) {
            messText.setText(getString(R.string.check_net));
            messLayout.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
        } else {
            messLayout.setVisibility(View.GONE);

            task = new CafeManTask().execute(new String[0]);
        }
    }

    /**
     * Loads one page: the request runs in the background, and the reply is parsed on the main
     * thread into items.
     */
    public class CafeManTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The spinner turns on for every load, scroll-triggered pages included, and
            // onPostExecute always turns it off.
            refreshLayout.setRefreshing(true);
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Keys and values are passed as parallel arrays: "o" carries the cursor as text and
            // "uid" the stored user id.
            return Theme.post(
                    "https://api.example/cafejomle/cafeMan_v31.php",
                    new String[]{"o", "uid"},
                    new String[]{lastId + "", Prefs.userId}
            );
        }

        @Override
        public void onPostExecute(Object obj) {
            JSONObject json = (JSONObject) obj;
            super.onPostExecute(json);

            // -1 stands for no usable reply and stays unless "r" is read; in the default case
            // below it selects the net_err text.
            int res = -1;
            if (json != null) {
                try {
                    res = json.getInt("r");
                    // Code 9 marks success: badge count, cursor and store flag are read before the
                    // posts.
                    if (res == 9) {
                        MainActivity.setBadgeCount(json.getInt("notif"));
                        lastId = json.getInt("lid");

                        MainActivity.storeEnabled = json.getInt("s") != 0;

                        JSONArray texts = json.getJSONArray("texts");
                        // Each entry is an array of ten positional fields; fields 2 and 3 are
                        // base64-decoded, and field 5 is the liked flag.
                        for (int i = 0; i < texts.length(); i++) {
                            JSONArray singleText = texts.getJSONArray(i);
                            // Liked only when the value's text form is exactly "true"; a JSON
                            // boolean true and the string "true" both match.
                            boolean liked = singleText.get(5).toString().equals("true");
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

                        // A successful reply that leaves the list empty shows no_post instead of
                        // an error.
                        if (items.size() == 0) {
                            messText.setText(getString(R.string.no_post));
                            messLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    // res is reset to -1 so the error branch runs; posts added before the failing
                    // entry stay in the list.
                    Log.e("GetCafeManError", e.getMessage());
                    res = -1;
                }
            }
            // Runs for every reply: redraw, stop the spinner and allow scroll loading again.
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            canLoadMore = true;

            switch (res) {
                case 9:
                    break;
                // Code 1 clears the stored user, deletes notifications of type 0, closes the main
                // activity and opens the login screen.
                case 1:
                    Prefs.clearUser(getContext());

                    NotifDbHelper notifDb = new NotifDbHelper(getContext());
                    notifDb.deleteByType(0);

                    try {
                        ((Activity) MainActivity.sharedContext).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    startActivity(new Intent(MainActivity.sharedContext, LoginActivity.class), null);
                    ((Activity) getContext()).finish();
                    break;
                case 2:
                    // Code 2 starts a new login with the stored email and password and reloads
                    // from the first page.
                    new LoginTask(getContext(), Prefs.email, Prefs.password).execute(new String[0]);
                    reloadData();
                    break;
                default:
                    // Code 0 picks serv_err and any other code, such as -1 for a null reply, picks
                    // net_err; the panel is used when nothing is listed, otherwise a toast keeps
                    // the posts visible.
                    if (items.size() == 0) {
                        messText.setText(
                                getString(res == 0 ? R.string.serv_err : R.string.net_err)
                        );
                        messLayout.setVisibility(View.VISIBLE);
                    } else {
                        AppUtils.showShortToast(
                                MainActivity.sharedContext,
                                getString(res == 0 ? R.string.serv_err : R.string.net_err)
                        );
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here keeps a late reply from running onPostExecute against a view that no
        // longer exists.
        if (task != null) task.cancel(false);
    }
}
