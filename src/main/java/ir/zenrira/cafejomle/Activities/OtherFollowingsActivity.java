/*
 * Shows the members another user follows. onCreate applies RTL layout, theme and status bar
 * colour, binds a vertical RecyclerView to the shared followings list through UserAdapter2, and
 * starts FollowingsTask with the "uid" intent extra. The task posts the signed-in user's id and
 * MD5-hashed password with that other id, then builds Member objects off the main thread into its
 * own list. onPostExecute appends that list to followings, refreshes the adapter and shows a toast
 * for a server or network error code.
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

import app.util.HttpUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherFollowingsActivity extends AppCompatActivity {
    /**
     * Created in onCreate over followings; onPostExecute calls notifyDataSetChanged on it after
     * appending rows.
     */
    public UserAdapter2 adapter;
    /**
     * The adapter displays this list directly, and it is changed only in onPostExecute on the main
     * thread.
     */
    public List<Member> followings = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setRtlLayout(getWindow());
        Theme.apply(this, ActionBarStyle.Actionbar);
        setContentView(R.layout.activity_followings);
        // setStatusBarColor exists from API 21. Translucent status must be cleared and system bar
        // backgrounds drawn, or the colour is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(Theme.statusBarColor);
        }
        setTitle(AppUtils.applyFont(getTitle()));
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adapter = new UserAdapter2(followings);
        RecyclerView recyclerView = findViewById(R.id.followings_recycler);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // params[0] of the task is the followed-list owner's id. A recreated activity starts a
        // fresh request into its own new list.
        new FollowingsTask().execute(getIntent().getStringExtra("uid"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate finishes the screen, and the event is still passed to
        // super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public class FollowingsTask extends AsyncTask<String, Void, Integer> {

        // read in the background; the list on screen takes them on the main thread
        public final List<Member> loaded = new ArrayList<>();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Integer doInBackground(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // The server gets the signed-in user's id and an MD5 of the stored password, never the
            // plain password. HttpUtils.createClient also receives the oid pair.
            nameValuePairs.add(new BasicNameValuePair("mid", Prefs.userId));
            nameValuePairs.add(new BasicNameValuePair("pw", AppUtils.md5(Prefs.password)));
            JsonHttpClient client = HttpUtils.createClient(nameValuePairs,
                    new BasicNameValuePair("oid", params[0]));
            try {
                JSONObject json = client.request("https://backend.example/app/otherFollowings_v31.php", "POST", nameValuePairs);
                if (json != null) {
                    try {
                        int res = json.getInt("r");
                        // Only code 9 carries a followings array. Other codes skip parsing but are
                        // still returned for onPostExecute to act on.
                        if (res == 9) {
                            JSONArray jsonArray = json.getJSONArray("followings");
                            // The loop walks from the last row to the first, so server order is
                            // reversed. For example, server rows [A, B, C] with B as the current
                            // user give C, then B at index 0 giving [B, C], then A, so the result
                            // is [B, C, A]. Each row gives a numeric id at index 0, Base64 text at
                            // index 1, a Boolean at index 3 and a string at index 2.
                            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                                JSONArray following = jsonArray.getJSONArray(i);
                                // the current user goes to the top of the list
                                if (!following.get(0).toString().equals(Prefs.userId))
                                    loaded.add(new Member(Integer.parseInt(following.get(0).toString()),
                                            AppUtils.base64Decode(following.get(1).toString()),
                                            (Boolean) following.get(3),
                                            following.get(2).toString()));
                                else
                                    loaded.add(0, new Member(Integer.parseInt(following.get(0).toString()),
                                            AppUtils.base64Decode(following.get(1).toString()),
                                            (Boolean) following.get(3),
                                            following.get(2).toString()));
                            }
                        }
                        // A missing key, a non-numeric id or a non-Boolean at index 3 lands in a
                        // catch and yields -1. Rows parsed before the failure stay in loaded and
                        // are still shown.
                        return json.getInt("r");
                    } catch (JSONException e) {
                    }
                }
            } catch (Exception e) {
            }
            return -1;
        }

        @Override
        public void onPostExecute(Integer result) {
            // Appends without clearing, on the main thread, so rows from a repeated run would add
            // to the rows already there.
            followings.addAll(loaded);
            adapter.notifyDataSetChanged();
            // 0 means a server error and -1 means a network or parse failure; 9 and any other code
            // show nothing.
            switch (result) {
                case 0:
                    AppUtils.showShortToast(MainActivity.sharedContext, getString(R.string.serv_err));
                    break;
                case -1:
                    AppUtils.showShortToast(MainActivity.sharedContext, getString(R.string.net_err));
                    break;
                default:
                    break;
            }
        }
    }
}
