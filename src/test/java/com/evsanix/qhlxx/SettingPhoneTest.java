/*
 * Exercises SettingPhoneActivity's phone binding against the codes the test server texts. bind
 * types a phone number, taps send, waits until the server holds a code and the "sent" toast shows,
 * types that code or a wrong one, and taps bind. A successful bind closes the screen, updates the
 * server's user and AppConfig.userInfo, and pays BIND_PHONE_COIN on the first bind only. A wrong
 * code or a number owned by another account leaves the user's phone unchanged, keeps the screen
 * open and keeps the login.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evsanix.qhlxx.view.activity.SettingPhoneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import n7.AppConfig;
import server.AppServer;
import server.ScreenRoutes;

/** Task 2: binding a phone with the code the server texted; a wrong code or a taken phone is refused. */
public class SettingPhoneTest extends AppTestBase {

    /**
     * With rightCode false a "0" is appended, so the typed code is longer than the texted one and
     * cannot match it.
     */
    private SettingPhoneActivity bind(String phone, boolean rightCode) {
        SettingPhoneActivity screen = Robolectric.buildActivity(SettingPhoneActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.phone)).setText(phone);
        screen.findViewById(R.id.send_code).performClick();
        // Sending is asynchronous; the code must exist on the server before it can be typed in.
        await(() -> server.smsCode(phone) != null && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) screen.findViewById(R.id.code)).setText(server.smsCode(phone) + (rightCode ? "" : "0"));
        screen.findViewById(R.id.bind).performClick();
        return screen;
    }

    @Test
    public void theTextedCodeBindsThePhone() throws Exception {
        AppServer.User user = loginByPhone("13900000001");
        user.phone = null; // as a WeChat user: the task list offers 绑定手机号
        SettingPhoneActivity screen = bind("13900000002", true);
        // The screen finishes itself only when the bind succeeded.
        await(screen::isFinishing);
        assertEquals("13900000002", user.phone);
        assertEquals("13900000002", AppConfig.userInfo.get("phone"));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // The first bind pays once, listed in 金币明细.
        assertEquals(ScreenRoutes.BIND_PHONE_COIN, user.point);
        assertTrue(call("GET", "/api/v2/member/coin", null).toString().contains("\"category\":\"绑定手机号\""));
        // A second bind to another number also succeeds, but the points stay at one
        // BIND_PHONE_COIN, so the reward is paid once.
        await(bind("13900000009", true)::isFinishing);
        assertEquals(ScreenRoutes.BIND_PHONE_COIN, user.point);
    }

    @Test
    public void aWrongCodeOrAnotherUsersPhoneIsRefused() throws Exception {
        // The first login creates an account that owns 13900000003; the second login is the
        // session the binds run under.
        loginByPhone("13900000003");
        AppServer.User user = loginByPhone("13900000004");
        SettingPhoneActivity screen = bind("13900000005", false);
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals("13900000004", user.phone);

        SettingPhoneActivity taken = bind("13900000003", true);
        await(() -> "该手机号已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(taken.isFinishing());
        assertEquals("13900000004", user.phone);
        // A refused bind does not end the session.
        assertTrue(AppConfig.loggedIn);
    }
}
