/*
 * Sends a like for a post and reports the server's result code as a toast. doInBackground builds a
 * form from its three arguments plus a fixed "iv", posts it through JsonHttpClient and returns the
 * "r" field, or -1 on any failure. onPostExecute maps that code to a message through
 * MainActivity.sharedContext, which must be set before the task finishes; codes 3 and 9 show
 * nothing.
 */
package app.net.tasks;

import android.os.AsyncTask;

import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;
import app.util.JsonHttpClient;

public class LikeTask extends AsyncTask<String, Void, Integer> {

    @Override public void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Argument order is args[0] as "pid", args[1] as "mid" and args[2] as the password, passed
     * through AppUtils.md5 before sending.
     */
    @Override public Integer doInBackground(String... args) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mid", args[1]));
        params.add(new BasicNameValuePair("pw", AppUtils.md5(args[2])));
        params.add(new BasicNameValuePair("pid", args[0]));
        params.add(new BasicNameValuePair("iv", "32"));
        JSONObject jsonObject;
        JsonHttpClient client = new JsonHttpClient();
        try {
            jsonObject = client.request("https://api.example/cafejomle/like_v31.php", "POST", params);
            if (jsonObject != null) {
                try {
                    return jsonObject.getInt("r");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Covers a null response, a missing "r" and any exception from the request, all of which
        // show net_err.
        return -1;
    }

    @Override public void onPostExecute(Integer serverResponse) {
        String message = "";

        // doInBackground never returns null, so this unboxing always has a value.
        switch (serverResponse) {
            default: //unknown
                message = MainActivity.sharedContext.getString(R.string.net_err);
                break;
            case 0: //server error
                message = MainActivity.sharedContext.getString(R.string.serv_err);
                break;
            case 1: //version deprecated
                message = MainActivity.sharedContext.getString(R.string.mess_ver_deprecated_error);
                break;
            case 2: //user account is blocked
                message = "\u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627 \u0645\u0633\u062f\u0648\u062f \u0634\u062f\u0647 \u0627\u0633\u062a.";
                break;
            // Silent outcome: returns before the toast at the end.
            case 3: //no message
                return;
            case 4: //post does not exists
                message = MainActivity.sharedContext.getString(R.string.str_post_does_not_exists);
                break;
            case 5: //account not activated
                message = MainActivity.sharedContext.getString(R.string.account_activation_err);
                break;
            case 6: //like limit
                message = MainActivity.sharedContext.getString(R.string.mess_like_limit);
                break;
            // Also silent, like code 3.
            case 9: //nothing to show
                return;
        }

        AppUtils.showShortToast(MainActivity.sharedContext, message);
    }
}
