package com.evsanix.qhlxx.view;

import android.os.Bundle;

import com.evsanix.qhlxx.R;

import login.LoginDialog;

/** The phone login as a screen of its own; closes with RESULT_OK once logged in. */
public class PhoneLoginActivity extends BaseActivity {
    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.dialog_login);
    }

    @Override
    protected void onLoad(Bundle bundle) {
        findViewById(R.id.other_phone).setVisibility(android.view.View.GONE);
        LoginDialog.bind(findViewById(android.R.id.content), () -> {
            updateuser();
            setResult(RESULT_OK);
            finish();
        });
    }
}
