/*
 * Shows a list of members as tappable cards with name, @username, avatar and certificate badge,
 * styled with Theme colors. Tapping a card opens OtherPageActivity for that member. The row's
 * adapter position is read at tap time, so a recycled holder opens the person it currently shows.
 */
package app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.model.Member;
import app.util.AppUtils;
import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.Activities.OtherPageActivity;
import ir.zenrira.cafejomle.MyViews.CircleImageView;
import ir.zenrira.cafejomle.R;
import app.theme.Theme;

import java.util.List;

public class UserSearchAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference: the item count and binding read this list directly, so changes to it show
     * only after the adapter is notified.
     */
    public List<Member> users;

    public UserSearchAdapter(List<Member> users) {
        super();
        this.users = users;
    }

    @Override
    public int getItemCount() {
        return this.users.size();
    }

    public class UserHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView usernameView;
        public CircleImageView avatarView;
        public ImageView certificateView;

        public UserHolder(View itemView) {
            super(itemView);

            this.nameView = (TextView) itemView.findViewById(R.id.tvUserTitle);
            this.usernameView = (TextView) itemView.findViewById(R.id.tvUsername);
            this.avatarView = (CircleImageView) itemView.findViewById(R.id.imgAvatar);
            this.certificateView = (ImageView)itemView.findViewById(R.id.certificate);

            ((CardView) itemView.findViewById(R.id.userCard)).setCardBackgroundColor(Theme.cardColor);
            this.nameView.setTextColor(Theme.textColor);
            this.usernameView.setTextColor(Theme.subTextColor);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The name goes out as "ut" and the id, turned into a string, as "oid", the
                    // same keys the post list uses.
                    Intent intent = new Intent(MainActivity.sharedContext, OtherPageActivity.class);
                    intent.putExtra("ut", UserSearchAdapter.this.users.get(getAdapterPosition()).name);
                    intent.putExtra("oid", "" + UserSearchAdapter.this.users.get(getAdapterPosition()).userId);
                    MainActivity.sharedContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        UserHolder holder1 = (UserHolder) holder;
        Member item = this.users.get(pos);

        holder1.nameView.setText(item.name);
        holder1.usernameView.setText("@" + item.username);

        // With no picture id, or the id "0", the bundled icon is still loaded through Picasso.
        // This replaces any remote request still pending for this recycled view instead of letting
        // it land later.
        if (item.imageId == null || item.imageId.equals("0")) {
            Picasso vImageLoader = Picasso.get();
            RequestCreator request = vImageLoader.load(R.drawable.ic_user_48);
            request.into(holder1.avatarView, null);
        } else {
            Picasso vImageLoader = Picasso.get();
            // Remote avatars come from uploads/<userId>.<imageId>.jpg and are fitted,
            // center-cropped and shown without fading.
            RequestCreator request = vImageLoader.load("http://server.example/app/uploads/" + item.userId + "." + item.imageId + ".jpg");
            request.fit();
            request.centerCrop();
            request.noFade();
            request.into(holder1.avatarView, null);
        }

        // The badge helper takes the id as a string, hence the concatenation with "".
        AppUtils.setCertificateBadge(holder1.certificateView, holder1.avatarView, item.userId + "");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View userView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_search, parent, false);
        return new UserHolder(userView);
    }
}
