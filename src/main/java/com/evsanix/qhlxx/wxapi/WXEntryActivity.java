/*
 * Receives the WeChat SDK's callbacks: onCreate and onNewIntent hand each incoming intent to the
 * shared API from AppUtils.getWxApi, which calls onReq or onResp. onResp matches an authorization
 * answer's state against the pending values in AppConfig, clears the one it matched, and posts the
 * code through exchange. Each path ends in finish, either directly or in the callback's onFinish.
 */
package com.evsanix.qhlxx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.widget.Toast;

import com.evsanix.qhlxx.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import n7.AppConfig;
import s7.HttpCallback;
import s7.HttpRequest;
import v7.AppUtils;

/**
 * WeChat's answer comes here. A login or bind answer carries the state the request was sent with;
 * its code is exchanged with the server. A share answer only ends the loading.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.getWxApi(this).handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent keeps getIntent pointing at the newest answer rather than the one
        // the activity was launched with.
        setIntent(intent);
        AppUtils.getWxApi(this).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        AppUtils.hideLoading();
        // Anything but a successful SendAuth answer, such as a share result, a cancel or a denial,
        // just closes the screen.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        SendAuth.Resp auth = (SendAuth.Resp) resp;
        // A state that matches neither pending value closes the screen without calling the server,
        // for example when nothing is pending or the value was already used.
        if (auth.state != null && auth.state.equals(AppConfig.wxLoginState)) {
            // Clearing the state before the exchange makes it single-use, so a second delivery of
            // the same answer falls to the last branch.
            AppConfig.wxLoginState = null;
            exchange("https://app-api.example/api/v2/login/wechat", auth.code, true);
        } else if (auth.state != null && auth.state.equals(AppConfig.wechatState)) {
            AppConfig.wechatState = null;
            exchange("https://app-api.example/api/v2/user/bindwx", auth.code, false);
        } else {
            finish();
        }
    }

    /**
     * The code goes as the form body code=...; login stores the session, while a bind only
     * refreshes userInfo.
     */
    private void exchange(String url, String code, boolean login) {
        new HttpRequest(this, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                if (login) {
                    AppConfig.token = String.valueOf(data.get("token"));
                    AppConfig.loggedIn = true;
                    AppConfig.wxLoginSuccess = true;
                }
                AppConfig.userInfo = (ArrayMap<String, Object>) data.get("user");
                Toast.makeText(WXEntryActivity.this, login ? R.string.login_success : R.string.bind_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // onFinish follows success, error and failure alike, so the screen closes whatever
                // the server answered.
                finish();
            }
        }).execute(url, "code=" + code);
    }
}
