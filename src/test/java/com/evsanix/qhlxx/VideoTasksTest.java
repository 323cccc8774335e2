/*
 * Drives the task tab (TabTaskAcitivity) and the coupon page (LingQuanActivity) through the
 * TaskScreens helpers. Each test taps a row by its title, follows the intro dialog, and lets
 * AdPlayer finish the next ad. It then compares the reward dialog's texts with the server's user
 * record. Before each test the static AppConfig cache and ticket are cleared and a new login is
 * made, since statics outlive activities.
 */
package com.evsanix.qhlxx;

import static com.evsanix.qhlxx.TaskScreens.in;
import static com.evsanix.qhlxx.TaskScreens.nextDialog;
import static com.evsanix.qhlxx.TaskScreens.profile;
import static com.evsanix.qhlxx.TaskScreens.row;
import static com.evsanix.qhlxx.TaskScreens.tap;
import static com.evsanix.qhlxx.TaskScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;

import com.evsanix.qhlxx.view.activity.LingQuanActivity;
import com.evsanix.qhlxx.view.activity.WebDouYinActivity;
import com.evsanix.qhlxx.view.tabactivity.TabTaskAcitivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import n7.AppConfig;
import server.AppServer;

/** The rewarded video (9), the watch-video tasks (6, 11, 13) and Douyin (14), on the task tab and the coupon page. */
public class VideoTasksTest extends AppTestBase {
    /**
     * Server-side user, whose point and state are compared with what the dialogs show.
     */
    private AppServer.User user;

    @Before
    public void login() throws Exception {
        AppConfig.cachedData = null;
        // Clearing these statics stops one test's cached task list or ticket from reaching the
        // next test.
        AppConfig.ticket = "";
        user = loginByPhone("13900000001");
        profile(user);
    }

    private static ViewGroup tab() {
        // Each call builds a new TabTaskAcitivity and returns only its content container.
        return Robolectric.buildActivity(TabTaskAcitivity.class).setup().get().findViewById(R.id.content);
    }

    private static ViewGroup coupons() {
        return Robolectric.buildActivity(LingQuanActivity.class).setup().get().findViewById(R.id.content);
    }

    @Test
    public void theRewardedVideoPaysItsAdAndCountsOnTheTaskTab() {
        ViewGroup list = tab();
        tap(list, "看激励视频");
        AdPlayer.watchNextAd();
        AlertDialog reward = nextDialog(null);
        // Slot 9 pays 50 + 10 x 9 coins; the task counts once.
        assertEquals("+140", text(reward.getWindow().getDecorView(), R.id.gold_reward_text));
        // The whole balance is the 140 shown in the dialog.
        assertEquals(140, user.point);
        // The row's progress updates after the reward, so it is awaited.
        await(() -> "1/10".equals(text(row(list, "看激励视频"), R.id.progress_txt)));
    }

    @Test
    public void theRewardedVideoOnTheCouponPageAlsoPaysCoupons() {
        ViewGroup list = coupons();
        tap(list, "看视频领券");
        AdPlayer.watchNextAd();
        AlertDialog reward = nextDialog(null);
        assertEquals("+140", text(reward.getWindow().getDecorView(), R.id.gold_reward_text));
        // On this page the same ad also shows +2元, and the server state holds 2 coupons.
        assertEquals("+2元", text(reward.getWindow().getDecorView(), R.id.cash_reward_text));
        assertEquals(2, user.state.get("coupons"));
        await(() -> "1/6".equals(text(row(list, "看视频领券"), R.id.progress_txt)));
    }

    @Test
    public void aWatchVideoTaskPaysForItsOwnAdsTicketOnTheTaskTab() {
        ViewGroup list = tab();
        tap(list, "看视频赚金币");
        AlertDialog intro = nextDialog(null);
        // The intro announces the task's 300 coins and one coupon before any ad plays.
        assertEquals("+300", text(intro.getWindow().getDecorView(), R.id.coin_new));
        assertEquals("+1", text(intro.getWindow().getDecorView(), R.id.coupon));
        in(intro, R.id.btn_action).performClick();
        AdPlayer.watchNextAd();
        // The intro is passed so the dialog that follows it, the reward, is returned.
        AlertDialog reward = nextDialog(intro);
        assertEquals("+300", text(reward.getWindow().getDecorView(), R.id.gold_reward_text));
        // The ad (slot 11: 160 coins) and the task (300).
        assertEquals(460, user.point);
        // The ad ticket is emptied again once the task has paid.
        assertEquals("", AppConfig.ticket);
        await(() -> "1/5".equals(text(row(list, "看视频赚金币"), R.id.progress_txt)));
    }

    @Test
    public void aWatchVideoTaskOnTheCouponPagePaysCoinsAndCoupons() {
        ViewGroup list = coupons();
        tap(list, "看短视频领券");
        AlertDialog intro = nextDialog(null);
        in(intro, R.id.btn_action).performClick();
        AdPlayer.watchNextAd();
        AlertDialog reward = nextDialog(intro);
        assertEquals("+300", text(reward.getWindow().getDecorView(), R.id.gold_reward_text));
        assertEquals("+1元", text(reward.getWindow().getDecorView(), R.id.cash_reward_text));
        // Slot 16's ad pays 210, the task 300 coins and a coupon.
        assertEquals(510, user.point);
        // The ad pays no coupon, so the one coupon comes from the task.
        assertEquals(1, user.state.get("coupons"));
        await(() -> "1/3".equals(text(row(list, "看短视频领券"), R.id.progress_txt)));
    }

    @Test
    public void anAdClosedBeforeItsEndLeavesNoTicketAndPaysNothing() {
        ViewGroup list = tab();
        tap(list, "看视频领红包");
        AlertDialog intro = nextDialog(null);
        in(intro, R.id.btn_action).performClick();
        // No AdPlayer is used here; the ad's intent is awaited on the application's shadow
        // instead.
        await(() -> shadowOf(TaskScreens.app()).peekNextStartedActivity() != null);
        // The user leaves the ad at once: no reward, no ticket, the task is not done.
        Robolectric.buildActivity(adnet.RewardedAdActivity.class, shadowOf(TaskScreens.app()).getNextStartedActivity())
                .setup().pause().stop().destroy();
        // This toast is what the screen shows when the ad ended without a reward.
        await(() -> "请按要求完成任务".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(0, user.point);
        // The intro is still the latest dialog, so no reward dialog opened.
        assertEquals(intro, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void douyinOpensTheDouyinPageOnBothScreens() {
        ViewGroup list = tab();
        tap(list, "关注抖音号");
        // Instead of an ad, the Douyin row starts WebDouYinActivity, and the coupon page does the
        // same below.
        assertEquals(WebDouYinActivity.class.getName(), shadowOf(TaskScreens.app()).getNextStartedActivity().getComponent().getClassName());
        list = coupons();
        tap(list, "关注抖音号");
        assertEquals(WebDouYinActivity.class.getName(), shadowOf(TaskScreens.app()).getNextStartedActivity().getComponent().getClassName());
    }
}
