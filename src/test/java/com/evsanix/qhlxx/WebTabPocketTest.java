/*
 * Checks the lucky-bag button on both web tabs through one shared round, bagRound, which takes
 * each tab's view ids and a phone number of its own. @Before clears the static
 * AppConfig.dialogShowing flag and pins AppServer.clock, so the server's countdown does not depend
 * on when the test runs. A round logs in and waits for the ready label. It opens the bag dialog
 * and steps the looper until the animation dismisses it. It then checks the reward dialog and the
 * credited coins, then the countdown state, and last the state after the daily limit is forced on
 * the server. The logged-out test expects both buttons to start WxLoginActivity and set no dialog
 * flag.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.evsanix.qhlxx.view.BaseActivity;
import com.evsanix.qhlxx.view.WxLoginActivity;
import com.evsanix.qhlxx.view.tabactivity.TabHomeActivity;
import com.evsanix.qhlxx.view.tabactivity.TabSVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;

import n7.AppConfig;
import server.AppServer;
import server.PocketRoutes;

/** The lucky bag (福袋) on the web news and short-video tabs. */
public class WebTabPocketTest extends AppTestBase {
    @Before
    public void fixClock() {
        // The flag is static, so it keeps its value from one test to the next unless it is reset
        // here.
        AppConfig.dialogShowing = false;
        AppServer.clock = Clock.fixed(Instant.parse("2024-05-06T10:00:00Z"), ZoneId.systemDefault());
    }

    @Test
    public void homeTabOpensTheBagThenCountsDownThenSaysTomorrow() throws Exception {
        // Each tab passes its own ids for the button, label, coin count and animation view, plus a
        // phone number so that each round logs in its own user.
        bagRound(TabHomeActivity.class, R.id.current_store, R.id.statistics_0, R.id.money, R.id.lottie, "13700007001");
    }

    @Test
    public void videoTabOpensTheBagThenCountsDownThenSaysTomorrow() throws Exception {
        bagRound(TabSVideoActivity.class, R.id.signin_layout, R.id.sign_text, R.id.coin_count, R.id.lottie_reward, "13700007002");
    }

    @Test
    public void loggedOutTheBagLeadsToLoginOnBothTabs() {
        for (Class<? extends BaseActivity> tab : java.util.List.of(TabHomeActivity.class, TabSVideoActivity.class)) {
            BaseActivity a = Robolectric.buildActivity(tab).setup().get();
            // Only the button and label ids differ by tab; the check itself is the same on both.
            int button = tab == TabHomeActivity.class ? R.id.current_store : R.id.signin_layout;
            int label = tab == TabHomeActivity.class ? R.id.statistics_0 : R.id.sign_text;
            assertEquals("看资讯 开福袋", text(a, label));
            a.findViewById(button).performClick();
            assertEquals(WxLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            // Being sent to login must not leave the dialog flag set.
            assertFalse(AppConfig.dialogShowing);
        }
    }

    private void bagRound(Class<? extends BaseActivity> tab, int button, int label, int coins, int lottie, String phone) throws Exception {
        AppServer.User user = loginByPhone(phone);
        ActivityController<? extends BaseActivity> controller = Robolectric.buildActivity(tab).setup();
        BaseActivity a = controller.get();
        // The label reflects the server's answer, so the round starts only once it reads "点击开启福袋".
        await(() -> "点击开启福袋".equals(text(a, label)));

        // Ready: the bag opens in the Lottie dialog; when it has played, the claim pays and the reward shows.
        a.findViewById(button).performClick();
        // The flag is raised while the bag dialog is up and must be false again once the reward
        // dialog closes.
        assertTrue(AppConfig.dialogShowing);
        AlertDialog bag = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(bag.getWindow().findViewById(lottie) != null);
        // The animation loads off the main thread; its frames follow the looper's clock.
        await(() -> {
            // Each pass advances the paused main looper by 100 ms, so the animation frames play
            // until the dialog dismisses itself.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !bag.isShowing();
        });
        // The reward is a new AlertDialog, so the wait is for the latest dialog to differ from the
        // bag and for the server to have credited COIN points.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != bag && user.point == PocketRoutes.COIN);
        AlertDialog reward = ShadowAlertDialog.getLatestAlertDialog();
        // The reward text is "+" followed by the coin amount; with a COIN of 100 it would read
        // "+100".
        assertEquals("+" + PocketRoutes.COIN, text(reward, R.id.gold_reward_text));
        assertEquals("开启福袋", text(reward, R.id.reward_tip));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        reward.getWindow().findViewById(R.id.close_btn).performClick();
        assertFalse(AppConfig.dialogShowing);

        // Waiting: the label and the countdown dialog tell the time to the next bag.
        await(() -> "看资讯 00:10:00".equals(text(a, label)) && String.valueOf(PocketRoutes.COIN).equals(text(a, coins)));
        // The same button in the waiting state opens a countdown dialog instead of the bag.
        a.findViewById(button).performClick();
        AlertDialog countdown = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the same remaining time as the label, ten minutes under the fixed
        // clock.
        assertEquals("00:10:00", text(countdown, R.id.time));
        countdown.getWindow().findViewById(R.id.confirm).performClick();
        assertFalse(countdown.isShowing());
        // Confirming closes the dialog and clears the flag.
        assertFalse(AppConfig.dialogShowing);

        // Done for the day: "明天再领".
        PocketRoutes.pocket(user).count = PocketRoutes.LIMIT;
        // With the day's count at LIMIT, pausing and resuming makes the tab fetch the bag state
        // again.
        controller.pause().resume();
        await(() -> "明天再领".equals(text(a, label)));
        a.findViewById(button).performClick();
        // In this state the tap only shows a toast and opens no dialog.
        assertEquals("明天再领", ShadowToast.getTextOfLatestToast());
        assertFalse(AppConfig.dialogShowing);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Looks the id up in the dialog's window, because dialog views are not part of the activity's
     * view hierarchy.
     */
    private static String text(AlertDialog d, int id) {
        return ((TextView) d.getWindow().findViewById(id)).getText().toString();
    }
}
