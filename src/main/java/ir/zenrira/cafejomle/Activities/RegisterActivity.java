/*
 * Runs the sign-up screen. onCreate applies RTL layout and fonts, gives the signup button a
 * SubmitListener holding this activity, and gives the laws checkbox a LawsCheckListener holding
 * that button. It also links to the login and laws screens. SignupTask shows a blocking progress
 * dialog, posts the name, mail and password fields with the device id and build details, and
 * handles the numeric result code. On code 9 it saves the new user through Prefs, finishes the old
 * main screen, and opens MainActivity with VerifyAccountActivity on top.
 */
package ir.zenrira.cafejomle.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import app.util.AppUtils;
import app.util.ErrorClearWatcher;
import app.util.JsonHttpClient;
import app.util.Prefs;

import ir.zenrira.cafejomle.R;

import java.util.ArrayList;
import java.util.List;

import app.util.HttpUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    /**
     * SignupTask reads name, mail and password. Nothing in this class assigns them, so they must
     * be set before the task runs, or empty strings are sent.
     */
    public String name = "";
    public String mail = "";
    public String password = "";
    public String passwordRepeat = "";

    /**
     * Suppresses lint for restricted support-library calls such as
     * setDefaultDisplayHomeAsUpEnabled below.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setRtlLayout(getWindow());
        setContentView(R.layout.activity_register);

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(AppUtils.applyFont(getTitle()));
        ((TextInputLayout) findViewById(R.id.text_input_layout_name)).setTypeface(AppUtils.font);
        ((TextInputLayout) findViewById(R.id.text_input_layout_mail)).setTypeface(AppUtils.font);
        ((TextInputLayout) findViewById(R.id.text_input_layout_password)).setTypeface(AppUtils.font);
        ((TextInputLayout) findViewById(R.id.text_input_layout_password2)).setTypeface(AppUtils.font);
        ((EditText) findViewById(R.id.input_name)).addTextChangedListener(new ErrorClearWatcher
                (((EditText) findViewById(R.id.input_name))));
        ((EditText) findViewById(R.id.input_name)).setTypeface(AppUtils.font);
        Button btnSignup = (Button) findViewById(R.id.btn_signup);
        btnSignup.setTypeface(AppUtils.font);
        btnSignup.setOnClickListener(new ir.zenrira.cafejomle.activities.SubmitListener(this));
        TextView linkLogin = (TextView) findViewById(R.id.link_login);
        linkLogin.setTextSize(16);
        linkLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after starting login means Back does not return to this form.
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                finish();
            }
        });
        ((CheckBox) findViewById(R.id.cbLaws)).setOnCheckedChangeListener(new ir.zenrira.cafejomle.activities.LawsCheckListener(btnSignup));
        findViewById(R.id.tvLaws).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The laws screen opens on top without finishing this one, so Back returns with
                // the inputs intact.
                startActivity(new Intent(RegisterActivity.this, LawsActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Returning true consumes the Up event instead of passing it to super.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class SignupTask extends AsyncTask<Void, Void, Integer> {
        public ProgressDialog progressDialog;
        /**
         * Only deviceId starts as an empty string. uid, cuaList, cubList and blockedPackages stay
         * null until a code 9 response fills them.
         */
        public String uid, cuaList, cubList, blockedPackages, deviceId = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // The dialog cannot be cancelled, so the form stays blocked until onPostExecute
            // dismisses it, which it does for every result.
            progressDialog = new ProgressDialog(RegisterActivity.this, R.style.AppTheme_Dialog);
            progressDialog.setMessage("لطفا کمی صبر کنید ...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The device id is read on the main thread before the request and then sent as "mca".
            deviceId = AppUtils.getDeviceId(RegisterActivity.this);
        }

        @Override
        public Integer doInBackground(Void... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // The name goes Base64-encoded, the password as its MD5 hash, and the mail as is. "iv"
            // is a fixed "32", and "rpv" is built from SDK_INT by HttpUtils.appendVersion.
            nameValuePairs.add(new BasicNameValuePair("pn", AppUtils.base64Encode(name)));
            nameValuePairs.add(new BasicNameValuePair("pw", AppUtils.md5(password)));
            nameValuePairs.add(new BasicNameValuePair("m", mail));
            nameValuePairs.add(new BasicNameValuePair("mca", deviceId));
            nameValuePairs.add(new BasicNameValuePair("iv", "32"));
            nameValuePairs.add(new BasicNameValuePair("rpv", HttpUtils.appendVersion(new StringBuilder(),
                    Build.VERSION.SDK_INT, "")));
            // The rd pair joins manufacturer, model, display and hardware with commas, for example
            // "X,Y,Z,W".
            JsonHttpClient client = HttpUtils.createClient(nameValuePairs,
                    new BasicNameValuePair("rd", Build.MANUFACTURER + "," + Build.MODEL + "," +
                            Build.DISPLAY + "," + Build.HARDWARE));
            try {
                JSONObject json = client.request("https://backend.example/app/signup_v31.php", "POST", nameValuePairs);
                if (json != null) {
                    try {
                        int res = json.getInt("r");
                        // The four strings are read only on code 9. A missing key throws and gives
                        // -1, even if some of the fields were already set.
                        if (res == 9) {
                            uid = json.getString("uid");
                            cuaList = json.getString("cua");
                            cubList = json.getString("cub");
                            blockedPackages = json.getString("blkPckList");
                        }
                        return json.getInt("r");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        public void onPostExecute(Integer result) {
            progressDialog.dismiss();
            switch (result) {
                case 9:
                    AppUtils.showShortToast(RegisterActivity.this, "ثبت نام با موفقیت انجام شد");
                    // Stores the plain password, not the hash sent above. It also stores the
                    // server uid, the three server lists and a value built from newBuilder("user")
                    // with uid appended.
                    Prefs.saveUser(RegisterActivity.this, name, password, "", mail, uid, "0", 1,
                            "", HttpUtils.newBuilder("user").append(uid).toString(),
                            "", cuaList, cubList, 0, blockedPackages, false, true);
                    // Any failure, such as sharedContext being null or not an Activity, is caught
                    // and logged so the sign-up flow still continues.
                    try {
                        ((Activity) MainActivity.sharedContext).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // MainActivity starts first with hideVerify set, then VerifyAccountActivity
                    // opens above it, so Back from verification lands on the main screen.
                    Intent mainIntent = new Intent(RegisterActivity.this, MainActivity.class);
                    mainIntent.putExtra("hideVerify", true);
                    startActivity(mainIntent);
                    startActivity(new Intent(RegisterActivity.this, VerifyAccountActivity.class));
                    finish();
                    break;
                // The toast for code 2 says the email is already registered and points the user to
                // the login page. Code 1 shows the mess_ver_deprecated_error string. Code 4 says
                // the device is blocked, 5 that registering again is not allowed, and 6 that
                // registration is blocked. 0 and -1 show server and network errors.
                case 2:
                    AppUtils.showLongToast(RegisterActivity.this, "این ایمیل قبلا ثبت شده است، اگر قبلا ثبت نام " +
                            "کردید نیازی به ثبت نام مجدد نیست، کافیه اطلاعات خودتون رو توی صفحه ورود وارد کنید");
                    break;
                case 1:
                    AppUtils.showShortToast(RegisterActivity.this, getString(R.string.mess_ver_deprecated_error));
                    break;
                case 4:
                    AppUtils.showShortToast(RegisterActivity.this, "دستگاه شما مسدود شده است.");
                    break;
                case 5:
                    AppUtils.showLongToast(RegisterActivity.this, "شما مجاز به ثبت نام مجدد نیستید");
                    break;
                case 6:
                    AppUtils.showLongToast(RegisterActivity.this, "ثبت نام مسدود شده است");
                    break;
                case 0:
                    AppUtils.showShortToast(RegisterActivity.this, getString(R.string.serv_err));
                    break;
                case -1:
                    AppUtils.showShortToast(RegisterActivity.this, getString(R.string.net_err));
                    break;
                default:
                    break;
            }
        }
    }
}
