/*
 * Shows a themed support screen with a status bar tinted to Theme.statusBarColor on API 21 and up.
 * The two text views with ids c and d each open their own fixed external link through
 * AppUtils.openUrl when tapped. The up arrow closes the screen.
 */
package ir.zenrira.cafejomle.Activities;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import app.theme.Theme;

import app.util.ActionBarStyle;
import app.util.AppUtils;

import ir.zenrira.cafejomle.R;

public class SupportActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// RTL layout and theme are applied before setContentView so the inflated views pick them
		// up.
		AppUtils.setRtlLayout(getWindow());
		Theme.apply(this, ActionBarStyle.Actionbar);
		setContentView(R.layout.activity_support);

		// setStatusBarColor exists only from API 21. Translucency must be cleared and system-bar
		// drawing enabled for the color to show.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Theme.statusBarColor);
		}

		getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setTitle(AppUtils.applyFont(this.getTitle()));

		TextView periodicTV = findViewById(R.id.c);
		periodicTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.openUrl(SupportActivity.this, "https://zarinp.al/PAYMENT_ID_1");
			}
		});

		TextView onceTV = findViewById(R.id.d);
		onceTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.openUrl(SupportActivity.this, "https://zarinp.al/PAYMENT_ID_2");
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up closes the activity; the call still reaches the base class, and its result is
		// returned.
		if (item.getItemId() == android.R.id.home) finish();
		return super.onOptionsItemSelected(item);
	}
}
