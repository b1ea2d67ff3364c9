/*
 * Shows the followers of another user, whose id arrives as the "uid" intent extra. onCreate sets
 * the RTL layout, theme, status bar colour and up button, attaches UserAdapter2 to the followers
 * list, then starts LoadFollowersTask. The task posts the caller's id, an MD5 of their password
 * and the other id. It collects Members into its own list in the background. onPostExecute then
 * moves them into followers, refreshes the adapter and shows a toast for an error code.
 */
package ir.zenrira.cafejomle.Activities;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import app.theme.Theme;

import app.adapter.UserAdapter2;
import app.model.Member;
import app.util.ActionBarStyle;
import app.util.AppUtils;
import app.util.JsonHttpClient;
import app.util.Prefs;

import ir.zenrira.cafejomle.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherFollowersActivity extends AppCompatActivity {

    /**
     * The adapter is built on this same list, so items added here appear after
     * notifyDataSetChanged.
     */
    public List<Member> followers = new ArrayList<>();
    public UserAdapter2 followersAdapter;

    /**
     * Static accessor that returns the shared list as a raw List.
     */
    public static List getFollowers(OtherFollowersActivity a) {
        return a.followers;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the RTL layout before the theme and content view.
        AppUtils.setRtlLayout(getWindow());
        Theme.apply(this, ActionBarStyle.Actionbar);
        setContentView(R.layout.activity_followings);

        // On API 21 and up, clears the translucent flag and turns on system-bar background
        // drawing, which setStatusBarColor needs to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Theme.statusBarColor);
        }
        setTitle(AppUtils.applyFont(getTitle()));

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        followersAdapter = new UserAdapter2(followers);
        RecyclerView followersRecycler = (RecyclerView) findViewById(R.id.followings_recycler);
        followersRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        followersRecycler.setAdapter(followersAdapter);

        // The intent's "uid" extra becomes args[0], the id of the user whose followers are listed.
        new LoadFollowersTask().execute(getIntent().getStringExtra("uid"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    public class LoadFollowersTask extends AsyncTask<String, String, Integer> {

        // read in the background; the list on screen takes them on the main thread
        public final List<Member> loaded = new ArrayList<>();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Integer doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("mid", Prefs.userId));
            // The password is sent as its MD5 hash, never as plain text.
            params.add(new BasicNameValuePair("pw", AppUtils.md5(Prefs.password)));
            params.add(new BasicNameValuePair("oid", args[0]));

            try {
                JsonHttpClient jHttpClient = new JsonHttpClient();
                JSONObject json = jHttpClient.request("https://backend.example/cafejomle/otherFollowers_v31.php", "POST", params);
                if (json != null) {
                    try {
                        if (json.getInt("r") == 9) {
                            JSONArray followersJsonArr = json.getJSONArray("followers");
                            // Walks from last to first and puts the caller's own entry at index 0.
                            // For a server order of A, me, B the result is me, B, A. A failed
                            // parse or cast ends in the outer catch with -1, but entries added
                            // before it still reach the screen.
                            for (int i = followersJsonArr.length() - 1; i >= 0; i--) {
                                JSONArray follower = followersJsonArr.getJSONArray(i);
                                if (!follower.get(0).toString().equals(Prefs.userId))
                                    loaded.add(new Member(Integer.parseInt(follower.get(0).toString()), AppUtils.base64Decode(follower.get(1).toString()), (Boolean) follower.get(3), follower.get(2).toString()));
                                else
                                    loaded.add(0, new Member(Integer.parseInt(follower.get(0).toString()), AppUtils.base64Decode(follower.get(1).toString()), (Boolean) follower.get(3), follower.get(2).toString()));
                            }
                        }
                        // Returns the server code for any reply, not just 9, so 0 reaches the
                        // server-error branch.
                        return json.getInt("r");
                    } catch (JSONException e) {
                        return -1;
                    }
                } else
                    return -1;
            } catch (Exception e) {
                return -1;
            }
        }

        @Override
        public void onPostExecute(Integer r) {
            // The shared list is changed only here, on the main thread, never from the background.
            getFollowers(OtherFollowersActivity.this).addAll(loaded);
            followersAdapter.notifyDataSetChanged();
            // A code of 9 shows nothing, 0 toasts a server error and -1 toasts a network error.
            // Any other code shows no toast.
            switch (r) {
                case 9://ok
                    break;
                case 0://server error

                    AppUtils.showShortToast(MainActivity.sharedContext, getString(R.string.serv_err));
                    break;
                case -1://net error
                    AppUtils.showShortToast(MainActivity.sharedContext, getString(R.string.net_err));
                    break;
            }
        }
    }
}
