/*
 * Settings screen: two rows open the agreement and privacy pages in WebActivity with a fixed title
 * and URL, and logout clears the login held in AppConfig. The logout row's visibility is set once
 * in onLoad from AppConfig.loggedIn. It does not change while the screen stays open.
 */
package com.evsanix.qhlxx.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.view.BaseActivity;
import com.evsanix.qhlxx.view.WebActivity;

import n7.AppConfig;

/** Settings: the user agreement and privacy pages, and logout (shown only when logged in). */
public class SettingActivity extends BaseActivity {
    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_setting);
        setStatusBar(R.color.white, false, true);
    }

    @Override
    protected void onLoad(Bundle bundle) {
        findViewById(R.id.logout).setVisibility(AppConfig.loggedIn ? View.VISIBLE : View.GONE);
        setOnClickListener(R.id.back, R.id.user, R.id.privacy, R.id.logout);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.user) {
            openPage("用户协议", "https://app.example/license");
        } else if (id == R.id.privacy) {
            openPage("隐私政策", "https://app.example/privacy");
        } else if (id == R.id.logout) {
            // Logout is local only: the flag, token and cached user are cleared with no server
            // request, and screens that read AppConfig see a guest from here on.
            AppConfig.loggedIn = false;
            AppConfig.token = null;
            AppConfig.userInfo = null;
            showToast(getString(R.string.setting_logged_out));
            finish();
        }
    }

    /**
     * Both pages are passed through the "title" and "ref" extras of WebActivity.
     */
    private void openPage(String title, String url) {
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("ref", url);
        startActivity(intent);
    }
}
