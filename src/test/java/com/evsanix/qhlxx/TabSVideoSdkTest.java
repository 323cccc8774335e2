package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.AppActivity;
import com.evsanix.qhlxx.fview.FloatingMagnetView;
import com.evsanix.qhlxx.view.custom.CircularProgressView;
import com.evsanix.qhlxx.view.tabactivity.TabSVideoSdkAcitivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;

import n7.AppConfig;
import server.AppServer;
import server.PocketRoutes;
import server.VideoCoinRoutes;

/** The Baidu short-video tab: the coin floater on a landing page, its red envelope, the reported counts. */
public class TabSVideoSdkTest extends AppTestBase {
    /** The server's clock: it stands still but for the test moving it as the ring's time passes. */
    static class MovableClock extends Clock {
        final long start = System.currentTimeMillis();
        long offset;

        @Override
        public ZoneId getZone() {
            return ZoneId.systemDefault();
        }

        @Override
        public Clock withZone(ZoneId zone) {
            return this;
        }

        @Override
        public Instant instant() {
            return Instant.ofEpochMilli(start + offset);
        }
    }

    private final MovableClock clock = new MovableClock();
    private MediaPlayer sound;
    private ActivityController<TabSVideoSdkAcitivity> tab;

    @Before
    public void setUp() {
        VideoCoinRoutes.ringSeconds = 2;
        AppServer.clock = clock;
        AppConfig.dialogShowing = false;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound = player);
        // Frames (and so the ring's animation) follow the clock, which only idleFor moves.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        if (tab != null) tab.pause().stop().destroy();
        ShadowChoreographer.setPaused(false);
        VideoCoinRoutes.ringSeconds = 30;
    }

    @Test
    public void aLandingPageGetsTheFloaterWhoseRingPaysCoinsWithTheSound() throws Exception {
        AppServer.User user = loginByPhone("13700006001");
        View lp = openArticle("cpu-1022-2").get().getWindow().getDecorView();
        awaitFrames(() -> lp.findViewById(R.id.progressBar) != null && "0/10".equals(text(lp, R.id.currentReadTv)));
        CircularProgressView ring = lp.findViewById(R.id.progressBar);
        assertEquals("看资讯或视频时进度条转动，转满一圈得10金币", text(lp, R.id.guideTipTv));
        // The first-use tip stays until "不再提示".
        assertEquals(View.VISIBLE, lp.findViewById(R.id.bubbleLl).getVisibility());

        // The ring fills over the server's time, then the ring's coins are paid, with the sound.
        frames(1000);
        assertEquals(50, ring.getProgress(), 5);
        ringTime();
        awaitFrames(() -> "金币+10".equals(text(lp, R.id.coinRewardTv)));
        assertEquals(View.VISIBLE, lp.findViewById(R.id.coinRewardTv).getVisibility());
        assertEquals(10, user.point);
        assertNotNull(sound);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
        // 2 s later the label goes and the next ring starts by itself.
        frames(2100);
        assertEquals(View.INVISIBLE, lp.findViewById(R.id.coinRewardTv).getVisibility());
        assertEquals("1/10", text(lp, R.id.currentReadTv));
        ringTime();
        awaitFrames(() -> user.point == 20);

        lp.findViewById(R.id.confirmTv).performClick();
        assertEquals(View.GONE, lp.findViewById(R.id.bubbleLl).getVisibility());
        // The coin dialog's 今日已领: the coins the rings paid today.
        floater(lp).performClick();
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        awaitFrames(() -> "20".equals(text(dialog, R.id.totalCoinTv)));
    }

    @Test
    public void everyFifthRingEarnsARedEnvelopeOpenedAfterAnAd() throws Exception {
        AppServer.User user = loginByPhone("13700006002");
        for (int i = 0; i < VideoCoinRoutes.ENVELOPE_EVERY - 1; i++) payRing();
        View lp = openArticle("cpu-1022-2").get().getWindow().getDecorView();
        awaitFrames(() -> lp.findViewById(R.id.progressBar) != null && "4/10".equals(text(lp, R.id.currentReadTv)));
        assertEquals(View.VISIBLE, lp.findViewById(R.id.tipKnifeIv).getVisibility());
        ringTime();
        // The fifth ring: the floater shows the coin chest, and a tap offers the envelope.
        awaitFrames(() -> lp.findViewById(R.id.coinIv).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, lp.findViewById(R.id.pendingClaimIv).getVisibility());
        assertEquals(View.VISIBLE, lp.findViewById(R.id.pointTipIv).getVisibility());
        int before = user.point;
        floater(lp).performClick();
        View prompt = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        prompt.findViewById(R.id.signIcon).performClick();
        AdPlayer.watchNextAd();
        // Slot 7's ad pays 120 coins; the envelope 100 coins and 0.3 yuan, shown in the reward dialog.
        awaitFrames(() -> ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewById(R.id.gold_reward_text) != null);
        View reward = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertEquals("+100", text(reward, R.id.gold_reward_text));
        assertEquals("+0.3元", text(reward, R.id.cash_reward_text));
        assertEquals(before + 120 + 100, user.point);
        assertEquals(0.3, user.cashBalance, 1e-9);
        awaitFrames(() -> lp.findViewById(R.id.tipKnifeIv).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, lp.findViewById(R.id.pointTipIv).getVisibility());
        // 今日已领 counts the coins of the rings and the envelope.
        assertEquals(150, get("/api/v2/video/coin").getJSONObject("data").getInt("today_video_total"));
        // A second opening without another envelope is refused.
        assertEquals(VideoCoinRoutes.NO_ENVELOPE, get("/api/v2/video/redenv").getInt("code"));
    }

    @Test
    public void articlesOpenedAreReportedWhenTheLandingPageCloses() throws Exception {
        AppServer.User user = loginByPhone("13700006003");
        ActivityController<AppActivity> first = openArticle("cpu-1022-2");
        awaitFrames(() -> "0/10".equals(text(first.get().getWindow().getDecorView(), R.id.currentReadTv)));
        // The page reports its opening jump once it has shown.
        frames(1000);
        first.pause().stop().destroy();
        // Another article's "jump" and exit: reported as one count each time.
        ActivityController<AppActivity> second = openArticle("cpu-1022-4");
        awaitFrames(() -> "0/10".equals(text(second.get().getWindow().getDecorView(), R.id.currentReadTv)));
        frames(1000);
        second.pause().stop().destroy();
        awaitFrames(() -> VideoCoinRoutes.views(user) == 2);
    }

    @Test
    public void theLuckyBagOpensThenCountsDownToTheNext() throws Exception {
        AppServer.User user = loginByPhone("13700006006");
        tab = Robolectric.buildActivity(TabSVideoSdkAcitivity.class).setup();
        View header = tab.get().getWindow().getDecorView();
        awaitFrames(() -> "点击开启福袋".equals(text(header, R.id.checkInTv)));
        header.findViewById(R.id.checkInIv).performClick();
        assertTrue(AppConfig.dialogShowing);
        // The bag's animation plays to its end, then the bag opens: its coins in the reward dialog.
        awaitFrames(() -> user.point == PocketRoutes.COIN && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gold_reward_text) != null);
        View reward = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertEquals("+" + PocketRoutes.COIN, text(reward, R.id.gold_reward_text));
        assertEquals("开启福袋", text(reward, R.id.reward_tip));
        frames(3100);
        reward.findViewById(R.id.close_btn).performClick();
        assertFalse(AppConfig.dialogShowing);
        // The next bag counts down; its dialog opens and closes.
        awaitFrames(() -> "看资讯 00:10:00".equals(text(header, R.id.checkInTv)));
        header.findViewById(R.id.checkInIv).performClick();
        View countdown = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertEquals("00:10:00", text(countdown, R.id.time));
        countdown.findViewById(R.id.confirmIcon).performClick();
        assertFalse(AppConfig.dialogShowing);
    }

    // ---- the rules the floater rests on

    @Test
    public void aRingPaysOnceWithItsOwnTicketAfterItsTimeAndStopsAtTheDayCap() throws Exception {
        AppServer.User user = loginByPhone("13700006004");
        String ticket = get("/api/v2/video/coin").getJSONObject("data").getString("ticket");
        assertEquals(VideoCoinRoutes.TOO_EARLY, get("/api/v2/video/coin?ticket=" + ticket).getInt("code"));
        ticket = get("/api/v2/video/coin").getJSONObject("data").getString("ticket");
        String older = ticket;
        ticket = get("/api/v2/video/coin").getJSONObject("data").getString("ticket");
        ringTime();
        // Only the latest ticket pays, once.
        assertEquals(VideoCoinRoutes.BAD_TICKET, get("/api/v2/video/coin?ticket=" + older).getInt("code"));
        assertEquals(VideoCoinRoutes.RING_COIN, get("/api/v2/video/coin?ticket=" + ticket).getJSONObject("data").getInt("reward"));
        assertEquals(VideoCoinRoutes.BAD_TICKET, get("/api/v2/video/coin?ticket=" + ticket).getInt("code"));
        for (int i = 1; i < VideoCoinRoutes.RING_CAP; i++) payRing();
        JSONObject day = get("/api/v2/video/coin").getJSONObject("data");
        assertEquals(1, day.getInt("status"));
        assertFalse(day.has("ticket"));
        assertEquals(VideoCoinRoutes.RING_CAP * VideoCoinRoutes.RING_COIN, day.getInt("today_video_coin"));
        // Two envelopes ready, none opened without the ad.
        assertEquals(2, day.getInt("type"));
        assertEquals(VideoCoinRoutes.NO_AD, get("/api/v2/video/redenv").getInt("code"));
        assertEquals(VideoCoinRoutes.RING_CAP * VideoCoinRoutes.RING_COIN, user.point);
        // The next day starts again.
        clock.offset += Duration.ofDays(1).toMillis();
        assertEquals(0, get("/api/v2/video/coin").getJSONObject("data").getInt("status"));
    }

    @Test
    public void theFloaterStopsAtTheCapAndShowsTomorrow() throws Exception {
        loginByPhone("13700006005");
        for (int i = 0; i < VideoCoinRoutes.RING_CAP; i++) payRing();
        View lp = openArticle("cpu-1022-2").get().getWindow().getDecorView();
        awaitFrames(() -> lp.findViewById(R.id.tipTv) != null && "明天再领".equals(text(lp, R.id.tipTv)));
        frames(3000);
        assertEquals(0, ((CircularProgressView) lp.findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void loggedOutTheFloaterAsksForLoginAndTheServerRefuses() throws Exception {
        View lp = openArticle("cpu-1022-2").get().getWindow().getDecorView();
        awaitFrames(() -> lp.findViewById(R.id.tipTv) != null && "登录领金币".equals(text(lp, R.id.tipTv)));
        frames(3000);
        assertEquals(0, ((CircularProgressView) lp.findViewById(R.id.progressBar)).getProgress());
        for (String path : new String[]{"/api/v2/video/coin", "/api/v2/video/redenv", "/api/v2/video/count?v=1"})
            assertEquals(AppServer.NOT_LOGGED_IN, get(path).getInt("code"));
    }

    // ---- helpers

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The floating coin widget that the tab put on the landing page. */
    private static FloatingMagnetView floater(View lp) {
        ViewGroup content = lp.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof FloatingMagnetView) return (FloatingMagnetView) content.getChildAt(i);
        throw new AssertionError("no floater");
    }

    /** Opens the tab, taps the feed item, and plays the system: its landing page starts in front. */
    private ActivityController<AppActivity> openArticle(String contentId) {
        if (tab == null) tab = Robolectric.buildActivity(TabSVideoSdkAcitivity.class).setup();
        RelativeLayout feed = tab.get().findViewById(R.id.listViewContainer);
        awaitFrames(() -> feed.findViewWithTag(contentId) != null);
        feed.findViewWithTag(contentId).performClick();
        Intent lp = shadowOf(tab.get()).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), lp.getComponent().getClassName());
        ActivityController<AppActivity> page = Robolectric.buildActivity(AppActivity.class, lp).create().start().postCreate(null).resume();
        // The page takes a second to load before it reports (act "jump"); the tab's watch finds it meanwhile.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return page.visible().topActivityResumed(true);
    }

    /** The ring's time passes for the server; the frames for the app. */
    private void ringTime() {
        clock.offset += VideoCoinRoutes.ringSeconds * 1000L;
        frames(VideoCoinRoutes.ringSeconds * 1000L + 100);
    }

    /** Pays one ring through the server, as another landing page would. */
    private void payRing() throws Exception {
        String ticket = get("/api/v2/video/coin").getJSONObject("data").getString("ticket");
        clock.offset += VideoCoinRoutes.ringSeconds * 1000L;
        assertEquals(0, get("/api/v2/video/coin?ticket=" + ticket).getInt("code"));
    }

    private JSONObject get(String path) throws Exception {
        return call("GET", path, null);
    }
}
