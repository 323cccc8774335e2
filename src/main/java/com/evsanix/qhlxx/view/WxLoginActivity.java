/*
 * Runs the login screen. A WeChat login is gated on an agreement checkbox, and a phone login is
 * offered through LoginDialog. Tapping login while unchecked opens a dialog with tappable links to
 * the two policy pages; confirming it checks the box and re-fires the login click. The WeChat
 * request carries a random state value that is also stored in AppConfig. When the user returns,
 * onResume closes the screen with RESULT_OK if AppConfig.wxLoginSuccess was set in the meantime.
 */
package com.evsanix.qhlxx.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsanix.qhlxx.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;

import java.security.SecureRandom;

import n7.AppConfig;

import v7.AppUtils;

import login.ConfirmDialogListener;
import login.LoginDialog;

public class WxLoginActivity extends BaseActivity {
    /**
     * Whether the agreement box is checked; login is blocked while false. onLoad replaces the
     * initial value with AppConfig.agreementAccepted.
     */
    private boolean agreed = true;

    private void onAgreeClick(AlertDialog dialog, View v) {
        agreed = true;
        ((ImageView) findViewById(R.id.agree)).setImageResource(R.drawable.select);
        // Re-fires the login button so the user does not tap it again; agreed is set first, so the
        // click passes the agreement check.
        findViewById(R.id.login).performClick();
        dialog.dismiss();
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    private void showAgreementDialog() {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
            Window window = alertDialog.getWindow();
            // The content view is set after show() because AlertDialog installs its own layout
            // when first shown, which would replace an earlier one.
            alertDialog.show();
            window.setContentView(R.layout.dialog_false);
            window.findViewById(R.id.confirm).setOnClickListener(v -> onAgreeClick(alertDialog, v));
            window.findViewById(R.id.closewindow).setOnClickListener(v -> dismissDialog(alertDialog, v));
            TextView agreementView = (TextView) window.findViewById(R.id.context);
            // A transparent highlight keeps the tapped link from flashing a background colour.
            agreementView.setHighlightColor(getResources().getColor(android.R.color.transparent));
            SpannableString agreement = new SpannableString("已阅读并同意《用户协议》以及《隐私政策》，我们将严格保护你的个人信息安全。");
            // Ranges 6–12 and 14–20 cover the two bracketed titles, brackets included, so each is
            // coloured here and made clickable below.
            agreement.setSpan(new ForegroundColorSpan(Color.parseColor("#4660F5")), 6, 12, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreement.setSpan(new ForegroundColorSpan(Color.parseColor("#4660F5")), 14, 20, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreement.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("title", "用户协议");
                    intent.putExtra("ref", "https://app.example/license");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(Color.parseColor("#4660F5"));
                    ds.setUnderlineText(false);
                }
            }, 6, 12, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreement.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("title", "隐私政策");
                    intent.putExtra("ref", "https://app.example/privacy");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(Color.parseColor("#4660F5"));
                    ds.setUnderlineText(false);
                }
            }, 14, 20, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementView.setText(agreement);
            // LinkMovementMethod is needed for the ClickableSpans to receive taps.
            agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.phonelogin:
                // Phone login goes either to PhoneLoginActivity or, on success, refreshes the user
                // and closes this screen with RESULT_OK.
                new LoginDialog(mContext, new ConfirmDialogListener() {
                    @Override
                    public void onPhoneLogin() {
                        startActivity(new Intent(mContext, PhoneLoginActivity.class));
                    }

                    @Override
                    public void onLoginSuccess() {
                        updateuser();
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                }).show();
                break;
            case R.id.login:
                if (!agreed) {
                    showAgreementDialog();
                    return;
                }
                // Stops here when WeChat is not installed; the string argument is passed along as
                // the failure message.
                if (!AppUtils.ensureWechatInstalled(mContext, false, "登陆失败，请先安装微信")) return;
                // The loading indicator shown here is hidden in onResume once the user comes back
                // from WeChat.
                AppUtils.showLoading(mContext);
                MobclickAgent.onEvent(mContext, "wx_login");
                // The state is a nine-digit number from 100000000 to 999999998 (100000000 plus
                // 0..899999998) after a fixed prefix, saved in AppConfig.wxLoginState and sent
                // with the request.
                String state = AppConfig.wxLoginState = "qhlxx_login_" + (100000000 + new SecureRandom().nextInt(899999999));
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = state;
                AppUtils.getWxApi(mContext).sendReq(req);
                break;
            case R.id.agree:
                // Toggles the flag and swaps the checkbox image to match.
                agreed = !agreed;
                ((ImageView) v).setImageResource(agreed ? R.drawable.select : R.drawable.unselect);
                break;
            case R.id.user:
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("ref", "https://app.example/license");
                startActivity(intent);
                break;
            case R.id.privacy:
                Intent privacyIntent = new Intent(mContext, WebActivity.class);
                privacyIntent.putExtra("title", "隐私政策");
                privacyIntent.putExtra("ref", "https://app.example/privacy");
                startActivity(privacyIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onLoad(Bundle bundle) {
        agreed = AppConfig.agreementAccepted;
        ((ImageView) findViewById(R.id.agree)).setImageResource(agreed ? R.drawable.select : R.drawable.unselect);
        // Constructed with a null listener only to call preload.
        new LoginDialog(mContext, null).preload();
        setOnClickListener(R.id.back, R.id.agree, R.id.user, R.id.privacy, R.id.login, R.id.phonelogin);
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_wxlogin);
        setStatusBarFullTransparent(true);
        TextView statusbar = (TextView) findViewById(R.id.statusbar);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) statusbar.getLayoutParams();
        // The spacer view is sized to the status bar height so the content starts below the
        // transparent bar.
        lp.height = getStatusBarHeight();
        statusbar.setLayoutParams(lp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.hideLoading();
        // When the WeChat round trip has set wxLoginSuccess, this screen closes with RESULT_OK;
        // the flag is used up, so a later login screen stays open.
        if (AppConfig.wxLoginSuccess) {
            AppConfig.wxLoginSuccess = false;
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }
}
