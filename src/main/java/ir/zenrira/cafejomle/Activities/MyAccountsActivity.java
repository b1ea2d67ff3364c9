package ir.zenrira.cafejomle.activities;

import listeners.ActivityClickListener;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import compat.BaseActivity;

import adapters.AccountAdapter;

import ir.zenrira.cafejomle.R;

import java.util.ArrayList;

import models.AccountInfo;

import utils.AppUtils;

public class MyAccountsActivity extends BaseActivity {
    public final ArrayList<AccountInfo> accounts = new ArrayList<>();
    public AccountAdapter adapter;
    public final static int DEFAULT_POSITION = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setupWindow(getWindow());
        AppUtils.setupActivity(this, 1);
        setContentView(R.layout.activity_my_accounts);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(AppUtils.statusBarColor);
        setTitle(AppUtils.formatTitle(getTitle()));
        if(getActionBarCompat() != null) {
            getActionBarCompat().setHomeAsUpEnabled(true);
        }
        final RecyclerView recyclerView = findViewById(R.id.rv_accounts);

        adapter = new AccountAdapter(accounts,0);
        recyclerView.setLayoutManager(new LinearLayoutManager());
        recyclerView.setAdapter(adapter);
        Button addAccountBTN = findViewById(R.id.addAC_BTN);
        addAccountBTN.setTypeface(AppUtils.typeface);
        addAccountBTN.setOnClickListener(new ActivityClickListener(8,this));
        accounts.clear();
        ArrayList<AccountInfo> cloneAccounts = new ArrayList<>();
        Log.d("MyPref","accountList: "+AppUtils.accountList);
        String[] accs = AppUtils.accountList.split(",");
        // Each saved account keeps its data in its own preferences file
        for (String accId : accs) {
            SharedPreferences sp = getSharedPreferences("acc"+accId, 0);
            String mail = sp.getString("mail", "");
            String password = sp.getString("pw", "");
            String id = sp.getString("uid", "0");
            int userId = Integer.parseInt(id);
            String type = sp.getString("ut", "");
            String imgId = sp.getString("pi", "0");
            String nickName = sp.getString("un", "");
            AccountInfo account = new AccountInfo();
            account.mail = mail;
            account.password = password;
            account.userId = userId;
            account.type = type;
            account.imageId = imgId;
            account.nickName = nickName;

            Log.d("MyPref", "accId: " + accId);
            Log.d("MyPref", "getAllAccounts: " + account);
            Log.d("MyPref", "getProfileURL: " + account.getProfileUrl());

            cloneAccounts.add(account);
        }
        accounts.addAll(cloneAccounts);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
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
}
