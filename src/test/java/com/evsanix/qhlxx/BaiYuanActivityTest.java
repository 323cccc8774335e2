/*
 * Runs BaiYuanActivity against the local server, end to end. setUp logs a fresh phone user in and
 * plants a BaiYuanRoutes.Round under the user's "help2" state. Each test tunes that round's
 * fields, then opens the page and waits for the first answer to be drawn. Tests act through clicks
 * on the page or on the latest AlertDialog, finishing ad flows with AdPlayer.watchNextAd. Because
 * requests answer on other threads, results are awaited, usually through the coin text that
 * changes on reload. Server-side effects are then read straight off the same round and user
 * objects.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsanix.qhlxx.view.activity.BaiYuanActivity;
import com.evsanix.qhlxx.view.dialog.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import n7.AppConfig;
import server.AppServer;
import server.BaiYuanRoutes;

public class BaiYuanActivityTest extends AppTestBase {
    private AppServer.User user;
    private BaiYuanRoutes.Round round;
    private ActivityController<BaiYuanActivity> controller;
    private BaiYuanActivity page;

    @Before
    public void setUp() throws Exception {
        AppConfig.ticket = null;
        // Sets AppConfig.token and loggedIn, so every request the page makes carries this user.
        user = loginByPhone("13900000001");
        round = new BaiYuanRoutes.Round();
        // The round is in place before open(), so any field a test sets before opening is what the
        // page's first index request sees.
        user.state.put("help2", round);
    }

    @After
    public void tearDown() {
        // Null when a test failed before open(); JUnit runs this before the base class's
        // stopServer, so the page is torn down while its server still answers.
        if (controller != null) controller.pause().stop().destroy();
    }

    private void open() {
        // setup() takes the activity through create, start, postCreate, resume and visible, which
        // sends its first requests.
        controller = Robolectric.buildActivity(BaiYuanActivity.class).setup();
        page = controller.get();
        // The task list fills only once the index answer has been handled on the main looper,
        // which await keeps idling.
        await(() -> ((ViewGroup) page.findViewById(R.id.task_zhuan)).getChildCount() > 0);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private View dialogView(int id) {
        // The most recently shown AlertDialog; each test reads whichever dialog its last step
        // opened.
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(id);
    }

    private void reloadsTo(String coin) {
        // The coin text changes only after the page has reloaded from the server, so it marks the
        // end of a round trip.
        await(() -> text(page.getWindow().getDecorView(), R.id.coin).equals(coin));
    }

    @Test
    public void showsTheRoundsProgressCountdownAndTasks() {
        // The round's amount is kept in fen: 4550 reads "45.50", and 10000 - 4550 = 5450 leaves
        // "54.50" to go.
        round.fen = 4550;
        open();
        View v = page.getWindow().getDecorView();
        assertEquals("45.50", text(v, R.id.coin));
        assertEquals("仅差54.50可提现", text(v, R.id.next_tip));
        assertEquals(4550, ((ProgressBar) v.findViewById(R.id.progress)).getProgress());
        // The button shows the ads left today, ADS_PER_DAY at the start; one ad later it reads
        // "9".
        assertEquals("10", text(v, R.id.btn_get_ticket));
        // Anything from 70 hours up to a full 72:00:00 passes, so the seconds a run takes don't
        // matter.
        assertTrue(text(v, R.id.time), text(v, R.id.time).matches("(7[01]:\\d\\d:\\d\\d|72:00:00)后现金失效"));
        assertEquals(5, ((ViewGroup) v.findViewById(R.id.task_login)).getChildCount());
        assertEquals(3, ((ViewGroup) v.findViewById(R.id.task_zhuan)).getChildCount());
    }

    @Test
    public void watchingTheWelfareAdAddsFiveYuan() {
        open();
        page.findViewById(R.id.btn_get_ticket).performClick();
        // The click only starts the ad flow; finishing the ad is what reports it to the server.
        AdPlayer.watchNextAd();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // One welfare ad is worth 500 fen, so both the reward and the new total read 5.00.
        assertEquals("恭喜获得5.00元", text(dialogView(R.id.coin).getRootView(), R.id.coin));
        assertEquals("5.00", text(dialogView(R.id.total).getRootView(), R.id.total));
        reloadsTo("5.00");
        assertEquals("9", text(page.getWindow().getDecorView(), R.id.btn_get_ticket));
        assertEquals(50 + 10 * BaiYuanRoutes.SLOT, user.point);
    }

    @Test
    public void usedUpAdsSayComeBackTomorrow() {
        // The count only blocks while adDate is today; an older date starts a fresh day (see
        // BaiYuanRulesTest).
        round.adDate = LocalDate.now().toString();
        round.adsToday = BaiYuanRoutes.ADS_PER_DAY;
        open();
        page.findViewById(R.id.btn_get_ticket).performClick();
        // Checked right after the click with no await, so the page answers from what it has
        // already loaded.
        assertEquals("明天继续", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theProgressDialogShowsTheAmountAndLeadsToTheAd() {
        // 2000 fen gives a bar at 2000 and 10000 - 2000 = 8000 still needed, "80.00"; one ad adds
        // 500, making "25.00".
        round.fen = 2000;
        open();
        page.findViewById(R.id.btn_progress).performClick();
        assertEquals(2000, ((ProgressBar) dialogView(R.id.progress)).getProgress());
        assertEquals("仅差80.00可提现", ((TextView) dialogView(R.id.next_tip)).getText().toString());
        dialogView(R.id.btn_action).performClick();
        AdPlayer.watchNextAd();
        reloadsTo("25.00");
    }

    @Test
    public void theDaysLoginRewardIsClaimedOnce() {
        open();
        View day1 = ((ViewGroup) page.findViewById(R.id.task_login)).getChildAt(0);
        assertTrue(day1.hasOnClickListeners());
        day1.performClick();
        reloadsTo("1.00");
        // Read again after the reload, because the rebuilt list may hold a new view for day 1.
        View claimed = ((ViewGroup) page.findViewById(R.id.task_login)).getChildAt(0);
        assertEquals(false, claimed.hasOnClickListeners());
        // The claim is logged on the round itself with its 1.00 amount.
        assertEquals("1.00", round.logs.get(0).get("coin"));
    }

    @Test
    public void tasksShareClaimOrSendTheUserToDoThem() {
        user.openid = "wx-openid-1";
        open();
        ViewGroup tasks = page.findViewById(R.id.task_zhuan);
        // The third task opens ShareDialog, which is started as an activity.
        tasks.getChildAt(2).performClick();
        assertEquals(ShareDialog.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        tasks.getChildAt(1).performClick();
        // The second task claims 2.00 on the spot.
        reloadsTo("2.00");
        ((ViewGroup) page.findViewById(R.id.task_zhuan)).getChildAt(0).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theLogPagesOnAtTheFooter() {
        for (int i = 0; i < 16; i++)
            round.logs.add(AppServer.map("title", "记录" + i, "category", "01-01 10:00", "coin", "1.00"));
        open();
        ListView list = page.findViewById(R.id.list);
        View footer = page.getWindow().getDecorView();
        // Sixteen entries fill the first page, so the footer still offers more.
        await(() -> list.getAdapter().getCount() == 16);
        assertEquals("加载中...", text(footer, R.id.state_text));
        list.setSelection(list.getCount() - 1);
        // Lets the list lay out at its last row before the scroll state is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // setSelection reports no scroll-state change, so the page's listener is called with IDLE
        // by hand, as at the end of a real scroll.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> list.getAdapter().getCount() == 17);
        assertEquals("已无更多数据", text(footer, R.id.state_text));
    }

    @Test
    public void aFullRoundIsPaidOutAndListed() {
        // GOAL fen is a full round: on open the page shows the 100.00 dialog, and the server
        // credits the cash balance.
        round.fen = BaiYuanRoutes.GOAL;
        open();
        AlertDialog full = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("100.00", ((TextView) full.getWindow().findViewById(R.id.coin)).getText().toString());
        ListView marquee = page.findViewById(R.id.marquee);
        await(() -> marquee.getVisibility() == View.VISIBLE && marquee.getAdapter().getCount() > 0);
        assertEquals(100.0, user.cashBalance, 0.001);
        full.getWindow().findViewById(R.id.btn_close).performClick();
        assertEquals(false, full.isShowing());
    }

    @Test
    public void whenTheCountdownEndsUnfilledTheCashExpiresAndARoundStartsAnew() {
        round.fen = 3000;
        // The server clock moves to one minute short of ROUND_MS, so the page opens with a minute
        // left on the round.
        later(Duration.ofMillis(BaiYuanRoutes.ROUND_MS - 60000));
        open();
        later(Duration.ofMinutes(1)); // the same minute passes on the server
        // The main looper moves the same minute plus a second, so the page's countdown runs out
        // and its next request finds the round expired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        await(() -> text(page.getWindow().getDecorView(), R.id.time).equals("现金失效"));
        // The unfilled 3000 fen is lost rather than paid out.
        assertEquals("0.00", text(page.getWindow().getDecorView(), R.id.coin));
        // The dialog's action starts a new round, so the countdown goes back to about 72 hours.
        dialogView(R.id.btn_action).performClick();
        await(() -> text(page.getWindow().getDecorView(), R.id.time).matches("(71:59:\\d\\d|72:00:00)后现金失效"));
    }

    @Test
    public void rulesAndBack() {
        open();
        page.findViewById(R.id.btn_rules).performClick();
        assertEquals("规则说明", ((TextView) dialogView(R.id.title)).getText().toString());
        page.findViewById(R.id.btn_back).performClick();
        assertTrue(page.isFinishing());
    }
}
