/*
 * Lists members with name, avatar, certificate badge and a follow checkbox. Tapping a row opens
 * that member's page, except on the signed-in user's own row. The checkbox gets a
 * LikeToggleListener. FollowTask and UnfollowTask post to the server on a background thread and
 * then, on the main thread, set isFollowed on the shared users entry by position and show a toast.
 * Both tasks read their String parameters in this order: member id, password, other member id,
 * list position.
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
import app.util.JsonHttpClient;
import app.util.Prefs;
import app.util.HttpUtils;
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

public class UserAdapter2 extends RecyclerView.Adapter {

    /**
     * Held by reference and read by the bind code, the row click handler and both tasks through
     * their stored position.
     */
    public List<Member> users;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = HttpUtils.inflate(parent, R.layout.item_user, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserViewHolder userViewHolder = (UserViewHolder) holder;
        Member member = users.get(position);
        // On API 19 and below the checkbox gets selector_follow as its button drawable in code.
        if (Build.VERSION.SDK_INT <= 19) {
            userViewHolder.followBox.setButtonDrawable(R.drawable.selector_follow);
        }
        userViewHolder.titleView.setText(member.name);
        // Set on every bind, because a recycled holder would otherwise keep the previous member's
        // checked state.
        userViewHolder.followBox.setChecked(member.isFollowed);
        // A null or "0" imageId means no uploaded image, so the bundled placeholder is shown.
        if (member.imageId == null || member.imageId.equals("0")) {
            com.squareup.picasso.Picasso.get().load(R.drawable.ic_user_48).into(userViewHolder.avatar, null);
        } else {
            // For userId 42 and imageId "7" this builds .../uploads/42.7.jpg.
            String imgUrl = HttpUtils.newBuilder("http://api.example/app/uploads/")
                    .append(member.userId)
                    .append(".")
                    .append(member.imageId)
                    .append(".jpg")
                    .toString();
            // Options of the remote avatar request are set before it is loaded
            com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.get().load(imgUrl);
            // Picasso's centerCrop needs fit or resize first, and fit scales to the ImageView's
            // measured size. noFade skips the fade-in on recycled rows.
            request.fit();
            request.centerCrop();
            request.noFade();
            request.into(userViewHolder.avatar, null);
        }
        AppUtils.setCertificateBadge(userViewHolder.badge, userViewHolder.avatar, "" + member.userId);
        // Ids are compared as strings. Both branches set visibility, so a recycled own-row holder
        // does not keep a visible checkbox.
        if(!Prefs.userId.equals("" + member.userId)){
            userViewHolder.followBox.setVisibility(View.VISIBLE);
            // Position is captured at bind time, not read at click time.
            userViewHolder.followBox.setOnClickListener(new LikeToggleListener(this, member, position));
        }else {
            userViewHolder.followBox.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a follow request and turns the server's integer result into a model update and a
     * toast.
     */
    public class FollowTask extends AsyncTask {

        public int position;

        public FollowTask(LikeToggleListener likeToggleListener) {
        }

        @Override
        public Object doInBackground(Object[] params) {
            // The caller must pass a real String[]. Any other array type fails this cast.
            String[] strings = (String[]) params;
            // Stored on the task so that onPostExecute can find the same users entry.
            position = Integer.parseInt(strings[3]);
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("mid", strings[0]));
            nameValuePairs.add(new BasicNameValuePair("pw", AppUtils.md5(strings[1])));
            nameValuePairs.add(new BasicNameValuePair("oid", strings[2]));
            nameValuePairs.add(new BasicNameValuePair("iv", "32"));
            JsonHttpClient jsonHttpClient = new JsonHttpClient();
            // Stays -1 if the request throws, returns null, or lacks an integer "r". onPostExecute
            // reports -1 as a network error.
            int result = -1;
            try {
                JSONObject json = jsonHttpClient.request("https://api.example/app/flw_v31.php", "POST", nameValuePairs);
                if (json != null) {
                    try {
                        result = json.getInt("r");
                    } catch (JSONException e) {
                    }
                }
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Object res) {
            int result = (int) res;
            String toastMessage = "";
            // -1 means network error, 0 server error, 1 outdated version, and 2 blocked account. 3
            // (already followed) and 9 (followed) both set isFollowed true. Any other code returns
            // without a toast.
            switch (result) {
                case -1:
                    toastMessage = MainActivity.sharedContext.getString(R.string.net_err);
                    break;
                case 0:
                    toastMessage = MainActivity.sharedContext.getString(R.string.serv_err);
                    break;
                case 1:
                    toastMessage = MainActivity.sharedContext.getString(R.string.mess_ver_deprecated_error);
                    break;
                case 2:
                    toastMessage = "حساب کاربری شما مسدود شده است.";
                    break;
                case 3:
                    // Only the model flag changes here. The checkbox reads it again on the next
                    // bind.
                    users.get(position).isFollowed = true;
                    toastMessage = "این کاربر رو قبلا دنبال کرده بودی";
                    break;
                case 9:
                    users.get(position).isFollowed = true;
                    toastMessage = "دنبال شد";
                    break;
                default:
                    return;
            }
            // The toast uses MainActivity.sharedContext, not a view from this adapter.
            AppUtils.showShortToast(MainActivity.sharedContext, toastMessage);
        }
    }

    /**
     * Mirrors FollowTask against the unfollow endpoint. Codes 3 (not following) and 9 (unfollowed)
     * set isFollowed false.
     */
    public class UnfollowTask extends AsyncTask {

        public int position;

        public UnfollowTask(LikeToggleListener likeToggleListener) {
        }

        @Override
        public Object doInBackground(Object[] params) {
            String[] strings = (String[]) params;
            // Parsed from the fourth parameter, and a non-numeric value throws
            // NumberFormatException on the background thread.
            position = Integer.parseInt(strings[3]);
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("mid", strings[0]));
            nameValuePairs.add(new BasicNameValuePair("pw", AppUtils.md5(strings[1])));
            nameValuePairs.add(new BasicNameValuePair("oid", strings[2]));
            nameValuePairs.add(new BasicNameValuePair("iv", "32"));
            JsonHttpClient jsonHttpClient = new JsonHttpClient();
            int result = -1;
            try {
                JSONObject json = jsonHttpClient.request("https://api.example/app/unflw_v31.php", "POST", nameValuePairs);
                if (json != null) {
                    try {
                        result = json.getInt("r");
                    } catch (JSONException e) {
                    }
                }
            } catch (Exception e) {
            }
            // Boxed as an Integer and unboxed by the cast in onPostExecute.
            return result;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Object res) {
            int result = (int) res;
            String toastMessage = "";
            switch (result) {
                case -1:
                    toastMessage = MainActivity.sharedContext.getString(R.string.net_err);
                    break;
                case 0:
                    toastMessage = MainActivity.sharedContext.getString(R.string.serv_err);
                    break;
                case 1:
                    toastMessage = MainActivity.sharedContext.getString(R.string.mess_ver_deprecated_error);
                    break;
                case 2:
                    toastMessage = "حساب کاربری شما مسدود شده است.";
                    break;
                case 3:
                    // Uses the position saved in doInBackground. If the list changed while the
                    // request ran, this can mark a different member.
                    users.get(position).isFollowed = false;
                    toastMessage = "این کاربر رو اصلا دنبال نمی کنی";
                    break;
                case 9:
                    users.get(position).isFollowed = false;
                    toastMessage = "آنفالو شد";
                    break;
                default:
                    return;
            }
            AppUtils.showShortToast(MainActivity.sharedContext, toastMessage);
        }
    }

    /**
     * Caches the row's views once so that bind only sets their values.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public CheckBox followBox;
        public CircleImageView avatar;
        public ImageView badge;

        public UserViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.usertitle);
            followBox = itemView.findViewById(R.id.follow);
            avatar = itemView.findViewById(R.id.image);
            badge = itemView.findViewById(R.id.certificate);

            // Set once per holder. getAdapterPosition is read when the click happens, so a
            // recycled holder opens the member it shows now. Other members' pages get the name as
            // "ut" and the id string as "oid".
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!Prefs.userId.equals(users.get(getAdapterPosition()).userId + "")) {
                        Intent i = new Intent(MainActivity.sharedContext, OtherPageActivity.class);
                        i.putExtra("ut", users.get(getAdapterPosition()).name);
                        i.putExtra("oid", users.get(getAdapterPosition()).userId + "");
                        MainActivity.sharedContext.startActivity(i);
                    }
                }
            });
        }
    }

    /**
     * Keeps the caller's list itself, so later changes to it need a notify call from the caller.
     */
    public UserAdapter2(List<Member> users) {
        this.users = users;
    }

    @Override
    public int getItemCount() {
        // Comes from users alone, and an empty list shows no rows.
        return users.size();
    }
}
