/*
 * Lets the user enter an account verification code or ask for a new one. Tapping verify reads the
 * code field and checks it locally. Only when the check passes and a network connection is
 * reported does it start an AccountVerificationTask with the code. Resend starts a
 * ResendVerificationTask under the same connectivity check. A failed check shows an error on the
 * field or a short toast, and nothing is sent.
 */
package ir.zenrira.cafejomle.Activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import app.net.tasks.AccountVerificationTask;
import app.net.tasks.ResendVerificationTask;
import app.util.AppUtils;

import ir.zenrira.cafejomle.R;

public class VerifyAccountActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.setRtlLayout(getWindow());
		setContentView(R.layout.activity_verify_account);

		setTitle(AppUtils.applyFont(getTitle()));

		((TextInputLayout) findViewById(R.id.text_input_layout_code)).setTypeface(AppUtils.font);

		final Button verifyButton = findViewById(R.id.btn_verify);
		verifyButton.setTypeface(AppUtils.font);
		verifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is looked up on each tap so the text is read at tap time.
				EditText editTextCode = findViewById(R.id.input_code);
				String code = editTextCode.getText().toString();

				// The code must be present and at least 6 characters long
				boolean valid;
				// Empty input gets its own error, separate from too-short input.
				if (code.isEmpty()) {
					valid = false;
					editTextCode.setError("\u06a9\u062f \u0641\u0639\u0627\u0644 \u0633\u0627\u0632\u06cc \u0631\u0648 \u0648\u0627\u0631\u062f \u0646\u06a9\u0631\u062f\u06cc");
				} else if (code.trim().length() < 6) {
					valid = false;
					editTextCode.setError("\u06a9\u062f \u0641\u0639\u0627\u0644 \u0633\u0627\u0632\u06cc \u0628\u0627\u06cc\u062f \u062d\u062a\u0645\u0627 6 \u0631\u0642\u0645 \u0628\u0627\u0634\u0647");
				} else {
					valid = true;
				}

				if (valid) {
					// Each passing tap creates and executes a new task with the untrimmed code, so
					// repeated taps start separate requests.
					if (AppUtils.isNetworkConnected(getBaseContext()))
						new AccountVerificationTask(VerifyAccountActivity.this).execute(code);
					else
						AppUtils.showShortToast(getBaseContext(), "\u0644\u0637\u0641\u0627 \u0627\u064a\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u064a\u062f.");
				}
			}
		});

		final Button resendButton = findViewById(R.id.btn_resend);
		resendButton.setTypeface(AppUtils.font);
		resendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resend takes no input, so only connectivity is checked.
				if (AppUtils.isNetworkConnected(getBaseContext()))
					new ResendVerificationTask(VerifyAccountActivity.this).execute();
				else
					AppUtils.showShortToast(getBaseContext(), "\u0644\u0637\u0641\u0627 \u0627\u064a\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u064a\u062f.");
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			// Returning true marks up as handled and skips the base class.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
