/*
 * Builds TabMineActivity in two states. Logged in, it checks that the coin, cash, fragment, uuid
 * and nickname come from the server's user and that each button starts its screen with the
 * expected act extra. Logged out, it checks the placeholder texts and that the gated buttons lead
 * to WxLoginActivity. Helpers read a view's text, click a view and return the intent it started,
 * and compare an intent's target class and act extra. Feedback and settings open their screens in
 * both states.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evsanix.qhlxx.view.WebActivity;
import com.evsanix.qhlxx.view.WxLoginActivity;
import com.evsanix.qhlxx.view.activity.DetailActivity;
import com.evsanix.qhlxx.view.activity.InfoActivity;
import com.evsanix.qhlxx.view.activity.SettingActivity;
import com.evsanix.qhlxx.view.activity.TiXianNewActivity;
import com.evsanix.qhlxx.view.dialog.QianDaoDialog;
import com.evsanix.qhlxx.view.tabactivity.TabMineActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.AppServer;

/** The mine tab: the profile from user/info, where each button leads, and the login gate. */
public class MineTabTest extends AppTestBase {

    private static String text(TabMineActivity mine, int id) {
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the screen it started. */
    private static Intent click(TabMineActivity mine, int id) {
        // getNextStartedActivity removes the intent it returns, so each click is checked only
        // against what that click started. It returns null if nothing started.
        mine.findViewById(id).performClick();
        return shadowOf(mine).getNextStartedActivity();
    }

    /**
     * A null act asserts that the intent carries no act extra at all.
     */
    private static void assertOpens(Class<?> screen, String act, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(act, started.getStringExtra("act"));
    }

    @Test
    public void loggedInShowsTheProfileAndEachButtonOpensItsScreen() throws Exception {
        AppServer.User user = loginByPhone("13900000001");
        // These values show the formatting: 4321 as is, cash 2.5 with two decimals as 2.50, and
        // fragment 1.5 unchanged.
        user.point = 4321;
        user.cashBalance = 2.5;
        user.fragment = 1.5;
        TabMineActivity mine = Robolectric.buildActivity(TabMineActivity.class).setup().get();
        // The coin text is waited on because it fills in from the user/info answer. The other
        // fields are then read without waiting.
        await(() -> "4321".equals(text(mine, R.id.coin_value)));
        assertEquals("2.50", text(mine, R.id.cash));
        assertEquals("1.5", text(mine, R.id.fragment));
        assertEquals(user.uuid, text(mine, R.id.uuid));
        assertEquals(user.nickname, text(mine, R.id.nickname));

        assertOpens(TiXianNewActivity.class, "jinbi", click(mine, R.id.exchange_coin));
        assertOpens(TiXianNewActivity.class, "hongbao", click(mine, R.id.exchange_hongbao));
        assertOpens(QianDaoDialog.class, null, click(mine, R.id.signin_button));
        // All three rows open the same profile screen with no act.
        for (int id : new int[]{R.id.edit_info, R.id.avatar_layout, R.id.nickname_layout})
            assertOpens(InfoActivity.class, null, click(mine, id));
        // Both the exchange row and the detail row for fragments open the detail screen with act
        // suipian.
        assertOpens(DetailActivity.class, "suipian", click(mine, R.id.exchange_suipian));
        assertOpens(DetailActivity.class, "suipian", click(mine, R.id.suipian_detail));
        assertOpens(DetailActivity.class, "jinbi", click(mine, R.id.coin_detail));
        assertOpens(DetailActivity.class, "hongbao", click(mine, R.id.hongbao_detail));
        assertOpens(DetailActivity.class, "yaoqing", click(mine, R.id.invite_friend));
        Intent service = click(mine, R.id.feedback);
        assertEquals(WebActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("在线客服", service.getStringExtra("title"));
        // The service page's URL carries the uuid followed by "&nickName=" and the URI-encoded
        // nickname.
        assertTrue(service.getStringExtra("ref").contains(user.uuid + "&nickName=" + android.net.Uri.encode(user.nickname)));
        assertOpens(SettingActivity.class, null, click(mine, R.id.setting));

        // The back button finishes the tab.
        mine.findViewById(R.id.back).performClick();
        assertTrue(mine.isFinishing());
    }

    @Test
    public void loggedOutTheGatedButtonsOpenLoginAndSettingsAndServiceStayOpen() {
        TabMineActivity mine = Robolectric.buildActivity(TabMineActivity.class).setup().get();
        // Without a login, the tab shows placeholders in place of the profile.
        assertEquals("未登录", text(mine, R.id.nickname));
        assertEquals("-", text(mine, R.id.coin_value));
        // Each of these eleven buttons needs a user, so each opens login with no act extra.
        for (int id : new int[]{R.id.exchange_coin, R.id.exchange_hongbao, R.id.signin_button, R.id.edit_info, R.id.avatar_layout,
                R.id.nickname_layout, R.id.exchange_suipian, R.id.suipian_detail, R.id.coin_detail, R.id.hongbao_detail, R.id.invite_friend})
            assertOpens(WxLoginActivity.class, null, click(mine, id));
        // The service page opens even without a login. Only its target class is checked here.
        assertEquals(WebActivity.class.getName(), click(mine, R.id.feedback).getComponent().getClassName());
        assertOpens(SettingActivity.class, null, click(mine, R.id.setting));
    }
}
