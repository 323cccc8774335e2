/*
 * Exercises RewardDialog, the singleton dialog that shows coin, fragment and cash amounts with
 * progress toward a withdrawal, under Robolectric. Each test logs in a user on the test server,
 * shows the dialog over a bare Activity and reads its views from the window of the latest
 * AlertDialog. Showing the dialog sets the static AppConfig.dialogShowing; closing it clears the
 * flag and calls the callback, or opening the fragment list clears the flag. In these tests, slot
 * 1 with a server ticket offers the double reward: the click plays an ad, and a second dialog
 * shows what the server paid.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsanix.qhlxx.view.activity.DetailActivity;
import com.evsanix.qhlxx.view.dialog.RewardDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import n7.AppConfig;
import server.AdRoutes;
import server.AppServer;

/** The reward dialog: amounts, progress toward withdrawal, the 3-second close, the double reward. */
public class RewardDialogTest extends AppTestBase {
    private Activity activity;
    /**
     * Set only by callback.onComplete; JUnit makes a new instance for each test, so it starts
     * false every time.
     */
    private boolean completed;
    private final RewardDialog.Callback callback = new RewardDialog.Callback() {
        @Override
        public void onComplete() {
            completed = true;
        }
    };

    @Before
    public void setUp() {
        // The flag is static and a previous test's dialog may have left it set; the first test
        // checks that show sets it.
        AppConfig.dialogShowing = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Reads from the newest AlertDialog each time, so after the double-reward click it returns the
     * second dialog's view.
     */
    private static View window() {
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int image(View parent, int id) {
        // Returns the resource id the ImageView's drawable was created from, as recorded by
        // Robolectric's shadow.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheAmountsAndTheWithdrawalProgressAndClosesAfterThreeSeconds() throws Exception {
        AppServer.User user = loginByPhone("13600000001");
        user.point = 2500;
        // Slot 0, 60 coins, no fragment, 0.3 yuan cash, no ticket, a tip text and the callback;
        // the coin and cash amounts show as "+60" and "+0.3元".
        RewardDialog.getInstance().show(activity, 0, 60, 0f, 0.3f, "", "签到奖励", callback);
        assertTrue(AppConfig.dialogShowing);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View w = window();
        // The close button does nothing until its 3-second countdown has run.
        w.findViewById(R.id.close_btn).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("+60", text(w, R.id.gold_reward_text));
        assertEquals("+0.3元", text(w, R.id.cash_reward_text));
        // A fragment amount of 0 hides the fragment box; with cash the box image is box6, against
        // box5 for a fragment reward.
        assertEquals(View.GONE, w.findViewById(R.id.fragment_reward_box).getVisibility());
        assertEquals(R.drawable.box6, image(w, R.id.reward_box));
        assertEquals("签到奖励", text(w, R.id.reward_tip));
        assertEquals(View.GONE, w.findViewById(R.id.claim_reward).getVisibility());

        ProgressBar bar = w.findViewById(R.id.exchange_progress);
        // The progress is filled in after the dialog appears, so the test waits for the 10000-coin
        // maximum. With 2500 coins the bar stands at 2500 and the tip asks for 10000 − 2500 = 7500
        // more.
        await(() -> bar.getMax() == 10000);
        assertEquals(2500, bar.getProgress());
        assertEquals("2500/10000", text(w, R.id.exchange_progress_title));
        assertEquals("还差7500金币即可提现1元", text(w, R.id.exchange_tip));
        assertEquals(R.drawable.redbag1, image(w, R.id.exchange_iphone));

        // Runs the main looper through the 3-second countdown, after which the close button shows
        // ic_completed and a click closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(R.drawable.ic_completed, shadowOf(w.findViewById(R.id.close_btn).getBackground()).getCreatedFromResId());
        // This click dismisses the dialog, calls onComplete and clears dialogShowing.
        w.findViewById(R.id.close_btn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(completed);
        assertFalse(AppConfig.dialogShowing);
    }

    @Test
    public void aFragmentRewardShowsTheFragmentProgressAndLeadsToTheFragmentList() throws Exception {
        AppServer.User user = loginByPhone("13600000002");
        user.fragment = 42.5;
        // No callback here; only the fragment amount of 0.5 is set.
        RewardDialog.getInstance().show(activity, 0, 0, 0.5f, 0f, "", "", null);
        View w = window();
        assertEquals("+0.5", text(w, R.id.fragment_reward_text));
        assertEquals(R.drawable.box5, image(w, R.id.reward_box));
        ProgressBar bar = w.findViewById(R.id.exchange_progress);
        // Fragments are scaled by 10000 on the bar: the maximum is 100 × 10000 = 1000000, and 42.5
        // fragments give 425000, while the title shows the unscaled 42.5/100.
        await(() -> bar.getMax() == 100 * 10000);
        assertEquals(425000, bar.getProgress());
        assertEquals("42.5/100", text(w, R.id.exchange_progress_title));
        // Tapping the goal image opens DetailActivity with act "suipian" and clears dialogShowing.
        w.findViewById(R.id.exchange_iphone).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("suipian", next.getStringExtra("act"));
        assertFalse(AppConfig.dialogShowing);
    }

    @Test
    public void theDoubleRewardButtonPlaysAnAdAndShowsTheServersReward() throws Exception {
        AppServer.User user = loginByPhone("13600000003");
        // A ticket issued by the server for this user; the double reward spends it.
        String ticket = server.issueTicket(user);
        RewardDialog.getInstance().show(activity, 1, 300, 0f, 0f, ticket, "", callback);
        View first = window();
        assertEquals(View.VISIBLE, first.findViewById(R.id.claim_reward).getVisibility());
        first.findViewById(R.id.claim_reward).performClick();
        // The ad the click started is watched here, and only then does the server answer with the
        // doubled reward.
        AdPlayer.watchNextAd();
        // Slot 1 pays 50 + 10 coins; the second dialog has no claim button.
        await(() -> window() != first && "+60".equals(text(window(), R.id.gold_reward_text)));
        assertEquals(View.GONE, window().findViewById(R.id.claim_reward).getVisibility());
        assertEquals(60, user.point);
        // takeTicket returning false shows the double reward already consumed the ticket.
        assertFalse("the ticket is used", server.takeTicket(user, ticket));
    }

    @Test
    public void aDecimalRedEnvelopeFromTheAdGoesToTheMoneySlot() throws Exception {
        // Replaces the server's slot 1 handler so its answer carries redbag "0.3"; the finally
        // block sets a handler that adds nothing, so the field does not reach other tests.
        AdRoutes.onSlot(1, (r, u, answer) -> answer.put("redbag", "0.3"));
        try {
            AppServer.User user = loginByPhone("13600000004");
            RewardDialog.getInstance().show(activity, 1, 300, 0f, 0f, server.issueTicket(user), "", callback);
            View first = window();
            first.findViewById(R.id.claim_reward).performClick();
            AdPlayer.watchNextAd();
            // A decimal red envelope shows the money box with "+0.3元" and box6, the same as a cash
            // reward passed to show.
            await(() -> window() != first && window().findViewById(R.id.money_reward_box).getVisibility() == View.VISIBLE);
            assertEquals("+0.3元", text(window(), R.id.cash_reward_text));
            assertEquals(R.drawable.box6, image(window(), R.id.reward_box));
        } finally {
            AdRoutes.onSlot(1, (r, u, answer) -> { });
        }
    }
}
