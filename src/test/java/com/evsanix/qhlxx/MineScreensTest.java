/*
 * Opens InfoActivity and SettingActivity against the test server. The profile test checks that the
 * uuid, nickname and phone come from the logged-in user. It also checks that tapping the phone row
 * opens the bind screen only when the user has no phone. The settings test checks that both
 * agreement rows open WebActivity with their pages, and that logout clears AppConfig's login
 * state, finishes the screen and hides the logout row on a fresh one.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evsanix.qhlxx.view.WebActivity;
import com.evsanix.qhlxx.view.activity.InfoActivity;
import com.evsanix.qhlxx.view.activity.SettingActivity;
import com.evsanix.qhlxx.view.activity.SettingPhoneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import n7.AppConfig;
import server.AppServer;

/** The mine tab's profile and settings screens. */
public class MineScreensTest extends AppTestBase {

    @Test
    public void profileShowsTheServersUserAndAnUnboundPhoneOpensTheBindScreen() throws Exception {
        AppServer.User user = loginByPhone("13500000001");
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        TextView uuid = info.findViewById(R.id.uuid);
        // The uuid is waited on because the profile fills in from the server's answer. The
        // nickname and phone are then read without waiting.
        await(() -> user.uuid.equals(uuid.getText().toString()));
        assertEquals(user.nickname, ((TextView) info.findViewById(R.id.nickname)).getText().toString());
        assertEquals("13500000001", ((TextView) info.findViewById(R.id.phone)).getText().toString());
        info.findViewById(R.id.phone_layout).performClick();
        // With a phone bound, tapping the row starts nothing.
        assertNull(shadowOf(info).getNextStartedActivity());

        // Clearing the phone on the server's user makes the next screen's load show the unbound
        // text.
        user.phone = null;
        InfoActivity unbound = Robolectric.buildActivity(InfoActivity.class).setup().get();
        TextView phone = unbound.findViewById(R.id.phone);
        await(() -> "未绑定".equals(phone.getText().toString()));
        unbound.findViewById(R.id.phone_layout).performClick();
        assertEquals(SettingPhoneActivity.class.getName(), shadowOf(unbound).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsOpenTheAgreementPagesAndLogoutClearsTheLogin() throws Exception {
        loginByPhone("13500000002");
        // A non-null userInfo here lets the logout check below show that logout resets it to null.
        AppConfig.userInfo = new android.util.ArrayMap<>();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.privacy).performClick();
        Intent page = shadowOf(setting).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The privacy row opens this page, and the user row opens the license page.
        assertEquals("https://app.example/privacy", page.getStringExtra("ref"));
        setting.findViewById(R.id.user).performClick();
        assertEquals("https://app.example/license", shadowOf(setting).getNextStartedActivity().getStringExtra("ref"));

        // Logout resets loggedIn, token and userInfo in AppConfig and finishes the screen.
        setting.findViewById(R.id.logout).performClick();
        assertFalse(AppConfig.loggedIn);
        assertNull(AppConfig.token);
        assertNull(AppConfig.userInfo);
        assertTrue(setting.isFinishing());

        SettingActivity loggedOut = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Built after logout, the screen hides the logout row.
        assertEquals(View.GONE, loggedOut.findViewById(R.id.logout).getVisibility());
    }
}
