/*
 * LoginActivity signs a user in with email and password, or asks the server to mail a new
 * password. The login button checks both inputs on the UI thread, then starts LoginTask, which
 * posts the form through Theme.post on a background thread and maps the integer "r" in the reply
 * to a toast or to navigation. A code 9 reply fills the activity's public fields, stores them with
 * Prefs.saveUser and opens MainActivity, adding VerifyAccountActivity when the saved user state is
 * 0. The two tasks and the click handlers share the outer email and password fields, so these must
 * be set before a task executes.
 */
package ir.zenrira.cafejomle.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import app.ui.dialogs.TwoButtonDialog;

import app.util.AppUtils;
import app.util.Prefs;

import app.theme.Theme;

import ir.zenrira.cafejomle.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login Activity
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * email and password are written by the login click handler (email also by
     * ResetPasswordTask.onPreExecute) and read later by the tasks' doInBackground; the password is
     * saved through Prefs.saveUser exactly as typed, spaces included.
     */
    public String email = "";
    public String password = "";
    /**
     * These profile fields are set only from a code 9 login reply and are then passed together to
     * Prefs.saveUser.
     */
    public String name;
    public String userTitle;
    public String userId;
    public String profileImageId;
    public String coverId;
    /**
     * bio starts as "" and keeps that value when the reply's bio text is blank.
     */
    public String bio = "", userName, secondToken, userState, cuaList, cubList, blockedPackageList;
    /**
     * Boxed Booleans, so they stay null until a code 9 reply sets them.
     */
    public Boolean canChangeUsername, allowZoom;


    /**
     * Builds the screen, applies AppUtils.font to the inputs and the button, wires the login,
     * register and reset-password listeners, and prefills the mail box with Prefs.recentMail.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The RTL layout is set on the window before setContentView inflates the views.
        AppUtils.setRtlLayout(getWindow());

        setContentView(R.layout.activity_login);
        // Together with the next call this shows the up arrow, whose press reaches
        // onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle(AppUtils.applyFont(this.getTitle()));

        TextInputLayout inputLayoutMail = (TextInputLayout) findViewById(R.id.text_input_layout_mail);
        inputLayoutMail.setTypeface(AppUtils.font);

        TextInputLayout inputLayoutPass = (TextInputLayout) findViewById(R.id.text_input_layout_password);
        inputLayoutPass.setTypeface(AppUtils.font);

        Button btnUserLogin = (Button) findViewById(R.id.btn_login);
        btnUserLogin.setTypeface(AppUtils.font);
        btnUserLogin.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // login button clicked
                        EditText mailBox = (EditText) findViewById(R.id.input_mail);
                        EditText passwordBox = (EditText) findViewById(R.id.input_password);
                        // The values are copied into the activity fields because LoginTask reads
                        // them later, off the UI thread, rather than reading the views.
                        email = mailBox.getText().toString();
                        password = passwordBox.getText().toString();
                        // Every check runs even after one fails, so both boxes can show their
                        // errors after a single tap.
                        boolean inputsOkey = true;

                        if (email.isEmpty()) {
                            mailBox.setError("ایمیل رو وارد نکردی");
                            inputsOkey = false;
                        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                            mailBox.setError("ایمیل رو درست وارد نکردی");
                            inputsOkey = false;
                        }

                        if (password.isEmpty()) {
                            passwordBox.setError("کلمه عبور رو وارد نکردی");
                            inputsOkey = false;
                        } else if (password.trim().length() < 4) {
                            passwordBox.setError("کلمه عبور باید حداقل 4 کاراکتر باشه");
                            inputsOkey = false;
                        } else if (password.trim().length() > 30) {
                            passwordBox.setError("کلمه عبور نمی تونه از 30 کاراکتر بیش تر باشه");
                            inputsOkey = false;
                        }

                        // Any failed check stops here, so no request is sent.
                        if (!inputsOkey) {
                            return;
                        }
                        // A new LoginTask is created on every tap because an AsyncTask instance
                        // can execute only once.
                        if (!AppUtils.isNetworkConnected(getBaseContext()))
                            AppUtils.showShortToast(LoginActivity.this, "لطفا اينترنت خود را بررسی کنيد.");
                        else
                            new LoginTask().execute();
                    }
                });


        TextView btnRegister = (TextView) findViewById(R.id.link_signup);
        btnRegister.setTextSize(16);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to Register screen
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                // Finishing removes the login screen from the back stack once the register screen
                // opens.
                finish();
            }
        });

        final TextView forgetPassword = (TextView) findViewById(R.id.link_resetPass);
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is read again here rather than the email field, so the current text
                // counts even if login was never tapped.
                EditText mail = (EditText) findViewById(R.id.input_mail);
                String txt = mail.getText().toString();
                // Only a well-formed address opens the confirmation dialog; anything else,
                // including empty text, shows a toast.
                if (Patterns.EMAIL_ADDRESS.matcher(txt).matches()) {
                    new TwoButtonDialog() {
                        @Override
                        public void onPositive() {
                            // Connectivity is checked only after the user confirms, just before
                            // ResetPasswordTask starts.
                            if (!AppUtils.isNetworkConnected(LoginActivity.this.getBaseContext()))
                                AppUtils.showShortToast(LoginActivity.this, "لطفا اينترنت خود را بررسی کنيد.");
                            else
                                new ResetPasswordTask().execute();
                        }

                        // Declining takes no action in this handler.
                        @Override
                        public void onNegative() {

                        }
                    }.show(LoginActivity.this, "کلمه ی عبور رو فراموش کردی؟ " +
                            "اگه آره پس کلمه عبور جدید برای ایمیل اکانتت ارسال میشه", "آره", "نه");
                } else {
                    AppUtils.showShortToast(getBaseContext(), "اول ایمیلتو درست وارد کن بعد دوباره این لینک رو بزن");
                }
            }
        });

        EditText mailInput = (EditText) findViewById(R.id.input_mail);
        // Prefills the address kept in Prefs.recentMail.
        mailInput.setText(Prefs.recentMail);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here, by closing the screen; any other item goes to the
        // superclass.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * User login task, sends request to server and wait for reply.
     */
    public class LoginTask extends AsyncTask<String, String, JSONObject> {

        /**
         * Created and shown in onPreExecute, non-cancelable, and dismissed at the start of
         * onPostExecute.
         */
        public ProgressDialog progressDialog;
        /**
         * deviceId is filled on the UI thread in onPreExecute, then read by doInBackground; mess
         * holds the extra text sent with a code 3 reply.
         */
        public String deviceId = "", mess = "";

        /**
         * args is unused. The key and value arrays are parallel, so key i is sent with value i:
         * "pw" gets the md5 of the password, "lpv" gets SDK_INT as a decimal string, and "ld" gets
         * four Build fields joined by commas.
         */
        @Override
        public JSONObject doInBackground(String... args) {

            JSONObject responseJson =
                    Theme.post("https://server.example/api/login_v31.php",
                            new String[]{
                                    "pw",
                                    "m",
                                    "iv",
                                    "mca",
                                    "lpv",
                                    "ld"},
                            new String[]{
                                    AppUtils.md5(password),
                                    email,
                                    "32",
                                    deviceId,
                                    Build.VERSION.SDK_INT + "",
                                    Build.MANUFACTURER + "," + Build.MODEL + "," + Build.DISPLAY + "," + Build.HARDWARE});
            return responseJson;
        }

        /**
         * Runs on the UI thread with the reply, which may be null; a null reply skips parsing and
         * falls to the net_err message.
         */
        @Override
        public void onPostExecute(JSONObject object) {
            super.onPostExecute(object);
            progressDialog.dismiss();

            Activity activity = LoginActivity.this;
            String message = "";
            // -1 stays when there is no reply or "r" cannot be read, and it reaches the final else
            // branch.
            int response_code = -1;

            if (object != null) {
                try {
                    response_code = object.getInt("r");

                    if (response_code == 9) {
                        name = object.getString("n");
                        userTitle = object.getString("pn");
                        // "pn" arrives base64-encoded and is decoded before it is stored.
                        userTitle = AppUtils.base64Decode(userTitle);
                        userId = object.getString("uid");
                        profileImageId = object.getString("pi");
                        coverId = object.getString("ciid");
                        userName = object.getString("un");
                        String rawBio = object.getString("bio");
                        if (!rawBio.trim().isEmpty())
                            bio = AppUtils.base64Decode(rawBio);

                        secondToken = object.getString("t2");
                        userState = object.getString("userState");
                        cuaList = object.getString("cua");
                        cubList = object.getString("cub");
                        blockedPackageList = object.getString("blkPckList");
                        canChangeUsername = object.getBoolean("cu");
                        // "az" is an integer flag: 1 gives true and any other value gives false.
                        allowZoom = object.getInt("az") == 1;
                    } else if (response_code == 3) {
                        mess = object.getString("mess");
                    }
                } catch (JSONException e) {
                    // Parse failures are only logged; response_code keeps whatever was read before
                    // the failure.
                    Log.e("LoginError", e.getMessage());
                }
            }

            // Every code except 9 ends in a single toast at the bottom; code 9 returns without
            // reaching it.
            if (response_code == 1) {
                message = activity.getString(R.string.mess_ver_deprecated_error);
            } else if (response_code == 2) {
                message = "ایمیل یا کلمه عبور رو درست وارد نکردی";
            } else if (response_code == 3) {
                // For code 3 the server's "mess" text follows on a new line after the fixed
                // sentence.
                message = "حساب کاربری شما مسدود شده است.\n" + mess;
            } else if (response_code == 4) {
                message = "دستگاه شما مسدود شده است.";
            } else if (response_code == 0) {
                message = activity.getString(R.string.serv_err);
            } else if (response_code == 9) {
                AppUtils.showShortToast(LoginActivity.this, "به کافه جمله خوش اومدی");

                // coverId and userState are stored as ints, so both are parsed with
                // Integer.parseInt at this point.
                Prefs.saveUser(LoginActivity.this, userTitle, password, name, email, userId, profileImageId,
                        Integer.parseInt(coverId), bio, userName, secondToken, cuaList, cubList, Integer.parseInt(userState), blockedPackageList, canChangeUsername, allowZoom);
                // The switch reads the state back from Prefs rather than the local userState. A
                // state other than 0, 1 or 2 matches no case, so after the welcome toast the login
                // screen stays open.
                switch (Prefs.getUserState()) {
                    case 0:
                        try {
                            // An existing MainActivity is finished so the one started below
                            // replaces it; a null or non-Activity sharedContext throws, and that
                            // exception is ignored.
                            Activity a = (Activity) MainActivity.sharedContext; // finish main activity if it is alive!!
                            a.finish();
                        } catch (Exception ignored) {
                        }
                        // MainActivity starts first with hideVerify set, then
                        // VerifyAccountActivity opens on top of it, so leaving verification
                        // returns to the main screen.
                        startActivity(new Intent(LoginActivity.this, MainActivity.class).putExtra("hideVerify", true));
                        startActivity(new Intent(LoginActivity.this, VerifyAccountActivity.class));
                        finish();
                        break;
                    case 1:
                    case 2:
                        try {
                            Activity a = (Activity) MainActivity.sharedContext; // finish main activity if it is alive!!
                            a.finish();
                        } catch (Exception ignored) {
                        }
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();
                        break;
                }
                return;
            } else {
                message = activity.getString(R.string.net_err);
            }
            AppUtils.showShortToast(activity, message);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(LoginActivity.this, R.style.AppTheme_Dialog);
            progressDialog.setMessage("لطفا کمی صبر کنید ...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

            deviceId = AppUtils.getDeviceId(LoginActivity.this);
        }
    }

    /**
     * If user forget password then send a new password with an email to user's email address.
     */
    public class ResetPasswordTask extends AsyncTask<String, String, JSONObject> {

        /**
         * progressDialog has the same lifecycle as in LoginTask; mess holds the text of a code 3
         * reply.
         */
        public ProgressDialog progressDialog;
        public String mess = "";

        @Override
        public JSONObject doInBackground(String... args) {

            JSONObject responseJson =
                    Theme.post("https://server.example/api/resetPassword_v31.php",
                            new String[]{
                                    "m",
                                    "iv",
                            },
                            new String[]{
                                    email,
                                    "32"
                            });
            return responseJson;
        }

        @Override
        public void onPostExecute(JSONObject object) {
            super.onPostExecute(object);
            progressDialog.dismiss();

            Activity activity = LoginActivity.this;

            String message = "";
            int response_code = -1;

            if (object != null) {
                try {
                    response_code = object.getInt("r");

                    if (response_code == 3)
                        mess = object.getString("mess");
                } catch (JSONException e) {
                    Log.e("ResetPassTaskError", e.getMessage());
                }
            }

            if (response_code == 2)
                message = "این ایمیل توی کافه ثبت نشده! شاید اشتباه نوشتیش؟!";
            else if (response_code == 1) {
                message = activity.getString(R.string.mess_ver_deprecated_error);
            } else if (response_code == 3)
                message = "حساب کاربری شما مسدود شده است.\n" + mess;
            else if (response_code == 0) {
                message = activity.getString(R.string.serv_err);
            } else if (response_code == 9) {
                // Success uses a long toast and returns, so the bottom toast is skipped.
                AppUtils.showLongToast(getBaseContext(), "کلمه ی عبور برای ایمیل اکانتت ارسال شده، لطفا ایمیلت رو چک کن");
                return;
            } else {
                message = activity.getString(R.string.net_err);
            }

            AppUtils.showShortToast(activity, message);
        }

        @Override
        public void onPreExecute() {
            // Re-reads the mail box into the shared email field, overwriting any earlier value, so
            // the background post sends the address the user confirmed.
            super.onPreExecute();
            EditText mailBox = (EditText) findViewById(R.id.input_mail);
            email = mailBox.getText().toString();
            progressDialog = new ProgressDialog(LoginActivity.this, R.style.AppTheme_Dialog);
            progressDialog.setMessage(getString(R.string.str_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
