/*
 * Tests TiXianNewActivity against the test server in two halves. The UI tests log in a user with a
 * chosen openid and balances, open the screen with an "act" extra, and read grid items and their
 * panels by view tag. They then press a withdraw button, wait for the dialog whose title names the
 * outcome, and check where its button leads. The server tests call the cash endpoints directly
 * over HTTP with the saved token and compare the numeric code at the start of each answer. The
 * fields user, controller and screen are filled by login and open, which the UI tests call in that
 * order.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evsanix.qhlxx.view.MainActivity;
import com.evsanix.qhlxx.view.activity.TiXianNewActivity;
import com.evsanix.qhlxx.view.dialog.QianDaoDialog;
import com.evsanix.qhlxx.view.tabactivity.TabTaskAcitivity;
import com.evsanix.qhlxx.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;

import n7.AppConfig;
import server.AppServer;
import server.CashRoutes;
import server.SignRoutes;

/** The withdrawal screen (TiXianNewActivity) against CashRoutes: grids, withdrawals, each refusal's button, binding WeChat. */
public class WithdrawTest extends AppTestBase {
    /**
     * The server-side user record. Tests change its balances and state directly, and the next
     * request sees those values.
     */
    private AppServer.User user;
    /**
     * Kept so that a test can pause and resume the screen around another activity.
     */
    private ActivityController<TiXianNewActivity> controller;
    private TiXianNewActivity screen;

    /** A logged-in user with WeChat bound (unless openid is null) and these balances. */
    private void login(String openid, int point, double cash) throws Exception {
        // The phone is "1390000" plus four random digits padded with zeros; for example, 42 gives
        // "13900000042".
        user = loginByPhone("1390000" + String.format("%04d", (int) (Math.random() * 10000)));
        user.openid = openid;
        user.point = point;
        user.cashBalance = cash;
    }

    /** Opens the screen in that mode and waits for the grids and the cached user. */
    private void open(String act) {
        // The mode travels in the "act" extra; the tests pass "jinbi" or "hongbao".
        controller = Robolectric.buildActivity(TiXianNewActivity.class, new Intent().putExtra("act", act)).setup();
        screen = controller.get();
        // Waits for both the cached user info and the first coin item. The coin grid is built in
        // both modes, so this wait works for either one.
        await(() -> AppConfig.userInfo != null && item(R.id.point_layout, 0) != null);
    }

    private View item(int layout, int index) {
        // Grid items carry their index as an Integer tag.
        return screen.findViewById(layout).findViewWithTag(index);
    }

    private View panel(int layout, int row) {
        // Each row has a detail panel tagged "layout_task_" plus the row number, and the items of
        // that row share it.
        return screen.findViewById(layout).findViewWithTag("layout_task_" + row);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits for the dialog whose title is that text (the loading dialog has none). */
    private static AlertDialog awaitDialog(String title) {
        await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Only a dialog that is showing and has a title view counts, so the loading dialog is
            // passed over until the result dialog replaces it.
            return d != null && d.isShowing() && d.getWindow().findViewById(R.id.title) != null
                    && title.equals(text(d.getWindow().getDecorView(), R.id.title));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void coinModeShowsBothGridsAndSelectsTheFirstCoinOption() throws Exception {
        // The 12000 points are set against the 3000-point price of the first coin option, and the
        // cash balance is 2.5.
        login("openid-grid", 12000, 2.5);
        open("jinbi");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cash_layout_1).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.cash_layout).getVisibility());
        // The first coin option is 0.3元 with one use left today, and coin mode pre-selects it.
        assertEquals("0.3元", text(item(R.id.point_layout, 0), R.id.item_amount));
        assertEquals("今日剩1次", text(item(R.id.point_layout, 0), R.id.plan_process));
        assertEquals(View.VISIBLE, item(R.id.point_layout, 0).findViewById(R.id.item_checked).getVisibility());
        assertEquals("12000/3000", text(panel(R.id.point_layout, 0), R.id.process));
        assertEquals("新人专享", text(item(R.id.cash_layout_1, 0), R.id.item_tips));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.user_layout).getVisibility());
        // The balance is shown with two decimals, so 2.5 reads "2.50元".
        assertEquals("2.50元", text(screen.getWindow().getDecorView(), R.id.cash_balance));
    }

    @Test
    public void redEnvelopeModeSelectsTheFirstCashOptionAndASignOptionShowsItsSignButton() throws Exception {
        login("openid-grid2", 0, 2.5);
        open("hongbao");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cash_layout).getVisibility());
        assertEquals(View.VISIBLE, item(R.id.cash_layout, 0).findViewById(R.id.item_checked).getVisibility());
        // The first cash option's panel shows the balance against the amount, 2.5 over 0.3.
        assertEquals("2.5/0.3", text(panel(R.id.cash_layout, 0), R.id.process));

        // Item 1 is a sign-in option: its panel shows 0 of 3 sign-ins and a button that opens
        // QianDaoDialog.
        item(R.id.cash_layout, 1).performClick();
        View panel = panel(R.id.cash_layout, 0);
        assertEquals("0/3", text(panel, R.id.process));
        assertEquals("去签到", text(panel, R.id.check_sign_btn));
        panel.findViewById(R.id.check_sign_btn).performClick();
        assertEquals(QianDaoDialog.class.getName(), nextStarted().getComponent().getClassName());
        // The game-level option in the same row shows the levels and no sign-in button.
        item(R.id.cash_layout, 2).performClick();
        assertEquals("0/20", text(panel, R.id.process));
        // The game-level option hides the sign-in button in the shared panel.
        assertEquals(View.GONE, panel.findViewById(R.id.check_sign_btn).getVisibility());
    }

    @Test
    public void withdrawingWithEnoughBalanceSucceedsAndTheBalanceDrops() throws Exception {
        login("openid-ok", 12000, 2.5);
        open("hongbao");
        // Withdrawing the pre-selected 0.3 from 2.5 leaves 2.2 on the server and "2.20元" on
        // screen.
        screen.findViewById(R.id.cash_withdraw_btn).performClick();
        AlertDialog done = awaitDialog("提现申请成功");
        assertEquals("0.3", text(done.getWindow().getDecorView(), R.id.item_amount));
        assertEquals(2.2, user.cashBalance, 1e-9);
        await(() -> "2.20元".equals(text(screen.getWindow().getDecorView(), R.id.cash_balance)));
        done.getWindow().findViewById(R.id.ok_btn).performClick();

        // Coin option 1 drawn from 12000 points leaves 2000, so that option costs 10000 points.
        item(R.id.point_layout, 1).performClick();
        screen.findViewById(R.id.point_withdraw_btn).performClick();
        await(() -> user.point == 2000);
        awaitDialog("提现申请成功");
        // Both withdrawals appear in the log, so its total is 2.
        assertTrue(call("/api/v2/cash/exchange/logs", null).contains("\"total\":2"));
    }

    @Test
    public void tooLittleBalanceOffersASpeedUpAdThatRaisesIt() throws Exception {
        // A balance of 0.1 is below the 0.3 option, so withdrawing is refused.
        login("openid-low", 0, 0.1);
        open("hongbao");
        screen.findViewById(R.id.cash_withdraw_btn).performClick();
        AlertDialog result = awaitDialog("余额不足");
        result.getWindow().findViewById(R.id.close_btn).performClick();
        AdPlayer.watchNextAd();
        // The speed-up ad (slot 34) pays 3 yuan of red envelope; the grid is built again with it.
        await(() -> user.cashBalance > 3);
        // The 0.1 balance plus the ad's 3 gives 3.1, shown as "3.10元".
        await(() -> "3.10元".equals(text(screen.getWindow().getDecorView(), R.id.cash_balance)));
    }

    @Test
    public void unsignedDaysSendTheUserToSignIn() throws Exception {
        // A balance of 5 covers the amounts, so the refusal for option 1 comes from its sign-in
        // condition.
        login("openid-sign", 0, 5);
        open("hongbao");
        item(R.id.cash_layout, 1).performClick();
        screen.findViewById(R.id.cash_withdraw_btn).performClick();
        AlertDialog tip = awaitDialog("签到未完成");
        assertEquals("去签到", text(tip.getWindow().getDecorView(), R.id.ok_btn));
        tip.getWindow().findViewById(R.id.ok_btn).performClick();
        assertEquals(QianDaoDialog.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aOneTimeOptionUsedAgainOnlyTellsSo() throws Exception {
        login("openid-once", 0, 5);
        // The used one-time options are stored as "pos_amount". "2_0.3" marks the 0.3 option on
        // the cash position, pos 2, as already taken.
        user.state.put("cash.once", new java.util.HashSet<>(java.util.Set.of("2_0.3")));
        open("hongbao");
        screen.findViewById(R.id.cash_withdraw_btn).performClick();
        AlertDialog tip = awaitDialog("温馨提示");
        assertEquals("好的", text(tip.getWindow().getDecorView(), R.id.ok_btn));
        tip.getWindow().findViewById(R.id.ok_btn).performClick();
        assertTrue(!tip.isShowing());
        // Confirming this tip only closes it: nothing starts and the screen stays open.
        assertNull(nextStarted());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void aMissingVideoTaskStartsTheTaskTabWithItsId() throws Exception {
        // The points cover the coin option, but task 6 is not done, so the server refuses and
        // names the task.
        login("openid-task", 12000, 0);
        open("jinbi");
        screen.findViewById(R.id.point_withdraw_btn).performClick();
        AlertDialog tip = awaitDialog("任务未完成");
        tip.getWindow().findViewById(R.id.ok_btn).performClick();
        Intent task = nextStarted();
        assertEquals(TabTaskAcitivity.class.getName(), task.getComponent().getClassName());
        // Opened on its own, the screen starts TabTaskAcitivity with taskid 6 and finishes.
        assertEquals(6, task.getIntExtra("taskid", -1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fromTheTaskTabAMissingVideoTaskGoesBackWithItsId() throws Exception {
        login("openid-task2", 12000, 0);
        // With the task tab already created, the same refusal finishes the screen with RESULT_OK
        // and taskid 6 in its result.
        ActivityController<TabTaskAcitivity> tab = Robolectric.buildActivity(TabTaskAcitivity.class).setup();
        open("jinbi");
        screen.findViewById(R.id.point_withdraw_btn).performClick();
        awaitDialog("任务未完成").getWindow().findViewById(R.id.ok_btn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(6, shadowOf(screen).getResultIntent().getIntExtra("taskid", -1));
        tab.pause().stop().destroy();
    }

    @Test
    public void missingGameLevelsGoBackToTheMainScreen() throws Exception {
        login("openid-game", 0, 5);
        open("hongbao");
        // Item 2 is the game-level option, which needs 20 levels; the fresh user has none.
        item(R.id.cash_layout, 2).performClick();
        screen.findViewById(R.id.cash_withdraw_btn).performClick();
        AlertDialog tip = awaitDialog("游戏未完成");
        assertEquals("去完成", text(tip.getWindow().getDecorView(), R.id.ok_btn));
        tip.getWindow().findViewById(R.id.ok_btn).performClick();
        assertTrue(screen.isFinishing());
        // Confirming sends the user to MainActivity and closes the screen.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void unboundWechatIsBoundThroughWechatBeforeWithdrawing() throws Exception {
        installWechat();
        login(null, 0, 2.5);
        open("hongbao");
        screen.findViewById(R.id.cash_withdraw_btn).performClick();
        AlertDialog prompt = awaitDialog("提示");
        assertEquals("去绑定", text(prompt.getWindow().getDecorView(), R.id.ok_btn));
        prompt.getWindow().findViewById(R.id.ok_btn).performClick();
        // The reply intent carries a code that the server issued for "openid-carol". Starting
        // WXEntryActivity with it binds that openid to the logged-in user.
        Intent answer = WxLoginTest.answerAsWechat(server.issueWechatCode("openid-carol"));

        // The screen is paused while WXEntryActivity runs and is resumed afterwards, so it loads
        // the user again and shows the bound name.
        controller.pause();
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        await(() -> "1".equals(String.valueOf(AppConfig.userInfo.get("has_wechat"))));
        assertEquals("openid-carol", user.openid);
        controller.resume();
        await(() -> screen.findViewById(R.id.user_layout).getVisibility() == View.VISIBLE);
        assertEquals(user.nickname, text(screen.getWindow().getDecorView(), R.id.wechat_name));
        assertEquals(View.GONE, screen.findViewById(R.id.action_set_wechat).getVisibility());
    }

    // ---- the server's rules -------------------------------------------------------------

    /** POSTs (or GETs with a null body) as the logged-in user; answers the envelope's text. */
    private String call(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
        // The request is authorised with the bearer token the app saved at login.
        c.setRequestProperty("Authorization", "Bearer " + AppConfig.token);
        if (body != null) {
            // With a body, setDoOutput turns the default GET into a POST.
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, so every refusal code the tests check
        // arrives in the body of a successful response.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String code(String answer) {
        // Keeps only the digits after a leading {"code":; for example, {"code":40354,...} gives
        // "40354".
        return answer.replaceAll("^\\{\"code\":(\\d+).*", "$1");
    }

    @Test
    public void theBalanceMustCoverTheAmount() throws Exception {
        // The 2999 points and 0.29 yuan each fall just short of the 3000 points and 0.3 yuan that
        // the 0.3 options take.
        login("openid-r1", 2999, 0.29);
        assertEquals("40354", code(call("/api/v3/cash/union", "pos=2&amount=0.3")));
        assertTrue(call("/api/v3/cash/union", "pos=2&amount=0.3").contains("\"count\":5"));
        user.cashBalance = 0.3;
        assertEquals("0", code(call("/api/v3/cash/union", "pos=2&amount=0.3")));
        assertEquals(0, user.cashBalance, 1e-9);

        // Task 6 is marked done directly in the state, so the coin option can fail only on points.
        user.state.put("videodown_done_6", true);
        assertEquals("40354", code(call("/api/v3/cash/union", "pos=1&amount=0.3")));
        user.point = 3000;
        assertEquals("0", code(call("/api/v3/cash/union", "pos=1&amount=0.3")));
        // Exactly 3000 points are spent, leaving 0.
        assertEquals(0, user.point);
        assertEquals("40306", code(call("/api/v3/cash/union", "pos=2&amount=0.4")));
    }

    @Test
    public void conditionsAreCheckedBeforeTheBalanceAndWechatFirst() throws Exception {
        // The balances are ample, so each refusal below comes from a condition. With no openid,
        // even the first call is refused.
        login(null, 100000, 100);
        assertEquals("40306", code(call("/api/v3/cash/union", "pos=2&amount=1")));
        user.openid = "openid-r2";
        String task = call("/api/v3/cash/union", "pos=1&amount=0.3");
        assertEquals("40360", code(task));
        assertTrue(task.contains("\"vdown_id\":6"));
        // A run of sign-ins counts only while it reaches yesterday.
        SignRoutes.state(user).streak = 3;
        // A streak whose last sign-in was two days ago is refused; the same streak ending
        // yesterday lets the 1 yuan option pass.
        SignRoutes.state(user).lastDate = LocalDate.now().minusDays(2).toString();
        assertEquals("40305", code(call("/api/v3/cash/union", "pos=2&amount=1")));
        SignRoutes.state(user).lastDate = LocalDate.now().minusDays(1).toString();
        assertEquals("0", code(call("/api/v3/cash/union", "pos=2&amount=1")));
        user.state.put("eliminate_c", 19);
        // The 5 yuan option needs eliminate_c to reach 20: 19 is refused and 20 passes.
        assertEquals("40361", code(call("/api/v3/cash/union", "pos=2&amount=5")));
        user.state.put("eliminate_c", 20);
        assertEquals("0", code(call("/api/v3/cash/union", "pos=2&amount=5")));
    }

    @Test
    public void dailyCountsStartAgainTheNextDay() throws Exception {
        login("openid-r3", 100000, 0);
        // Task 6 done through its ad (slot 11) lets the 0.3元 coin option pass.
        String ad = call("/api/v2/ad/reward", "slot=11&ticket=").replaceAll(".*\"ticket\":\"([^\"]+)\".*", "$1");
        assertEquals("0", code(call("/api/v2/videodown/index", "id=6&ticket=" + ad)));
        assertEquals("0", code(call("/api/v3/cash/union", "pos=1&amount=0.3")));
        // A GET on the same endpoint reports no uses left for that option.
        assertTrue(call("/api/v3/cash/union", null).contains("\"num\":0"));
        assertEquals("40306", code(call("/api/v3/cash/union", "pos=1&amount=0.3")));
        // later moves time a day forward, after which the same withdrawal passes again.
        later(Duration.ofDays(1));
        assertEquals("0", code(call("/api/v3/cash/union", "pos=1&amount=0.3")));
    }

    @Test
    public void speedUpsCountOnlyWithTheirTicketAndRunOutForTheDay() throws Exception {
        login("openid-r4", 0, 0);
        // Each round fetches a speed-up ticket and redeems it on slot 34. After round i,
        // SPEED_DAILY - i - 1 speed-ups remain; for a SPEED_DAILY of 5, that is 4 after the first
        // round.
        for (int i = 0; i < CashRoutes.SPEED_DAILY; i++) {
            String ticket = call("/api/v3/speed/index", null).replaceAll(".*\"ticket\":\"([^\"]+)\".*", "$1");
            // An ad on the slot without the speed-up ticket does not count.
            call("/api/v2/ad/reward", "slot=34&ticket=");
            assertEquals("0", code(call("/api/v2/ad/reward", "slot=34&ticket=" + ticket)));
            // The union answer reports the remaining speed-up count, which is read here after each
            // redemption.
            assertTrue(call("/api/v3/cash/union", "pos=2&amount=50").contains("\"count\":" + (CashRoutes.SPEED_DAILY - i - 1)));
        }
        // Once SPEED_DAILY speed-ups are used, asking for another ticket returns 40355.
        assertEquals("40355", code(call("/api/v3/speed/index", null)));
    }
}
