/*
 * Shows another user's profile page: a header with name and optional bio, post, follower and
 * following counts, a cover image, an avatar, a follow button and a list of that user's posts.
 * onCreate wires the views and posts a first refreshPage call 100 ms later; refreshPage goes
 * through loadPage, which empties the adapter and starts LoadPageTask, whose onPostExecute fills
 * every header view, the adapter and the menu state from one JSON reply. The shared fields
 * blockState, username and multiLine link the pieces: the load and the block/unblock tasks write
 * blockState and call invalidateOptionsMenu, which re-runs onCreateOptionsMenu, and the copy
 * action reads username. The block, unblock and report tasks run on the AsyncTask pattern: a
 * non-cancelable progress dialog, a background POST of the stored user id, hashed password and
 * target id, then a toast chosen from the integer "r" in the reply.
 */
package ir.zenrira.cafejomle.Activities;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.theme.Theme;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.listeners.ImagePreviewClickListener;
import app.listeners.ReloadClickListener;
import app.listeners.RetryClickListener;
import app.listeners.InfoClickListener;
import app.listeners.ToggleClickListener;
import app.listeners.RetryTaskClickListener;
import app.listeners.ReloadTaskClickListener;
import app.adapter.PostAdapter2;
import app.ui.dialogs.TwoButtonDialog;
import app.ui.dialogs.ReportUserDialog;
import app.model.Post;
import app.util.AppUtils;
import app.util.JsonHttpClient;
import app.util.Prefs;
import app.util.ActionBarStyle;

import ir.zenrira.cafejomle.MyViews.CircleImageView;
import ir.zenrira.cafejomle.R;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are public, and the static helpers below take the activity as a parameter, so the
 * inner task classes read and write this page state directly.
 */
public class OtherPageActivity extends AppCompatActivity {

    /**
     * The spinner is switched on by LoadPageTask.onPreExecute and off in its onPostExecute, or in
     * loadPage when there is no network.
     */
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Owns the posts list and hiddenPosition; loadPage resets both and LoadPageTask refills them.
     */
    public PostAdapter2 adapter;
    /**
     * Its icon and click listener are replaced after each page load and after a follow or unfollow
     * result; the app bar offset listener shows or hides it.
     */
    public FloatingActionButton fab;
    /**
     * True only when the loaded "az" value equals 1.
     */
    public boolean isVerified;
    /**
     * Stays null until a successful load stores the "un" value, which is why the copy action
     * checks for null or empty.
     */
    public String username;
    /**
     * Selects which block menu items onCreateOptionsMenu shows: 0 hides both, 1 shows Block, 2
     * shows Unblock. The load sets it from "b", and a block result sets 2 while an unblock result
     * sets 1.
     */
    public int blockState = 0;
    /**
     * Zero means not captured yet; updateTitle stores the header's first layout height here and
     * uses it to restore the single-line size.
     */
    public int defaultHeaderHeight;
    /**
     * Read from the intent extra "oid"; sent as "oid" in every request, passed to the adapter and
     * used to build the avatar image path.
     */
    public String userId;
    /**
     * Whether the header shows the bio above the title; seeded from Prefs.showBio in onCreate and
     * overwritten by every updateTitle call.
     */
    public boolean multiLine = false;

    /**
     * Sets the header text and resizes the header container to fit it. In multi-line mode the bio
     * is drawn in Theme.textColor at 0.6 size, followed by an empty line and the title, and the
     * container grows by however much taller the text became; in single-line mode only the title
     * is shown and the height returns to defaultHeaderHeight. With skipAnimation false and
     * animations on, the change is animated over 600 ms.
     */
    public void updateTitle(String title, String bio, boolean multiLine, boolean skipAnimation) {
        this.multiLine = multiLine;
        final TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        final LinearLayout appLinear = (LinearLayout) findViewById(R.id.app_linear);

        // These params are only given a new height in the non-animated branch; the animator
        // fetches fresh params on each frame.
        ViewGroup.LayoutParams params = appLinear.getLayoutParams();
        // measure(0, 0) passes UNSPECIFIED for both sides, so the measured height is the natural
        // height of the current text; it is taken before the text changes so it can be subtracted
        // from the new height below.
        tvTitle.measure(0, 0);
        final int titleHeight = tvTitle.getMeasuredHeight();

        // Captured before any growth is applied, and never overwritten afterwards, so later
        // single-line calls always shrink back to the original size.
        if (defaultHeaderHeight == 0)
            defaultHeaderHeight = params.height;

        int newHeight;

        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (multiLine) {
            // The bio ends with one newline and the builder appends another before the title,
            // leaving an empty line between them.
            String firstPart = bio + "\n";
            SpannableString spannableString = new SpannableString(firstPart);
            // Both spans cover only the bio part, so the title keeps the TextView's own color and
            // size.
            spannableString.setSpan(new ForegroundColorSpan(Theme.textColor), 0, firstPart.length(), 0);
            // set small size
            spannableString.setSpan(new RelativeSizeSpan(0.6f), 0, firstPart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The spanned bio is appended first, so the title text lands after the bio's spans.
            builder.append(spannableString);
            builder.append("\n").append(title);
            // BufferType.SPANNABLE keeps the color and size spans attached to the text.
            tvTitle.setText(builder, TextView.BufferType.SPANNABLE);

            tvTitle.measure(0, 0);
            // The growth is the difference between the new and old text heights. For example, with
            // params.height 200, an old title height of 70 and a new measured height of 140,
            // newHeight = 200 + 140 - 70 = 270. If the text was already multi-line, titleHeight
            // already includes the bio, so the difference is near zero and the height stays about
            // the same.
            newHeight = params.height + tvTitle.getMeasuredHeight() - titleHeight;
        } else {
            builder.append(title);
            tvTitle.setText(builder, TextView.BufferType.SPANNABLE);
            tvTitle.measure(0, 0);
            // Single-line mode ignores the measured text and always returns to the height captured
            // on the first call.
            newHeight = defaultHeaderHeight;
        }
        // The animation runs only when the global animations preference is on and the caller did
        // not ask to skip it; LoadPageTask passes true, so the size after a load is applied at
        // once.
        if (Prefs.animationsEnabled && !skipAnimation) {
            // Starts from the view's last measured height rather than params.height, so an
            // animation begun mid-way continues from what is on screen.
            ValueAnimator heightAnimator = ValueAnimator.ofInt(appLinear.getMeasuredHeight(), newHeight);

            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes the current value into the layout params and reapplies
                    // them, which makes the container re-layout at that height.
                    int animatedValue = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = appLinear.getLayoutParams();
                    layoutParams.height = animatedValue;
                    appLinear.setLayoutParams(layoutParams);
                }
            });

            heightAnimator.setDuration(600);
            heightAnimator.start();
        } else {
            // Without animation the new height is set on the params, and the setLayoutParams call
            // below applies it.
            params.height = newHeight;
        }
        // Runs in both branches; in the animated branch the params still hold the old height, so
        // this only reapplies them before the animator's frames take over.
        appLinear.setLayoutParams(params);
    }

    /**
     * Builds the page once, wires every listener, and leaves the data fetch to a delayed refresh,
     * so the views are in place before LoadPageTask touches them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The slide transition is only used when the animations preference is on.
        if (Prefs.animationsEnabled)
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Theme.apply is called before setContentView, with the no-action-bar style because a
        // Toolbar is installed as the action bar below.
        Theme.apply(this, ActionBarStyle.NoActionbar);

        setContentView(R.layout.activity_other_page);

        // Theme id 3 selects the dark shadow drawable for the header background; every other theme
        // uses the light one.
        findViewById(R.id.app_linear).setBackgroundResource(Prefs.themeId == 3 ? R.drawable.bottom_shadow_dark : R.drawable.bottom_shadow);
        findViewById(R.id.frame).setBackgroundColor(Theme.backgroundColor);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // On API levels below 16 the toolbar's padding is cleared.
        if (Build.VERSION.SDK_INT < 16)
            toolbar.setPadding(0, 0, 0, 0);


        // Stored in a field because the app bar listener and the follow, unfollow and load tasks
        // all change it later.
        fab = (FloatingActionButton) findViewById(R.id.fab);

        final CircleImageView avatar = (CircleImageView) findViewById(R.id.avatarImage);

        // Nested scrolling is turned off on the list so scrolling is handled by the surrounding
        // layout together with the collapsing app bar.
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView.setNestedScrollingEnabled(false);
        // userId must be read before the adapter is built, since the adapter receives it.
        userId = getIntent().getStringExtra("oid");

        adapter = new PostAdapter2(this, userId);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("ut"));
        ((TextView) findViewById(R.id.tvTitle)).setTextSize(22);

        // postCount
        TextView postCount = (TextView) findViewById(R.id.tv_postCount);
        // Each count starts at a fixed placeholder character until a successful load replaces it.
        postCount.setText("\u06f0");
        postCount.setTextColor(Theme.textColor);

        // followers
        TextView followersCount = (TextView) findViewById(R.id.tv_followersCount);
        followersCount.setText("\u06f0");
        followersCount.setTextColor(Theme.textColor);
        // Tapping the follower count opens OtherFollowersActivity with this profile's id as "uid",
        // but only for a logged-in user; otherwise a fixed message is shown through
        // MainActivity.sharedContext.
        followersCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Prefs.isLoggedIn()) {
                    Intent i = new Intent(getBaseContext(), OtherFollowersActivity.class);
                    i.putExtra("uid", userId);
                    startActivity(i);
                } else
                    AppUtils.showShortToast(MainActivity.sharedContext, "\u0628\u0631\u0627\u06cc \u0627\u06cc\u0646\u06a9\u0647 \u0628\u062a\u0648\u0646\u06cc \u062f\u0646\u0628\u0627\u0644 \u06a9\u0646\u0646\u062f\u0647 \u0647\u0627 \u0631\u0648 \u0628\u0628\u06cc\u0646\u06cc \u0628\u0627\u06cc\u062f \u0627\u0648\u0644 \u062e\u0648\u062f\u062a\u0648 \u0645\u0639\u0631\u0641\u06cc \u06a9\u0646\u06cc");
            }
        });

        // followings
        TextView followingsCount = (TextView) findViewById(R.id.tv_followingsCount);
        followingsCount.setText("\u06f0");
        followingsCount.setTextColor(Theme.textColor);
        // Same rule as the follower count, opening OtherFollowingsActivity instead.
        followingsCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Prefs.isLoggedIn()) {
                    Intent i = new Intent(getBaseContext(), OtherFollowingsActivity.class);
                    i.putExtra("uid", userId);
                    startActivity(i);
                } else
                    AppUtils.showShortToast(MainActivity.sharedContext, "\u0628\u0631\u0627\u06cc \u0627\u06cc\u0646\u06a9\u0647 \u0628\u062a\u0648\u0646\u06cc \u062f\u0646\u0628\u0627\u0644 \u0634\u0648\u0646\u062f\u0647 \u0647\u0627 \u0631\u0648 \u0628\u0628\u06cc\u0646\u06cc \u0628\u0627\u06cc\u062f \u0627\u0648\u0644 \u062e\u0648\u062f\u062a\u0648 \u0645\u0639\u0631\u0641\u06cc \u06a9\u0646\u06cc");
            }
        });

        // labels color
        ((TextView) findViewById(R.id.postCount)).setTextColor(Theme.iconColor);
        ((TextView) findViewById(R.id.followersCount)).setTextColor(Theme.iconColor);
        ((TextView) findViewById(R.id.followingsCount)).setTextColor(Theme.iconColor);

        // Pull-to-refresh runs the same path as the first load: refreshPage, then loadPage.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPage(OtherPageActivity.this);
            }
        });

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        // verticalOffset is 0 when the app bar is fully expanded and grows more negative as it
        // collapses. At -300 (below -250) the fab and avatar are hidden; at -100 both are shown
        // again.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset < -250) {
                    fab.hide();
                    avatar.setVisibility(View.GONE);
                } else {
                    fab.show();
                    avatar.setVisibility(View.VISIBLE);
                }
            }
        });

        // Seeded before the first load so LoadPageTask's updateTitle call starts from the user's
        // preference.
        multiLine = Prefs.showBio;

        // The first refresh is posted 100 ms later on this thread's Handler instead of running
        // inside onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshPage(OtherPageActivity.this);
            }
        }, 100);
    }

    /**
     * Refuses to start without a network: it toasts a fixed message and stops the spinner, which a
     * pull gesture may have started. With a network it empties the post list, resets
     * hiddenPosition to 0 and notifies the adapter, so stale posts disappear before LoadPageTask
     * fills in new ones.
     */
    public final void loadPage() {
        if (AppUtils.isNetworkConnected(OtherPageActivity.this)) {
            adapter.posts.clear();
            adapter.hiddenPosition = 0;
            adapter.notifyDataSetChanged();
            // The empty String array gives the task an array whose runtime type is String[],
            // matching the cast in doInBackground.
            new LoadPageTask().execute(new String[0]);
        } else {
            AppUtils.showShortToast(OtherPageActivity.this, "\u0644\u0637\u0641\u0627 \u0627\u064a\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u064a\u062f.");
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Static entry point for reloading; both the swipe listener and the delayed first load go
     * through it.
     */
    public static void refreshPage(OtherPageActivity activity) {

        activity.loadPage();

    }

    /**
     * Lets LoadPageTask read the current multiLine value when it calls updateTitle.
     */
    public static boolean isMultiLine(OtherPageActivity activity) {
            return activity.multiLine;
    }

    /**
     * Used by LoadPageTask to stop the spinner once a reply has been handled.
     */
    public static SwipeRefreshLayout getSwipeRefreshLayout(OtherPageActivity activity) {
        return activity.swipeRefreshLayout;
    }

    /**
     * Re-run on every invalidateOptionsMenu call, so it shows the block items for the current
     * blockState. Before the first load blockState is 0, so both items stay hidden; a value
     * outside 0 to 2 matches no case and leaves them as the menu resource defines them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_otherpage, menu);
        switch (blockState) {
            case 0:
                menu.findItem(R.id.action_block).setVisible(false);
                menu.findItem(R.id.action_unblock).setVisible(false);
                break;
            case 1:
                menu.findItem(R.id.action_block).setVisible(true);
                menu.findItem(R.id.action_unblock).setVisible(false);
                break;
            case 2:
                menu.findItem(R.id.action_block).setVisible(false);
                menu.findItem(R.id.action_unblock).setVisible(true);
                break;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Exactly one branch handles each known item; unknown ids fall through to the superclass
        // call.
        int id = item.getItemId();

        // The home item closes this page and returns to the previous screen.
        if (id == R.id.action_home) {
            finish();
        }else if (id == R.id.action_copy_username) {
            String uname;
            // A missing handle falls back to the numeric id: with username null (no load yet) and
            // userId "57" the copied text is "@user57"; with username "ali" it is "@ali".
            if (username == null || username.isEmpty())
                uname = "@user" + userId;
            else
                uname = "@" + username;

            AppUtils.copyToClipboard(uname);


        }else if (id == R.id.action_block) {

            // Shows a confirmation first. Login and network are checked only when the user
            // confirms, and only then does BlockUserTask run with this profile's id; each failed
            // check shows its own fixed message instead.
            new TwoButtonDialog() {
                @Override
                public void onPositive() {
                    if (Prefs.isLoggedIn()) {
                        if (AppUtils.isNetworkConnected(OtherPageActivity.this.getBaseContext())) {
                            new BlockUserTask().execute(new String[]{userId});
                        } else
                            AppUtils.showShortToast(OtherPageActivity.this, "\u0644\u0637\u0641\u0627 \u0627\u064a\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u064a\u062f.");
                    } else
                        AppUtils.showShortToast(OtherPageActivity.this, "\u0628\u0631\u0627\u06cc \u0645\u0633\u062f\u0648\u062f \u06a9\u0631\u062f\u0646 \u0628\u0627\u06cc\u062f \u0642\u0628\u0644\u0627 \u062b\u0628\u062a \u0646\u0627\u0645 \u06a9\u0631\u062f\u0647 \u0628\u0627\u0634\u06cc");
                }

                // Declining does nothing further.
                @Override
                public void onNegative() {

                }
            }.show(this, "\u0645\u0637\u0645\u0626\u0646\u06cc \u0645\u06cc\u062e\u0648\u0627\u06cc \u0627\u06cc\u0646 \u06a9\u0627\u0631\u0628\u0631 \u0631\u0648 \u0628\u0644\u0627\u06a9 \u06a9\u0646\u06cc\u061f" + "\n" + "\u0627\u06cc\u0646\u0637\u0648\u0631\u06cc \u062f\u06cc\u06af\u0647 \u0646\u0645\u06cc\u062a\u0648\u0646\u0647 \u0648\u0627\u0633\u062a \u06a9\u0627\u0645\u0646\u062a \u0628\u0630\u0627\u0631\u0647!", "\u0645\u0637\u0645\u0626\u0646\u0645", "\u0646\u0647");


        }else if (id == R.id.action_unblock) {
            // Same confirmation flow as blocking, running UnblockUserTask instead.
            new TwoButtonDialog() {
                @Override
                public void onPositive() {
                    if (Prefs.isLoggedIn()) {

                        if (AppUtils.isNetworkConnected(OtherPageActivity.this.getBaseContext())) {
                            new UnblockUserTask().execute(new String[]{userId});
                        } else
                            AppUtils.showShortToast(OtherPageActivity.this, "\u0644\u0637\u0641\u0627 \u0627\u064a\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u064a\u062f.");
                    } else
                        AppUtils.showShortToast(OtherPageActivity.this, "\u0628\u0631\u0627\u06cc \u0622\u0646\u0628\u0644\u0627\u06a9 \u06a9\u0631\u062f\u0646 \u0628\u0627\u06cc\u062f \u0642\u0628\u0644\u0627 \u062b\u0628\u062a \u0646\u0627\u0645 \u06a9\u0631\u062f\u0647 \u0628\u0627\u0634\u06cc");
                }

                @Override
                public void onNegative() {

                }
            }.show(this, "\u0645\u0637\u0645\u0626\u0646\u06cc \u0645\u06cc\u062e\u0648\u0627\u06cc \u0627\u06cc\u0646 \u06a9\u0627\u0631\u0628\u0631 \u0631\u0648 \u0622\u0646\u0628\u0644\u0627\u06a9 \u06a9\u0646\u06cc\u061f", "\u0645\u0637\u0645\u0626\u0646\u0645", "\u0646\u0647");
        }else if (id == R.id.action_report_user) {

            // Unlike block and unblock, the login and network checks run before the report dialog
            // opens, so the dialog is only shown when a report can be sent.
            if (Prefs.isLoggedIn()) {
                if (AppUtils.isNetworkConnected(getBaseContext())) {
                    // The first four choices send reason codes "0" to "3" as the second task
                    // argument; the fifth does nothing. show() receives a title and then five
                    // option labels in that order.
                    new ReportUserDialog() {

                        @Override
                        public void onAction1() {
                            new ReportUserTask().execute(new String[]{userId, "0"});
                        }

                        @Override
                        public void onAction2() {
                            new ReportUserTask().execute(new String[]{userId, "1"});
                        }

                        @Override
                        public void onAction3() {
                            new ReportUserTask().execute(new String[]{userId, "2"});
                        }

                        @Override
                        public void onAction4() {
                            new ReportUserTask().execute(new String[]{userId, "3"});
                        }

                        @Override
                        public void onAction5() {

                        }
                    }.show(this, "\u062a\u062e\u0644\u0641\u061f", "\u0628\u0647 \u06a9\u0627\u0631 \u0628\u0631\u062f\u0646 \u06a9\u0644\u0645\u0627\u062a \u063a\u06cc\u0631\u0627\u062e\u0644\u0627\u0642\u06cc", "\u062a\u0648\u0647\u06cc\u0646 \u0648 \u062a\u0645\u0633\u062e\u0631", "\u0627\u06cc\u062c\u0627\u062f \u0645\u0632\u0627\u062d\u0645\u062a \u0628\u0631\u0627\u06cc \u062f\u06cc\u06af\u0631\u0627\u0646", "\u0633\u0627\u06cc\u0631", "\u067e\u0634\u06cc\u0645\u0648\u0646 \u0634\u062f\u0645");

                } else
                    AppUtils.showShortToast(this, "\u0644\u0637\u0641\u0627 \u0627\u064a\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u064a\u062f.");
            } else
                AppUtils.showShortToast(this, "\u0628\u0631\u0627\u06cc \u06af\u0632\u0627\u0631\u0634 \u06a9\u0631\u062f\u0646 \u0628\u0627\u06cc\u062f \u0642\u0628\u0644\u0627 \u062b\u0628\u062a \u0646\u0627\u0645 \u06a9\u0631\u062f\u0647 \u0628\u0627\u0634\u06cc");
        }


        // Every branch ends here and returns the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends a report about this profile. execute must be given a String[] of {userId, reason
     * code}; the dialog is shown in onPreExecute on the UI thread, the POST runs in
     * doInBackground, and onPostExecute dismisses the dialog and shows a toast chosen from the
     * reply's "r" value.
     */
    public class ReportUserTask extends AsyncTask {

        public ProgressDialog progressDialog;

        /**
         * Filled only when "r" is 2, and appended to that case's message.
         */
        public String serverMessage = "";

        public ReportUserTask() {
            super();
        }

        @Override
        public Object doInBackground(Object[] params) {
            // The cast succeeds because execute was called with a String[], so the varargs array
            // that arrives here has that runtime type.
            String[] urlData = (String[]) params;

            // Keys and values pair by index: "mid" with the stored user id, "pw" with the MD5 of
            // the stored password, "oid" with the target id, "r" with the reason code and "iv"
            // with "32".
            return Theme.post("https://server.example/cafejomle/reportUser_v31.php", new String[]{"mid", "pw", "oid", "r", "iv"},
                    new String[]{Prefs.userId, AppUtils.md5(Prefs.password), urlData[0], urlData[1], "32"});
        }

        @Override
        public void onPostExecute(Object obj) {
            // A null reply is allowed; it skips parsing and ends in the default network-error
            // toast.
            JSONObject result = (JSONObject) obj;
            super.onPostExecute(result);
            // The dialog is dismissed before parsing so it closes whatever the outcome.
            progressDialog.dismiss();

            // Starting at -1 means a null reply or a missing "r" reaches the default case. If "r"
            // is 2 but "mess" is missing, r stays 2 and serverMessage stays empty, so the toast
            // shows only the fixed text.
            int r = -1;

            if (result != null)
                try {
                    // get json message
                    r = result.getInt("r");
                    // "mess" is only read for code 2, the only case that shows it.
                    if (r==2)
                        serverMessage = result.getString("mess");
                } catch (JSONException e) {
                    Log.e("ReportUserError", e.getMessage() );
                }

            String message ;

            // Codes 0 and 1 use string resources, 2, 3 and 9 use fixed messages, and anything
            // else, including -1, shows the network error.
            switch (r) {
                case 0:

                    message = getString(R.string.serv_err);
                    break;

                case 1:

                    message = getString(R.string.mess_ver_deprecated_error);
                    break;

                case 2:

                    // The server's own text goes on a new line after the fixed message.
                    message = "\u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627 \u0645\u0633\u062f\u0648\u062f \u0634\u062f\u0647 \u0627\u0633\u062a." + "\n" + serverMessage;
                    break;

                case 3:

                    message = "\u0627\u06cc\u0646 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0642\u0628\u0644\u0627 \u06af\u0632\u0627\u0631\u0634 \u0634\u062f\u0647 \u0627\u0633\u062a";
                    break;

                case 9:
                    message = "\u06af\u0632\u0627\u0631\u0634 \u0634\u062f";

                    break;
                default:

                    message = getString(R.string.net_err);
                    break;
            }

            AppUtils.showShortToast(OtherPageActivity.this, message);
        }

        /**
         * Runs on the UI thread before doInBackground; the dialog cannot be dismissed by the user,
         * and only onPostExecute closes it.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(OtherPageActivity.this, Theme.dialogTheme());
            progressDialog.setMessage("\u0644\u0637\u0641\u0627 \u06a9\u0645\u06cc \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f ...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Asks the server to unblock this profile, with the same dialog, POST and toast flow as
     * ReportUserTask but no reason code. Codes 3 and 9 also set blockState to 1 so the rebuilt
     * menu offers Block again.
     */
    public class UnblockUserTask extends AsyncTask {

        public ProgressDialog progressDialog;

        public String serverMessage = "";

        public UnblockUserTask() {
            super();
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Holds {userId}; only the first element is sent.
            String[] urlData = (String[]) params;

            // Same credential fields as the report request, without "r".
            return Theme.post("https://server.example/cafejomle/userUnblock_v31.php", new String[]{"mid", "pw", "oid", "iv"},
                    new String[]{Prefs.userId, AppUtils.md5(Prefs.password), urlData[0], "32"});
        }

        @Override
        public void onPostExecute(Object obj) {
            JSONObject result = (JSONObject) obj;
            super.onPostExecute(result);
            // Closed before parsing so it is gone on every path.
            progressDialog.dismiss();

            // -1 survives a null reply or a missing "r" and falls into the network-error default.
            int r = -1;

            if (result != null)
                try {
                    // get json message
                    r = result.getInt("r");
                    if (r==2)
                        serverMessage = result.getString("mess");
                } catch (JSONException e) {
                    Log.e("UnBlockError", e.getMessage() );
                }

            String message ;

            // Only codes 3 and 9 change page state; the others only choose the toast text.
            switch (r) {
                case 0:

                    message = getString(R.string.serv_err);
                    break;

                case 1:

                    message = getString(R.string.mess_ver_deprecated_error);
                    break;

                case 2:

                    message = "\u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627 \u0645\u0633\u062f\u0648\u062f \u0634\u062f\u0647 \u0627\u0633\u062a." + "\n" + serverMessage;
                    break;

                case 3:
                    // Both 3 and 9 leave the menu showing Block, each with its own message.
                    blockState = 1;
                    OtherPageActivity.this.invalidateOptionsMenu();
                    message = "\u0627\u06cc\u0646 \u06a9\u0627\u0631\u0628\u0631 \u0631\u0648 \u0642\u0628\u0644\u0627 \u0645\u0633\u062f\u0648\u062f \u0646\u06a9\u0631\u062f\u06cc";
                    break;

                case 9:
                    blockState = 1;
                    OtherPageActivity.this.invalidateOptionsMenu();
                    message = "\u0622\u0646\u0628\u0644\u0627\u06a9 \u0634\u062f";

                    break;
                default:

                    message = getString(R.string.net_err);
                    break;
            }

            // Uses the activity as the toast context, unlike the follow tasks, which use
            // MainActivity.sharedContext.
            AppUtils.showShortToast(OtherPageActivity.this, message);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Built with Theme.dialogTheme() so the dialog follows the current theme.
            progressDialog = new ProgressDialog(OtherPageActivity.this, Theme.dialogTheme());
            progressDialog.setMessage("\u0644\u0637\u0641\u0627 \u06a9\u0645\u06cc \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f ...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Asks the server to block this profile; it mirrors UnblockUserTask except for the request
     * target and that codes 3 and 9 set blockState to 2, so the rebuilt menu offers Unblock.
     */
    public class BlockUserTask extends AsyncTask {

        public ProgressDialog progressDialog;

        public String serverMessage = "";

        public BlockUserTask() {
            super();
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Holds {userId} from the confirmation dialog; only the first element is sent.
            String[] urlData = (String[]) params;

            return Theme.post("https://server.example/cafejomle/userBlock_v31.php", new String[]{"mid", "pw", "oid", "iv"},
                    new String[]{Prefs.userId, AppUtils.md5(Prefs.password), urlData[0], "32"});
        }

        @Override
        public void onPostExecute(Object obj) {
            JSONObject result = (JSONObject) obj;
            super.onPostExecute(result);
            // Dismissed before the reply is read, so a parsing failure still closes it.
            progressDialog.dismiss();

            // Stays -1 when the reply is null or has no "r", which leads to the network-error
            // toast.
            int r = -1;

            if (result != null)
                try {
                    // get json message
                    r = result.getInt("r");
                    if (r==2)
                        serverMessage = result.getString("mess");
                } catch (JSONException e) {
                    Log.e("BlockError", e.getMessage() );
                }

            String message ;

            switch (r) {
                case 0:

                    message = getString(R.string.serv_err);
                    break;

                case 1:

                    message = getString(R.string.mess_ver_deprecated_error);
                    break;

                case 2:

                    message = "\u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627 \u0645\u0633\u062f\u0648\u062f \u0634\u062f\u0647 \u0627\u0633\u062a." + "\n" + serverMessage;
                    break;

                case 3:
                    // Both 3 and 9 move the menu to the Unblock state before the toast is shown.
                    blockState = 2;
                    OtherPageActivity.this.invalidateOptionsMenu();
                    message = "\u0627\u06cc\u0646 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0642\u0628\u0644\u0627 \u0645\u0633\u062f\u0648\u062f \u0634\u062f\u0647 \u0627\u0633\u062a";
                    break;

                case 9:
                    blockState = 2;
                    OtherPageActivity.this.invalidateOptionsMenu();
                    message = "\u0645\u0633\u062f\u0648\u062f \u0634\u062f";

                    break;
                default:

                    message = getString(R.string.net_err);
                    break;
            }

            AppUtils.showShortToast(OtherPageActivity.this, message);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The themed, non-cancelable dialog stays up until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(OtherPageActivity.this, Theme.dialogTheme());
            progressDialog.setMessage("\u0644\u0637\u0641\u0627 \u06a9\u0645\u06cc \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f ...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Sends a follow request for the id in args[0]. Unlike the tasks above, it builds the form
     * fields itself, sends them through JsonHttpClient, and returns only the integer "r" (or -1)
     * from the background thread, so onPostExecute works with a boxed Integer rather than the JSON
     * reply.
     */
    public class FollowUserTask extends AsyncTask {
        /**
         * Exposes the enclosing activity through a field of the task.
         */
        public final OtherPageActivity outer = OtherPageActivity.this;

        public FollowUserTask() {
            super();
        }

        @Override
        public Object doInBackground(Object[] params) {

            // args[0] is the id of the user to follow.
            String[] args = (String[])params;
            //userId

            ArrayList<BasicNameValuePair> nameValuePair = new ArrayList<>();

            // The same credentials as the other requests: the MD5 of the stored password as "pw",
            // "32" as "iv", the stored id as "mid" and the target as "oid".
            nameValuePair.add(new BasicNameValuePair("pw", AppUtils.md5(Prefs.password)));
            nameValuePair.add(new BasicNameValuePair("iv", "32"));

            nameValuePair.add(new BasicNameValuePair("mid", Prefs.userId));
            BasicNameValuePair bnvp = new BasicNameValuePair("oid", args[0]);
            nameValuePair.add(bnvp);

            JsonHttpClient jsonHttpClient = new JsonHttpClient();

            JSONObject json = null;
            try {
                // Any exception from the request is printed and swallowed, leaving json null so
                // the method returns -1.
                json = jsonHttpClient.request("https://server.example/cafejomle/flw_v31.php", "POST", nameValuePair);

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (json != null) {
                try {
                    // The int is autoboxed to Integer; a missing or non-numeric "r" falls through
                    // to the -1 return.
                    return json.getInt("r");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return -1;
        }

        @Override
        public void onPostExecute(Object result) {
            // The unboxing cast holds because doInBackground returns an Integer on every path.
            int r = (int) result;
            String message = "";

            // Codes -1 to 3 each show a toast through MainActivity.sharedContext; any other value,
            // such as 7, is handled silently.
            switch (r) {
                case -1:
                    message = getString(R.string.net_err);
                    AppUtils.showShortToast(MainActivity.sharedContext, message);
                    break;
                case 0:
                    message = getString(R.string.serv_err);
                    AppUtils.showShortToast(MainActivity.sharedContext, message);
                    break;

                case 1:
                    message = getString(R.string.mess_ver_deprecated_error);
                    AppUtils.showShortToast(MainActivity.sharedContext, message);
                    break;

                case 2:
                    message = "\u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627 \u0645\u0633\u062f\u0648\u062f \u0634\u062f\u0647 \u0627\u0633\u062a.";
                    AppUtils.showShortToast(MainActivity.sharedContext, message);
                    break;
                case 3:
                    message = "\u0627\u06cc\u0646 \u06a9\u0627\u0631\u0628\u0631 \u0631\u0648 \u0642\u0628\u0644\u0627 \u062f\u0646\u0628\u0627\u0644 \u06a9\u0631\u062f\u0647 \u0628\u0648\u062f\u06cc";
                    AppUtils.showShortToast(MainActivity.sharedContext, message);
                    break;
                case 9:
                    // On 9 the fab switches to the followed icon, gets a RetryTaskClickListener
                    // built from this task, and is hidden; the app bar listener shows it again on
                    // the next offset change.
                    fab.setImageDrawable(ContextCompat.getDrawable(OtherPageActivity.this, R.drawable.ic_fab_followed));
                    fab.setOnClickListener(new RetryTaskClickListener(this));
                    fab.hide();

                default:
                    break;
            }
        }

        /**
         * Adds nothing to the base class; no dialog or spinner is shown for follow requests.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Sends an unfollow request with the same fields and flow as FollowUserTask; on code 9 the fab
     * returns to the follow icon.
     */
    public class UnfollowUserTask extends AsyncTask {
        public final OtherPageActivity outer = OtherPageActivity.this;

        public UnfollowUserTask() {
            super();
        }

        @Override
        public Object doInBackground(Object[] params) {

            // args[0] is the id of the user to unfollow.
            String[] args = (String[])params;
            //userId

            ArrayList<BasicNameValuePair> nameValuePair = new ArrayList<>();

            // Credentials and ids are added in the same order and with the same keys as in the
            // follow request.
            nameValuePair.add(new BasicNameValuePair("pw", AppUtils.md5(Prefs.password)));
            nameValuePair.add(new BasicNameValuePair("iv", "32"));

            nameValuePair.add(new BasicNameValuePair("mid", Prefs.userId));
            BasicNameValuePair bnvp = new BasicNameValuePair("oid", args[0]);
            nameValuePair.add(bnvp);

            JsonHttpClient jsonHttpClient = new JsonHttpClient();

            JSONObject json = null;
            try {
                // A failed request leaves json null, and the method returns -1.
                json = jsonHttpClient.request("https://server.example/cafejomle/unflw_v31.php", "POST", nameValuePair);

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (json != null) {
                try {
                    // Only the integer "r" leaves the background thread.
                    return json.getInt("r");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return -1;
        }

        @Override
        public void onPostExecute(Object result) {
            // Safe unboxing, since every return path of doInBackground yields an Integer.
            int r = (int) result;
            String message = "";

            // Codes -1 to 3 toast a message; other values only reach the silent default.
            switch (r) {
                case -1:
                    message = getString(R.string.net_err);
                    AppUtils.showShortToast(MainActivity.sharedContext, message);
                    break;
                case 0:
                    message = getString(R.string.serv_err);
                    AppUtils.showShortToast(MainActivity.sharedContext, message);
                    break;

                case 1:
                    message = getString(R.string.mess_ver_deprecated_error);
                    AppUtils.showShortToast(MainActivity.sharedContext, message);
                    break;

                case 2:
                    message = "\u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627 \u0645\u0633\u062f\u0648\u062f \u0634\u062f\u0647 \u0627\u0633\u062a.";
                    AppUtils.showShortToast(MainActivity.sharedContext, message);
                    break;
                case 3:
                    message = "\u0627\u06cc\u0646 \u06a9\u0627\u0631\u0628\u0631 \u0631\u0648 \u0627\u0635\u0644\u0627 \u062f\u0646\u0628\u0627\u0644 \u0646\u0645\u06cc \u06a9\u0646\u06cc";
                    AppUtils.showShortToast(MainActivity.sharedContext, message);
                    break;
                case 9:
                    // On 9 the fab gets the follow icon and a ReloadTaskClickListener built from
                    // this task, then is hidden until the next app bar offset change.
                    fab.setImageDrawable(ContextCompat.getDrawable(OtherPageActivity.this, R.drawable.ic_fab_follow));
                    fab.setOnClickListener(new ReloadTaskClickListener(this));
                    fab.hide();

                default:
                    break;
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Fetches the whole profile in one request and applies it on the UI thread: the counts, the
     * follow button, the block state, the cover, the handle, the posts, the avatar and the bio
     * header. It relies on loadPage having cleared the adapter first, since posts are only
     * appended.
     */
    public class LoadPageTask extends AsyncTask {
        /**
         * Exposes the enclosing activity through a field of the task.
         */
        public final OtherPageActivity outer = OtherPageActivity.this;

        /**
         * Only bio has an initializer; username, displayName and picId start as null, so after a
         * failed load picId is null and the avatar falls back to the default icon, while bio is ""
         * and the bio toggle stays unbound.
         */
        public String username, displayName, picId, bio = "";

        public LoadPageTask() {
            super();
        }

        @Override
        public Object doInBackground(Object[] params) {

            String[] s = (String[]) params;

            // A logged-in request also sends the viewer's id as "mid"; both forms send "o" as
            // "-1".
            if (Prefs.isLoggedIn())
                return Theme.post("http://server.example/cafejomle/getOtherPage_v31.php", new String[]{"oid", "mid", "o"},
                        new String[]{userId, Prefs.userId, "-1"});
            else
                return Theme.post("http://server.example/cafejomle/getOtherPage_v31.php", new String[]{"oid", "o"},
                        new String[]{userId, "-1"});
        }

        @Override
        public void onPostExecute(Object obj) {
            // May be null; parsing is then skipped and r stays -1.
            JSONObject result = (JSONObject) obj;
            super.onPostExecute(result);

            // Keeps -1 unless "r" is read, which later selects the network-error toast.
            int r = -1;

            if (result != null)
                try {
                    // get json message
                    r = result.getInt("r");
                    // Only code 9 fills the page; 0 and 2 change nothing here and are told apart
                    // by the toast logic after the try block.
                    switch (r) {
                        case 0:

                            break;

                        case 2:

                            break;

                        case 9:
                            // posts count
                            ( (TextView) findViewById(R.id.tv_postCount) )
                                    .setText(AppUtils.toPersianDigits( "" +  result.getInt("posts")));

                            // hiddenPosition is set to the post count taken from the same reply.
                            adapter.hiddenPosition = result.getInt("posts");
                            // followers count
                            ( (TextView) findViewById(R.id.tv_followersCount) )
                                    .setText(AppUtils.toPersianDigits("" + result.getInt("followers")));

                            // followings count
                            ( (TextView) findViewById(R.id.tv_followingsCount) )
                                    .setText(AppUtils.toPersianDigits("" + result.getInt("followings")));

                            // For a logged-in viewer a nonzero "f" gives the followed icon with a
                            // ReloadClickListener, and zero gives the follow icon with a
                            // RetryClickListener. A logged-out viewer keeps the current icon and
                            // gets an InfoClickListener. In every case the fab is then hidden.
                            if (Prefs.isLoggedIn())
                                if (
                                        Boolean.valueOf(
                                                result.getInt("f") != 0)) {
                                    fab.setImageResource(R.drawable.ic_fab_followed);
                                    fab.setOnClickListener(new ReloadClickListener(this));
                                } else {
                                    fab.setImageResource(R.drawable.ic_fab_follow);
                                    fab.setOnClickListener(new RetryClickListener(this));
                                }
                            else {
                                fab.setOnClickListener(new InfoClickListener(this));
                            }
                            fab.hide();
                            // "pn" is base64-decoded and later used as the header title and as the
                            // display name of every post.
                            displayName = AppUtils.base64Decode(result.getString("pn"));
                            // The bio is decoded only when its trimmed raw value is non-empty;
                            // otherwise it stays "" and no toggle is bound.
                            if (!result.getString("bio").trim().isEmpty())
                                bio = AppUtils.base64Decode(result.getString("bio"));
                            picId = result.getString("pi");
                            isVerified = result.getInt("az") == 1;
                            // The menu is rebuilt right away so the block items match the loaded
                            // "b" value.
                            blockState = result.getInt("b");
                            OtherPageActivity.this.invalidateOptionsMenu();
                            // "ciid" values 2 to 17 pick the matching cover drawable. Any other
                            // value, for example 1 or 18, matches no case and leaves the current
                            // cover image unchanged.
                            int coverId = result.getInt("ciid");

                            ImageView img_cover = (ImageView) findViewById(R.id.img_cover);

                            switch (coverId) {

                                case 2:
                                    img_cover.setImageResource(R.drawable.cover2);
                                    break;
                                case 3:
                                    img_cover.setImageResource(R.drawable.cover3);
                                    break;
                                case 4:
                                    img_cover.setImageResource(R.drawable.cover4);
                                    break;
                                case 5:
                                    img_cover.setImageResource(R.drawable.cover5);
                                    break;
                                case 6:
                                    img_cover.setImageResource(R.drawable.cover6);
                                    break;
                                case 7:
                                    img_cover.setImageResource(R.drawable.cover7);
                                    break;
                                case 8:
                                    img_cover.setImageResource(R.drawable.cover8);
                                    break;
                                case 9:
                                    img_cover.setImageResource(R.drawable.cover9);
                                    break;
                                case 10:
                                    img_cover.setImageResource(R.drawable.cover10);
                                    break;
                                case 11:
                                    img_cover.setImageResource(R.drawable.cover11);
                                    break;
                                case 12:
                                    img_cover.setImageResource(R.drawable.cover12);
                                    break;
                                case 13:
                                    img_cover.setImageResource(R.drawable.cover13);
                                    break;
                                case 14:
                                    img_cover.setImageResource(R.drawable.cover14);
                                    break;
                                case 15:
                                    img_cover.setImageResource(R.drawable.cover15);
                                    break;
                                case 16:
                                    img_cover.setImageResource(R.drawable.cover16);
                                    break;
                                case 17:
                                    img_cover.setImageResource(R.drawable.cover17);
                                    break;


                            }

                            // Stored both on the task and on the activity, where the copy-handle
                            // action reads it.
                            username = result.getString("un");
                            OtherPageActivity.this.username = username;

                            // reading texts
                            JSONArray posts = result.getJSONArray("texts");

                            // looping through All posts
                            for (int i = 0; i < posts.length(); i++) {
                                // Each post is a JSON array: index 0 and indices 2 to 5 are passed
                                // on as strings, index 1 is base64-decoded, and index 3 becomes
                                // true only when its text is exactly "true". userId, displayName,
                                // picId and username from the profile are attached to every post.
                                JSONArray post = posts.getJSONArray(i);
                                adapter.posts.add(
                                        new Post(
                                                post.get(0).toString(),
                                                userId,
                                                AppUtils.base64Decode(post.get(1).toString()),
                                                displayName,
                                                post.get(2).toString(),
                                                Boolean.valueOf(post.get(3).toString().equals("true")),
                                                post.get(4).toString(),
                                                post.get(5).toString(),
                                                picId,
                                                username
                                        )
                                );
                            }
                    }
                } catch (JSONException e) {
                    // A failure part-way keeps whatever was already applied: if "texts" is
                    // missing, r is 9 and the counts are set, but the list stays empty.
                    e.printStackTrace();
                }


            // Notified even after a failure, so the list cleared by loadPage is redrawn either
            // way.
            adapter.notifyDataSetChanged();

            // Picasso loads the avatar from the uploads path named userId + "." + picId + ".jpg",
            // scaled to fill the view with fit and centerCrop and shown without a fade. Only then
            // is the preview click bound; a null picId (failed load) or "0" shows the default user
            // icon.
            if (picId != null && !picId.equals("0")) {
                RequestCreator imageRequest = Picasso.get().load("http://server.example/cafejomle/uploads/" + userId + "." + picId + ".jpg");
                imageRequest.fit();
                imageRequest.centerCrop();
                imageRequest.noFade();
                imageRequest.into(((ImageView) findViewById(R.id.avatarImage)), null);
                findViewById(R.id.avatarImage).setOnClickListener(new ImagePreviewClickListener(this));
            }
            else
                ( (ImageView) findViewById(R.id.avatarImage) ).setImageResource(R.drawable.ic_user_48);

            // The badge call runs on every load, whatever the outcome.
            AppUtils.setCertificateBadge(null,((CircleImageView)findViewById(R.id.avatarImage)),userId);

            // Goes through the static accessor; the spinner stops on every outcome.
            getSwipeRefreshLayout(OtherPageActivity.this).setRefreshing(false);
            // r 0 shows the server error, r 9 goes on to the bio handling, and any other value,
            // including -1 and 2, shows the network error.
            if (r!= 0){
                if ( r == 9) {
                    // Tapping the title toggles the bio only when a bio was loaded. The header is
                    // redrawn at once, without animation, only when the showBio preference is on,
                    // using the current multiLine value.
                    if (!bio.isEmpty()) {
                        // bind onClick 'tvTitle'
                        findViewById(R.id.tvTitle).setOnClickListener(new ToggleClickListener(this));
                        if (Prefs.showBio)
                            updateTitle(displayName, bio, isMultiLine(OtherPageActivity.this), true);
                    }
                } else {
                    AppUtils.showShortToast(OtherPageActivity.this, getString(R.string.net_err));
                }
            } else {
                AppUtils.showShortToast(OtherPageActivity.this, getString(R.string.serv_err));
            }
        }

        @Override
        public void onPreExecute() {
            // Starts the spinner for every load, including the first one, which is not started by
            // a pull gesture.
            super.onPreExecute();
            swipeRefreshLayout.setRefreshing(true);
        }
    }
}
