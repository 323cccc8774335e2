package com.evsanix.qhlxx;

import static com.evsanix.qhlxx.TaskKindsTest.open;
import static com.evsanix.qhlxx.TaskKindsTest.row;
import static com.evsanix.qhlxx.TaskKindsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evsanix.qhlxx.view.WxLoginActivity;
import com.evsanix.qhlxx.view.activity.LingQuanActivity;
import com.evsanix.qhlxx.view.dialog.QianDaoDialog;
import com.evsanix.qhlxx.view.tabactivity.TabTaskAcitivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import n7.AppConfig;
import server.AppServer;
import server.DetailRoutes;
import server.TaskRoutes;

/** The rows' rules on both task screens: the login gate, countdown then claim, paying once, and tasks handed over by id. */
public class TaskRulesTest extends AppTestBase {

    @Before
    public void clearCache() {
        AppConfig.cachedData = null;
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @SuppressWarnings("unchecked")
    private static boolean logged(AppServer.User user, String type, String title, Object amount) {
        for (Map<String, Object> e : (List<Map<String, Object>>) user.state.get(DetailRoutes.LOG))
            if (type.equals(e.get("type")) && title.equals(e.get("title")) && amount.equals(e.get("amount"))) return true;
        return false;
    }

    /** POST zhuan2/done as the logged-in user (or a visitor). */
    private JSONObject done(String token, int id) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "/api/v3/zhuan2/done").openConnection();
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        c.setDoOutput(true);
        c.getOutputStream().write(("id=" + id).getBytes("UTF-8"));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    @Test
    public void loggedOutTheseTasksOpenLogin() {
        for (Class<? extends Activity> screen : TaskKindsTest.SCREENS) {
            Activity page = open(screen);
            for (String title : new String[]{"刷短视频", "看资讯", "支付宝红包", "美团红包", "外卖红包", "看看赚", "看视频", "读文章", "截图任务", "看热点新闻"}) {
                row(page, title).performClick();
                assertEquals(screen.getSimpleName() + " " + title, WxLoginActivity.class.getName(),
                        shadowOf(page).getNextStartedActivity().getComponent().getClassName());
            }
        }
        TabTaskAcitivity tab = open(TabTaskAcitivity.class);
        for (String title : new String[]{"邀请好友", "绑定手机号", "开启日历提醒", "幸运转盘"}) {
            row(tab, title).performClick();
            assertEquals(title, WxLoginActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void taskTabTimedRowPaysOnceThenCountsDownToTheNextClaim() throws Exception {
        AppServer.User user = loginByPhone("13600000001");
        TabTaskAcitivity tab = open(TabTaskAcitivity.class);
        View claim = row(tab, "定时领金币");
        assertEquals(View.GONE, claim.findViewById(R.id.btn_action).getVisibility());
        // Two taps: the first pays, the second is refused.
        claim.performClick();
        claim.performClick();
        await(() -> "任务未完成或奖励已领取".equals(ShadowToast.getTextOfLatestToast())
                && latestDialog() != null && "+50".equals(text(latestDialog().getWindow().getDecorView(), R.id.gold_reward_text)));
        assertEquals(View.VISIBLE, latestDialog().findViewById(R.id.claim_reward).getVisibility());
        assertEquals(50, user.point);
        assertTrue(logged(user, "jinbi", "定时领金币", 50));
        // The list comes back counting down the hour to the next claim.
        await(() -> text(row(tab, "定时领金币"), R.id.btn_action).matches("01:00:00|00:59:5\\d"));
        View waiting = row(tab, "定时领金币");
        assertTrue(!waiting.hasOnClickListeners());
        // The hour passes, on the server too: at the countdown's end the row can be claimed again.
        later(Duration.ofHours(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        await(() -> row(tab, "定时领金币").findViewById(R.id.btn_time).getVisibility() == View.VISIBLE);
        AlertDialog paid = latestDialog();
        row(tab, "定时领金币").performClick();
        // The second reward dialog: the answer is in before the test ends.
        await(() -> latestDialog() != paid);
        assertEquals(100, user.point);
    }

    @Test
    public void couponTimedRowClaimsOnceThenCountsDownToTheNextClaim() throws Exception {
        AppServer.User user = loginByPhone("13600000002");
        LingQuanActivity page = open(LingQuanActivity.class);
        View claim = row(page, "定时领券");
        assertEquals(View.VISIBLE, claim.findViewById(R.id.btn_time).getVisibility());
        claim.performClick();
        claim.performClick();
        await(() -> "任务未完成或奖励已领取".equals(ShadowToast.getTextOfLatestToast())
                && latestDialog() != null && "+50".equals(text(latestDialog().getWindow().getDecorView(), R.id.gold_reward_text)));
        assertEquals("+1元", text(latestDialog().getWindow().getDecorView(), R.id.cash_reward_text));
        assertEquals(50, user.point);
        assertEquals(1, user.state.get("coupons"));
        assertTrue(logged(user, "tixianquan", "定时领券", 1));
        // The list comes back with the next claim an hour away, and the coupon in the header.
        await(() -> text(row(page, "定时领券"), R.id.btn_action).matches("01:00:00|00:59:5\\d"));
        assertEquals("我的提现券：1张", text(page.getWindow().getDecorView(), R.id.coupon_tip));

        // Two seconds before the hour is over: the row counts down, then it can be claimed again.
        later(Duration.ofSeconds(3598));
        LingQuanActivity again = open(LingQuanActivity.class);
        assertTrue(text(row(again, "定时领券"), R.id.btn_action).matches("00:00:0[123]"));
        later(Duration.ofSeconds(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> row(again, "定时领券").findViewById(R.id.btn_time).getVisibility() == View.VISIBLE);
        AlertDialog paid = latestDialog();
        row(again, "定时领券").performClick();
        // The second reward dialog: the answer is in before the test ends.
        await(() -> latestDialog() != paid);
        assertEquals(100, user.point);
    }

    @Test
    public void theServerPaysOnlyATaskReadyToClaim() throws Exception {
        assertEquals(AppServer.NOT_LOGGED_IN, done(null, 9).getInt("code"));
        AppServer.User user = loginByPhone("13600000003");
        assertEquals(TaskRoutes.NOT_READY, done(AppConfig.token, 9).getInt("code"));
        TaskRoutes.waitFor(user, 9, 60);
        assertEquals(TaskRoutes.NOT_READY, done(AppConfig.token, 9).getInt("code"));
        // Task 23 pays its red envelope (and the coupon list's coupons) once the coins reach the goal, and only once.
        assertEquals(TaskRoutes.NOT_READY, done(AppConfig.token, 23).getInt("code"));
        user.point = TaskRoutes.COIN_GOAL;
        JSONObject paid = done(AppConfig.token, 23).getJSONObject("data");
        assertEquals("1.0", paid.getString("redbag"));
        assertEquals(5, paid.getInt("coupon"));
        assertEquals(0, paid.getInt("double"));
        assertEquals(1.0, user.cashBalance, 0.001);
        assertTrue(logged(user, "hongbao", "金币满10万", 1.0));
        assertEquals(TaskRoutes.NOT_READY, done(AppConfig.token, 23).getInt("code"));
        assertEquals(1.0, user.cashBalance, 0.001);
    }

    @Test
    public void aTaskIdHandedOverOpensThatTask() throws Exception {
        loginByPhone("13600000004");
        // The video tasks' own paths, replaced here: they only record the task asked for.
        List<String> asked = new CopyOnWriteArrayList<>();
        server.route("GET /api/v2/videodown/index", r -> {
            asked.add("videodown " + r.get("id"));
            return AppServer.map("coin", 300, "coupon", 1);
        });
        server.route("GET /api/v3/videodown3/index", r -> {
            asked.add("videodown3 " + r.get("id"));
            return AppServer.map("coin", 500, "redbag", "0.3");
        });

        // QianDaoDialog starts the tab with the task when the tab is not open.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TabTaskAcitivity.class).putExtra("taskid", 30);
        Robolectric.buildActivity(TabTaskAcitivity.class, start).setup();
        await(() -> asked.contains("videodown3 30") && latestDialog() != null
                && "+500".equals(text(latestDialog().getWindow().getDecorView(), R.id.coin_new)));

        // With the tab open, the withdrawal screen and the sign-in hand the task id back as their result.
        TabTaskAcitivity tab = open(TabTaskAcitivity.class);
        tab.findViewById(R.id.coin_value).performClick();
        Intent withdraw = shadowOf(tab).getNextStartedActivity();
        shadowOf(tab).receiveResult(withdraw, Activity.RESULT_OK, new Intent().putExtra("taskid", 6));
        await(() -> asked.contains("videodown 6") && "+300".equals(text(latestDialog().getWindow().getDecorView(), R.id.coin_new)));

        row(tab, "每日签到").performClick();
        Intent signIn = shadowOf(tab).getNextStartedActivity();
        assertEquals(QianDaoDialog.class.getName(), signIn.getComponent().getClassName());
        shadowOf(tab).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("taskid", 30));
        await(() -> asked.stream().filter("videodown3 30"::equals).count() == 2);
        // A screen that comes back without a task opens none.
        shadowOf(tab).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, asked.size());
    }
}
