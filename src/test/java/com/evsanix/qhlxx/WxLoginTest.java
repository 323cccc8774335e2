/*
 * Robolectric tests of the WeChat login screen, with the test acting as WeChat. After the
 * agreement box and the login button are clicked, WxLoginActivity starts an intent to the
 * com.tencent.mm package. answerAsWechat reads that intent back, answers with a SendAuth.Resp that
 * carries a code from the test server, and returns the intent this sends to WXEntryActivity. Each
 * test builds WXEntryActivity from that intent and then watches the static flags in AppConfig.
 * Those flags persist from one login to the next, so a test that logs in twice resets them itself.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evsanix.qhlxx.view.WebActivity;
import com.evsanix.qhlxx.view.WxLoginActivity;
import com.evsanix.qhlxx.view.activity.SettingActivity;
import com.evsanix.qhlxx.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import n7.AppConfig;

public class WxLoginTest extends AppTestBase {
    /** Plays the WeChat app: takes the SendAuth request the app sent and answers it into WXEntryActivity. */
    static Intent answerAsWechat(String code) {
        // This removes the oldest intent the application has started, so it must run right after
        // the login click, before any other activity is started.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // The request is rebuilt from the extras WeChat would receive, so the scope check sees
        // what the app really sent.
        SendAuth.Req req = new SendAuth.Req(sent.getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        // The response carries the request's own state back, as WeChat's reply would.
        resp.state = req.state;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // WeChat marks its own messages with this token.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.evsanix.qhlxx";
        args.targetClassName = WXEntryActivity.class.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        // The send starts WXEntryActivity in the app's package, and the next line hands that
        // intent back for the test to build the activity from.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void wechatLoginThroughTheServer() {
        installWechat();
        ActivityController<WxLoginActivity> login = Robolectric.buildActivity(WxLoginActivity.class).setup();
        // Agree must come before login; without it the login button only opens the agreement
        // dialog, as a later test shows.
        login.get().findViewById(R.id.agree).performClick();
        login.get().findViewById(R.id.login).performClick();
        Intent answer = answerAsWechat(server.issueWechatCode("openid-alice"));

        // The login screen sits paused while WXEntryActivity handles the answer, and is resumed
        // afterwards to check that it finished with RESULT_OK.
        login.pause();
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        await(() -> AppConfig.wxLoginSuccess);
        assertTrue(AppConfig.loggedIn);
        assertEquals("微信用户lice", AppConfig.userInfo.get("nickname"));
        login.resume();
        assertTrue(login.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login.get()).getResultCode());
        // Logged out, the next login screen stays open for another login.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.logout).performClick();
        assertFalse(Robolectric.buildActivity(WxLoginActivity.class).setup().get().isFinishing());
    }

    @Test
    public void aWechatCodeIsTakenOnce() {
        installWechat();
        // One code is issued and then answered twice; the server accepts it only the first time.
        String code = server.issueWechatCode("openid-bob");
        ActivityController<WxLoginActivity> login = Robolectric.buildActivity(WxLoginActivity.class).setup();
        login.get().findViewById(R.id.agree).performClick();
        login.get().findViewById(R.id.login).performClick();
        Robolectric.buildActivity(WXEntryActivity.class, answerAsWechat(code)).setup();
        await(() -> AppConfig.wxLoginSuccess);

        // Both flags are cleared so the second attempt's outcome is not hidden by the first
        // success.
        AppConfig.wxLoginSuccess = false;
        AppConfig.loggedIn = false;
        login.get().findViewById(R.id.login).performClick();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answerAsWechat(code)).setup().get();
        // No success flag will be set this time, so the test waits for the entry activity to
        // finish instead.
        await(entry::isFinishing);
        assertEquals("微信授权失败", ShadowToast.getTextOfLatestToast());
        assertTrue(!AppConfig.loggedIn);
    }

    @Test
    public void withoutTheAgreementLoginOpensTheAgreementDialog() {
        WxLoginActivity login = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        login.findViewById(R.id.login).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // No intent was started, so no request reached WeChat.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void withoutWechatLoginShowsTheToast() {
        WxLoginActivity login = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        login.findViewById(R.id.agree).performClick();
        // This test never calls installWechat, so the click after agreeing gives the install toast
        // instead of a request.
        login.findViewById(R.id.login).performClick();
        assertEquals("登陆失败，请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreementAndPrivacyPagesOpen() {
        WxLoginActivity login = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        login.findViewById(R.id.privacy).performClick();
        // The privacy link opens WebActivity with the page's title and address as the title and
        // ref extras.
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("隐私政策", page.getStringExtra("title"));
        assertEquals("https://app.example/privacy", page.getStringExtra("ref"));
    }
}
