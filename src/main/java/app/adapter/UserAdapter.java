/*
 * Shows a list of members with name, avatar, badge and follow checkbox, and opens a member's page
 * when a row is tapped. The constructor's list is used directly by binding, by row clicks and by
 * both background tasks. FollowTask and UnfollowTask post to the server off the main thread and
 * turn the numeric reply into a toast. When the reply means done or already in that state, they
 * also update isFollowed of the member at the position they were given.
 */
package app.adapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Member;
import app.util.AppUtils;
import app.util.HttpUtils;
import app.util.JsonHttpClient;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.Activities.OtherPageActivity;
import ir.zenrira.cafejomle.MyViews.CircleImageView;
import ir.zenrira.cafejomle.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {
    /**
     * Holds the caller's own list rather than a copy, so getItemCount and every position lookup
     * see the caller's changes.
     */
    public List<Member> members;

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = HttpUtils.inflate(parent, R.layout.item_user, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        final Member m = members.get(position);

        if (Build.VERSION.SDK_INT <= 19) {
            holder.followBox.setButtonDrawable(R.drawable.selector_follow);
        }

        holder.title.setText(m.name);
        holder.followBox.setChecked(m.isFollowed);

        RequestCreator imageRequest;

        // A remote avatar is loaded only for an image id that is neither null nor "0". Otherwise
        // the bundled placeholder also goes through Picasso, so into() below replaces any pending
        // remote load on a recycled view.
        if (m.imageId != null && !m.imageId.equals("0")) {
            imageRequest = Picasso.get()
                    .load(HttpUtils.newBuilder("http://api.example/app/uploads/").append(m.userId).append(".").append(m.imageId).append(".jpg").toString());
            imageRequest.fit();
            imageRequest.centerCrop();
            imageRequest.noFade();
        } else {
            imageRequest = Picasso.get().load(R.drawable.ic_user_48);
        }

        imageRequest.into(holder.image, null);
        // The id is turned into a String by concatenating an empty string.
        AppUtils.setCertificateBadge(holder.certificate, holder.image, m.userId + "");
        // A new listener is made on each bind and captures this member and its bind-time position.
        holder.followBox.setOnClickListener(new LikeCheckListener(this, m, position));
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public UserAdapter(final List<Member> userList) {
        members = userList;
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public CheckBox followBox;
        public CircleImageView image;
        public ImageView certificate;

        public UserViewHolder(final View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.usertitle);
            followBox = (CheckBox) itemView.findViewById(R.id.follow);
            image = (CircleImageView) itemView.findViewById(R.id.image);
            certificate = (ImageView) itemView.findViewById(R.id.certificate);
            // Looks up the member at the holder's adapter position at click time, not the position
            // it was bound at, and passes the same "ut" and "oid" extras as the post rows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.sharedContext, OtherPageActivity.class);
                    intent.putExtra("ut", members.get(getAdapterPosition()).name);
                    intent.putExtra("oid", "" + members.get(getAdapterPosition()).userId);
                    MainActivity.sharedContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Arguments in order: member id, password (sent as its MD5 hash), the other user's id, and the
     * list position as a decimal string. "iv" is always sent as 32.
     */
    public class FollowTask extends AsyncTask<String, Void, Integer> {

        public int position;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Integer doInBackground(String... arg0) {
            // Stored in a field so that onPostExecute, which runs on the main thread after this
            // method returns, updates the right member.
            position = Integer.parseInt(arg0[3]);

            String url = "https://api.example/app/flw_v31.php";
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("mid", arg0[0]));
            params.add(new BasicNameValuePair("pw", AppUtils.md5(arg0[1])));
            params.add(new BasicNameValuePair("oid", arg0[2]));
            params.add(new BasicNameValuePair("iv", "32"));

            JsonHttpClient jsonHttpClient = new JsonHttpClient();
            // Stays -1 for a null reply, a request that throws, or a reply without an integer "r".
            int state = -1;

            try {
                JSONObject json = jsonHttpClient.request(url, "POST", params);

                if (json != null) {
                    try {
                        state = json.getInt("r");
                    } catch (JSONException e) {
                    }
                }
            } catch (Exception ignore) {
            }

            return state;
        }

        @Override
        public void onPostExecute(Integer state) {
            String message;

            // 1 reports a version error and 2 a fixed account message. 9 and 3 both mark the
            // member followed, each with its own message. 0 and -1 show the server and network
            // errors, and any other code shows nothing.
            switch (state) {
                case 1:
                    message = MainActivity.sharedContext.getString(R.string.mess_ver_deprecated_error);
                    break;
                case 2:
                    message = "\u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627 \u0645\u0633\u062f\u0648\u062f \u0634\u062f\u0647 \u0627\u0633\u062a.";
                    break;
                case 9:
                    members.get(position).isFollowed = true;
                    message = "\u062f\u0646\u0628\u0627\u0644 \u0634\u062f";
                    break;
                case 3:
                    members.get(position).isFollowed = true;
                    message = "\u0627\u06cc\u0646 \u06a9\u0627\u0631\u0628\u0631 \u0631\u0648 \u0642\u0628\u0644\u0627 \u062f\u0646\u0628\u0627\u0644 \u06a9\u0631\u062f\u0647 \u0628\u0648\u062f\u06cc";
                    break;
                case 0:
                    message = MainActivity.sharedContext.getString(R.string.serv_err);
                    break;
                case -1:
                    message = MainActivity.sharedContext.getString(R.string.net_err);
                    break;
                default:
                    return;
            }

            AppUtils.showShortToast(MainActivity.sharedContext, message);
        }
    }

    /**
     * Takes the same arguments and handles replies like FollowTask, but calls the unfollow
     * endpoint.
     */
    public class UnfollowTask extends AsyncTask<String, Void, Integer> {

        public int position;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Integer doInBackground(String... arg0) {

            position = Integer.parseInt(arg0[3]);

            String url = "https://api.example/app/unflw_v31.php";
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("mid", arg0[0]));
            params.add(new BasicNameValuePair("pw", AppUtils.md5(arg0[1])));
            params.add(new BasicNameValuePair("oid", arg0[2]));
            params.add(new BasicNameValuePair("iv", "32"));

            JsonHttpClient jsonHttpClient = new JsonHttpClient();
            int state = -1;

            try {
                JSONObject json = jsonHttpClient.request(url, "POST", params);

                if (json != null) {
                    try {
                        state = json.getInt("r");
                    } catch (JSONException ignored) {
                    }
                }
            } catch (Exception ignored) {
            }

            return state;
        }

        @Override
        public void onPostExecute(Integer state) {
            String message;

            // 9 and 3 both clear isFollowed, each with its own message; the other codes map as in
            // FollowTask, and an unknown code shows nothing.
            switch (state) {
                case 9:
                    members.get(position).isFollowed = false;
                    message = "\u0622\u0646\u0641\u0627\u0644\u0648 \u0634\u062f";
                    break;
                case 3:
                    members.get(position).isFollowed = false;
                    message = "\u0627\u06cc\u0646 \u06a9\u0627\u0631\u0628\u0631 \u0631\u0648 \u0627\u0635\u0644\u0627 \u062f\u0646\u0628\u0627\u0644 \u0646\u0645\u06cc \u06a9\u0646\u06cc";
                    break;
                case 2:
                    message = "\u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627 \u0645\u0633\u062f\u0648\u062f \u0634\u062f\u0647 \u0627\u0633\u062a.";
                    break;
                case 1:
                    message = MainActivity.sharedContext.getString(R.string.mess_ver_deprecated_error);
                    break;
                case 0:
                    message = MainActivity.sharedContext.getString(R.string.serv_err);
                    break;
                case -1:
                    message = MainActivity.sharedContext.getString(R.string.net_err);
                    break;
                default:
                    return;
            }

            AppUtils.showShortToast(MainActivity.sharedContext, message);
        }
    }

}
