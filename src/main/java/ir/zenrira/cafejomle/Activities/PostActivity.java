/*
 * Shows one post with its comment thread and lets the signed-in user add comments or replies. On
 * creation a Post built from intent extras fills the header row while LoadPostTask sends the post
 * id to the server, rebuilds the Post from the reply and turns the "cms" arrays into Comment
 * objects in the background, then swaps them into the shared comments list on the main thread.
 * CommentAdapter draws that list behind one header row for the post, so an adapter position is
 * always the list index plus one. Replying works through shared state: tapping a comment's reply
 * icon stores its id in replyToId, which WriteCommentTask sends with the next comment and resets
 * to "0" on success or when the reply bar is closed.
 */
package ir.zenrira.cafejomle.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.theme.Theme;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.model.Comment;
import app.model.Post;
import app.ui.holders.CommentViewHolder;
import app.ui.holders.PostViewHolder;
import app.ui.listeners.CommentMenuClickListener;
import app.ui.listeners.LikeClickListener;
import app.util.ActionBarStyle;
import app.util.AppUtils;
import app.util.JsonHttpClient;
import app.util.LinkHandler;
import app.util.Prefs;

import ir.zenrira.cafejomle.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The nested tasks and the adapter are inner classes, so they read and write this activity's
 * fields directly; that shared state is how a load, a reply tap and a send coordinate.
 */
public class PostActivity extends AppCompatActivity {

    public SwipeRefreshLayout refreshLayout;
    public Post post;
    public CommentAdapter adapter;
    /**
     * Id of the comment being answered; "0" means the next comment is top-level and is what the
     * server receives as "rt" in that case.
     */
    public String replyToId = "0";
    /**
     * Comment to scroll to after loading, taken from the "ci" extra; "0" means none, and it is
     * reset to "0" once a successful load has handled it.
     */
    public String highlightCommentId = "0";
    public Context context;
    /**
     * The same list instance is handed to CommentAdapter, so every clear or addAll here must be
     * followed by a notify call on the adapter.
     */
    public List<Comment> comments = new ArrayList<>();
    /**
     * Adapter position (header included) of the highlighted comment, set during parsing in
     * LoadPostTask and read in its onPostExecute.
     */
    public int commentPosition = 0;

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // Layout direction, transition and theme are applied before setContentView so the inflated
        // views pick them up.
        AppUtils.setRtlLayout(getWindow());
        if(Prefs.animationsEnabled)
            overridePendingTransition(R.anim.slide_up, android.R.anim.fade_out);
        Theme.apply(this, ActionBarStyle.Actionbar);
        setContentView(R.layout.activity_post);

        // The status bar color can only be set from Lollipop on, and only after translucency is
        // cleared and the window is allowed to draw the bar background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Theme.statusBarColor);
        }

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.frame).setBackgroundColor(Theme.backgroundColor);

        setTitle(AppUtils.applyFont(getTitle()));

        // The header can be drawn from these extras right away, before the server replies; the
        // literal "0" fills the slot that LoadPostTask later fills from the reply's "pi" value.
        post = new Post(
                getIntent().getStringExtra("pid"),
                getIntent().getStringExtra("uid"),
                getIntent().getStringExtra("t"),
                getIntent().getStringExtra("ut"),
                getIntent().getStringExtra("sc"),
                getIntent().getBooleanExtra("s", false),
                getIntent().getStringExtra("pt"),
                getIntent().getStringExtra("cc"),
                "0",
                getIntent().getStringExtra("un")
        );

        // A missing or empty "ci" extra both collapse to "0", so later code only has to compare
        // against "0".
        highlightCommentId = getIntent().hasExtra("ci") && !getIntent().getStringExtra("ci").equals("") ? getIntent().getStringExtra("ci") : "0";

        RecyclerView recycler = findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        adapter = new CommentAdapter(comments);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no connection the spinner that the swipe just started must be stopped by
                // hand, otherwise it keeps spinning.
                if (!AppUtils.isNetworkConnected(getBaseContext())) {
                    AppUtils.showShortToast(PostActivity.this, "\u0644\u0637\u0641\u0627 \u0627\u064a\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u064a\u062f.");
                    refreshLayout.setRefreshing(false);
                    return;
                }
                // Emptying the list first leaves only the header row visible while the reload
                // runs.
                comments.clear();
                adapter.notifyDataSetChanged();
                new LoadPostTask().execute(post.id + "");
            }
        });

        final EditText et = findViewById(R.id.et);
        final ImageView sendButton = findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isNetworkConnected(PostActivity.this)) {
                    AppUtils.showShortToast(PostActivity.this, "\u0644\u0637\u0641\u0627 \u0627\u064a\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u064a\u062f.");
                    return;
                }
                // The 200-character limit is checked again here even though the text watcher
                // disables the button, and a non-empty field is required before a task is started.
                if (et.getText().length() > 200)
                    AppUtils.showShortToast(getBaseContext(), "\u0646\u0638\u0631 \u0628\u0627\u0644\u0627\u06cc 200 \u06a9\u0627\u0631\u0627\u06a9\u062a\u0631 \u0645\u062c\u0627\u0632 \u0646\u06cc\u0633\u062a");
                else if (et.getText().length() != 0)
                    new WriteCommentTask().execute(new String[0]);
                else
                    AppUtils.showShortToast(getBaseContext(), "\u0647\u0646\u0648\u0632 \u0646\u0638\u0631\u06cc \u0648\u0627\u0631\u062f \u0646\u06a9\u0631\u062f\u06cc");
            }
        });

        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Over 200 characters the text turns red and the button is disabled and dimmed
                // with a translucent black tint; otherwise both are restored.
                if (s.length() > 200) {
                    et.setTextColor(Color.RED);
                    sendButton.setEnabled(false);
                    sendButton.setColorFilter(Color.argb(44, 0, 0, 0));
                } else {
                    et.setTextColor(Color.BLACK);
                    sendButton.setEnabled(true);
                    sendButton.setColorFilter(Color.argb(0, 0, 0, 0));
                }

                // Checked after the length test on purpose, so an empty field overrides the enable
                // from the else branch and the button stays off.
                if (s.length() == 0) {
                    sendButton.setEnabled(false);
                    sendButton.setColorFilter(Color.argb(44, 0, 0, 0));
                }
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the reply bar drops the pending reply, so the next send goes out as a
                // top-level comment.
                findViewById(R.id.frame_reply).setVisibility(View.GONE);
                replyToId = "0";
            }
        });
        // The spinner is started by hand because setRefreshing does not fire the refresh listener,
        // and the first load is then started directly.
        refreshLayout.setRefreshing(true);
        new LoadPostTask().execute(post.id + "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Raw AsyncTask that sends the composed comment; doInBackground returns the server's "r" code,
     * or -1 for any failure, and onPostExecute turns that code into feedback.
     */
    public class WriteCommentTask extends AsyncTask {

        /**
         * Filled in onPreExecute on the main thread so the background step never has to touch
         * views.
         */
        public String commentText, deviceId = "";
        public ProgressDialog dialog;
        public String serverMessage = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so the user cannot interact with the screen until the
            // request finishes.
            dialog = new ProgressDialog(PostActivity.this, Theme.dialogTheme());
            dialog.setMessage("\u0644\u0637\u0641\u0627 \u06a9\u0645\u06cc \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f ...");
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);

            // The text is trimmed, then Base64-encoded before it is sent.
            commentText = AppUtils.base64Encode(((EditText) findViewById(R.id.et)).getText().toString().trim());
            deviceId = AppUtils.getDeviceId(PostActivity.this);

            dialog.show();
        }

        @Override
        public Integer doInBackground(Object[] params) {

            List<NameValuePair> args = new ArrayList<>();
            args.add(new BasicNameValuePair("mid", Prefs.userId));
            // The stored password is sent only as an MD5 hash, next to the user id.
            args.add(new BasicNameValuePair("pw", AppUtils.md5(Prefs.password)));
            args.add(new BasicNameValuePair("iv", "32"));
            args.add(new BasicNameValuePair("t", commentText));
            args.add(new BasicNameValuePair("pid", post.id));
            args.add(new BasicNameValuePair("mca", deviceId));
            // replyToId is read when the request is built, so a reply chosen after the tap on send
            // is not picked up.
            args.add(new BasicNameValuePair("rt", replyToId));

            JsonHttpClient jsonClient = new JsonHttpClient();

            JSONObject jsonObject;

            try {
                // Both a null reply and any exception end up returning -1, which onPostExecute
                // shows as a network error.
                jsonObject = jsonClient.request("https://api.example/app/writeComment_v31.php", "POST", args);

                if (jsonObject != null)
                    try {

                        int response = jsonObject.getInt("r");

                        // Only code 1 carries a "mess" text; a missing "mess" throws JSONException
                        // and also falls through to -1.
                        if (response == 1)
                            serverMessage = jsonObject.getString("mess");

                        return response;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        public void onPostExecute(Object response) {
            dialog.dismiss();
            String message;
            // The Integer from doInBackground is unboxed by this cast. Cases 7, 8 and 9 show their
            // own long or short toast and return early; every other case sets message and shares
            // the single toast at the end.
            switch ((int) response) {
                case -1:
                    message = getString(R.string.net_err);
                    break;
                case 1:
                    // For code 1 the server's own message is appended after a fixed line.
                    message = "\u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627 \u0645\u0633\u062f\u0648\u062f \u0634\u062f\u0647 \u0627\u0633\u062a.\n" + serverMessage;
                    break;
                case 2:
                    message = getString(R.string.mess_ver_deprecated_error);
                    break;
                case 3:
                    message = "\u0645\u062a\u0646 \u0627\u0631\u0633\u0627\u0644\u06cc \u0634\u0645\u0627 \u0628\u0631\u062e\u0644\u0627\u0641 \u0642\u0648\u0627\u0646\u06cc\u0646 \u06a9\u0627\u0641\u0647 \u0627\u0633\u062a! \u0644\u0637\u0641\u0627 \u0642\u0648\u0627\u0646\u06cc\u0646 \u06a9\u0627\u0641\u0647 \u0631\u0627 \u0628\u062e\u0648\u0627\u0646\u06cc\u062f.";
                    break;
                case 4:
                    message = "\u0634\u0645\u0627 \u0645\u062c\u0627\u0632 \u0628\u0647 \u0627\u0631\u0633\u0627\u0644 \u06a9\u0627\u0645\u0646\u062a \u0628\u0631\u0627\u06cc \u0627\u06cc\u0646 \u06a9\u0627\u0631\u0628\u0631 \u0646\u06cc\u0633\u062a\u06cc\u062f.";
                    break;
                case 5:
                    message = getString(R.string.str_post_does_not_exists);
                    break;
                case 6:
                    message = "\u0642\u0627\u0628\u0644\u06cc\u062a \u0627\u0631\u0633\u0627\u0644 \u06a9\u0627\u0645\u0646\u062a \u0628\u0631\u0627\u06cc \u0627\u06cc\u0646 \u067e\u0633\u062a \u0628\u0633\u062a\u0647 \u0627\u0633\u062a";
                    break;
                case 7:
                    AppUtils.showLongToast(PostActivity.this, "\u0646\u0638\u0631\u06cc \u06a9\u0647 \u0628\u0647 \u0622\u0646 \u067e\u0627\u0633\u062e \u0645\u06cc\u062f\u06cc\u062f \u062d\u0630\u0641 \u0634\u062f\u0647 \u0627\u0633\u062a");
                    return;
                case 8:
                    AppUtils.showLongToast(PostActivity.this, "\u062e\u0637\u0627\u06cc \u0645\u062d\u062f\u0648\u062f\u06cc\u062a \u062a\u0639\u062f\u0627\u062f \u06a9\u0627\u0645\u0646\u062a \u0647\u0627");
                    return;
                case 9:
                    // Success only clears the input and the reply state; the comment list itself
                    // is left as is until the next load.
                    AppUtils.showShortToast(PostActivity.this, "\u0646\u0638\u0631 \u0634\u0645\u0627 \u0627\u0631\u0633\u0627\u0644 \u0634\u062f");
                    ((EditText) findViewById(R.id.et)).setText("");
                    replyToId = "0";
                    findViewById(R.id.frame_reply).setVisibility(View.GONE);
                    return;
                case 10:
                    message = getString(R.string.account_activation_err);
                    break;
                default:
                    message = getString(R.string.serv_err);
                    break;
            }
            AppUtils.showShortToast(PostActivity.this, message);
        }
    }

    /**
     * Fetches the post and its comments; the returned Integer is the server's "r" code, with 9
     * meaning success, and -1 for a null reply or any exception.
     */
    public class LoadPostTask extends AsyncTask<String, Void, Integer> {

        // read in the background; the list on screen takes them on the main thread
        public final List<Comment> loaded = new ArrayList<>();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Integer doInBackground(String... args) {

            List<NameValuePair> paramsList = new ArrayList<>();
            paramsList.add(new BasicNameValuePair("pid", args[0]));

            // The user id is sent only when logged in.
            if (Prefs.isLoggedIn())
                paramsList.add(new BasicNameValuePair("mid", Prefs.userId));

            JsonHttpClient jsonClient = new JsonHttpClient();
            JSONObject result = null;
            try {
                result = jsonClient.request("http://api.example/app/getPost_v31.php", "POST", paramsList);

                if (result != null)
                    try {
                        int r = result.getInt("r");
                        // Only code 9 carries post data; for any other code loaded stays empty, so
                        // onPostExecute leaves the list empty.
                        if (r == 9) {
                            // The post id from the intent is kept, but the rest of the Post is
                            // replaced with server values; the comment count still comes from the
                            // intent here and is overwritten below.
                            post = new Post(
                                    post.id,
                                    result.getString("puid"),
                                    AppUtils.base64Decode(result.getString("t")),
                                    AppUtils.base64Decode(result.getString("put")),
                                    result.getInt("sc") + "",
                                    result.getBoolean("il"),
                                    result.getString("pt"),
                                    getIntent().getStringExtra("cc"),
                                    result.getInt("pi") + "",
                                    result.getString("un")
                            );

                            JSONArray cms = result.getJSONArray("cms");
                            // Each entry of "cms" is an array read by index: 4 is the comment id
                            // and 7 the id of the comment it answers, with "0" meaning none. Every
                            // entry is inserted at index 0, so loaded ends up in the reverse of
                            // the server order.
                            for (int i = 0; i < cms.length(); i++) {
                                JSONArray comment = cms.getJSONArray(i);

                                // Because of that reversal, entry i ends at list index n-1-i and
                                // adapter position n-i; with n = 5 and i = 1 the highlighted
                                // comment sits at adapter position 4.
                                if (comment.get(4).toString().equals(getHighlightCommentId(PostActivity.this)))
                                    commentPosition = cms.length() - i;

                                if (comment.get(7).toString().equals("0"))
                                    loaded.add(0, new Comment(
                                                    comment.get(4).toString(),
                                                    comment.get(2).toString(),
                                                    AppUtils.base64Decode(comment.get(1).toString()),
                                                    AppUtils.base64Decode(comment.get(0).toString()),
                                                    comment.get(5).toString(),
                                                    comment.get(3).toString(),
                                                    comment.get(6).toString(),
                                                    comment.get(7).toString(),
                                                    "", "", -1)
                                    );

                                else { // A reply: look up the comment it answers among those already loaded
                                    // The search only covers entries already read, so a parent is
                                    // found only if it comes before its reply in "cms".
                                    int j = 0;
                                    while (j < loaded.size() && !loaded.get(j).commentId.equals(comment.get(7).toString()))
                                        j++;

                                    // Found at loaded index j, the parent came from cms index
                                    // i-1-j and ends at adapter position n-(i-1-j), written here
                                    // as n-(i-j)+1; with n = 5, i = 3, j = 0 the parent is at
                                    // position 3. The parent's userTitle and text are copied in.
                                    if (j != loaded.size())
                                        loaded.add(0, new Comment(
                                                comment.get(4).toString(),
                                                comment.get(2).toString(),
                                                AppUtils.base64Decode(comment.get(1).toString()),
                                                AppUtils.base64Decode(comment.get(0).toString()),
                                                comment.get(5).toString(),
                                                comment.get(3).toString(),
                                                comment.get(6).toString(),
                                                comment.get(7).toString(),
                                                loaded.get(j).userTitle,
                                                loaded.get(j).text,
                                                cms.length() - (i - j) + 1)
                                        );

                                    else
                                        loaded.add(0, new Comment(
                                                comment.get(4).toString(),
                                                comment.get(2).toString(),
                                                AppUtils.base64Decode(comment.get(1).toString()),
                                                AppUtils.base64Decode(comment.get(0).toString()),
                                                comment.get(5).toString(),
                                                comment.get(3).toString(),
                                                comment.get(6).toString(),
                                                comment.get(7).toString(),
                                                "\u0646\u0627\u0634\u0646\u0627\u0633", "\u06a9\u0627\u0645\u0646\u062a \u06cc\u0627\u0641\u062a \u0646\u0634\u062f.", -1)
                                        );
                                }
                            }
                            // Every branch above adds exactly one Comment, so the count equals the
                            // number of entries received.
                            post.commentCount = cms.length() + "";
                        }
                        return r;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        public void onPostExecute(Integer result) {
            // Runs on the main thread, so the shared list is replaced only here, never while the
            // adapter might be reading it.
            comments.clear();
            comments.addAll(loaded);
            getAdapter(PostActivity.this).notifyDataSetChanged();
            getRefreshLayout(PostActivity.this).setRefreshing(false);
            switch (result) {
                case 0:
                    // Toasts for codes 0, 1 and -1 use MainActivity's shared context; other codes
                    // apart from 9 show nothing.
                    AppUtils.showShortToast(MainActivity.sharedContext, getString(R.string.serv_err));
                    break;
                case 1:
                    AppUtils.showShortToast(MainActivity.sharedContext, getString(R.string.str_post_does_not_exists));
                    break;
                case 9:
                    // With no highlight requested, a successful load only refreshes the list.
                    if (getHighlightCommentId(PostActivity.this).equals("0"))
                        break;
                    RecyclerView recycler = (RecyclerView) ((Activity) PostActivity.getContext(PostActivity.this)).findViewById(R.id.recycler);
                    // A position of 0 means the highlighted id was not in the reply. Smooth
                    // scrolling is used only with animations on and under 50 rows; longer
                    // distances jump straight there.
                    if (commentPosition != 0)
                        if (Prefs.animationsEnabled && commentPosition < 50)
                            recycler.smoothScrollToPosition(commentPosition);
                        else
                            recycler.scrollToPosition(commentPosition);
                    else
                        AppUtils.showShortToast(PostActivity.this, PostActivity.this.getString(R.string.str_comment_does_not_exists));
                    // Cleared so that later pull-to-refresh loads do not scroll to the comment
                    // again.
                    highlightCommentId = "0";
                    break;
                case -1:
                    AppUtils.showShortToast(MainActivity.sharedContext, getString(R.string.net_err));
                    break;
            }
        }
    }

    /**
     * Row 0 is always the post header and rows 1..n are comments, so a comment is found at
     * comments[position - 1].
     */
    public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public List<Comment> comments;

        public CommentAdapter(List<Comment> comments) {
            this.comments = comments;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // View type 0 gets the post layout and every other type gets the comment layout,
            // matching getItemViewType.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post, parent, false);
                return new PostViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
                return new CommentViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof PostViewHolder) {
                final PostViewHolder holder_post = (PostViewHolder) holder;
                // The menu and copy buttons of the shared post row are hidden on this screen.
                holder_post.menuButton.setVisibility(View.GONE);
                holder_post.copyButton.setVisibility(View.GONE);

                // On API 19 and older the like checkbox gets its drawable set here.
                if (Build.VERSION.SDK_INT <= 19)
                    holder_post.starBox.setButtonDrawable(R.drawable.selector_like);

                holder_post.userTitle.setText(post.userTitle);
                holder_post.username.setText("@" + post.username);
                holder_post.text.setText(post.postText);
                holder_post.likeCount.setText(AppUtils.toPersianDigits(post.likeCount));
                holder_post.starBox.setChecked(post.liked);
                holder_post.commentCount.setText(AppUtils.toPersianDigits(post.commentCount));
                holder_post.postTime.setText(AppUtils.formatRelativeDate(post.postTime));

                // A null or "0" image id means no uploaded avatar, so the bundled icon is shown.
                if (post.userImageId == null || post.userImageId.equals("0"))
                    holder_post.avatar.setImageResource(R.drawable.ic_user_48);
                else {
                    // The avatar URL is built from the user id and image id; fit and centerCrop
                    // scale it to the view and noFade skips the fade-in.
                    RequestCreator req = Picasso.get().load(
                            "http://api.example/app/uploads/" + post.userId + "." + post.userImageId + ".jpg");
                    req.fit();
                    req.centerCrop();
                    req.noFade();
                    req.into(holder_post.avatar, null);
                }

                // The link handler is both the movement method for clickable spans and an input to
                // the double-tap listener, so they share one instance.
                final LinkHandler linkHandler = new LinkHandler();
                holder_post.text.setMovementMethod(linkHandler);
                AppUtils.linkifyUrls(holder_post.text);
                AppUtils.linkifyHashtags(holder_post.text);
                AppUtils.replaceUrlSpans(holder_post.text);
                AppUtils.setCertificateBadge(holder_post.certificateIcon, holder_post.avatar, post.userId);

                // One listener serves both the star and the like count, so tapping either toggles
                // the same like.
                final LikeClickListener likeListener = new LikeClickListener(holder_post, post);
                holder_post.starBox.setOnClickListener(likeListener);
                holder_post.likeCount.setOnClickListener(likeListener);

                // *** textview touch listener (double tap detector) ***
                final GestureDetector gestureDetector = new GestureDetector(MainActivity.sharedContext, new ir.zenrira.cafejomle.activities.EmptyGestureListener());
                gestureDetector.setOnDoubleTapListener(new ir.zenrira.cafejomle.activities.DoubleTapListener(likeListener, linkHandler));
                // Returning false lets the text view keep handling the touch itself, so link taps
                // still work while the detector watches for double taps.
                holder_post.text.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        gestureDetector.onTouchEvent(event);
                        return false;
                    }
                });
            } else if (holder instanceof CommentViewHolder) {
                // Shifted by one because row 0 is the header.
                final Comment comment = comments.get(position - 1);
                final CommentViewHolder commentHolder = ((CommentViewHolder) holder);
                commentHolder.text.setText(comment.text);
                commentHolder.userTitle.setText(comment.userTitle);
                commentHolder.username.setText("@" + comment.username);
                commentHolder.commentTime.setText(AppUtils.formatRelativeDate(comment.commentTime));

                // Any value other than "0" marks a reply and shows the quoted parent card.
                if (!comment.replyToId.equals("0")) {
                    commentHolder.replyToTitle.setText("\u062f\u0631 \u067e\u0627\u0633\u062e \u0628\u0647 " + comment.replyToTitle + ":");
                    commentHolder.replyToText.setText(comment.replyToText);
                    commentHolder.replyCard.setVisibility(View.VISIBLE);
                    // Only replies whose parent was located while loading have a position to
                    // scroll to.
                    if (comment.position != -1)
                        commentHolder.replyCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                RecyclerView recycler = (RecyclerView) ((Activity) context).findViewById(R.id.recycler);
                                recycler.smoothScrollToPosition(comment.position);
                            }
                        });
                } else
                    commentHolder.replyCard.setVisibility(View.GONE);

                // Cancelling first stops a pending load, started for whatever comment this
                // recycled holder showed before, from replacing the default icon.
                if (comment.avatar == null || comment.avatar.equals("0")) {
                    Picasso.get().cancelRequest(commentHolder.avatar);
                    commentHolder.avatar.setImageResource(R.drawable.ic_user_48);
                } else {
                    RequestCreator req = Picasso.get().load("http://api.example/app/uploads/" + comment.authorId + "." + comment.avatar + ".jpg");
                    req.fit();
                    req.centerCrop();
                    req.noFade();
                    req.into(commentHolder.avatar, null);
                }
                AppUtils.setCertificateBadge(commentHolder.certificateIcon, commentHolder.avatar, comment.authorId);

                // Tapping the title, username or avatar opens the author's page, except when the
                // author is the logged-in user.
                commentHolder.userTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (comment.authorId.equals(Prefs.userId))
                            return;
                        Intent oPage = new Intent(MainActivity.sharedContext, OtherPageActivity.class);
                        oPage.putExtra("ut", comment.userTitle);
                        oPage.putExtra("oid", comment.authorId);
                        MainActivity.sharedContext.startActivity(oPage);
                    }
                });
                commentHolder.username.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (comment.authorId.equals(Prefs.userId))
                            return;
                        Intent oPage = new Intent(MainActivity.sharedContext, OtherPageActivity.class);
                        oPage.putExtra("ut", comment.userTitle);
                        oPage.putExtra("oid", comment.authorId);
                        MainActivity.sharedContext.startActivity(oPage);
                    }
                });
                commentHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (comment.authorId.equals(Prefs.userId))
                            return;
                        Intent oPage = new Intent(MainActivity.sharedContext, OtherPageActivity.class);
                        oPage.putExtra("ut", comment.userTitle);
                        oPage.putExtra("oid", comment.authorId);
                        MainActivity.sharedContext.startActivity(oPage);
                    }
                });

                // The post author's id is passed along with the comment so the menu can depend on
                // who owns the post.
                CommentMenuClickListener menuListener = new CommentMenuClickListener(PostActivity.this, comment, post.userId);
                commentHolder.menuButton.setOnClickListener(menuListener);
                // Choosing reply shows the reply bar, focuses the input, opens the keyboard and
                // stores the comment's id for the next WriteCommentTask.
                commentHolder.replyIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        findViewById(R.id.frame_reply).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tvReplyToTitle)).setText("\u062f\u0631 \u067e\u0627\u0633\u062e \u0628\u0647: " + comment.userTitle);
                        findViewById(R.id.et).requestFocus();
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(findViewById(R.id.et), InputMethodManager.SHOW_IMPLICIT);
                        replyToId = comment.commentId;
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the post header, so even an empty list shows the post.
            return comments.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 gets type 0, the header.
            return position == 0 ? 0 : 1;
        }
    }

    /**
     * These static accessors return the given activity's fields and are read by
     * LoadPostTask.onPostExecute.
     */
    public static SwipeRefreshLayout getRefreshLayout(PostActivity activity) {
        return activity.refreshLayout;
    }

    public static CommentAdapter getAdapter(PostActivity activity) {
        return activity.adapter;
    }

    public static Context getContext(PostActivity activity) {
        return activity.context;
    }

    public static String getHighlightCommentId(PostActivity activity) {
        return activity.highlightCommentId;
    }
}
