/*
 * Renders notifications in a RecyclerView and routes taps to other screens. Each row shows the
 * sender's title, a type icon, an avatar, a certificate badge and a relative date, and unread
 * entries get their own card color. The holder installs its click handlers once per view and looks
 * up the row's notification through getAdapterPosition at tap time, so the handlers follow
 * rebinding. A row tap opens a post or a user page depending on notifType, and an avatar tap opens
 * the sender's page for some types.
 */
package app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Notification;
import app.util.AppUtils;
import app.util.Prefs;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.Activities.OtherPageActivity;
import ir.zenrira.cafejomle.Activities.PostActivity;
import ir.zenrira.cafejomle.MyViews.CircleImageView;
import ir.zenrira.cafejomle.MyViews.MyEmojiTextView;
import ir.zenrira.cafejomle.MyViews.MyTextView2;
import ir.zenrira.cafejomle.R;
import app.theme.Theme;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor stores the caller's list itself, and the click handlers read it at tap time,
     * so it must still hold the bound items when a row is tapped.
     */
    public List<Notification> notifications;

    /**
     * Declared as an inner class so its listeners can reach the adapter's notifications list.
     */
    public class NotificationHolder extends RecyclerView.ViewHolder {
        public MyEmojiTextView text;
        public CircleImageView avatar;
        public ImageView certificate, typeIcon;
        public MyTextView2 date;
        public CardView card;

        public NotificationHolder(View v) {
            super(v);
            text = v.findViewById(R.id.tv);
            avatar = v.findViewById(R.id.image);
            certificate = v.findViewById(R.id.certificate);
            date = v.findViewById(R.id.date);
            typeIcon = v.findViewById(R.id.img_notif_type);
            card = v.findViewById(R.id.card);

            // These colors are set once, when the holder is created, rather than on each bind.
            text.setTextColor(Theme.textColor);
            date.setTextColor(Theme.subTextColor);
            typeIcon.setColorFilter(Theme.iconColor);

            // The current item is looked up on every tap, so a recycled holder opens the
            // notification it shows now and not the one it was created for.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stays null only on the paths that return before startActivity.
                    Intent i = null;

                    // Type 1 opens PostActivity for the notification's postId and passes the
                    // logged-in user's title, name and id as ut, un and uid, with t, sc and cc
                    // empty.
                    if (notifications.get(getAdapterPosition()).notifType == 1) {
                        i = new Intent(MainActivity.sharedContext, PostActivity.class);
                        i.putExtra("ut", Prefs.userTitle);
                        i.putExtra("un", Prefs.userName);
                        i.putExtra("t", "");
                        // Appending "" turns the numeric id into a String extra.
                        i.putExtra("pid", notifications.get(getAdapterPosition()).postId + "");
                        i.putExtra("uid", Prefs.userId);
                        i.putExtra("sc", "");
                        i.putExtra("cc", "");

                    } else if (notifications.get(getAdapterPosition()).notifType == 3) {
                        // Type 3 opens the sender's page. The tap does nothing when the sender is
                        // the logged-in user, which is checked by comparing the id as a String
                        // with Prefs.userId.
                        if (Prefs.isLoggedIn() && (notifications.get(getAdapterPosition()).userId + "").equals(Prefs.userId)) return;
                        i = new Intent(MainActivity.sharedContext, OtherPageActivity.class);
                        i.putExtra("ut", notifications.get(getAdapterPosition()).userTitle);
                        i.putExtra("oid", notifications.get(getAdapterPosition()).userId + "");

                    } else if (notifications.get(getAdapterPosition()).notifType == 2) {
                        // Type 2 sends the same post extras plus s=false, an empty pt, and the
                        // comment id as ci.
                        i = new Intent(MainActivity.sharedContext, PostActivity.class);
                        i.putExtra("ut", Prefs.userTitle);
                        i.putExtra("uid", Prefs.userId);
                        i.putExtra("pid", notifications.get(getAdapterPosition()).postId + "");
                        i.putExtra("s", false);
                        i.putExtra("sc", "");
                        i.putExtra("cc", "");
                        i.putExtra("pt", "");
                        i.putExtra("t", "");
                        i.putExtra("un", Prefs.userName);
                        i.putExtra("ci", notifications.get(getAdapterPosition()).commentId + "");

                    }  else if (notifications.get(getAdapterPosition()).notifType == 6) {
                        // Type 6 matches type 2 but sends neither un nor ci.
                        i = new Intent(MainActivity.sharedContext, PostActivity.class);
                        i.putExtra("ut", Prefs.userTitle);
                        i.putExtra("uid", Prefs.userId);
                        i.putExtra("pid", notifications.get(getAdapterPosition()).postId + "");
                        i.putExtra("s", false);
                        i.putExtra("sc", "");
                        i.putExtra("cc", "");
                        i.putExtra("pt", "");
                        i.putExtra("t", "");

                    } else if (notifications.get(getAdapterPosition()).notifType == 7) {
                        // Type 7 sends an empty ut and un and a uid of "0" in place of the
                        // logged-in user's values, plus the comment id.
                        i = new Intent(MainActivity.sharedContext, PostActivity.class);
                        i.putExtra("ut", "");
                        i.putExtra("uid", "0");
                        i.putExtra("pid", notifications.get(getAdapterPosition()).postId + "");
                        i.putExtra("s", false);
                        i.putExtra("sc", "");
                        i.putExtra("cc", "");
                        i.putExtra("pt", "");
                        i.putExtra("t", "");
                        i.putExtra("un", "");
                        i.putExtra("ci", notifications.get(getAdapterPosition()).commentId + "");

                    } else if (notifications.get(getAdapterPosition()).notifType == 8) {
                        // Type 8 is like type 7 but passes the notification's own userName as un.
                        i = new Intent(MainActivity.sharedContext, PostActivity.class);
                        i.putExtra("ut", "");
                        i.putExtra("uid", "0");
                        i.putExtra("pid", notifications.get(getAdapterPosition()).postId + "");
                        i.putExtra("s", false);
                        i.putExtra("sc", "");
                        i.putExtra("cc", "");
                        i.putExtra("pt", "");
                        i.putExtra("t", "");
                        i.putExtra("un", notifications.get(getAdapterPosition()).userName);
                        i.putExtra("ci", notifications.get(getAdapterPosition()).commentId + "");
                    } else{
                        // Every other type, including 4, 5 and 9, opens nothing on a row tap.
                        return;
                    }
                    MainActivity.sharedContext.startActivity(i);
                }
            });

            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Avatar taps open the sender's page for types 1, 2, 3, 7 and 8 only. Types 4,
                    // 6, 9 and any others ignore them.
                    if (notifications.get(getAdapterPosition()).notifType == 1 ||
                            notifications.get(getAdapterPosition()).notifType == 2 ||
                            notifications.get(getAdapterPosition()).notifType == 3 ||
                            notifications.get(getAdapterPosition()).notifType == 7 ||
                            notifications.get(getAdapterPosition()).notifType == 8) {

                        // A tap on one's own avatar does nothing, as in the row handler.
                        if (Prefs.isLoggedIn() && (notifications.get(getAdapterPosition()).userId + "").equals(Prefs.userId)) return;
                        Intent i = new Intent(MainActivity.sharedContext, OtherPageActivity.class);
                        i.putExtra("ut", notifications.get(getAdapterPosition()).userTitle);
                        i.putExtra("oid", notifications.get(getAdapterPosition()).userId + "");
                        MainActivity.sharedContext.startActivity(i);
                    }
                }
            });
        }
    }

    public NotificationAdapter(List<Notification> notifications) {
        this.notifications = notifications;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_notif, viewGroup, false);
        return new NotificationHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        Notification notif = notifications.get(i);
        // The cast holds because onCreateViewHolder creates only NotificationHolder instances.
        NotificationHolder h = ((NotificationHolder) holder);

        try {
            h.text.setText(notif.userTitle);
        } catch (Exception ex) {
        }

        // Both branches set a color, so a recycled card never keeps the previous row's highlight.
        if (notif.isNew)
            h.card.setCardBackgroundColor(Theme.cardColorNew);
        else
            h.card.setCardBackgroundColor(Theme.cardColor);

        // Types 6 and 9 replace the title with a fixed message. Types with no case, such as 5,
        // show no icon, so a recycled view keeps none of the last row's.
        switch (notif.notifType) {
            case 1:
                h.typeIcon.setImageResource(R.drawable.ic_star_24dp);
                break;
            case 2:
                h.typeIcon.setImageResource(R.drawable.ic_comment);
                break;
            case 3:
                h.typeIcon.setImageResource(R.drawable.ic_fab_followed);
                break;
            case 4:
                h.typeIcon.setImageResource(R.drawable.ic_fab_follow);
                break;
            case 6:
                h.text.setText("تبریک! پست شما برگزیده شد.");
                h.typeIcon.setImageResource(R.drawable.ic_black_circle_24);
                break;
            case 7:
                h.typeIcon.setImageResource(R.drawable.ic_mention_24);
                break;
            case 8:
                h.typeIcon.setImageResource(R.drawable.ic_reply_24);
                break;
            case 9:
                h.text.setText("تبریک! شما یک هدیه دریافت کردید.");
                h.typeIcon.setImageResource(R.drawable.ic_black_circle_24);
                break;
            default:
                h.typeIcon.setImageDrawable(null);
        }

        // A null or "0" imgHash means the sender has no uploaded picture. Any pending Picasso load
        // for this view is cancelled first, so a late response for a recycled row cannot replace
        // the default icon.
        if (notif.imgHash == null || notif.imgHash.equals("0")) {
            Picasso.get().cancelRequest(h.avatar);
            h.avatar.setImageResource(R.drawable.ic_user_48);
        } else {
            // Otherwise the file name is userId.imgHash.jpg. fit with centerCrop scales the
            // picture to the avatar's bounds, and noFade skips Picasso's fade-in.
            RequestCreator request = Picasso.get().load("http://app.example/cafejomle/uploads/" + notif.userId + "." + notif.imgHash + ".jpg");
            request.fit();
            request.centerCrop();
            request.noFade();
            request.into(h.avatar, null);
        }

        // Takes both the badge view and the avatar, with the user id passed as a String.
        AppUtils.setCertificateBadge(h.certificate, h.avatar, notif.userId + "");

        h.date.setText(AppUtils.formatTimeAgo(notif.date));
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so changes to notifications appear once the caller notifies
        // the adapter.
        return notifications.size();
    }
}
