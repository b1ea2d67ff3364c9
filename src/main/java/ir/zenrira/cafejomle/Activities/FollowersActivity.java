/*
 * Lists the followers of the logged-in user. onCreate binds an adapter to the activity's followers
 * list and starts LoadFollowersTask. The task posts the user id and hashed password and parses the
 * reply into its own list off the main thread. Back on the main thread, it appends that list to
 * followers, refreshes the adapter and shows a toast for error codes. The followers list and the
 * adapter are the state the task and the activity share.
 */
package ir.zenrira.cafejomle.Activities;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.Theme;

import app.adapter.UserAdapter;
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

public class FollowersActivity extends AppCompatActivity {

    public final List<Member> followers = new ArrayList<>();
    public UserAdapter followersAdapter;

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setRtlLayout(getWindow());
        Theme.apply(this, ActionBarStyle.Actionbar);
        setContentView(R.layout.activity_followers);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Theme.statusBarColor);
        }

        setTitle(AppUtils.applyFont(getTitle()));

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The adapter is given the followers list itself, so appending to that list and calling
        // notifyDataSetChanged is how rows appear.
        followersAdapter = new UserAdapter(followers);
        RecyclerView recyclerView = findViewById(R.id.followers_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(followersAdapter);

        // The task starts once per onCreate, so a recreated activity starts a fresh load into a
        // new empty list.
        new LoadFollowersTask().execute();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }


    public class LoadFollowersTask extends AsyncTask<String, Void, Integer> {

        // read in the background; the list on screen takes them on the main thread
        public final List<Member> loaded = new ArrayList<>();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Integer doInBackground(String... params) {
            // Credentials are sent as the form fields mid and pw, with the password as its MD5
            // hash.
            List<NameValuePair> dataToSend = new ArrayList<>();
            dataToSend.add(new BasicNameValuePair("mid", Prefs.userId));
            dataToSend.add(new BasicNameValuePair("pw", AppUtils.md5(Prefs.password)));

            JsonHttpClient httpClient = new JsonHttpClient();

            try {
                JSONObject jsonObject = httpClient.request("https://server.example/cafejomle/myFollowers_v31.php", "POST", dataToSend);
                if (jsonObject != null) {
                    try {
                        // Only result code 9 carries a followers array; any other code is returned
                        // with loaded left empty.
                        if (jsonObject.getInt("r") == 9) {
                            JSONArray arr = jsonObject.getJSONArray("followers");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONArray part = arr.getJSONArray(i);
                                // Each row is an array of id, Base64 name, a followed-back flag
                                // and a fourth value; the flag is true only when its text is
                                // exactly "true".
                                boolean followedBack = part.get(2).toString().equals("true");
                                // Inserting at index 0 reverses the server order, so rows A, B, C
                                // end up as C, B, A on screen.
                                loaded.add(0, new Member(Integer.parseInt(part.get(0).toString()), AppUtils.base64Decode(part.get(1).toString()), followedBack, part.get(3).toString()));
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

            // A null reply, a JSON error or any exception from the request all end here, so parse
            // failures also report as a network error.
            return -1; // network error
        }

        @Override
        public void onPostExecute(Integer res) {
            followers.addAll(loaded);
            followersAdapter.notifyDataSetChanged();
            // Codes -1 and 0 each show a short toast; 9 and any other code show none.
            switch (res) {
                case -1:
                    AppUtils.showShortToast(MainActivity.sharedContext, getString(R.string.net_err));
                    break;
                case 0:
                    AppUtils.showShortToast(MainActivity.sharedContext, getString(R.string.serv_err));
                    break;

                default:
                    break;
            }
        }
    }
}
