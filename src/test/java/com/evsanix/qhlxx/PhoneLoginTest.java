/*
 * Drives both phone logins through their views against the test server: PhoneLoginActivity, and
 * the dialog that WxLoginActivity opens from its phone-login button. Each test enters a phone and
 * taps send, then waits until the server stores an SMS code for that number. It types the code,
 * taps login and waits for the screen to finish with RESULT_OK and AppConfig.loggedIn set. The
 * dialog's other-phone link opens PhoneLoginActivity.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.evsanix.qhlxx.view.PhoneLoginActivity;
import com.evsanix.qhlxx.view.WxLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import n7.AppConfig;

public class PhoneLoginTest extends AppTestBase {
    @Test
    public void phoneLoginRefusesAWrongCodeThenLogsIn() {
        PhoneLoginActivity screen = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.phone)).setText("13800001234");
        screen.findViewById(R.id.send_code).performClick();
        await(() -> server.smsCode("13800001234") != null);

        String code = server.smsCode("13800001234");
        ((EditText) screen.findViewById(R.id.code)).setText(code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.phone_login).performClick();
        // The refusal shows as a toast and leaves loggedIn false.
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppConfig.loggedIn);

        ((EditText) screen.findViewById(R.id.code)).setText(code);
        screen.findViewById(R.id.phone_login).performClick();
        await(screen::isFinishing);
        assertTrue(AppConfig.loggedIn);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The user info can arrive after the screen finishes. The expected nickname ends with the
        // phone's last four digits, 1234.
        await(() -> AppConfig.userInfo != null && "用户1234".equals(AppConfig.userInfo.get("nickname")));
    }

    @Test
    public void loginDialogLogsInAndClosesTheLoginScreen() {
        WxLoginActivity login = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        login.findViewById(R.id.phonelogin).performClick();
        // The phone-login button opens an AlertDialog holding its own phone, code and login views.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.phone)).setText("13900005678");
        dialog.findViewById(R.id.send_code).performClick();
        await(() -> server.smsCode("13900005678") != null);
        ((EditText) dialog.findViewById(R.id.code)).setText(server.smsCode("13900005678"));
        dialog.findViewById(R.id.phone_login).performClick();
        // Logging in from the dialog finishes the login screen itself with RESULT_OK.
        await(login::isFinishing);
        assertTrue(AppConfig.loggedIn);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void otherPhoneOpensThePhoneLoginScreen() {
        WxLoginActivity login = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        login.findViewById(R.id.phonelogin).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.other_phone).performClick();
        assertEquals(PhoneLoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
