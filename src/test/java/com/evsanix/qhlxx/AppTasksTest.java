/*
 * Each test taps a task on a screen, starts its ad from the intro dialog's action button and
 * installs the game while AdPlayer plays the ad. It then launches the game, comes back, and checks
 * each dialog's texts and the user's coins and coupons on the server. Dialogs come one after
 * another through nextDialog, which is given the one before. Time in the game is counted three
 * ways: by the server's clock after serverLater for task 27, by usage statistics for task 30, and
 * by the screen's own clock, moved with idleFor, for task 31.
 */
package com.evsanix.qhlxx;

import static com.evsanix.qhlxx.TaskScreens.app;
import static com.evsanix.qhlxx.TaskScreens.in;
import static com.evsanix.qhlxx.TaskScreens.install;
import static com.evsanix.qhlxx.TaskScreens.installWatched;
import static com.evsanix.qhlxx.TaskScreens.nextDialog;
import static com.evsanix.qhlxx.TaskScreens.profile;
import static com.evsanix.qhlxx.TaskScreens.tap;
import static com.evsanix.qhlxx.TaskScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.evsanix.qhlxx.view.activity.LingQuanActivity;
import com.evsanix.qhlxx.view.tabactivity.TabTaskAcitivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;

import n7.AppConfig;
import server.AppServer;
import server.VideoTaskRoutes;

/**
 * The install task (27) and the trial tasks (30, 31), on the task tab and the coupon page. The
 * screens' classes are instrumented so that their wall clock is the test's (idleFor moves it on).
 */
@Config(instrumentedPackages = "com.evsanix.qhlxx.view")
public class AppTasksTest extends AppTestBase {
    /**
     * The app every task here installs and launches.
     */
    private static final String GAME = "com.example.game";
    private AppServer.User user;

    @Before
    public void login() throws Exception {
        // Cleared before logging in so no data cached by an earlier test is reused.
        AppConfig.cachedData = null;
        user = loginByPhone("13900000002");
        profile(user);
    }

    /** The server's time moves on (the real clock plus that much). */
    private static void serverLater(int seconds) {
        later(Duration.ofSeconds(seconds));
    }

    /** The user comes back from the other app. */
    private static void comeBack(ActivityController<?> screen) {
        // Runs the lifecycle calls of leaving and returning to the activity, so the screen goes
        // through what it does when the user returns from another app.
        screen.pause().stop().restart().start().resume();
    }

    private static void assertLaunched(String pkg) {
        // Takes the intent off the queue, so a later check sees only newer launches.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(pkg, next.getComponent().getPackageName());
    }

    /** The app can no longer be launched (removed): the launch button says so and launches nothing; then it is back. */
    private static void launchWithTheAppRemoved(AlertDialog waiting) {
        // Without its launcher activity the game cannot be started, as if it had been uninstalled.
        shadowOf(app().getPackageManager()).removeActivity(new ComponentName(GAME, GAME + ".MainActivity"));
        in(waiting, R.id.btn_action).performClick();
        assertEquals("找不到该APP，请勿卸载", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        // The game is launchable again for the steps that follow.
        install(GAME);
    }

    /** During the ad the user installs its app; the server has heard of it before the ad ends. */
    private Runnable installsDuringTheAd(int task) {
        // Runs inside AdPlayer while the ad shows: the screen must be watching for the game's
        // install before it happens, and must stop watching once it has.
        return () -> {
            await(() -> installWatched(GAME));
            install(GAME);
            await(() -> !installWatched(GAME));
            // Only task 27 also waits until the server's task record shows the install.
            if (task == 27) await(() -> VideoTaskRoutes.run(user, 27).installed);
        };
    }

    @Test
    public void theInstallTaskPaysTheAdShareThenTheRestAfterAMinuteInTheApp() {
        ActivityController<TabTaskAcitivity> screen = Robolectric.buildActivity(TabTaskAcitivity.class).setup();
        tap(screen.get().findViewById(R.id.content), "下载APP");
        AlertDialog intro = nextDialog(null);
        // The intro shows the whole reward: 1000 coins, 200 paid with the ad and 800 after a
        // minute in the game.
        assertEquals("+1000", text(intro.getWindow().getDecorView(), R.id.coin_new));
        assertEquals("+3", text(intro.getWindow().getDecorView(), R.id.coupon));
        in(intro, R.id.btn_action).performClick();
        AdPlayer.watchNextAd(installsDuringTheAd(27));

        AlertDialog result = nextDialog(intro);
        assertEquals("+200", text(result.getWindow().getDecorView(), R.id.jinbi2));
        // The coins still to come: 1000 - 200 = 800.
        assertEquals("金币:800", text(result.getWindow().getDecorView(), R.id.coin));
        assertEquals("提现券:2", text(result.getWindow().getDecorView(), R.id.coupon2));
        // Slot 25's ad pays 300, the task's ad share 200.
        assertEquals(500, user.point);
        in(result, R.id.btn_action).performClick();
        // The result dialog's button launches the game, and the dialog then closes.
        assertLaunched(GAME);
        await(() -> !result.isShowing());

        // 61 seconds on the server's clock is past the minute the task asks for.
        serverLater(61);
        comeBack(screen);
        AlertDialog reward = nextDialog(result);
        assertEquals("+800", text(reward.getWindow().getDecorView(), R.id.gold_reward_text));
        // 500 from the ads plus 800 from the task.
        assertEquals(1300, user.point);
    }

    @Test
    public void onTheCouponPageAShortPlayLeavesTheRewardPendingUntilTheMinuteIsPlayed() {
        ActivityController<LingQuanActivity> screen = Robolectric.buildActivity(LingQuanActivity.class).setup();
        tap(screen.get().findViewById(R.id.content), "下载APP");
        AlertDialog intro = nextDialog(null);
        in(intro, R.id.btn_action).performClick();
        AdPlayer.watchNextAd(installsDuringTheAd(27));
        AlertDialog result = nextDialog(intro);
        in(result, R.id.btn_action).performClick();
        assertLaunched(GAME);
        await(() -> !result.isShowing());

        // 20 seconds is short of the minute, so coming back shows a pending dialog with the time
        // played.
        serverLater(20);
        comeBack(screen);
        AlertDialog pending = nextDialog(result);
        assertEquals("待领奖励", text(pending.getWindow().getDecorView(), R.id.title));
        assertEquals("已试玩20秒", text(pending.getWindow().getDecorView(), R.id.time));
        // Its button launches the game again for the rest.
        in(pending, R.id.btn_action).performClick();
        assertLaunched(GAME);
        await(() -> !pending.isShowing());

        // Another 45 seconds makes 65, past the minute, and the reward dialog follows.
        serverLater(45);
        comeBack(screen);
        AlertDialog reward = nextDialog(pending);
        assertEquals("+800", text(reward.getWindow().getDecorView(), R.id.gold_reward_text));
        assertEquals("+2元", text(reward.getWindow().getDecorView(), R.id.cash_reward_text));
        // The user now holds 3 coupons, the number task 27's intro offers.
        assertEquals(3, user.state.get("coupons"));
    }

    /**
     * Adds one usage record for pkg spanning an hour either side of now with ms in the foreground,
     * as the usage statistics service would report it.
     */
    private static void foreground(String pkg, long ms) {
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE));
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(now - 3600_000).setLastTimeStamp(now + 3600_000).setTotalTimeInForeground(ms).build());
    }

    /**
     * Sets this app's usage-statistics app-op mode, which decides whether the screen may read
     * usage.
     */
    private static void usageAccess(int mode) {
        AppOpsManager ops = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), mode);
    }

    @Test
    public void theRegisterTaskAsksForUsageAccessAndTimesTheAppByItsUsage() {
        // With usage access denied, the first tap on the intro asks for it instead of starting an
        // ad.
        usageAccess(AppOpsManager.MODE_IGNORED);
        ActivityController<TabTaskAcitivity> screen = Robolectric.buildActivity(TabTaskAcitivity.class).setup();
        tap(screen.get().findViewById(R.id.content), "注册APP");
        AlertDialog intro = nextDialog(null);
        assertEquals("+800", text(intro.getWindow().getDecorView(), R.id.coin_new));
        assertEquals("+2", text(intro.getWindow().getDecorView(), R.id.coupon));
        in(intro, R.id.btn_action).performClick();
        AlertDialog access = nextDialog(intro);
        assertEquals("开启系统权限", text(access.getWindow().getDecorView(), R.id.title));
        in(access, R.id.btn_action).performClick();
        // The permission dialog's button opens the system's usage access settings.
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(app()).getNextStartedActivity().getAction());

        usageAccess(AppOpsManager.MODE_ALLOWED);
        // With access granted the same intro button now starts the ad.
        in(intro, R.id.btn_action).performClick();
        AdPlayer.watchNextAd(installsDuringTheAd(30));
        // Nothing played yet: the whole minute is left.
        AlertDialog waiting = nextDialog(intro);
        assertEquals("还差一步◎即可领奖", text(waiting.getWindow().getDecorView(), R.id.title));
        assertTrue(text(waiting.getWindow().getDecorView(), R.id.task_desc).contains("体验60秒"));

        launchWithTheAppRemoved(waiting);
        in(waiting, R.id.btn_action).performClick();
        assertLaunched(GAME);
        // The usage record says 25 seconds while the server's clock moves 100; the dialog shows 60
        // - 25 = 35 left, so usage, not the server's clock, decides.
        foreground(GAME, 25_000);
        serverLater(100);
        comeBack(screen);
        // 25 seconds played: 35 are left.
        await(() -> text(waiting.getWindow().getDecorView(), R.id.task_desc).contains("体验35秒"));

        in(waiting, R.id.btn_action).performClick();
        // A new usage record of 40 seconds; after coming back the reward dialog shows.
        foreground(GAME, 40_000);
        comeBack(screen);
        AlertDialog reward = nextDialog(waiting);
        assertEquals("+800", text(reward.getWindow().getDecorView(), R.id.gold_reward_text));
        assertEquals("+2元", text(reward.getWindow().getDecorView(), R.id.cash_reward_text));
        // The ad's 340 plus the task's 800.
        assertEquals(340 + 800, user.point);
    }

    @Test
    public void theTrialTaskOnTheCouponPageTimesTheAppByTheClock() {
        // Task 31 needs no usage access.
        usageAccess(AppOpsManager.MODE_IGNORED);
        ActivityController<LingQuanActivity> screen = Robolectric.buildActivity(LingQuanActivity.class).setup();
        tap(screen.get().findViewById(R.id.content), "试玩APP");
        AlertDialog intro = nextDialog(null);
        assertEquals("+600", text(intro.getWindow().getDecorView(), R.id.coin_new));
        in(intro, R.id.btn_action).performClick();
        AdPlayer.watchNextAd(installsDuringTheAd(31));
        AlertDialog waiting = nextDialog(intro);
        // The seconds shown depend on the clock, so only the wording is checked.
        assertTrue(java.util.regex.Pattern.compile("体验\\d+秒").matcher(text(waiting.getWindow().getDecorView(), R.id.task_desc)).find());

        launchWithTheAppRemoved(waiting);
        in(waiting, R.id.btn_action).performClick();
        assertLaunched(GAME);
        // 61 seconds pass on the looper's clock, which the instrumented screens read as wall time,
        // so the minute is over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        serverLater(100);
        comeBack(screen);
        AlertDialog reward = nextDialog(waiting);
        assertEquals("+600", text(reward.getWindow().getDecorView(), R.id.gold_reward_text));
        assertEquals("+2元", text(reward.getWindow().getDecorView(), R.id.cash_reward_text));
        // Slot 30's ad pays 350.
        assertEquals(350 + 600, user.point);
        assertEquals(2, user.state.get("coupons"));
    }
}
