/*
 * Reports a post to the server behind a non-cancelable progress dialog and then shows the result
 * as a toast. onPreExecute shows the dialog and stores the connectivity check in connected, which
 * gates the request in doInBackground. That request posts user id, hashed password, the post id
 * from args[0] and the report value from args[1]. onPostExecute dismisses the dialog and chooses
 * either a fixed offline message or one keyed on the reply's "r" code, and for code 4 it adds the
 * server's "mess" text.
 */
package app.net.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.theme.Theme;

import ir.zenrira.cafejomle.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;
import app.util.Prefs;

import app.util.HttpUtils;

public class ReportPostTask extends AsyncTask<String, Integer, JSONObject> {
    /**
     * Set once by the constructor and used for the dialog, resource lookups and the toast.
     */
    public Context context;
    public ProgressDialog progressDialog;
    /**
     * Written in onPreExecute before the background step starts, then read by both later
     * callbacks.
     */
    public boolean connected;

    public ReportPostTask(Context context) {
        this.context = context;
    }

    @Override
    public JSONObject doInBackground(String... args) {
        if (connected) {
            // Keys and values are parallel arrays matched by position; args must hold at least two
            // entries.
            return Theme.post("http://server.example/api/reportPost_v31.php",
                    new String[]{"mid", "pw", "pid", "r", "iv"},
                    new String[]{Prefs.userId, AppUtils.md5(Prefs.password),
                            args[0], args[1], "32"});
        }
        // A null result with connected false is handled by the offline branch, not by JSON
        // parsing.
        return null;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context, Theme.dialogTheme());
        progressDialog.setMessage("لطفا کمی صبر کنید ...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        connected = AppUtils.isNetworkConnected(context);
    }

    @Override
    public void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        // Closed first so that every outcome, offline included, releases the dialog.
        progressDialog.dismiss();
        Context appContext;
        String message;
        if (!connected) {
            appContext = this.context;
            message = "\u0644\u0637\u0641\u0627 \u0627\u064a\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u064a\u062f.";
        } else {
            // Default of -1 routes a null or unparsable reply to the network-error message.
            int serverResult = -1;
            String serverMessage = "";
            if (jsonObject != null) {
                try {
                    serverResult = jsonObject.getInt("r");
                    // A code-4 reply without "mess" is logged and still shows the blocked text,
                    // with an empty explanation.
                    if (serverResult == 4)
                        serverMessage = jsonObject.getString("mess");
                } catch (JSONException e) {
                    Log.e("Error", e.getMessage());
                }
            }
            // Code 3 uses the post-does-not-exist resource and 9 a fixed literal; unlisted codes
            // show the network error.
            switch (serverResult) {
                case 0:
                    appContext = this.context;
                    message = appContext.getString(R.string.serv_err);
                    break;
                case 1:
                    appContext = this.context;
                    message = appContext.getString(R.string.mess_ver_deprecated_error);
                    break;
                case 2:
                    appContext = this.context;
                    message = "این پست قبلا گزارش شده است";
                    break;
                case 3:
                    appContext = this.context;
                    message = appContext.getString(R.string.str_post_does_not_exists);
                    break;
                case 4:
                    appContext = this.context;
                    message = HttpUtils.formatBlockedMessage("حساب کاربری شما مسدود شده است.\n", serverMessage);
                    break;
                case 9:
                    appContext = this.context;
                    message = "گزارش شد";
                    break;
                default:
                    appContext = this.context;
                    message = appContext.getString(R.string.net_err);
                    break;
            }
        }
        AppUtils.showShortToast(appContext, message);
    }
}
