/*
 * Logs a user in with email and password and stores the returned profile on success. onPreExecute
 * shows a non-cancelable dialog and reads the device id on the UI thread. doInBackground posts the
 * email, the password through AppUtils.md5, that id, a fixed "iv", the SDK level and a
 * comma-joined device description. onPostExecute reads "r": on 9 it saves the profile through
 * Prefs.saveUser with the plain password, on 3 it keeps the server text in message, then it toasts
 * a text for every code except 9.
 */
package app.net.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import app.theme.Theme;

import app.util.AppUtils;
import app.util.Prefs;

import ir.zenrira.cafejomle.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, Void, JSONObject> {

    public Context context;
    public String email;
    public String password;
    /**
     * Filled in onPreExecute so doInBackground can read it; stays "" until then.
     */
    public String deviceId = "";
    public ProgressDialog dialog;
    /**
     * Holds the server's detail for code 3; separate from the local mess that is toasted.
     */
    public String message = "";

    public LoginTask(Context context, String email, String password) {
        this.context = context;
        this.email = email;
        this.password = password;
    }

    @Override public void onPreExecute() {
        super.onPreExecute();

        dialog = new ProgressDialog(context, Theme.dialogTheme());
        dialog.setMessage("\u0644\u0637\u0641\u0627 \u0686\u0646\u062f \u0644\u062d\u0638\u0647 \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f...");
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.show();

        deviceId = AppUtils.getDeviceId(context);
    }

    /**
     * The varargs are ignored; all values come from fields set by the constructor and
     * onPreExecute.
     */
    @Override public JSONObject doInBackground(String... args) {
        // "ld" is built as manufacturer,model,display,hardware joined with commas.
        return Theme.post("https://api.example/cafejomle/login_v31.php",
                new String[]{"m", "pw", "mca", "iv", "lpv", "ld"},
                new String[]{email, AppUtils.md5(password), deviceId, "32",
                        "" + Build.VERSION.SDK_INT, Build.MANUFACTURER + "," + Build.MODEL + "," + Build.DISPLAY + "," + Build.HARDWARE});
    }

    @Override public void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        dialog.dismiss();

        String mess = "";
        int serverResponse = -1;

        if (json != null) {
            try {
                serverResponse = json.getInt("r");
                if (serverResponse == 9) {
                    // All arguments are evaluated before saveUser runs, so a missing key throws
                    // before anything is stored.
                    Prefs.saveUser(context,
                            AppUtils.base64Decode(json.getString("pn")),
                            password,
                            json.getString("n"),
                            email,
                            json.getString("uid"),
                            json.getString("pi"),
                            Integer.parseInt(json.getString("ciid")),
                            json.getString("bio").trim().isEmpty() ? "" : AppUtils.base64Decode(json.getString("bio")),
                            json.getString("un"),
                            json.getString("t2"),
                            json.getString("cua"),
                            json.getString("cub"),
                            Integer.parseInt(json.getString("userState")),
                            json.getString("blkPckList"),
                            json.getBoolean("cu"),
                            json.getInt("az") == 1);


                } else if (serverResponse == 3) {
                    message = json.getString("mess");

                }
            } catch (JSONException e) {
                Log.e("LoginError", e.getMessage());
                // Needed because serverResponse may already be 9 or 3 when a later field fails;
                // without the reset a failed success parse would return silently with nothing
                // saved.
                serverResponse = -1;
            }
        }

        // Default covers -1 and any code not listed, such as 5.
        switch (serverResponse) {
            default: //unknown
                mess = context.getString(R.string.net_err);
                break;
            case 0: //server error
                mess = context.getString(R.string.serv_err);
                break;
            case 1: //version deprecated
                mess = context.getString(R.string.mess_ver_deprecated_error);
                break;
            case 2: //wrong email or password
                mess = "\u0627\u06cc\u0645\u06cc\u0644 \u06cc\u0627 \u06a9\u0644\u0645\u0647 \u0639\u0628\u0648\u0631 \u0631\u0648 \u062f\u0631\u0633\u062a \u0648\u0627\u0631\u062f \u0646\u06a9\u0631\u062f\u06cc";
                break;
            case 3: //user account is blocked
                mess = "\u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627 \u0645\u0633\u062f\u0648\u062f \u0634\u062f\u0647 \u0627\u0633\u062a.\n" +
                        message;
                break;
            case 4: //device is blocked
                mess = "\u062f\u0633\u062a\u06af\u0627\u0647 \u0634\u0645\u0627 \u0645\u0633\u062f\u0648\u062f \u0634\u062f\u0647 \u0627\u0633\u062a.";
                break;
            // Success returns without a toast and without closing anything.
            case 9: //success
                return;
        }

        AppUtils.showShortToast(context, mess);
    }
}
