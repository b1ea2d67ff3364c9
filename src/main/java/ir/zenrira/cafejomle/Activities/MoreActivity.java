/*
 * Shows the "more" screen: each public mnu* method takes the clicked View, the signature used by
 * layout onClick attributes, and starts an activity, a share chooser, a link or an email. onCreate
 * sets RTL layout and the action-bar theme before inflating the layout. It reveals the store rows
 * only when the user is logged in and MainActivity.storeEnabled is true, colors the status bar on
 * API 21 and up, and enables the up arrow.
 */
package ir.zenrira.cafejomle.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import app.theme.Theme;

import app.util.ActionBarStyle;
import app.util.AppUtils;
import app.util.Prefs;

import ir.zenrira.cafejomle.R;

import java.io.File;

public class MoreActivity extends AppCompatActivity {

    /**
     * Holds the most recently created instance, assigned in onCreate.
     */
    public static Context moreContext;

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setRtlLayout(getWindow());
        Theme.apply(this, ActionBarStyle.Actionbar);

        setContentView(R.layout.activity_more);
        if (Prefs.isLoggedIn() && MainActivity.storeEnabled) {
            findViewById(R.id.mnuStore).setVisibility(View.VISIBLE);
            findViewById(R.id.mnuStoreSeperator).setVisibility(View.VISIBLE);
        }

        // Clearing the translucent-status flag and enabling system bar backgrounds is what lets
        // setStatusBarColor take effect.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            final Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Theme.statusBarColor);
        }

        moreContext = this;

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(AppUtils.applyFont(getTitle()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen, returning to the caller; super still runs for every
        // item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void mnuInvite(View v)
    {
        AppUtils.shareText(this, "کافه جمله رو از مارکت های اندرویدی دانلود کن", "اطلاع رسانی از طریق برنامه ...");
    }

    public void mnuShare(View v) {
        // Shares the installed APK file itself: sourceDir is its path, exposed through a
        // FileProvider whose authority is the package name plus ".files", with read permission
        // granted to the receiving app.
        String path = this.getApplicationInfo().sourceDir;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".files", new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "فرستادن برنامه از طریق"));
    }

    public void mnuSupport(View v) {
        startActivity(new Intent(this, SupportActivity.class));
    }

    public void mnuStore(View v) {
        startActivity(new Intent(this, StoreActivity.class));
    }

    public void mnuCafeOnline(View v){
        startActivity(new Intent(this, CafeOnlineActivity.class));
    }

    public void mnuProducts(View v) {
        AppUtils.openUrl(this, "http://site.example");
    }

    public void mnuSetting(View v){
        startActivity(new Intent(this, SettingActivity.class));
    }

    public void mnuAbout(View v) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    public void mnuGuide(View v) { startActivity(new Intent(this, GuideActivity.class)); }

    public void mnuComment(View v) {
        // Opens an email composer with a fixed subject and a single support address.
        AppUtils.sendEmail(this, "نظر و پیشنهاد", new String[] { "support@mail.example" });
    }

    public void mnuLaws(View v) { startActivity(new Intent(this, LawsActivity.class)); }
}
