/*
 * Lets the user write a new post or edit an existing one, then submits it to a server in the
 * background. onCreate picks the starting text from intent extras or a stored draft and chooses
 * the send or edit icons. The text watcher and onCreateOptionsMenu apply the same 400-character
 * rule to enable or grey out the send item. Tapping send, when the network is up, starts
 * WritePostTask or EditPostTask depending on isEditing. Each task copies the trimmed text on the
 * UI thread, posts it with the user's credentials and device id, and turns the integer "r" reply
 * into a toast or a finished activity. Leaving with back stores the trimmed text as a draft,
 * unless a post is being edited.
 */
package ir.zenrira.cafejomle.Activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.InsertHashtagAdapter;
import app.theme.Theme;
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
import org.json.JSONException;
import org.json.JSONObject;

public class WritePostActivity extends AppCompatActivity {

    public EditText postEditText;

    /**
     * Id of the post being edited, sent as "pi" by EditPostTask; replaced from the "postId" extra
     * only in the editing branch of onCreate.
     */
    public String postId = "0";

    /**
     * Becomes true only when "text" and "postId" extras are both present and "st" is absent; it
     * decides which task send starts and whether back saves a draft.
     */
    public boolean isEditing = false;

    /**
     * Assigned in onCreateOptionsMenu, not onCreate, so the text watcher relies on the menu having
     * been built before the user types.
     */
    public TextView charCounter;

    /**
     * Also assigned in onCreateOptionsMenu; its enabled state and icon are switched by both the
     * watcher and the menu setup.
     */
    public MenuItem sendMenuItem;

    /**
     * Two separately wrapped copies of one icon, so the grey tint on the disabled copy does not
     * change the enabled one.
     */
    public Drawable sendIcon, disabledSendIcon;


    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        // The slide-up enter transition is applied only when the animations preference is on.
        if (Prefs.animationsEnabled) {
            overridePendingTransition(R.anim.slide_up, android.R.anim.fade_out);
        }

        AppUtils.setRtlLayout(getWindow());

        Theme.apply(this, ActionBarStyle.Actionbar);

        sendIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_send_white_24dp, null);
        sendIcon = DrawableCompat.wrap(sendIcon);

        disabledSendIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_send_white_24dp, null);
        disabledSendIcon = DrawableCompat.wrap(disabledSendIcon);
        // mutate gives each wrapped drawable its own state; without it, the grey tint could be
        // shared with sendIcon because both load the same resource.
        sendIcon.mutate();
        disabledSendIcon.mutate();
        DrawableCompat.setTint(disabledSendIcon, Color.rgb(180, 180, 180));

        setContentView(R.layout.activity_write_post);

        // setStatusBarColor exists only from API 21, so the status bar colour is themed only on
        // those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(Theme.statusBarColor);
        }

        setTitle(AppUtils.applyFont(Prefs.userTitle));

        postEditText = (EditText) findViewById(R.id.et);

        postEditText.setTextColor(Theme.textColor);
        postEditText.setBackgroundColor(Theme.backgroundColor);

        // Starting text comes from the first match in this order: the "st" extra, then an edit
        // request carrying "text" and "postId", then the saved draft. "st" wins even when the edit
        // extras are also present.
        if ( getIntent().hasExtra("st")) {
            postEditText.setText(getIntent().getStringExtra("st"));
        } else if (getIntent().hasExtra("text") && getIntent().hasExtra("postId")) {
            postEditText.setText(getIntent().getStringExtra("text"));
            postId = getIntent().getStringExtra("postId");
            isEditing = true;
            // Editing replaces both icons with the edit icon, repeating the same wrap, mutate and
            // grey-tint steps used for the send icon.
            sendIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_edit_post_24dp, null);
            sendIcon = DrawableCompat.wrap(sendIcon);

            disabledSendIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_edit_post_24dp, null);
            disabledSendIcon = DrawableCompat.wrap(disabledSendIcon);
            sendIcon.mutate();
            disabledSendIcon.mutate();
            DrawableCompat.setTint(disabledSendIcon, Color.rgb(180, 180, 180));
        } else {
            postEditText.setText(Prefs.tempDraft);
        }

        // The listener is added after setText, so the starting text does not trigger it while
        // charCounter is still null.
        postEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged( Editable s ) {
                // Shows the characters left: 430 characters gives -30, which turns red and
                // disables send, while exactly 400 gives 0 and keeps send enabled.
                charCounter.setText(400 - s.length() + "");

                if (s.length() > 400) {
                    charCounter.setTextColor(Color.RED);
                    sendMenuItem.setEnabled(false);
                    sendMenuItem.setIcon(disabledSendIcon);
                } else {
                    charCounter.setTextColor(Color.WHITE);
                    sendMenuItem.setEnabled(true);
                    sendMenuItem.setIcon(sendIcon);
                }

                // Runs after the length check, so for empty text it overrides the enable set just
                // above and leaves send disabled.
                if (s.length() == 0) {
                    sendMenuItem.setEnabled(false);
                    sendMenuItem.setIcon(disabledSendIcon);
                }
            }

            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

            }

            public void onTextChanged( CharSequence s, int start, int before, int count ) {

            }
        });

        // Builds parallel lists for the adapter: resource hashtags are flagged true, and cached
        // hashtags are inserted at the front flagged false. Inserting each at index 0 reverses the
        // cache order; a cache of [a, b] and resources [x] give values [b, a, x] and checks
        // [false, false, true].
        List<Boolean> checks = new ArrayList<Boolean>();
        List<String> values = new ArrayList<String>(Arrays.asList(getBaseContext().getResources().getStringArray(R.array.hashtags_array)));
        for (int i = 0; i < values.size(); i++) {
            checks.add(true);
        }
        for (int i = 0; i < ForumCache.hashtags.size(); i++) {
            values.add(0, ForumCache.hashtags.get(i));
            checks.add(0, false);
        }

        InsertHashtagAdapter adapter = new InsertHashtagAdapter(this, values, checks, postEditText);
        RecyclerView rv = (RecyclerView) findViewById(R.id.recycler_view);
        // reverseLayout is true, so the horizontal list is laid out with its item order flipped
        // against the layout direction.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        rv.setLayoutManager(mLayoutManager);
        rv.setBackgroundColor(Theme.backgroundColor);
        rv.setAdapter(adapter);
    }


    @Override
    public void onBackPressed() {
        // Text that is empty after trimming saves an empty draft, which wipes any earlier draft.
        String draft = "";
        if (postEditText.getText().toString().trim().length() > 0) {
            draft = postEditText.getText().toString().trim();
        }
        // Skipped while editing, so an edited post's text never overwrites the new-post draft.
        if (!isEditing) Prefs.saveTempDraft(getBaseContext(), draft);
        this.finish();
    }


    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate(R.menu.menu_writepost, menu);

        MenuItem textLength = menu.findItem(R.id.menu_textlength);
        // The remaining-character counter is a custom action view inflated into this menu item.
        textLength.setActionView(R.layout.action_bar_text_length);
        charCounter = (TextView) textLength.getActionView().findViewById(R.id.tv);
        charCounter.setTextSize(18f);

        sendMenuItem = menu.findItem(R.id.action_sendpost);

        // Repeats the watcher's rule because text set in onCreate arrived before the watcher was
        // attached, so the first state must be computed here.
        charCounter.setText(400 - postEditText.length() + "");

        if (postEditText.length() > 400) {
            charCounter.setTextColor(Color.RED);
            sendMenuItem.setEnabled(false);
            sendMenuItem.setIcon(disabledSendIcon);
        } else {
            charCounter.setTextColor(Color.WHITE);
            sendMenuItem.setEnabled(true);
            sendMenuItem.setIcon(sendIcon);
        }

        if (postEditText.length() == 0) {
            sendMenuItem.setEnabled(false);
            sendMenuItem.setIcon(disabledSendIcon);
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        int id = item.getItemId();

        // Every item returns true, but only send does anything. With no network a fixed toast is
        // shown and no task starts. Each tap makes a new task; the non-cancelable progress dialog
        // shown in onPreExecute covers the screen while one runs.
        if (id == R.id.action_sendpost) {
            if (!AppUtils.isNetworkConnected(this)) {
                AppUtils.showShortToast(this, "\u0644\u0637\u0641\u0627 \u0627\u064a\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u064a\u062f.");
            } else {
                if (isEditing) {
                    new EditPostTask().execute();
                } else {
                    new WritePostTask().execute();
                }
            }
        }

        return true;
    }


    /**
     * Submits a new post. doInBackground yields the server's "r" code, or -1 on any failure, and
     * onPostExecute maps that code to feedback.
     */
    public class WritePostTask extends AsyncTask<String, Void, Object> {

        public String serverMessage = "";

        public ProgressDialog progressDialog;

        public String text;

        public String deviceId = "";


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(WritePostActivity.this, Theme.dialogTheme());
            progressDialog.setMessage("\u0644\u0637\u0641\u0627 \u06a9\u0645\u06cc \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f ...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);

            // The EditText is read here on the UI thread; doInBackground uses only the copied
            // fields. Text is trimmed and then base64-encoded before sending.
            text = AppUtils.base64Encode(postEditText.getText().toString().trim());

            deviceId = AppUtils.getDeviceId(WritePostActivity.this);

            progressDialog.show();
        }


        @Override
        public Integer doInBackground( String... args ) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // Form fields are the MD5 of the stored password, the user id, a fixed "iv" value, the
            // encoded text and the device id.
            params.add(new BasicNameValuePair("pw", AppUtils.md5(Prefs.password)));
            params.add(new BasicNameValuePair("mid", Prefs.userId));
            params.add(new BasicNameValuePair("iv", "32"));
            params.add(new BasicNameValuePair("t", text));
            int success;

            params.add(new BasicNameValuePair("mca", deviceId));
            JsonHttpClient client = new JsonHttpClient();

            try {
                JSONObject json = client
                        .request("https://server.example/cafejomle/writePost_v31.php", "POST", params);

                // A null response, a reply without an integer "r", or any exception from the
                // request all fall through to -1.
                if (json != null) {

                    try {
                        success = json.getInt("r");

                        // Only code 3 reads "mess", which is appended to that case's toast.
                        if (success == 3) {
                            serverMessage = json.getString("mess");
                        }

                        return success;
                    } catch( JSONException e ) {
                        e.printStackTrace();
                    }
                }

            } catch( Exception e ) {
                e.printStackTrace();
            }

            return -1;
        }


        public void onPostExecute( Object result ) {
            // result is the Integer returned by doInBackground. The dialog is dismissed before any
            // toast or finish.
            int resultCode = (Integer) result;
            progressDialog.dismiss();
            String toastMessage = null;
            // -1 and any code without a case, including 2 and 8, reach default and show the
            // net_err string.
            switch( resultCode ) {
                case 0:
                    toastMessage = getString(R.string.serv_err);
                    break;
                case 1:
                    toastMessage = getString(R.string.mess_ver_deprecated_error);
                    break;
                case 3:
                    toastMessage = "\u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627 \u0645\u0633\u062f\u0648\u062f \u0634\u062f\u0647 \u0627\u0633\u062a.\n" + serverMessage;
                    break;
                case 4:
                    toastMessage = "\u062f\u0633\u062a\u06af\u0627\u0647 \u0634\u0645\u0627 \u0645\u0633\u062f\u0648\u062f \u0634\u062f\u0647 \u0627\u0633\u062a.";
                    break;
                case 5:
                    toastMessage = "\u0645\u062a\u0646 \u0627\u0631\u0633\u0627\u0644\u06cc \u0634\u0645\u0627 \u0628\u0631\u062e\u0644\u0627\u0641 \u0642\u0648\u0627\u0646\u06cc\u0646 \u06a9\u0627\u0641\u0647 \u0627\u0633\u062a! \u0644\u0637\u0641\u0627 \u0642\u0648\u0627\u0646\u06cc\u0646 \u06a9\u0627\u0641\u0647 \u0631\u0627 \u0628\u062e\u0648\u0627\u0646\u06cc\u062f.";
                    break;
                case 6:
                    toastMessage = "\u062e\u0637\u0627\u06cc \u0645\u062d\u062f\u0648\u062f\u06cc\u062a \u062a\u0639\u062f\u0627\u062f \u067e\u0633\u062a \u0647\u0627";
                    break;
                case 7:
                    toastMessage = getString(R.string.account_activation_err);
                    break;
                case 9:
                    // Code 9 is the only path that closes the screen: it clears the saved draft,
                    // finishes, and returns early to skip the shared toast.
                    AppUtils.showShortToast(WritePostActivity.this, "\u067e\u06cc\u0627\u0645 \u0627\u0631\u0633\u0627\u0644 \u0634\u062f");
                    Prefs.saveTempDraft(getBaseContext(), "");
                    WritePostActivity.this.finish();
                    return;
                default:
                    toastMessage = getString(R.string.net_err);
            }

            AppUtils.showShortToast(WritePostActivity.this, toastMessage);
        }
    }


    /**
     * Same flow as WritePostTask, but it sends postId as "pi" to the edit endpoint, has its own
     * message for code 6, and handles code 8.
     */
    public class EditPostTask extends AsyncTask<String, Void, Object> {

        public String serverMessage = "";

        public ProgressDialog progressDialog;

        public String text;

        public String deviceId = "";


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(WritePostActivity.this, Theme.dialogTheme());
            progressDialog.setMessage("\u0644\u0637\u0641\u0627 \u06a9\u0645\u06cc \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f ...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);

            // Trimmed and encoded on the UI thread, as in WritePostTask.
            text = AppUtils.base64Encode(postEditText.getText().toString().trim());

            deviceId = AppUtils.getDeviceId(WritePostActivity.this);

            progressDialog.show();

        }


        @Override
        public Integer doInBackground( String... args ) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("pw", AppUtils.md5(Prefs.password)));
            params.add(new BasicNameValuePair("mid", Prefs.userId));
            params.add(new BasicNameValuePair("iv", "32"));
            // Carries the id taken from the "postId" extra in onCreate.
            params.add(new BasicNameValuePair("pi", postId + ""));
            params.add(new BasicNameValuePair("t", text));
            int success;

            params.add(new BasicNameValuePair("mca", deviceId));
            JsonHttpClient client = new JsonHttpClient();

            try {
                JSONObject json = client
                        .request("https://server.example/cafejomle/editPost_v32.php", "POST", params);

                // As in WritePostTask, any missing or unreadable reply ends as -1.
                if (json != null) {

                    try {
                        success = json.getInt("r");

                        if (success == 3) {
                            serverMessage = json.getString("mess");
                        }

                        return success;
                    } catch( JSONException e ) {
                        e.printStackTrace();
                    }
                }

            } catch( Exception e ) {
                e.printStackTrace();
            }

            return -1;
        }


        /**
         * Code 9 here finishes without touching the saved draft, so a pending new-post draft
         * survives an edit.
         */
        public void onPostExecute( Object result ) {
            int resultCode = (Integer) result;
            progressDialog.dismiss();
            String toastMessage = null;
            switch( resultCode ) {
                case 0:
                    toastMessage = getString(R.string.serv_err);
                    break;
                case 1:
                    toastMessage = getString(R.string.mess_ver_deprecated_error);
                    break;
                case 3:
                    toastMessage = "\u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627 \u0645\u0633\u062f\u0648\u062f \u0634\u062f\u0647 \u0627\u0633\u062a.\n" + serverMessage;
                    break;
                case 4:
                    toastMessage = "\u062f\u0633\u062a\u06af\u0627\u0647 \u0634\u0645\u0627 \u0645\u0633\u062f\u0648\u062f \u0634\u062f\u0647 \u0627\u0633\u062a.";
                    break;
                case 5:
                    toastMessage = "\u0645\u062a\u0646 \u0627\u0631\u0633\u0627\u0644\u06cc \u0634\u0645\u0627 \u0628\u0631\u062e\u0644\u0627\u0641 \u0642\u0648\u0627\u0646\u06cc\u0646 \u06a9\u0627\u0641\u0647 \u0627\u0633\u062a! \u0644\u0637\u0641\u0627 \u0642\u0648\u0627\u0646\u06cc\u0646 \u06a9\u0627\u0641\u0647 \u0631\u0627 \u0628\u062e\u0648\u0627\u0646\u06cc\u062f.";
                    break;
                case 6:
                    toastMessage = "\u062e\u0637\u0627\u06cc \u0645\u062d\u062f\u0648\u062f\u06cc\u062a \u0632\u0645\u0627\u0646 \u0648\u06cc\u0631\u0627\u06cc\u0634";
                    break;
                case 7:
                    toastMessage = getString(R.string.account_activation_err);
                    break;
                // Only the edit task has a case for code 8; in WritePostTask the same code falls
                // to the default message.
                case 8:
                    toastMessage = getString(R.string.str_post_does_not_exists);
                    break;
                case 9:
                    AppUtils.showShortToast(WritePostActivity.this, "\u067e\u06cc\u0627\u0645 \u0648\u06cc\u0631\u0627\u06cc\u0634 \u0634\u062f");
                    WritePostActivity.this.finish();
                    return;
                default:
                    toastMessage = getString(R.string.net_err);
            }

            AppUtils.showShortToast(WritePostActivity.this, toastMessage);
        }
    }
}
