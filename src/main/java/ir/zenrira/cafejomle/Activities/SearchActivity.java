/*
 * Searches the server for members or for posts by hashtag and shows the results in one
 * RecyclerView, whose adapter the two radio buttons swap. performSearch resets the lists and the
 * paging offset, picks the search type from the radio state and starts a SearchTask. Scrolling to
 * the bottom starts further SearchTasks that send lastPostId as the offset. Each task parses the
 * JSON reply off the main thread into its own lists, then appends them to the shared users or
 * posts list and notifies the matching adapter. canLoadMore keeps one request in flight at a time,
 * and loading decides whether scrolling may fetch another page.
 */
package ir.zenrira.cafejomle.Activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import app.theme.Theme;

import app.adapter.PostAdapter3;
import app.adapter.SearchHashtagAdapter;
import app.adapter.UserSearchAdapter;
import app.model.Member;
import app.model.Post;
import app.util.ActionBarStyle;
import app.util.AppUtils;
import app.util.ForumCache;
import app.util.JsonHttpClient;
import app.util.Prefs;

import ir.zenrira.cafejomle.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    /**
     * Backing list of userAdapter: it holds the cached members when no search has run, and search
     * pages otherwise.
     */
    public List<Member> users = new ArrayList<>();
    public List<Post> posts = new ArrayList<>();
    /**
     * Parallel to hashtags: entry i tells SearchHashtagAdapter whether hashtag i is selected, so
     * both lists must always grow and shrink together.
     */
    public List<Boolean> hashtagSelected = new ArrayList<>();
    public EditText searchEditText;
    public List<String> hashtags;
    public SearchHashtagAdapter hashtagAdapter;
    /**
     * 0 searches members and parses the users array; 1 searches posts by hashtag and parses the
     * posts array.
     */
    public int searchType = 0;
    public String query;
    /**
     * Id of the last row parsed, sent as the paging offset; -1 asks for the first page. It is
     * static, so every instance of this activity shares it.
     */
    public static int lastPostId = -1;
    public UserSearchAdapter userAdapter;
    public PostAdapter3 postAdapter;
    /**
     * True while scrolling may fetch another page; the radio clicks and an empty result (code 1)
     * turn it off.
     */
    public boolean loading = false;
    /**
     * False while a SearchTask is pending: performSearch and the scroll listener take it before
     * starting one, and onPostExecute gives it back.
     */
    public boolean canLoadMore = true;
    public int visibleItemCount, firstVisibleItem, totalItemCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enter animation runs only when the user has animations turned on.
        if(Prefs.animationsEnabled) overridePendingTransition(R.anim.slide_up, android.R.anim.fade_out);
        Theme.apply(this, ActionBarStyle.NoActionbar);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final RadioButton rbUser = (AppCompatRadioButton) findViewById(R.id.rbUser);
        final RadioButton rbHashtag = (AppCompatRadioButton) findViewById(R.id.rbHashtag);
        rbUser.setTypeface(AppUtils.font);
        rbHashtag.setTypeface(AppUtils.font);

        //Colors
        if (Prefs.themeId == 2 || Prefs.themeId == 4) findViewById(R.id.toolbar).setBackgroundColor(Theme.statusBarColor);

        // Initialize
        userAdapter = new UserSearchAdapter(users);
        postAdapter = new PostAdapter3(this, posts);

        // Hashtags from resources start as selected.
        hashtags = new ArrayList<>(Arrays.asList(getBaseContext().getResources().getStringArray(R.array.hashtags_array)));
        for (int i = 0; i < hashtags.size(); i++){
            hashtagSelected.add(true);
        }

        // Each cached hashtag is inserted at index 0 in both lists, which keeps them aligned but
        // reverses the cache order. Example: resources [a, b] and cache [x, y] give [y, x, a, b]
        // with selected [false, false, true, true].
        for (int i = 0; i < ForumCache.hashtags.size(); i++) {
            hashtags.add(0, ForumCache.hashtags.get(i));
            hashtagSelected.add(0, false);
        }

        hashtagAdapter = new SearchHashtagAdapter(this, hashtags, hashtagSelected);

        final RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setBackgroundColor(Theme.backgroundColor);


        rbHashtag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the hashtag list without running a search; loading is cleared so scrolling
                // does not fetch post pages for the previous query.
                recyclerView.setAdapter(hashtagAdapter);
                loading = false;
                hashtagAdapter.notifyDataSetChanged();
            }
        });

        rbUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces any search result with the cached members and stops scroll paging.
                users.clear();
                recyclerView.setAdapter(userAdapter);
                for (int i = 0 ; i < ForumCache.members.size(); i++ ){
                    users.add(ForumCache.members.get(i));
                }
                loading = false;
            }
        });

        //Adding listener to load more results
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dX, int dY) {
                // Only a downward scroll can reach the end of the list.
                if (dY > 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    // query.length() > 1 matches the two-character minimum that performSearch
                    // enforces. Example: 5 children visible from position 15 of 20 gives 20 >= 20,
                    // so the next page is requested.
                    if (loading && canLoadMore && query.length() > 1) {
                        if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                            // Returning before canLoadMore is taken lets the next scroll try again
                            // once the network is back.
                            if(!AppUtils.isNetworkConnected(SearchActivity.this)) {
                                AppUtils.showShortToast(SearchActivity.this, "\u0644\u0637\u0641\u0627 \u0627\u064a\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u064a\u062f.");
                                return;
                            }

                            // Taken before execute, so scroll events that arrive while the request
                            // runs do not start a second task.
                            canLoadMore = false;
                            new SearchTask().execute();
                        }
                    }
                }
            }
        });


        searchEditText = findViewById(R.id.search_et);
        // Either extra, when long enough, pre-fills a search further down.
        final String hashtagStr = getIntent().getStringExtra("htt");
        final String userStr = getIntent().getStringExtra("mt");
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) performSearch();
                // Returns true for every action, so the editor consumes all of them, not only
                // search.
                return true;
            }
        });

        recyclerView.setAdapter(userAdapter);

        //Prepare for search if user tapped on a user or hashtag
        if (getIntent().hasExtra("htt") && hashtagStr.length() > 2) {
            // The first character of the extra is dropped before it becomes the query; for
            // example, a 4-character extra gives 3 characters of text.
            searchEditText.setText(hashtagStr.substring(1));
            rbHashtag.setChecked(true);
        } else if (getIntent().hasExtra("mt") && userStr.length() > 2) {
            searchEditText.setText(userStr);
            rbUser.setChecked(true);
        } else {
            // Without a usable extra the screen only lists cached members and returns before any
            // search.
            for (int i = 0 ; i < ForumCache.members.size(); i++ ){
                users.add(ForumCache.members.get(i));
            }
            return;
        }

        // Runs after the radio is set, because performSearch reads rbUser to choose the search
        // type.
        performSearch();
    }

    /**
     * Fetches one page of results: onPreExecute shows a blocking dialog, doInBackground posts the
     * request and parses the reply, and onPostExecute merges the rows and reacts to the reply
     * code.
     */
    public class SearchTask extends AsyncTask<String, Void, Integer> {

        public ProgressDialog progressDialog;

        // read in the background; the lists on screen take them on the main thread
        public final List<Member> foundUsers = new ArrayList<>();
        public final List<Post> foundPosts = new ArrayList<>();

        @Override
        public Integer doInBackground(String... params) {
            //Build request parameters
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // Parameters come from the fields that performSearch set; lastPostId is the offset of
            // this page.
            nameValuePairs.add(new BasicNameValuePair("mid", Prefs.userId));
            nameValuePairs.add(new BasicNameValuePair("t", query));
            nameValuePairs.add(new BasicNameValuePair("d", searchType + ""));
            nameValuePairs.add(new BasicNameValuePair("o", lastPostId + ""));
            JsonHttpClient client = new JsonHttpClient();
            try {
                //Send request to server
                JSONObject jsonObject = client.request("http://server.example/api/search_v31.php", "POST", nameValuePairs);

                // A null reply or any exception falls through to -1, which onPostExecute reports
                // as a network error.
                if (jsonObject != null) {
                    try {
                        // Rows are parsed only when code r is 9; any other code is returned
                        // unchanged for onPostExecute to handle.
                        if (jsonObject.getInt("r") == 9) {
                            if (searchType == 0) {                                                  //user
                                JSONArray usersArray = jsonObject.getJSONArray("users");
                                for (int i = 0; i < usersArray.length(); i++) {
                                    // Each user row is an array: element 0 is an integer id,
                                    // element 1 is base64-decoded, and elements 2 and 3 stay
                                    // strings.
                                    JSONArray memberJsonArray = usersArray.getJSONArray(i);
                                    foundUsers.add(new Member(Integer.parseInt(memberJsonArray.get(0).toString()),
                                        AppUtils.base64Decode(memberJsonArray.get(1).toString()), memberJsonArray.get(2).toString(),
                                            memberJsonArray.get(3).toString()));
                                    // Overwritten on every row, so after the loop it holds the id
                                    // of the last row, which is the offset for the next page.
                                    lastPostId = Integer.parseInt(memberJsonArray.get(0).toString());
                                }
                            } else if (searchType == 1) {                                           //post
                                JSONArray postsArray = jsonObject.getJSONArray("posts");
                                //Parsing json postsArray
                                for (int i = 0; i < postsArray.length(); i++) {
                                    JSONArray postJsonArray = postsArray.getJSONArray(i);

                                    // A post row has ten elements: 2 and 3 are base64-decoded, and
                                    // 5 becomes true for any text except "false".
                                    foundPosts.add(new Post(postJsonArray.get(0).toString(),
                                            postJsonArray.get(1).toString(),
                                            AppUtils.base64Decode(postJsonArray.get(2).toString()),
                                            AppUtils.base64Decode(postJsonArray.get(3).toString()),
                                            postJsonArray.get(4).toString(),
                                            !postJsonArray.get(5).toString().equals("false"),
                                            postJsonArray.get(6).toString(),
                                            postJsonArray.get(7).toString(),
                                            postJsonArray.get(8).toString(),
                                            postJsonArray.get(9).toString()));

                                    lastPostId = Integer.parseInt(postJsonArray.get(0).toString());
                                }
                            }
                        }
                        return jsonObject.getInt("r");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return -1;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SearchActivity.this, Theme.dialogTheme());
            progressDialog.setMessage(getString(R.string.str_wait));
            progressDialog.setIndeterminate(false);
            // The dialog can't be cancelled, so it stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(Integer result) {
            progressDialog.dismiss();
            // Both found lists are appended, but doInBackground filled only the one that matches
            // searchType.
            users.addAll(foundUsers);
            posts.addAll(foundPosts);
            if (searchType == 0) userAdapter.notifyDataSetChanged();
            else if (searchType == 1) postAdapter.notifyDataSetChanged();

            // Both flags are set before the switch, so every outcome releases the request lock;
            // only code 1 then stops paging.
            loading = true;
            canLoadMore = true;
            switch (result) {
                case 0:
                    AppUtils.showShortToast(getBaseContext(), getString(R.string.serv_err));
                    return;

                case 1:
                    AppUtils.showShortToast(getBaseContext(), "\u0645\u0648\u0631\u062f\u06cc \u06cc\u0627\u0641\u062a \u0646\u0634\u062f.");
                    // No more rows for this query, so scrolling stops fetching.
                    loading = false;
                    return;

                case 9:
                    return;
                // Covers -1 from doInBackground and any unknown code.
                default:
                    AppUtils.showShortToast(getBaseContext(), getString(R.string.net_err));
            }
        }
    }

    public void performSearch() {

        // canLoadMore doubles as a lock: while a task is running, a new search is ignored.
        if (canLoadMore) {
            canLoadMore = false;

            // Check network connection
            if (!AppUtils.isNetworkConnected(this)) {
                AppUtils.showShortToast(MainActivity.sharedContext, "\u0644\u0637\u0641\u0627 \u0627\u064a\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u064a\u062f.");
                // The lock is given back so the user can retry.
                canLoadMore = true;
                return;
            }

            // Initialize
            posts.clear();
            users.clear();
            loading = true;

            // rbUser checked gives 0; anything else is taken as the hashtag radio and gives 1.
            searchType = ((AppCompatRadioButton) findViewById(R.id.rbUser)).isChecked() ? 0 : 1;

            query = searchEditText.getText().toString().trim().toLowerCase();
            // Example: " Cafe Jomle " becomes "cafe_jomle" for a hashtag search.
            if (searchType == 1) query = query.replace(" ", "_"); // in case of hashtag
            if (query.length() < 2) {
                AppUtils.showShortToast(this, "\u062a\u0639\u062f\u0627\u062f \u062d\u0631\u0648\u0641 \u0628\u0631\u0627\u06cc \u062c\u0633\u062a\u062c\u0648 \u06a9\u0627\u0641\u06cc \u0646\u06cc\u0633\u062a.");
                canLoadMore = true;
                return;
            }

            //Prepare
            lastPostId = -1;
            // Attaching and notifying the adapter shows the cleared list before the first page
            // arrives; lastPostId was just reset, so the request asks for page one.
            final RecyclerView recyclerView = findViewById(R.id.recycler);
            switch (searchType){
                case 0:
                    recyclerView.setAdapter(userAdapter);
                    userAdapter.notifyDataSetChanged();
                    break;

                case 1:
                    recyclerView.setAdapter(postAdapter);
                    postAdapter.notifyDataSetChanged();
                    break;
            }

            new SearchTask().execute();
        }
    }

    public void btnBack(View view) {
        finish();
    }

    public void btnSearch(View view) {
        performSearch();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Home finishes the activity and still passes the item on to the superclass.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
