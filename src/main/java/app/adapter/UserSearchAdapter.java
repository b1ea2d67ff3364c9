package app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import c.f.a.u;
import c.f.a.y;
import app.model.Member;
import app.util.AppUtils;
import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.Activities.OtherPageActivity;
import ir.zenrira.cafejomle.MyViews.CircleImageView;
import ir.zenrira.cafejomle.R;
import shared.theme.Theme;

import java.util.List;

public class UserSearchAdapter extends RecyclerView.Adapter {
    public List<Member> users;

    public UserSearchAdapter(List<Member> userss) {
        super();
        this.users = userss;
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

            ((CardView) itemView.findViewById(R.id.userCard)).setCardBackgroundColor(Theme.cardBackground);
            this.nameView.setTextColor(Theme.titleTextColor);
            this.usernameView.setTextColor(Theme.subtitleTextColor);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainActivity.sharedContext, OtherPageActivity.class);
                    intent.putExtra("ut", UserSearchAdapter.this.users.get(c()).name);
                    intent.putExtra("oid", "" + UserSearchAdapter.this.users.get(c()).userId);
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
        holder1.usernameView.setText("@" + item.role);

        if (item.imageUrl == null || item.imageUrl.equals("0")) {
            u vImageLoader = u.a();
            y request = vImageLoader.a(R.drawable.ic_user_48);
            request.a(holder1.avatarView, null);
        } else {
            u vImageLoader = u.a();
            y request = vImageLoader.a("http://server.example/app/uploads/" + item.userId + "." + item.imageUrl + ".jpg");
            request.d = true;
            request.a();
            request.c_4 = true;
            request.a(holder1.avatarView, null);
        }

        AppUtils.setCertificateBadge(holder1.certificateView, holder1.avatarView, item.userId + "");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View userView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_search, parent, false);
        return new UserHolder(userView);
    }
}
