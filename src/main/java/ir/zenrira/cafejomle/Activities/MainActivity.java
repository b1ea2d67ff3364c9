/*
 * Builds the app's home screen. onCreate forces a Persian locale and right-to-left layout, and
 * loads preferences, theme and font. It then uses the login state in Prefs to decide on logout,
 * re-login, account verification, the footer, and whether a personal tab comes first in the pager.
 * onTabReselected mirrors that tab order when it picks which list to scroll to the top. Static
 * fields expose the activity context, the button and the badge text; setBadgeCount needs
 * badgeText, which onCreateOptionsMenu assigns only for a logged-in user.
 */
package ir.zenrira.cafejomle.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import app.theme.Theme;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import app.adapter.TabPagerAdapter;
import app.cafe.fragments.CafeManFragment;
import app.cafe.fragments.ElectedFragment;
import app.cafe.fragments.FreshTextsFragment;
import app.cafe.fragments.RobourListFragment;
import app.net.tasks.LoginTask;
import app.ui.dialogs.NotificationsDialog;
import app.ui.dialogs.TwoButtonDialog;
import app.util.ActionBarStyle;
import app.util.AppUtils;
import app.util.ForumCache;
import app.util.NotifDbHelper;
import app.util.Prefs;

import ir.zenrira.cafejomle.R;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    public static FloatingActionButton fab;
    /**
     * Set to this activity at the start of onCreate and used as the context for toasts, dialogs,
     * the LoginTask and intents.
     */
    public static Context sharedContext;
    /**
     * Assigned only in onCreateOptionsMenu for a logged-in user, so it must be set before
     * setBadgeCount is called.
     */
    public static TextView badgeText;
    /**
     * Read by MoreActivity, together with the login state, to decide whether its store rows are
     * shown.
     */
    public static boolean storeEnabled;

    public ImageView titleLogo;
    /**
     * Replaced with a new adapter on each onCreate; its fragments and titles lists are filled in
     * parallel.
     */
    public static TabPagerAdapter pagerAdapter;

    /**
     * Time in ms of the last back press that did not exit. It starts at 0, so 0 + 2000 is in the
     * past and the first press only warns.
     */
    public long lastBackPressTime;

    @Override
    public void onBackPressed() {
        // Example: presses at t and t+1500 ms exit, since t+2000 > t+1500. A second press at
        // t+2500 only shows the toast again and restarts the window.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            // Resets the cached forum state and marks it not loaded before super.onBackPressed().
            ForumCache.forumName = "";
            ForumCache.members.clear();
            ForumCache.hashtags.clear();
            ForumCache.loaded = false;
            super.onBackPressed();
        } else {
            AppUtils.showShortToast(sharedContext, "برای خروج کلید بازگشت را دوباره فشار دهید");
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before anything else so that later code in this method and the click listeners
        // get this activity through it.
        sharedContext = this;

        Context context = getBaseContext();
        // Persian becomes the default locale, and the base context's resources are updated so
        // strings and layout direction follow it; setLayoutDirection exists only from API 17.
        Locale locale = new Locale("fa");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            config.setLayoutDirection(locale);
        }
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

        // Prefs must be loaded before isLoggedIn, blockedPackages and appVersion are read below.
        Prefs.loadPreferences(getBaseContext());

        // The theme is applied before setContentView so the inflated layout picks it up.
        Theme.apply(this, ActionBarStyle.NoActionbar);
        AppUtils.loadFont(getBaseContext());

        setContentView(R.layout.activity_main);

        // Log the user out when one of the listed packages is installed
        if (Prefs.isLoggedIn()) {
            // A package counts as installed when the package manager returns a launch intent for
            // it; the first match ends the scan.
            boolean found = false;
            for (String packageName: Prefs.blockedPackages) {
                if (getPackageManager().getLaunchIntentForPackage(packageName) != null) {
                    found = true;
                    break;
                }
            }
            // On a match, clears the stored user and the type-0 notification rows, then finishes
            // the activity.
            if (found) {
                Prefs.clearUser(this);
                new NotifDbHelper(this).deleteByType(0);
                try {
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Stored version is older than 32: save the new one and log in again
        if (32 > Prefs.appVersion) {
            // Writes 32 under the key "iv" with commit, which writes synchronously, then reloads
            // Prefs before checking the login state. A logged-in user is then logged in again with
            // the stored email and password.
            final Context c = sharedContext;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
            editor.putInt("iv", 32);
            editor.commit();
            Prefs.loadPreferences(c);
            if (Prefs.isLoggedIn()) {
                new LoginTask(sharedContext, Prefs.email, Prefs.password).execute();
            }
        }

        if (Prefs.isLoggedIn()) {
            // State 0 opens the verification screen unless the launching intent carries a
            // hideVerify extra; only the extra's presence is checked, not its value.
            if (Prefs.userState == 0 && !getIntent().hasExtra("hideVerify")) {
                startActivity(new Intent(this, VerifyAccountActivity.class));
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Before API 16 the toolbar is made 20 px shorter and its padding is removed.
        if (android.os.Build.VERSION.SDK_INT < 16) {
            ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
            lp.height -= 20;
            toolbar.setLayoutParams(lp);
            toolbar.setPadding(0, 0, 0, 0);
        }

        setTitle(AppUtils.applyFont(getTitle()));

        // The footer's click opens LoginActivity, so logged-in users don't get it.
        if (Prefs.isLoggedIn()) {
            hideFooter();
        }

        titleLogo = findViewById(R.id.ivTitleTimeLogo);

        ViewPager viewPager = findViewById(R.id.container);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        // The order matters: onTabReselected assumes CafeManFragment is at position 0 only when
        // logged in. Each title is added right after its fragment so index i matches in both
        // lists.
        if (Prefs.isLoggedIn()) {
            pagerAdapter.fragments.add(new CafeManFragment());
            pagerAdapter.titles.add("کافه من");
        }
        pagerAdapter.fragments.add(new ElectedFragment());
        pagerAdapter.titles.add("برگزیده");
        pagerAdapter.fragments.add(new RobourListFragment());
        pagerAdapter.titles.add("روبورس");
        pagerAdapter.fragments.add(new FreshTextsFragment());
        pagerAdapter.titles.add("تازه\u200cها");

        viewPager.setAdapter(pagerAdapter);
        viewPager.setBackgroundColor(Theme.backgroundColor);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Rebuilds the options menu so onCreateOptionsMenu runs with the login state read above.
        invalidateOptionsMenu();

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A guest gets a two-button dialog: the positive button opens LoginActivity and
                // the negative one does nothing. A logged-in user goes straight to
                // WritePostActivity.
                if (!Prefs.isLoggedIn()) {
                    TwoButtonDialog dialog = new TwoButtonDialog() {
                        @Override
                        public void onPositive() {
                            MainActivity.this.startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        }

                        @Override
                        public void onNegative() {

                        }
                    };

                    dialog.show(MainActivity.this, "خودت رو به کافه ای ها معرفی کن تا بدونن جمله هایی که مینویسی کی نوشته", "معرفی", "بعدا");
                } else {
                    startActivity(new Intent(sharedContext, WritePostActivity.class));
                }
            }
        });

        AppBarLayout mainFooter = findViewById(R.id.footer);
        mainFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            }
        });

        // Scroll the list of the selected tab back to its top
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // When logged in, positions shift by one because CafeManFragment holds tab 0. For
                // example, reselecting tab 1 scrolls ElectedFragment's list when logged in but
                // RobourListFragment's when not. Any other position returns without scrolling.
                RecyclerView recyclerView = null;
                if (Prefs.isLoggedIn()) {
                    if (tab.getPosition() == 0) {
                        recyclerView = CafeManFragment.recyclerView;
                    } else if (tab.getPosition() == 1) {
                        recyclerView = ElectedFragment.recyclerView;
                    } else if (tab.getPosition() == 2) {
                        recyclerView = RobourListFragment.recyclerView;
                    } else if (tab.getPosition() == 3) {
                        recyclerView = FreshTextsFragment.recyclerView;
                    }
                    else {
                        return;
                    }
                } else {
                    if (tab.getPosition() == 0) {
                        recyclerView = ElectedFragment.recyclerView;
                    } else if (tab.getPosition() == 1) {
                        recyclerView = RobourListFragment.recyclerView;
                    } else if (tab.getPosition() == 2) {
                        recyclerView = FreshTextsFragment.recyclerView;
                    }
                    else {
                        return;
                    }
                }
                recyclerView.scrollToPosition(0);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        // An st extra is passed on unchanged to WritePostActivity, which opens on top of this
        // screen.
        if (getIntent().hasExtra("st")) {
            Intent intent = new Intent(sharedContext, WritePostActivity.class);
            intent.putExtra("st", getIntent().getStringExtra("st"));
            startActivity(intent);
        }
    }

    /**
     * Zero hides the badge but keeps its space (INVISIBLE). Values up to 99, negatives included,
     * are shown in Persian digits. Anything above 99 shows a fixed symbol instead of the number.
     */
    public static void setBadgeCount(int total) {
        if (total == 0) {
            badgeText.setVisibility(View.INVISIBLE);
        } else {
            if (total <= 99) {
                badgeText.setText(AppUtils.toPersianDigits("" + total));
            } else {
                badgeText.setText("\uD83D\uDE0E");
            }
            badgeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Only logged-in users get a custom action view on the badge item. Its tv view becomes
        // badgeText, and tapping it opens the notifications dialog. For guests the item is hidden
        // and badgeText is left unchanged.
        MenuItem itemBadge = menu.findItem(R.id.menu_badge);
        if (Prefs.isLoggedIn()) {
            itemBadge.setActionView(R.layout.action_bar_notifitcation_icon);
            badgeText = (TextView) itemBadge.getActionView().findViewById(R.id.tv);
            itemBadge.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new NotificationsDialog(sharedContext).show();
                }
            });
            itemBadge.setVisible(true);
        } else {
            itemBadge.setVisible(false);
        }
        // My page is visible only when logged in, matching the menu_mypage case in
        // onOptionsItemSelected.
        menu.findItem(R.id.menu_mypage).setVisible(Prefs.isLoggedIn());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent;
        // Each known item maps to one activity; unknown ids are reported as handled without
        // starting anything.
        switch (item.getItemId()) {
            case R.id.action_more:
                intent = new Intent(this, MoreActivity.class);
                break;
            case R.id.menu_entertainments:
                intent = new Intent(this, EntertainmentsActivity.class);
                break;
            case R.id.menu_mypage:
                intent = new Intent(this, MyPageActivity.class);
                break;
            case R.id.menu_search:
                intent = new Intent(this, SearchActivity.class);
                break;
            default:
                return true;
        }
        startActivity(intent);
        return true;
    }

    /**
     * GONE, unlike INVISIBLE, also frees the footer's layout space.
     */
    public void hideFooter() {
        View footer = findViewById(R.id.footer);
        footer.setVisibility(View.GONE);
    }
}
