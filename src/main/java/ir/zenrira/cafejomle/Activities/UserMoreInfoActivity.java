/*
 * Shows extra information about another user in a WebView, with a progress bar shown when a page
 * starts loading and hidden when it finishes. The target user comes from the "oid" intent extra.
 * When someone is logged in, the request carries their id, an MD5 hash of their password and the
 * target id; otherwise the bare page is loaded.
 */
package ir.zenrira.cafejomle.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import app.theme.Theme;

import app.util.ActionBarStyle;

import ir.zenrira.cafejomle.R;

import app.util.AppUtils;
import app.util.Prefs;

public class UserMoreInfoActivity extends AppCompatActivity{
    public String userId;

    /**
     * Kept as a field so the anonymous WebViewClient below can reach it.
     */
    public ProgressBar progressBar;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setRtlLayout(getWindow());
        Theme.apply(this, ActionBarStyle.Actionbar);
        setContentView(R.layout.activity_user_more_info);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Theme.statusBarColor);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(AppUtils.applyFont(getTitle()));

        // Kept as the raw string and put into the URL unchanged.
        userId = getIntent().getStringExtra("oid");

        WebView webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is set before loadUrl so the first page's start and finish callbacks already
        // drive the progress bar.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        // Signed-in users get their own details, others the plain page
        String customUrl;
        if(Prefs.isLoggedIn()){
            // The parameters are i for the own user id, p for the hashed password and t for the
            // target user.
            customUrl = "http://api.example/cafejomle/otherInfo?i="+Prefs.userId+"&p="+ AppUtils.md5(Prefs.password)+"&t="+userId;
        }else {
            customUrl = "http://api.example/cafejomle/otherInfo";
        }

        webView.loadUrl(customUrl);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Handles the up arrow enabled in onCreate by closing this screen.
        if (id == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
