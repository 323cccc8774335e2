/*
 * Drives TabHomeSdkActivity under Robolectric: its native channel feed, its web feed, and the coin
 * floater it puts on an article's landing page. The tests share static state:
 * NewsCoinRoutes.ringSeconds is set to 3 before each test and set back afterwards, and
 * openSecondArticle pauses the Choreographer, which restore resumes. The tab activity is kept in
 * controller and the landing page in page. The reflective helpers read the tab's private fields
 * through controller, so they work only after a test has built it. Coin and jump totals are read
 * straight from the server's user and route state.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.AppActivity;
import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.evsanix.qhlxx.fview.FloatingMagnetView;
import com.evsanix.qhlxx.view.WxLoginActivity;
import com.evsanix.qhlxx.view.activity.bdnews.RefreshAndLoadMoreView;
import com.evsanix.qhlxx.view.custom.CircularProgressView;
import com.evsanix.qhlxx.view.tabactivity.TabHomeSdkActivity;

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
import server.NewsCoinRoutes;
import server.PocketRoutes;

/** The SDK home tab: its feeds, and the coin floater on a landing page (ring, cap, red envelope, jump count). */
public class TabHomeSdkTest extends AppTestBase {
    /**
     * Holds the tab activity built by the current test; restore destroys it, and field and
     * coinSound read from it.
     */
    private ActivityController<TabHomeSdkActivity> controller;

    @Before
    public void shortRings() {
        // A 3 s ring lets frames(1500) land at about half a turn and frames(3100) just past a full
        // one.
        NewsCoinRoutes.ringSeconds = 3;
        // The coin sound: the player knows the asset as a short clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @After
    public void restore() {
        // The value is static, so it is reset here; otherwise the short ring would carry into
        // later tests.
        NewsCoinRoutes.ringSeconds = 15;
        // Undoes the pause that openSecondArticle sets, so frames in later tests run on their own
        // again.
        ShadowChoreographer.setPaused(false);
        // Stays null when a test fails before building the activity.
        if (controller != null) controller.destroy();
    }

    @Test
    public void nativeFeedPagesOnLoadMoreAndFollowsTheChannel() throws Exception {
        // Channel tabs switch the home tab to the native list with a channel bar;
        // openSecondArticle turns them off for the web feed.
        AppConfig.useChannelTabs = true;
        controller = Robolectric.buildActivity(TabHomeSdkActivity.class).setup();
        RefreshAndLoadMoreView refresh = controller.get().findViewById(R.id.refreshAndLoadMoreView);
        ListView feed = refresh.getListView();
        // One page is 15 rows; rows leaves out the load-more footer.
        await(() -> rows(feed) == 15);
        // Scrolled to the end: the next page is appended.
        feed.setSelection(14);
        frames(100);
        // Robolectric does not scroll by itself, so the idle scroll event is handed straight to
        // the list's listener; idle at the last row is what asks for the next page.
        shadowOf(feed).getOnScrollListener().onScrollStateChanged(feed, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> rows(feed) == 30);
        // Position 15 is the first item of page two, so numbering carries across pages: its title
        // ends in 16.
        assertEquals("频道1022 · 资讯 16", title(feed, 15));
        // Another channel starts again at its first page.
        ((ViewGroup) controller.get().findViewById(R.id.channelBarLl)).getChildAt(2).performClick();
        // Bar child 2 is channel 1002, and its list starts over at 15 rows with item 1.
        await(() -> rows(feed) == 15 && title(feed, 0).equals("频道1002 · 资讯 1"));

        // A news item with two pictures shows in the one-picture row.
        IBasicCPUData onePic = (IBasicCPUData) feed.getItemAtPosition(1);
        // Item 1 in the activity's private items list is replaced by a proxy that answers
        // getImageUrls with two URLs and passes every other call on to the original item.
        java.lang.reflect.Field items = TabHomeSdkActivity.class.getDeclaredField("items");
        items.setAccessible(true);
        ((java.util.List<IBasicCPUData>) items.get(controller.get())).set(1, (IBasicCPUData) java.lang.reflect.Proxy.newProxyInstance(
                IBasicCPUData.class.getClassLoader(), new Class<?>[]{IBasicCPUData.class},
                (proxy, m, args) -> m.getName().equals("getImageUrls") ? java.util.Arrays.asList("a.jpg", "b.jpg") : m.invoke(onePic, args)));
        // getView with a null convertView inflates a fresh row; finding bdnews_image means the
        // two-picture item got the one-picture layout.
        assertNotNull(feed.getAdapter().getView(1, null, feed).findViewById(R.id.bdnews_image));
    }

    @Test
    public void aLandingPageShowsTheFloaterWhoseRingPaysCoinsWithTheSoundAndJumpsAreReported() throws Exception {
        AppServer.User user = loginByPhone("13700005551");
        View lp = openSecondArticle();
        CircularProgressView ring = lp.findViewById(R.id.progressBar);
        // When logged in the tip stays empty; logged out it reads 登录领金币.
        assertEquals("", ((TextView) lp.findViewById(R.id.tipTv)).getText().toString());
        // The ring fills over the server's time (3 s), then one ring's coins are paid.
        frames(1500);
        // 1500 of the 3000 ms ring gives progress 50, with 10 either way allowed; no coins are
        // paid before the ring is full.
        assertEquals(50, ring.getProgress(), 10);
        assertEquals(0, user.point);
        // The extra 1600 ms makes 3100 ms in all, past the 3 s ring, so the claim is sent.
        frames(1600);
        awaitFrames(() -> user.point == NewsCoinRoutes.RING_COINS);
        awaitFrames(() -> text(lp, R.id.coinRewardTv).equals("金币+" + NewsCoinRoutes.RING_COINS));
        assertEquals(View.VISIBLE, lp.findViewById(R.id.coinRewardTv).getVisibility());
        assertTrue(coinSound().isPlaying());
        frames(2100);
        assertEquals("1/3", text(lp, R.id.currentReadTv));

        // A related article opened in the page is a jump: counted, and the ring turns again.
        lp.findViewWithTag(AppActivity.RELATED_TAG).performClick();
        frames(500);
        assertTrue(ring.getProgress() > 0);
        // The page's opening jump counts too, once the page has shown; leaving reports both.
        assertEquals(2, (int) field("jumpCount"));
        page.pause().stop().destroy();
        // Destroying the page reports the jumps: the server counts 2 for the user and the tab
        // resets its counter to 0.
        await(() -> NewsCoinRoutes.jumps(user) == 2 && (int) field("jumpCount") == 0);
    }

    @Test
    public void theRingStopsAtSingleNumAndTheRedEnvelopeDialogPlaysAnAdAndPays() throws Exception {
        AppServer.User user = loginByPhone("13700005552");
        View lp = openSecondArticle();
        CircularProgressView ring = lp.findViewById(R.id.progressBar);
        // Each pass turns one ring for 3100 ms; after ring i the user holds i times RING_COINS,
        // e.g. 2 rings pay 2 * RING_COINS.
        for (int i = 1; i <= NewsCoinRoutes.SINGLE_NUM; i++) {
            // The guide tip turns the ring again (as reading on does).
            if (i > 1) lp.findViewById(R.id.guideTipTv).performClick();
            frames(3100);
            int paid = i * NewsCoinRoutes.RING_COINS;
            awaitFrames(() -> user.point == paid && lp.findViewById(R.id.coinRewardTv).getVisibility() == View.VISIBLE);
            String shown = i + "/3";
            // Either the count shows i/3 or, once the cap is reached, the claim view is shown in
            // its place.
            awaitFrames(() -> shown.equals(text(lp, R.id.currentReadTv)) || lp.findViewById(R.id.contentWrap).getVisibility() == View.VISIBLE);
        }
        // At the cap: the claim shows, and reading on turns no ring.
        assertEquals(View.VISIBLE, lp.findViewById(R.id.contentWrap).getVisibility());
        assertEquals(View.VISIBLE, lp.findViewById(R.id.coinIv).getVisibility());
        lp.findViewById(R.id.guideTipTv).performClick();
        frames(1000);
        // With no ring started, progress stays at 0 after 1000 ms of frames.
        assertEquals(0, ring.getProgress());

        // The float opens the red envelope; its ad is played, then the envelope pays.
        floater(lp).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog.getWindow().findViewById(R.id.signIcon));
        dialog.getWindow().findViewById(R.id.signIcon).performClick();
        AdPlayer.watchNextAd();
        int beforeEnvelope = NewsCoinRoutes.SINGLE_NUM * NewsCoinRoutes.RING_COINS + 110;
        // The wait needs both the envelope's coins on top of the earlier total and the prompt
        // dialog closed.
        awaitFrames(() -> user.point == beforeEnvelope + NewsCoinRoutes.ENVELOPE_COINS && !dialog.isShowing());
        assertEquals(NewsCoinRoutes.ENVELOPE_CASH, user.cashBalance, 0.001);
        // Paying the envelope resets the ring count to 0/3.
        assertEquals("0/3", text(lp, R.id.currentReadTv));
        AlertDialog reward = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("+" + NewsCoinRoutes.ENVELOPE_COINS, text(reward.getWindow().getDecorView(), R.id.gold_reward_text));
        assertEquals("+0.1元", text(reward.getWindow().getDecorView(), R.id.cash_reward_text));
        frames(3000);
        reward.getWindow().findViewById(R.id.close_btn).performClick();
        assertFalse(reward.isShowing());
    }

    @Test
    public void theLuckyBagOpensThenCountsDownThenSaysTomorrow() throws Exception {
        AppServer.User user = loginByPhone("13700005553");
        // The flag is static; it is cleared so a value left by an earlier test does not carry in,
        // and the countdown check below expects it false again.
        AppConfig.dialogShowing = false;
        // A fixed server clock makes the countdown text fixed; the finally block puts the system
        // clock back for later tests.
        AppServer.clock = Clock.fixed(Instant.parse("2024-05-06T10:00:00Z"), ZoneId.systemDefault());
        try {
            controller = Robolectric.buildActivity(TabHomeSdkActivity.class).setup();
            TabHomeSdkActivity home = controller.get();
            await(() -> "点击开启福袋".equals(text(home.getWindow().getDecorView(), R.id.checkInTv)));

            // The bag opens in the Lottie dialog; when it has played, the claim pays and the reward shows.
            home.findViewById(R.id.checkInIv).performClick();
            AlertDialog bag = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(bag.getWindow().findViewById(R.id.bagLav));
            await(() -> {
                // The main looper is moved 100 ms per poll so the bag's Lottie animation advances
                // until the dialog closes itself.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return !bag.isShowing();
            });
            // The reward is a new dialog, different from the bag, shown once the server has paid
            // PocketRoutes.COIN.
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != bag && user.point == PocketRoutes.COIN);
            AlertDialog reward = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("+" + PocketRoutes.COIN, text(reward.getWindow().getDecorView(), R.id.gold_reward_text));
            assertEquals("开启福袋", text(reward.getWindow().getDecorView(), R.id.reward_tip));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            reward.getWindow().findViewById(R.id.close_btn).performClick();

            // Waiting: the label, the balance and the countdown dialog.
            await(() -> "看资讯 00:10:00".equals(text(home.getWindow().getDecorView(), R.id.checkInTv))
                    && String.valueOf(PocketRoutes.COIN).equals(text(home.getWindow().getDecorView(), R.id.pointTv)));
            home.findViewById(R.id.checkInIv).performClick();
            AlertDialog countdown = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("00:10:00", text(countdown.getWindow().getDecorView(), R.id.time));
            countdown.getWindow().findViewById(R.id.confirmIcon).performClick();
            assertFalse(countdown.isShowing());
            assertFalse(AppConfig.dialogShowing);

            // Done for the day.
            PocketRoutes.pocket(user).count = PocketRoutes.LIMIT;
            controller.pause().resume();
            await(() -> "明天再领".equals(text(home.getWindow().getDecorView(), R.id.checkInTv)));
        } finally {
            AppServer.clock = Clock.systemDefaultZone();
        }
    }

    @Test
    public void loggedOutTheFloaterAsksForALoginAndNoRingTurns() {
        // No login here, so openSecondArticle skips waiting for pendingClaimIv.
        View lp = openSecondArticle();
        assertEquals("登录领金币", text(lp, R.id.tipTv));
        // 4000 ms is longer than the 3 s ring, yet the ring stays empty.
        frames(4000);
        assertEquals(0, ((CircularProgressView) lp.findViewById(R.id.progressBar)).getProgress());
        lp.findViewById(R.id.tipTv).performClick();
        // The login screen is started from the tab activity, not from the landing page.
        Intent login = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WxLoginActivity.class.getName(), login.getComponent().getClassName());
    }

    /**
     * The landing page built by openSecondArticle; restore does not destroy it, so a test that
     * needs its exit report closes it itself.
     */
    private ActivityController<AppActivity> page;

    /** Opens the web feed's second item (an article) and waits for the floater on its landing page. */
    private View openSecondArticle() {
        AppConfig.useChannelTabs = false;
        // Frames (and so the ring's animation) follow the clock, which only idleFor moves.
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(TabHomeSdkActivity.class).setup();
        RelativeLayout feed = controller.get().findViewById(R.id.listViewContainer);
        // The web feed tags each item with its content id; the second item of channel 1022 is
        // waited for before the tap.
        awaitFrames(() -> feed.findViewWithTag("cpu-1022-2") != null);
        feed.findViewWithTag("cpu-1022-2").performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        // The landing page is built from the intent the tab started, so it carries what the feed
        // item set.
        page = Robolectric.buildActivity(AppActivity.class, intent).setup();
        View lp = page.get().getWindow().getDecorView();
        // The floater's views must exist, and when logged in the pending-claim icon must show
        // before the test goes on.
        awaitFrames(() -> lp.findViewById(R.id.progressBar) != null && lp.findViewById(R.id.tipTv) != null
                && (!AppConfig.loggedIn || lp.findViewById(R.id.pendingClaimIv).getVisibility() == View.VISIBLE));
        return lp;
    }

    /**
     * Climbs from the coin icon through its parents to the floating widget that holds it; with no
     * such parent, getParent runs out and the cast fails.
     */
    private static View floater(View lp) {
        View v = lp.findViewById(R.id.coinIv);
        while (!(v instanceof FloatingMagnetView)) v = (View) v.getParent();
        return v;
    }

    /**
     * Wraps reflective exceptions as RuntimeException so the call can sit inside await lambdas.
     */
    private Object field(String name) {
        try {
            java.lang.reflect.Field f = TabHomeSdkActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(controller.get());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private MediaPlayer coinSound() throws Exception {
        java.lang.reflect.Field f = TabHomeSdkActivity.class.getDeclaredField("coinSound");
        f.setAccessible(true);
        return (MediaPlayer) f.get(controller.get());
    }

    private static int rows(ListView feed) {
        // The load-more footer counts in getCount, so it is subtracted.
        return feed.getCount() - feed.getFooterViewsCount();
    }

    private static String title(ListView feed, int position) {
        return ((IBasicCPUData) feed.getItemAtPosition(position)).getTitle();
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not found.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
