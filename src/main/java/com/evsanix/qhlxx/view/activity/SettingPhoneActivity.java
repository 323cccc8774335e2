/*
 * Binds a phone number in two requests. send_code asks the server to text a code to the number
 * typed in, and bind sends that number with the typed code. Both fields are read at the moment of
 * the tap and sent as typed. On a successful bind, the server's user map replaces
 * AppConfig.userInfo, so InfoActivity shows the new phone on its next onResume. The screen then
 * closes with RESULT_OK.
 */
package com.evsanix.qhlxx.view.activity;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;

import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.view.BaseActivity;

import n7.AppConfig;
import s7.HttpCallback;
import s7.HttpRequest;

/** Binds a phone to the logged-in user: the server texts a code, and the phone with that code is bound. */
public class SettingPhoneActivity extends BaseActivity {
    private EditText phone, code;

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_settingphone);
        setStatusBar(R.color.white, false, true);
    }

    @Override
    protected void onLoad(Bundle bundle) {
        phone = findViewById(R.id.phone);
        code = findViewById(R.id.code);
        setOnClickListener(R.id.back, R.id.send_code, R.id.bind);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.send_code) {
            new HttpRequest(mContext, new HttpCallback() {
                @Override
                public void onSuccess(ArrayMap<String, Object> data) {
                    showToast(getString(R.string.code_sent));
                }
            }).execute("https://app-api.example/api/v2/login/sms", "phone=" + phone.getText());
        } else if (id == R.id.bind) {
            new HttpRequest(mContext, new HttpCallback() {
                @Override
                public void onSuccess(ArrayMap<String, Object> data) {
                    // The "user" map in the reply becomes the cached profile that other screens
                    // read from AppConfig.userInfo.
                    AppConfig.userInfo = (ArrayMap<String, Object>) data.get("user");
                    showToast(getString(R.string.bind_success));
                    // RESULT_OK tells a caller that started this screen for a result that the
                    // phone is now bound.
                    setResult(RESULT_OK);
                    finish();
                }
            }).execute("https://app-api.example/api/v2/user/bindphone", "phone=" + phone.getText() + "&code=" + code.getText());
        }
    }
}
