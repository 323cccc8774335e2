/*
 * Exercises the sign-in screens, QianDaoDialog and QianDaoActivity, together with the reward,
 * red-envelope, WeChat-binding, ad and withdrawal screens they lead to, against the test server's
 * sign rules. Before each test a fresh user logs in and the static dialogShowing flag is cleared,
 * because several tests wait for it to turn true. streakUpToYesterday writes the server's
 * SignState directly, so the day of the cycle that a sign lands on is chosen without signing the
 * earlier days. Most steps wait with await for asynchronous server answers, and then read the
 * newest AlertDialog to see what the screen showed.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanix.qhlxx.view.activity.QianDaoActivity;
import com.evsanix.qhlxx.view.activity.TiXianNewActivity;
import com.evsanix.qhlxx.view.dialog.QianDaoDialog;
import com.evsanix.qhlxx.view.tabactivity.TabTaskAcitivity;
import com.evsanix.qhlxx.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.LocalDate;

import adnet.RewardedAdActivity;
import n7.AppConfig;
import server.AppServer;
import server.SignRoutes;
import user.UserInfoLoader;
import util.CalendarHelper;

/** Sign-in through QianDaoDialog (started by the tabs) and QianDaoActivity (the main screen's entry). */
public class SignInTest extends AppTestBase {
    /**
     * Each test gets a fresh user from logIn.
     */
    private AppServer.User user;

    @Before
    public void logIn() throws Exception {
        user = loginByPhone("13700000001");
        // Left true from an earlier test, the flag would make the waits for it pass at once.
        AppConfig.dialogShowing = false;
    }

    /** Yesterday closed a streak of that many days, so today is day streak + 1 of the cycle. */
    private void streakUpToYesterday(int days) {
        // With days = 2 and the last sign yesterday, the streak is unbroken and today's sign is
        // day 3.
        SignRoutes.SignState s = SignRoutes.state(user);
        s.streak = days;
        s.lastDate = LocalDate.now().minusDays(1).toString();
    }

    private QianDaoDialog openDialog() {
        QianDaoDialog dialog = Robolectric.buildActivity(QianDaoDialog.class).setup().get();
        LinearLayout content = dialog.findViewById(R.id.content);
        // The days are loaded from the server after setup; the dialog is returned only once they
        // are in.
        await(() -> content.getChildCount() > 0);
        return dialog;
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theDaysLoad() {
        streakUpToYesterday(2);
        QianDaoDialog dialog = openDialog();
        // A streak of 2 is reported in the dialog's header line.
        assertEquals("已连续签到2天,继续努力~", ((TextView) dialog.findViewById(R.id.fangshi)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_loading).getVisibility());
        // Seven days in rows of five, the trophy cell after the last.
        LinearLayout content = dialog.findViewById(R.id.content);
        // Seven days plus the trophy make 8 cells; rows of five give one full row and a second row
        // of 8 − 5 = 3.
        assertEquals(2, content.getChildCount());
        assertEquals(3, ((LinearLayout) content.getChildAt(1)).getChildCount());

        QianDaoActivity page = Robolectric.buildActivity(QianDaoActivity.class).setup().get();
        LinearLayout days = page.findViewById(R.id.ll_list);
        // The page lists all 7 days in one row and has 4 streak goals below it.
        await(() -> days.getChildCount() == 7);
        assertEquals("已连续签到2天", ((TextView) page.findViewById(R.id.tv_days_sign_msg)).getText().toString());
        assertEquals("今天", ((TextView) days.findViewWithTag("txt2")).getText().toString());
        assertEquals(4, ((LinearLayout) page.findViewById(R.id.ll_extlist)).getChildCount());
    }

    @Test
    public void signingPaysCoinsAndShowsTheRewardDialog() {
        QianDaoDialog dialog = openDialog();
        // With no streak set, this is day 1, which needs no video and pays 100 coins.
        dialog.findViewById(R.id.btn_qiandao).performClick();
        await(() -> AppConfig.dialogShowing);
        assertEquals(100, user.point);
        assertTrue(latestDialog().isShowing());
        assertNotNull(latestDialog().findViewById(R.id.gold_reward_text));
        // The task tab's sign-in row shows done.
        AppConfig.cachedData = null;
        TabTaskAcitivity tab = Robolectric.buildActivity(TabTaskAcitivity.class).setup().get();
        await(() -> tab.findViewById(R.id.icon_downapp) != null);
        assertEquals(R.drawable.ic_download_2, shadowOf(((ImageView) tab.findViewById(R.id.icon_downapp)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aSecondSignTheSameDayIsRefused() {
        QianDaoDialog dialog = openDialog();
        dialog.findViewById(R.id.btn_qiandao).performClick();
        // The points reaching 100 mark the first sign as done before the page is opened.
        await(() -> user.point == 100);

        // The page now says signed: its button sends nothing; the server refuses a second sign.
        QianDaoActivity page = Robolectric.buildActivity(QianDaoActivity.class).setup().get();
        await(() -> ((LinearLayout) page.findViewById(R.id.ll_list)).getChildCount() == 7);
        // The flag is cleared so that, still false after the tap, it shows the button opened no
        // dialog.
        AppConfig.dialogShowing = false;
        page.findViewById(R.id.bt_sign).performClick();
        assertFalse(AppConfig.dialogShowing);
        boolean[] refused = {false};
        // The sign is posted directly; the error code is compared as a string, whatever type the
        // result map holds it as.
        new s7.HttpRequest(page, new s7.HttpCallback() {
            @Override
            public void onSuccess(android.util.ArrayMap<String, Object> data) {
            }

            @Override
            public void onError(android.util.ArrayMap<String, Object> result, android.content.Context context) {
                refused[0] = String.valueOf(SignRoutes.SIGNED_TODAY).equals(String.valueOf(result.get("code")));
            }
        }).execute("https://api.example/api/v3/reward/sign", null);
        await(() -> refused[0]);
        // The refused sign paid nothing more.
        assertEquals(100, user.point);
    }

    @Test
    public void aRedEnvelopeAsksForWechatThenPays() {
        installWechat();
        // Loads the user info into AppConfig.userInfo, where has_wechat is read later.
        new UserInfoLoader(RuntimeEnvironment.getApplication(), null).update();
        await(() -> AppConfig.userInfo != null);
        // Day 2 of the cycle brings a 0.30 yuan red envelope.
        streakUpToYesterday(1);
        QianDaoDialog dialog = openDialog();
        dialog.findViewById(R.id.btn_qiandao).performClick();
        await(() -> latestDialog() != null && latestDialog().findViewById(R.id.amount) != null);
        AlertDialog envelope = latestDialog();
        assertEquals("0.30", text(envelope, R.id.amount));

        // Without a bound WeChat, confirming the envelope opens the binding prompt and pays
        // nothing.
        envelope.findViewById(R.id.confirm_btn).performClick();
        AlertDialog bind = latestDialog();
        assertEquals("直接提现到您的微信钱包，请先绑定提现微信号", text(bind, R.id.message));
        bind.findViewById(R.id.ok_btn).performClick();
        // Feeds WXEntryActivity a WeChat answer carrying a code the server issued for this openid,
        // which binds WeChat to the user.
        Robolectric.buildActivity(WXEntryActivity.class, WxLoginTest.answerAsWechat(server.issueWechatCode("openid-sign"))).setup();
        await(() -> "1".equals(String.valueOf(AppConfig.userInfo.get("has_wechat"))));

        // The same envelope's confirm button now pays into WeChat.
        envelope.findViewById(R.id.confirm_btn).performClick();
        await(() -> SignRoutes.state(user).wechatPaid > 0);
        assertEquals(0.30, SignRoutes.state(user).wechatPaid, 1e-9);
        await(() -> latestDialog().findViewById(R.id.status_icon) != null);
        assertEquals("提现申请成功", text(latestDialog(), R.id.title));
    }

    @Test
    public void aReachedStreakGoalPaysFromTheSignPage() {
        // Setting the openid directly counts as a bound WeChat, so the goal pays without a binding
        // step.
        user.openid = "openid-goal";
        new UserInfoLoader(RuntimeEnvironment.getApplication(), null).update();
        await(() -> AppConfig.userInfo != null);
        // A streak of 3 has reached the first goal, so its row offers the withdrawal.
        streakUpToYesterday(3);
        QianDaoActivity page = Robolectric.buildActivity(QianDaoActivity.class).setup().get();
        LinearLayout goals = page.findViewById(R.id.ll_extlist);
        await(() -> goals.getChildCount() == 4);
        assertEquals("点击提现", ((TextView) goals.getChildAt(0).findViewById(R.id.tv_ok)).getText().toString());

        goals.getChildAt(0).performClick();
        await(() -> latestDialog() != null && latestDialog().findViewById(R.id.jd) != null);
        // The first goal pays 0.50, and afterwards its row reads 已提现.
        assertEquals("0.50", text(latestDialog(), R.id.jd));
        assertEquals(0.50, SignRoutes.state(user).wechatPaid, 1e-9);
        await(() -> "已提现".equals(((TextView) goals.getChildAt(0).findViewById(R.id.tv_ok)).getText().toString()));
    }

    @Test
    public void code40360LeadsToTheTask() {
        // Day 3 needs the sign video; the user leaves the ad before it has played.
        streakUpToYesterday(2);
        // With two days behind, today is day 3, where the server asks for a video first.
        QianDaoDialog dialog = openDialog();
        dialog.findViewById(R.id.btn_qiandao).performClick();
        Intent ad = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RewardedAdActivity.class.getName(), ad.getComponent().getClassName());
        // The ad activity is destroyed right after setup, so the video never finishes and the sign
        // is refused.
        Robolectric.buildActivity(RewardedAdActivity.class, ad).setup().destroy();
        await(() -> latestDialog() != null && latestDialog().findViewById(R.id.ok_btn) != null);
        assertEquals("今日签到需先看完一个视频", text(latestDialog(), R.id.message));

        // The prompt's button opens the task tab at VIDEO_TASK and finishes the sign dialog, with
        // no coins paid.
        latestDialog().findViewById(R.id.ok_btn).performClick();
        Intent task = shadowOf(dialog).getNextStartedActivity();
        assertEquals(TabTaskAcitivity.class.getName(), task.getComponent().getClassName());
        assertEquals(SignRoutes.VIDEO_TASK, task.getIntExtra("taskid", -1));
        assertTrue(dialog.isFinishing());
        assertEquals(0, user.point);
    }

    @Test
    public void aWeekOfSignsDayByDayThenTheWithdrawalSeesTheStreak() throws Exception {
        // The openid counts as a bound WeChat, and a cash balance of 1 is what the final
        // withdrawal takes.
        user.openid = "openid-week";
        user.cashBalance = 1;
        for (int day = 1; day <= 7; day++) {
            // Each day after the first moves time one day on, so the next sign continues the
            // streak.
            if (day > 1) later(Duration.ofDays(1));
            // The task tab's sign-in row (task 10) is to do again each day.
            assertEquals(0, call("POST", "/api/v3/zhuan2/index", "").getJSONObject("data").getJSONArray("items").getJSONObject(0).getInt("st"));
            // Kept so the wait below can tell a new dialog from the previous day's.
            AlertDialog before = latestDialog();
            openDialog().findViewById(R.id.btn_qiandao).performClick();
            if (day == 7) {
                // The task dialog: its video first, then the sign from the dialog again.
                ((LinearLayout) latestDialog().findViewById(R.id.content)).getChildAt(0).performClick();
                AdPlayer.watchNextAd();
                // The task video counts once its ad has been watched; only then does the sign go
                // through.
                await(() -> SignRoutes.state(user).videos == 1);
                openDialog().findViewById(R.id.btn_qiandao).performClick();
                // The dialog's own button, after the rows (each row has a confirm_btn too).
                ViewGroup panel = (ViewGroup) latestDialog().findViewById(R.id.content).getParent();
                // The panel's last child is the dialog's own button, not one of the rows' confirm
                // buttons.
                panel.getChildAt(panel.getChildCount() - 1).performClick();
            } else if (day > 2) AdPlayer.watchNextAd();
            // The answer is in once its reward dialog or red envelope shows; only then the day may pass.
            await(() -> latestDialog() != before && (latestDialog().findViewById(R.id.gold_reward_text) != null || latestDialog().findViewById(R.id.amount) != null));
            assertEquals(day, SignRoutes.state(user).streak);
            // Day 2 brings the 0.3 red envelope; its confirm pays into the bound WeChat before the
            // next day.
            if (day == 2) {
                latestDialog().findViewById(R.id.confirm_btn).performClick();
                await(() -> SignRoutes.state(user).wechatPaid == 0.3);
            }
        }
        TiXianNewActivity cash = Robolectric.buildActivity(TiXianNewActivity.class, new Intent().putExtra("act", "hongbao")).setup().get();
        View grid = cash.findViewById(R.id.cash_layout);
        // The withdrawal grid loads from the server; tag 1 is the option whose streak condition is
        // checked.
        await(() -> grid.findViewWithTag(1) != null);
        grid.findViewWithTag(1).performClick();
        // Seven days signed against a 3-day requirement reads "7/3".
        assertEquals("7/3", ((TextView) grid.findViewWithTag("layout_task_0").findViewById(R.id.process)).getText().toString());
        cash.findViewById(R.id.cash_withdraw_btn).performClick();
        // The withdrawal takes the whole balance of 1, leaving 0.
        await(() -> user.cashBalance == 0);
    }

    @Test
    public void calendarRemindersComeFromTheServer() {
        // A calendar provider is registered and both calendar permissions granted, so
        // CalendarHelper can write and read events.
        Robolectric.setupContentProvider(CalendarHelperTest.CalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        AppConfig.calendarEnabled = true;
        QianDaoActivity page = Robolectric.buildActivity(QianDaoActivity.class).setup().get();
        // The page is told the permission request with code 1 was granted, which sets up the
        // reminders from the server.
        page.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        await(() -> CalendarHelper.queryEventTime(page, "签到提醒") > 0);
        // Besides the daily reminder, the reminder for the 3-day streak envelope exists too.
        assertTrue(CalendarHelper.queryEventTime(page, "连续签到3天红包") > 0);
    }
}
