/*
 * Shows a store web page in a WebView and keeps the action bar title in step with each loaded
 * page's title. At start, and when back or up is pressed away from the store start page, it loads
 * that start page. When Prefs reports a login, the load adds the user id and AppUtils.md5 of the
 * stored password as query parameters. Back and up follow one rule: on the start page, or before
 * any URL is known, the activity closes instead.
 */
package ir.zenrira.cafejomle.Activities;

import android.annotation.SuppressLint;
import android.os.Build;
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

public class StoreActivity extends AppCompatActivity {

	/**
	 * Set in onCreate; the back and up handlers read its current URL, so they rely on onCreate
	 * having run.
	 */
	public WebView webView;

	@Override
	public void onBackPressed() {
		String url = webView.getUrl();
		// Leave when no page has started yet or already on the store start page, otherwise go back to it
		if (url == null || url.startsWith("https://store.example/cafeOnline/store.php"))
			finish();
		else if (Prefs.isLoggedIn()) {
			// The query is built the same way as in onCreate and onOptionsItemSelected: i =
			// Prefs.userId, p = AppUtils.md5(Prefs.password).
			webView.loadUrl("https://store.example/cafeOnline/store.php"
							+	"?i=" + Prefs.userId
							+ "&p=" + AppUtils.md5(Prefs.password));
		} else {
			webView.loadUrl("https://store.example/cafeOnline/store.php");
		}
	}

	@SuppressLint("RestrictedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.setRtlLayout(getWindow());
		Theme.apply(this, ActionBarStyle.Actionbar);
		// Uses the activity_guide layout, which must hold the wvContainer and wv views found
		// below.
		setContentView(R.layout.activity_guide);

		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Theme.statusBarColor);
		}

		getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setTitle(AppUtils.applyFont(this.getTitle()));

		// Clears the container's padding so the page fills it edge to edge.
		findViewById(R.id.wvContainer).setPadding(0, 0, 0, 0);

		webView = (WebView) findViewById(R.id.wv);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(false);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Each finished page replaces the title with the page's own title, so the activity
				// label set earlier shows only until the first load ends.
				setTitle(AppUtils.applyFont(view.getTitle()));
			}
		});

		if (Prefs.isLoggedIn()) {
			webView.loadUrl("https://store.example/cafeOnline/store.php"
					+ "?i=" + Prefs.userId
					+ "&p=" + AppUtils.md5(Prefs.password)
			);
		} else {
			webView.loadUrl("https://store.example/cafeOnline/store.php");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			String url = webView.getUrl();
			// A prefix match, so the logged-in start page ("…store.php?i=…&p=…") also counts as
			// the start page and closes the screen.
			if (url == null || url.startsWith("https://store.example/cafeOnline/store.php"))
				finish();
			else if (Prefs.isLoggedIn()) {
				webView.loadUrl("https://store.example/cafeOnline/store.php"
						+	"?i=" + Prefs.userId
						+ "&p=" + AppUtils.md5(Prefs.password));
			} else {
				webView.loadUrl("https://store.example/cafeOnline/store.php");
			}
		}	return super.onOptionsItemSelected(item);
		}
	}
