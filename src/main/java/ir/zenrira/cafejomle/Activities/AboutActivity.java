/*
 * Shows one themed page of text with an up arrow. onCreate sets the RTL layout, applies the theme,
 * inflates the layout, colours the status bar, frame and text, and then shows text(). A subclass
 * changes only the text, by overriding text().
 */
package ir.zenrira.cafejomle.Activities;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.theme.Theme;
import app.util.ActionBarStyle;
import app.util.AppUtils;

import ir.zenrira.cafejomle.R;

public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setRtlLayout(getWindow());
        // Must run before setContentView, since setTheme only affects views inflated after it. It
        // also fills the static colours read further down.
        Theme.apply(this, ActionBarStyle.Actionbar);
        setContentView(R.layout.activity_text);

        // setStatusBarColor exists from API 21. It only shows once the translucent-status flag is
        // cleared and the window draws system bar backgrounds.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Theme.statusBarColor);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(AppUtils.applyFont(getTitle()));

        findViewById(R.id.frame).setBackgroundColor(Theme.backgroundColor);
        TextView tv = (TextView) findViewById(R.id.tv);
        tv.setTextColor(Theme.textColor);
        tv.setText(text());
    }

    /** The screen's text; the laws screen shows its own. */
    protected CharSequence text() {
        return getString(R.string.about_text, getString(R.string.app_name), getString(R.string.app_version));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen. The call to super still runs for every item.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
