/*
 * Shows a web page in a WebView under the app's themed action bar. onCreate styles the window,
 * sets up the WebView client and loads the page. When the user is logged in, it adds the user's id
 * and hashed password as query parameters. The back key and the Up button both step back through
 * the WebView history before leaving the screen.
 */
package ir.zenrira.cafejomle.Activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import app.theme.Theme;

import app.util.ActionBarStyle;
import app.util.AppUtils;
import app.util.Prefs;

import ir.zenrira.cafejomle.R;

public class EntertainmentsActivity extends AppCompatActivity {

    /**
     * Going back inside the WebView first means someone who followed links returns page by page
     * instead of losing the whole session at once.
     */
    @Override
    public void onBackPressed() {
        WebView webView = (WebView) findViewById(R.id.wv);
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setRtlLayout(getWindow());
        Theme.apply(this, ActionBarStyle.Actionbar);
        setContentView(R.layout.activity_guide);

        // Window.setStatusBarColor exists only from API 21, and it takes effect only with the
        // translucent status flag cleared and system bar backgrounds drawn.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Theme.statusBarColor);
        }

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(AppUtils.applyFont(getTitle()));

        findViewById(R.id.wvContainer).setPadding(0, 0, 0, 0);

        WebView webView = (WebView) findViewById(R.id.wv);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After each page finishes, the action bar title changes to that page's own title.
                EntertainmentsActivity.this.setTitle(AppUtils.applyFont(view.getTitle()));
            }
        });


        String url = "https://server.example/cafejomle/entertainments.php";

        // A logged-in user sends their id in i and the MD5 of the stored password in p; a guest
        // loads the bare page.
        if (Prefs.isLoggedIn()) {
            url = new StringBuilder("https://server.example/cafejomle/entertainments.php?i=")
                    .append(Prefs.userId)
                    .append("&p=")
                    .append(AppUtils.md5(Prefs.password))
                    .toString();
        }
        webView.loadUrl(url);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            WebView webView = (WebView) findViewById(R.id.wv);
            if (webView.canGoBack())
                webView.goBack();
            else
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
