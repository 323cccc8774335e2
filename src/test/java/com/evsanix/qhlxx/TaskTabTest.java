/*
 * Robolectric tests of the task tab against the test server: the number of rows, each row's state
 * views, the balance header, the close button and the login gate. Server state is set directly on
 * the user (points, cash, wait timers, task runs) before the tab is opened, and open waits until
 * exactly the expected number of rows is shown. A logged-in user with a bound phone sees one row
 * fewer than the server's task list, because the bind-phone task is hidden. The last test calls
 * zhuan2/index directly and checks the st, rate and time values the server computes for each task.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsanix.qhlxx.view.WxLoginActivity;
import com.evsanix.qhlxx.view.activity.TiXianNewActivity;
import com.evsanix.qhlxx.view.activity.ZhuanPanActivity;
import com.evsanix.qhlxx.view.dialog.QianDaoDialog;
import com.evsanix.qhlxx.view.tabactivity.TabTaskAcitivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;

import n7.AppConfig;
import server.AppServer;
import server.TaskRoutes;

/** The task tab: its list from zhuan2/index with each row's state, the balance header, the login gate. */
public class TaskTabTest extends AppTestBase {

    @Before
    public void clearCache() {
        AppConfig.cachedData = null;
    }

    private static View row(LinearLayout list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row is expected to have both title views; a row can be found by either, because
            // some rows show their title in title_downapp.
            TextView t = row.findViewById(R.id.title), signIn = row.findViewById(R.id.title_downapp);
            if (title.equals(t.getText().toString()) || title.equals(signIn.getText().toString())) return row;
        }
        // Unlike the helper that returns null, a missing row fails the test here with its title.
        throw new AssertionError("no row " + title);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Waiting for an exact count instead of any count proves that the bind-phone row is hidden or
     * shown.
     */
    private static TabTaskAcitivity open(int rows) {
        TabTaskAcitivity tab = Robolectric.buildActivity(TabTaskAcitivity.class).setup().get();
        LinearLayout list = tab.findViewById(R.id.content);
        await(() -> list.getChildCount() == rows);
        return tab;
    }

    @Test
    public void showsTheTasksWithTheirStateAndTheBalanceAndBackCloses() throws Exception {
        AppServer.User user = loginByPhone("13800000001");
        user.point = 2500;
        user.cashBalance = 1.5;
        // Task 9 is given a 90-second wait and task 15 a wait of 0, so one row counts down and
        // another can be claimed at once.
        TaskRoutes.waitFor(user, 9, 90);
        TaskRoutes.waitFor(user, 15, 0);
        // Five runs of task 6 fill its daily count, so its row shows 5/5 and done.
        for (int i = 0; i < 5; i++) TaskRoutes.done(user, 6);
        // The phone is bound, so the bind-phone task is hidden.
        TabTaskAcitivity tab = open(TaskRoutes.TASKS.length - 1);
        await(() -> "2500".equals(text(tab.getWindow().getDecorView(), R.id.coin_value)));
        // The cash balance of 1.5 is shown with two decimals as "1.50".
        assertEquals("1.50", text(tab.getWindow().getDecorView(), R.id.cash));
        LinearLayout list = tab.findViewById(R.id.content);

        View read = row(list, "看资讯");
        assertEquals("去阅读", text(read, R.id.btn_action));
        assertEquals("+50", text(read, R.id.jinbi));
        // The progress text is runs over the daily limit, here 0 of 20.
        assertEquals("0/20", text(read, R.id.progress_txt));
        assertEquals(View.GONE, read.findViewById(R.id.coupon).getVisibility());

        View invite = row(list, "邀请好友");
        assertEquals("最高20元", text(invite, R.id.coupon_text));
        assertEquals(View.GONE, invite.findViewById(R.id.jinbi2).getVisibility());
        assertEquals(View.VISIBLE, invite.findViewById(R.id.icon_freq).getVisibility());

        View done = row(list, "看视频赚金币");
        assertEquals("已完成", text(done, R.id.btn_action));
        assertEquals("5/5", text(done, R.id.progress_txt));
        // A finished row takes no taps, so no click listener is attached.
        assertFalse(done.hasOnClickListeners());

        View countdown = row(list, "看激励视频");
        // The countdown starts from 90 seconds (00:01:30) and may pass below a minute before the
        // check, so both 00:00 and 00:01 are accepted.
        await(() -> text(countdown, R.id.btn_action).matches("00:0[01]:\\d\\d"));
        assertEquals(View.GONE, countdown.findViewById(R.id.btn_time).getVisibility());

        View claim = row(list, "语音红包");
        assertEquals(View.VISIBLE, claim.findViewById(R.id.btn_time).getVisibility());
        // A row ready to claim shows the claim button in place of the action text and stays
        // tappable.
        assertEquals(View.GONE, claim.findViewById(R.id.btn_action).getVisibility());
        assertTrue(claim.hasOnClickListeners());

        View coins = row(list, "金币满10万");
        // The goal is shown in units of 万 (10,000), so 100,000 coins become "10.0万" while the
        // progress bar gets the raw 2500.
        assertEquals("2500/10.0万", text(coins, R.id.progress_txt));
        assertEquals(2500, ((ProgressBar) coins.findViewById(R.id.progress)).getProgress());

        assertEquals(View.VISIBLE, row(list, "每日签到").findViewById(R.id.group_downapp).getVisibility());

        tab.findViewById(R.id.btn_close).performClick();
        assertTrue(tab.isFinishing());
    }

    @Test
    public void loggedOutEveryTaskRowAndTheSignInOpenLogin() {
        // A visitor also sees the bind-phone task, so every server task is listed.
        TabTaskAcitivity tab = open(TaskRoutes.TASKS.length);
        // Without a login there is no balance, and the header shows "-".
        assertEquals("-", text(tab.getWindow().getDecorView(), R.id.coin_value));
        LinearLayout list = tab.findViewById(R.id.content);
        for (String title : new String[]{"看资讯", "幸运转盘", "绑定手机号", "每日签到"}) {
            row(list, title).performClick();
            assertEquals(title, WxLoginActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        }
        tab.findViewById(R.id.btn_suipian).performClick();
        assertEquals(WxLoginActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInRowsOpenTheirScreenAndTheBalanceOpensWithdrawal() throws Exception {
        loginByPhone("13800000002");
        TabTaskAcitivity tab = open(TaskRoutes.TASKS.length - 1);
        LinearLayout list = tab.findViewById(R.id.content);
        row(list, "幸运转盘").performClick();
        assertEquals(ZhuanPanActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        row(list, "每日签到").performClick();
        assertEquals(QianDaoDialog.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        tab.findViewById(R.id.coin_value).performClick();
        Intent withdraw = shadowOf(tab).getNextStartedActivity();
        assertEquals(TiXianNewActivity.class.getName(), withdraw.getComponent().getClassName());
        assertEquals("jinbi", withdraw.getStringExtra("act"));
    }

    /** The server's list: GET for a visitor, POST with the user's token. */
    private JSONObject task(String token, int id) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "/api/v3/zhuan2/index").openConnection();
        if (token != null) {
            c.setRequestMethod("POST");
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        // The tasks are under data.items, and a task is found by its numeric id.
        JSONArray items = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("data").getJSONArray("items");
        for (int i = 0; i < items.length(); i++) if (items.getJSONObject(i).getInt("id") == id) return items.getJSONObject(i);
        throw new AssertionError("no task " + id);
    }

    @Test
    public void theServerComputesEachTasksStateFromTheUserAndTheDay() throws Exception {
        assertEquals(0, task(null, 2).getInt("st"));
        // rate is written as done$limit, here 0 of 5 for a visitor.
        assertEquals("0$5", task(null, 6).getString("rate"));

        AppServer.User user = loginByPhone("13800000003");
        String token = AppConfig.token;
        // The same task 2 is 0 for a visitor and 3 for a logged-in user, so st depends on the
        // user.
        assertEquals(3, task(token, 2).getInt("st"));
        assertEquals(0, task(token, 6).getInt("st"));
        for (int i = 0; i < 5; i++) TaskRoutes.done(user, 6);
        assertEquals(2, task(token, 6).getInt("st"));
        assertEquals("5$5", task(token, 6).getString("rate"));
        // Yesterday's runs don't count today.
        user.state.put("task_day", LocalDate.now().minusDays(1).toString());
        assertEquals(0, task(token, 6).getInt("st"));
        assertEquals("0$5", task(token, 6).getString("rate"));

        TaskRoutes.waitFor(user, 9, 30);
        JSONObject waiting = task(token, 9);
        assertEquals(1, waiting.getInt("st"));
        // A task with a wait is st 1, and time reports the seconds left, here 30.
        assertEquals(30, waiting.getInt("time"));

        assertEquals(2, task(token, 23).getInt("st"));
        user.point = TaskRoutes.COIN_GOAL;
        // Under the coin goal task 23 is st 2; once the points reach COIN_GOAL it becomes st 1
        // with no time left.
        assertEquals(1, task(token, 23).getInt("st"));
        assertEquals(0, task(token, 23).getInt("time"));
    }
}
