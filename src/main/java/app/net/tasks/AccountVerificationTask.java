/*
 * Runs an account verification check against a remote endpoint off the UI thread, with a
 * non-cancelable progress dialog shown meanwhile. onPreExecute creates the dialog and records
 * network state in online. doInBackground posts only when online, sending Prefs.userId, the first
 * argument as "hsh" and a fixed "iv". onPostExecute dismisses the dialog and turns the integer "r"
 * field into a toast. On code 9 it stores userState 2, reloads Prefs and finishes the host, so the
 * context must be an Activity.
 */
package app.net.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import app.theme.Theme;

import app.util.AppUtils;
import app.util.Prefs;

import ir.zenrira.cafejomle.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountVerificationTask extends AsyncTask<String, Void, JSONObject> {

    /**
     * Used for the dialog, the network check, string resources and preferences, and cast to
     * Activity on success.
     */
    public Context context;
    public ProgressDialog dialog;
    /**
     * Captured once on the UI thread before the background step, so doInBackground and
     * onPostExecute read the same answer.
     */
    public boolean online;

    @Override public void onPreExecute() {
        super.onPreExecute();

        dialog = new ProgressDialog(context, Theme.dialogTheme());
        dialog.setMessage("\u0644\u0637\u0641\u0627 \u06a9\u0645\u06cc \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f ...");
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.show();

        online = AppUtils.isNetworkConnected(context);
    }

    public AccountVerificationTask(Context prmContext) {
        context = prmContext;
    }

    /**
     * Expects at least one argument; returns null without any request when offline.
     */
    @Override public JSONObject doInBackground(String... prm) {
        if (online) {
            return Theme.post("http://api.example/cafejomle/accVerificationCheck_v31.php",
                    new String[]{"uid", "hsh", "iv"},
                    new String[]{Prefs.userId, prm[0], "32"});
        }
        return null;
    } //end doInBackground

    @Override public void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        dialog.dismiss();

        String message = "";
        // Stays -1 when json is null or "r" cannot be read, which falls to the default branch and
        // shows net_err.
        int serverResponse = -1;
        String serverDesc = "";

        if (!online) {
            message = "\u0644\u0637\u0641\u0627 \u0627\u064a\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u064a\u062f.";
        } else {

            if (json != null) {
                try {
                    // If "r" is 2 but "mess" is missing, serverResponse is already 2 when the
                    // exception hits, so the blocked message is shown with an empty detail.
                    serverResponse = json.getInt("r");
                    if (serverResponse == 2) {
                        serverDesc = json.getString("mess");
                    }
                } catch (JSONException e) {
                    Log.e("Error", e.getMessage());
                }
            }

            // The default label is listed first but cases still match; -1 and any unlisted code
            // such as 3 or 7 land there.
            switch (serverResponse) {
                default: //unknown
                    message = context.getString(R.string.net_err);
                    break;
                case 0: //server error
                    message = context.getString(R.string.serv_err);
                    break;
                case 1: //version deprecated
                    message = context.getString(R.string.mess_ver_deprecated_error);
                    break;
                case 2: //user account is blocked
                    message = "\u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627 \u0645\u0633\u062f\u0648\u062f \u0634\u062f\u0647 \u0627\u0633\u062a.\n" + serverDesc;
                    break;
                case 4: //device is blocked
                    message = "\u062f\u0633\u062a\u06af\u0627\u0647 \u0634\u0645\u0627 \u0645\u0633\u062f\u0648\u062f \u0634\u062f\u0647 \u0627\u0633\u062a.";
                    break;
                case 5: //re-registration not allowed
                    message = "\u0634\u0645\u0627 \u0645\u062c\u0627\u0632 \u0628\u0647 \u062b\u0628\u062a \u0646\u0627\u0645 \u0645\u062c\u062f\u062f \u0646\u06cc\u0633\u062a\u06cc\u062f";
                    break;
                case 6: //invalid or expired code
                    message = "\u06a9\u062f \u0648\u0627\u0631\u062f \u0634\u062f\u0647 \u0635\u062d\u06cc\u062d \u0646\u06cc\u0633\u062a \u0648 \u06cc\u0627 \u062a\u0627\u0631\u06cc\u062e \u0627\u0639\u062a\u0628\u0627\u0631 \u0622\u0646 \u0628\u0647 \u067e\u0627\u06cc\u0627\u0646 \u0631\u0633\u06cc\u062f\u0647 \u0627\u0633\u062a";
                    break;
                case 9: //Account activated (success)
                    AppUtils.showShortToast(context, "\u0641\u0639\u0627\u0644 \u0633\u0627\u0632\u06cc \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0646\u062c\u0627\u0645 \u0634\u062f");
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putInt("userState", 2);
                    // commit writes synchronously, so the reload on the next line already sees
                    // userState 2.
                    editor.commit();
                    Prefs.loadPreferences(context);
                    ((Activity) context).finish();
                    // Returns early so the empty message is not toasted after the success toast.
                    return;
            }
        }

        // Reached for every outcome except 9, including the offline case.
        AppUtils.showShortToast(context, message);
    }
}
