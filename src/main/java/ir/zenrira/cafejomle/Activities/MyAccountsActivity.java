/*
 * Lists the accounts saved on this device and lets the user add another through LoginActivity.
 * onCreate reads a comma-separated id list from the default preferences, builds one AccountInfo
 * per id from that id's own preferences file, and appends them to the accounts list.
 * AccountAdapter holds that same list object, so it is filled in place and notifyDataSetChanged
 * must follow for rows to appear. Each row shows the title, the nickname after an @ sign, and
 * either a downloaded avatar or a built-in icon.
 */
package ir.zenrira.cafejomle.activities;

import ir.zenrira.cafejomle.Activities.LoginActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import ir.zenrira.cafejomle.R;

import java.util.ArrayList;

import app.theme.Theme;
import app.util.ActionBarStyle;

import app.util.AppUtils;

public class MyAccountsActivity extends AppCompatActivity {
    /**
     * Final and handed to the adapter by reference, so all changes happen in place and the adapter
     * sees them once notified.
     */
    public final ArrayList<AccountInfo> accounts = new ArrayList<>();
    public AccountAdapter adapter;
    public final static int DEFAULT_POSITION = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RTL layout and theme are applied before setContentView so the inflated views pick them
        // up.
        AppUtils.setRtlLayout(getWindow());
        Theme.apply(this, ActionBarStyle.Actionbar);
        setContentView(R.layout.activity_my_accounts);
        Window window = getWindow();
        // A custom status bar colour only shows when translucency is cleared and the window draws
        // the system bar backgrounds itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Theme.statusBarColor);
        setTitle(AppUtils.applyFont(getTitle()));
        if(getSupportActionBar() != null) {
            // Enables the up arrow, which arrives in onOptionsItemSelected as android.R.id.home.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        final RecyclerView recyclerView = findViewById(R.id.rv_accounts);

        adapter = new AccountAdapter(accounts,DEFAULT_POSITION);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        Button addAccountBTN = findViewById(R.id.addAC_BTN);
        addAccountBTN.setTypeface(AppUtils.font);
        addAccountBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyAccountsActivity.this, LoginActivity.class));
            }
        });
        // Clearing first guarantees the list holds only the accounts loaded below.
        accounts.clear();
        ArrayList<AccountInfo> loadedAccounts = new ArrayList<>();
        Log.d("MyPref","accountList: "+PreferenceManager.getDefaultSharedPreferences(this).getString("accountList", ""));
        // For example "3,7" gives ids "3" and "7"; an empty string still splits into one empty
        // element, so the loop then reads the file named "acc" and gets all defaults.
        String[] accs = PreferenceManager.getDefaultSharedPreferences(this).getString("accountList", "").split(",");
        // Each saved account keeps its data in its own preferences file
        for (String accId : accs) {
            SharedPreferences sp = getSharedPreferences("acc"+accId, Context.MODE_PRIVATE);
            String mail = sp.getString("mail", "");
            String password = sp.getString("pw", "");
            String id = sp.getString("uid", "0");
            // A missing uid defaults to "0" and parses to 0; a stored value that isn't a whole
            // number makes parseInt throw NumberFormatException.
            int userId = Integer.parseInt(id);
            String userTitle = sp.getString("ut", "");
            // The default "0" is the value the adapter treats as "no picture" and replaces with
            // the built-in icon.
            String imgId = sp.getString("pi", "0");
            String nickName = sp.getString("un", "");
            AccountInfo account = new AccountInfo();
            account.mail = mail;
            account.password = password;
            account.userId = userId;
            account.userTitle = userTitle;
            account.imageId = imgId;
            account.nickName = nickName;

            Log.d("MyPref", "accId: " + accId);
            Log.d("MyPref", "getAllAccounts: " + account);
            Log.d("MyPref", "getProfileURL: " + account.getProfileUrl());

            loadedAccounts.add(account);
        }
        // All accounts are added in one step, then one notify redraws every row.
        accounts.addAll(loadedAccounts);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the options menu even though no items are inflated into it.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public static class AccountInfo {
        public String mail, password, userTitle, imageId, nickName;
        public int userId;

        public String getProfileUrl() {
            // The address joins userId and imageId with a dot, so userId 12 and imageId "5" end in
            // "12.5.jpg".
            return "http://vendor.example/app/uploads/" + userId + "." + imageId + ".jpg";
        }
    }

    public static class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final ArrayList<AccountInfo> accounts;

        public AccountAdapter(ArrayList<AccountInfo> accounts, int position) {
            this.accounts = accounts;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass; attachToRoot is false
            // because the RecyclerView adds the row itself.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_search, parent, false)) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AccountInfo account = accounts.get(position);
            ((TextView) holder.itemView.findViewById(R.id.tvUserTitle)).setText(account.userTitle);
            ((TextView) holder.itemView.findViewById(R.id.tvUsername)).setText("@" + account.nickName);
            ImageView avatar = holder.itemView.findViewById(R.id.imgAvatar);
            if (account.imageId.equals("0")) {
                // A recycled row may still have a load running for an earlier account, so it is
                // cancelled before setting the icon, or the old picture could arrive and replace
                // it.
                Picasso.get().cancelRequest(avatar);
                avatar.setImageResource(R.drawable.ic_user_48);
            } else
                Picasso.get().load(account.getProfileUrl()).into(avatar);
        }

        @Override
        public int getItemCount() {
            return accounts.size();
        }
    }
}
