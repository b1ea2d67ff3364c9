package ir.zenrira.cafejomle.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import compat.BaseActivity;

import config.ApiConfig;

import web.ProgressWebViewClient;

import ir.zenrira.cafejomle.R;

import utils.AppUtils;

public class UserMoreInfoActivity extends BaseActivity{
    public String userId;

    public ProgressBar progressBar;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setupWindow(getWindow());
        AppUtils.setupActivity(this, 1);
        setContentView(R.layout.activity_user_more_info);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(AppUtils.statusBarColor);

        getActionBarCompat().setHomeAsUpEnabled(true);
        setTitle(AppUtils.formatTitle(getTitle()));

        userId = getIntent().getStringExtra("oid");

        WebView webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new ProgressWebViewClient(this,4));

        // Signed-in users get their own details, others the plain page
        String customUrl;
        if(AppUtils.isLoggedIn()){
            customUrl = ApiConfig.baseUrl+"otherInfo?i="+AppUtils.accountId+"&p="+ AppUtils.encode(AppUtils.accountPassword)+"&t="+userId;
        }else {
            customUrl = ApiConfig.baseUrl+"otherInfo";
        }

        webView.loadUrl(customUrl);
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
