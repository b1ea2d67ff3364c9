/*
 * Deletes a comment on the server from a background thread and reports the outcome as a short
 * toast. doInBackground posts the stored user id, an MD5 hash of the stored password, the comment
 * id from args[0] and a fixed "iv" field, then returns the integer "r" field of the JSON reply, or
 * -1 when the request throws, returns null or lacks a readable "r". onPostExecute runs on the main
 * thread and maps that code to a string resource resolved through MainActivity.sharedContext,
 * which it dereferences on every path.
 */
package app.net.tasks;

import android.content.Context;
import android.os.AsyncTask;

import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.R;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import app.util.JsonHttpClient;
import app.util.Prefs;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoveCommentTask extends AsyncTask<String, Integer, Integer> {

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public Integer doInBackground(String... args) {
        // args[0] must hold the comment id; executing with no arguments throws
        // ArrayIndexOutOfBoundsException at the third pair.
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("mid", Prefs.userId));
        nameValuePairs.add(new BasicNameValuePair("pw", AppUtils.md5(Prefs.password)));
        nameValuePairs.add(new BasicNameValuePair("cid", args[0]));
        nameValuePairs.add(new BasicNameValuePair("iv", "32"));
        JsonHttpClient httpClient = new JsonHttpClient();
        try {
            JSONObject jsonObject = httpClient.request("https://server.example/api/removeCm_v31.php", "POST", nameValuePairs);
            if (jsonObject != null) {
                try {
                    // The server's status code is returned unchanged; only onPostExecute
                    // interprets it.
                    return jsonObject.getInt("r");
                } catch (JSONException e) {
                    // Parsing error
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any request failure collapses into -1, which onPostExecute shows as the network
            // error.
            return -1;
        }
        // Reached when the reply is null or "r" is missing or not an int.
        return -1;
    }

    @Override
    public void onPostExecute(Integer integer) {
        Context context;
        String message;
        // Codes 0, 1, 2, 3 and 9 have their own resources, with 9 giving the deleted-comment
        // message; any other value, including -1, falls to default and shows the network error.
        switch (integer) {
            case 0:
                context = MainActivity.sharedContext;
                message = context.getString(R.string.serv_err);
                break;
            case 1:
                context = MainActivity.sharedContext;
                message = context.getString(R.string.mess_ver_deprecated_error);
                break;
            case 2:
                context = MainActivity.sharedContext;
                message = context.getString(R.string.str_post_does_not_exists);
                break;
            case 3:
                context = MainActivity.sharedContext;
                message = context.getString(R.string.str_comment_does_not_exists);
                break;
            case 9:
                context = MainActivity.sharedContext;
                message = context.getString(R.string.str_comment_deleted);
                break;
            default:
                context = MainActivity.sharedContext;
                message = context.getString(R.string.net_err);
                break;
        }
        AppUtils.showShortToast(context, message);
    }
}
