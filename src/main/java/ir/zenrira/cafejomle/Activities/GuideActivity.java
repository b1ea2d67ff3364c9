/*
 * Shows a web page in a WebView under the themed action bar; url() picks the address, so a
 * subclass reuses the whole screen with another page. Back first walks the WebView's history and
 * leaves only when there is none; the up arrow closes at once.
 */
package ir.zenrira.cafejomle.Activities;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import app.theme.Theme;
import app.util.ActionBarStyle;
import app.util.AppUtils;

import ir.zenrira.cafejomle.R;

public class GuideActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setRtlLayout(getWindow());
        Theme.apply(this, ActionBarStyle.Actionbar);
        setContentView(R.layout.activity_guide);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Theme.statusBarColor);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(AppUtils.applyFont(getTitle()));

        // Zero padding lets the page reach the container's edges.
        findViewById(R.id.wvContainer).setPadding(0, 0, 0, 0);
        WebView webView = (WebView) findViewById(R.id.wv);
        // JavaScript is enabled for the page. A plain WebViewClient keeps link taps inside this
        // WebView instead of handing them to a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url());
    }

    /** The page to show; the cafe online screen shows its own. */
    protected String url() {
        return "http://api.example/cafejomle/guide.php";
    }

    @Override
    public void onBackPressed() {
        // The WebView is looked up by id again, since onCreate keeps no field for it.
        WebView webView = (WebView) findViewById(R.id.wv);
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
