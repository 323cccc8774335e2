/*
 * Exercises DetailActivity's history lists and the test server's detail routes. Each test logs in
 * and seeds entries, either through DetailRoutes or through reward calls. It then opens a list by
 * its act extra and waits on its rows or views. Paging uses scrollToEnd, which selects the row
 * above the footer and calls the scroll listener by hand. loadUserInfo reloads AppConfig.userInfo
 * after a test changes the user, so later screens show the new values. The last test checks the
 * route itself: newest-first pages, data kept per user, totals of gains only, and the
 * not-logged-in code.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsanix.qhlxx.pull.PullToRefreshListView;
import com.evsanix.qhlxx.view.activity.DetailActivity;
import com.evsanix.qhlxx.view.activity.KanKanDetailActivity;
import com.evsanix.qhlxx.view.dialog.TipsDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import n7.AppConfig;
import server.AppServer;
import server.DetailRoutes;
import server.HongBaoRoutes;
import server.ScreenRoutes;
import server.SignRoutes;
import user.UserInfoLoader;

/** The detail lists: each type pages through the user's log; fragments; 看看赚 and its reward. */
public class DetailTest extends AppTestBase {

    /**
     * The act extra picks which list the page shows.
     */
    private DetailActivity open(String act) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("act", act);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private static ListView list(DetailActivity page) {
        // The pull-to-refresh widget wraps the ListView that holds the rows.
        return ((PullToRefreshListView) page.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
    }

    private static int rows(DetailActivity page) {
        // The list's adapter is wrapped with a header and a load-state footer, so entries are
        // counted on the inner adapter.
        return ((HeaderViewListAdapter) list(page).getAdapter()).getWrappedAdapter().getCount();
    }

    private static View row(DetailActivity page, int i) {
        // Builds a fresh view for entry i from the inner adapter, so there is no header offset to
        // allow for.
        return ((HeaderViewListAdapter) list(page).getAdapter()).getWrappedAdapter().getView(i, null, list(page));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void scrollToEnd(DetailActivity page) {
        ListView list = list(page);
        // The last row is the list's load-state footer, which cannot be selected: select the row above it.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The scroll listener is called directly with IDLE, the call that asks the page for its
        // next page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private void loadUserInfo() {
        // Cleared first, so the wait below passes only once fresh info has arrived.
        AppConfig.userInfo = null;
        new UserInfoLoader(RuntimeEnvironment.getApplication(), null).update();
        await(() -> AppConfig.userInfo != null);
    }

    private JSONObject get(String path) throws Exception {
        return call("GET", path, null);
    }

    @Test
    public void eachListTypeLoadsItsFirstPageAndPagesOn() throws Exception {
        AppServer.User user = loginByPhone("13900000001");
        // type, page size, entries, the row view and the text it shows for the newest entry
        Object[][] types = {{"jinbi", 30, R.id.note, "签到"}, {"hongbao", 30, R.id.jinbi, "+0.30"},
                {"suipian", 15, R.id.num, "+0.5枚"}, {"tixianquan", 15, R.id.title, "签到"},
                {"tixian", 15, R.id.remark, "待审核"}, {"yaoqing", 15, R.id.nickname, "签到"}};
        // Each type gets one entry more than its page size, so the first page is full and one
        // entry is left for the scroll; for example, 31 coin entries fill a 30-row page and the
        // scroll brings the 31st.
        for (Object[] t : types)
            for (int i = 0; i <= (Integer) t[1]; i++)
                DetailRoutes.log(user, (String) t[0], "签到", t[0].equals("tixian") ? "待审核" : t[0].equals("jinbi") ? 100 : t[0].equals("hongbao") ? 0.3 : 0.5);
        loadUserInfo();
        for (Object[] t : types) {
            DetailActivity page = open((String) t[0]);
            int size = (Integer) t[1];
            await(() -> rows(page) == size);
            // The message names the type, so a failing row says which list broke.
            assertEquals(t[0] + " row", t[3], text(row(page, 0), (Integer) t[2]));
            scrollToEnd(page);
            await(() -> rows(page) == size + 1);
        }
    }

    @Test
    public void aFailedScrollLoadAsksForTheSamePageAgain() throws Exception {
        AppServer.User user = loginByPhone("13900000008");
        // Sixteen withdrawals against a page size of 15 leave one for the second page.
        for (int i = 0; i <= 15; i++) DetailRoutes.log(user, "tixian", "签到", "待审核");
        DetailActivity page = open("tixian");
        await(() -> rows(page) == 15);
        String token = AppConfig.token;
        // Without a token the second-page request fails with the login toast.
        AppConfig.token = null;
        scrollToEnd(page);
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        AppConfig.token = token;
        // With the token back, the same scroll brings the 16th row, so the failed page was not
        // skipped.
        scrollToEnd(page);
        await(() -> rows(page) == 16);
    }

    /** The text of that view in each row of the list, newest first. */
    private String shown(String act, int id) {
        DetailActivity page = open(act);
        await(() -> rows(page) > 0);
        StringBuilder s = new StringBuilder();
        // Each row's text is followed by a space, trailing one included, which is how the expected
        // strings are built.
        for (int i = 0; i < rows(page); i++) s.append(text(row(page, i), id)).append(' ');
        return s.toString();
    }

    @Test
    public void signInWheelEnvelopeAndWithdrawalShowInTheHistory() throws Exception {
        AppServer.User user = loginByPhone("13900000007");
        user.openid = "openid-log";
        user.point = 10000;
        // Day 3 of the sign cycle pays coins and a fragment, after its ad.
        SignRoutes.state(user).streak = 2;
        SignRoutes.state(user).lastDate = LocalDate.now().minusDays(1).toString();
        call("POST", "/api/v2/ad/reward", "slot=2&ticket=");
        call("POST", "/api/v3/reward/sign", "");
        // The wheel may pay coins, a fragment or neither, so the expected histories include 幸运转盘
        // only where it paid that kind.
        JSONObject spin = call("POST", "/api/v2/zhuanpan/index", "").getJSONObject("data");
        // Opens today's first red-envelope group.
        call("POST", "/api/v2/qun/index", "id=" + HongBaoRoutes.todayIds().get(0));
        call("POST", "/api/v3/cash/union", "pos=1&amount=1");
        loadUserInfo();
        // Newest first, so the order reverses the calls: withdrawal, envelope, wheel, sign-in,
        // then the ad reward.
        assertEquals("提现 红包群 " + (spin.getInt("coin") > 0 ? "幸运转盘 " : "") + "签到 看视频奖励 ", shown("jinbi", R.id.note));
        assertEquals((spin.getDouble("fragment") > 0 ? "幸运转盘 " : "") + "签到 ", shown("suipian", R.id.title));
        DetailActivity tixian = open("tixian");
        await(() -> rows(tixian) == 1);
        assertEquals("微信处理中", text(row(tixian, 0), R.id.remark));
        row(tixian, 0).findViewById(R.id.modify_bank).performClick();
        // The row's button opens a page whose message extra carries the arrival note.
        assertEquals("预计10秒内到账，请留意您的微信钱包", shadowOf(tixian).getNextStartedActivity().getStringExtra("message"));
    }

    @Test
    public void anEmptyListShowsItsTip() throws Exception {
        loginByPhone("13900000002");
        DetailActivity tixian = open("tixian");
        // With no entries, the empty tip takes the list's place.
        await(() -> tixian.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tixian.findViewById(R.id.pullToRefreshListView).getVisibility());
    }

    @Test
    public void exchangingFragmentsBelowTheQuotaIsRefused() throws Exception {
        AppServer.User user = loginByPhone("13900000003");
        user.fragment = 42.5;
        loadUserInfo();
        DetailActivity page = open("suipian");
        // Position 0 of the wrapping adapter is the header, which holds the fragment progress and
        // the exchange button.
        View header = list(page).getAdapter().getView(0, null, list(page));
        // Waits until the header shows the reloaded 42.5.
        await(() -> text(header, R.id.progress).contains("42.5"));
        assertEquals("42.5/100", text(header, R.id.fragment_count));
        header.findViewById(R.id.exchange).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        TipsDialog tip = Robolectric.buildActivity(TipsDialog.class, started).setup().get();
        assertEquals("兑换失败", text(tip.getWindow().getDecorView(), R.id.title));
        // With the quota of 100 shown in 42.5/100, the shortfall is 100 − 42.5 = 57.5.
        assertTrue(text(tip.getWindow().getDecorView(), R.id.message).contains("还差57.5枚"));
        tip.findViewById(R.id.ok_btn).performClick();
        assertTrue(tip.isFinishing());

        // At the quota the refusal dialog no longer appears, and the reply is a contact-support
        // toast.
        user.fragment = user.fragmentQuota;
        loadUserInfo();
        header.findViewById(R.id.exchange).performClick();
        assertEquals("请联系客服", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aKankanPageOpensAndItsRewardShowsInTheRewardDialog() throws Exception {
        AppServer.User user = loginByPhone("13900000004");
        // Shortens the page's required read time to 1 s.
        ScreenRoutes.of(server).kanReadSeconds = 1;
        DetailActivity page = open("kankan");
        await(() -> rows(page) == 3);
        // The header is position 0: position 2 is the second page (500 coins).
        list(page).performItemClick(null, 2, 0);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(KanKanDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.intent.getIntExtra("id", 0));
        KanKanDetailActivity kan = Robolectric.buildActivity(KanKanDetailActivity.class, started.intent).setup().get();
        await(() -> text(kan.getWindow().getDecorView(), R.id.tip).contains("500"));
        // Real time passes the 1 s read time, and idling for 2 s lets the page's timers run and
        // set its result.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> shadowOf(kan).getResultCode() == Activity.RESULT_OK);

        // Hands the kankan result back to the list page as the system would, which opens the
        // reward dialog.
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(kan).getResultIntent());
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertEquals("+500", text(dialog, R.id.gold_reward_text));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.claim_reward).getVisibility());
        // Row 1 is the second entry, now marked as available again tomorrow.
        assertEquals("明天可再领", text(row(page, 1), R.id.status));
        // The 500 coins reached the server's user record.
        assertEquals(500, user.point);
    }

    @Test
    public void theServerPagesNewestFirstPerUserAndLogsRewards() throws Exception {
        AppServer.User user = loginByPhone("13900000005");
        // Coins 1 to 31, followed by a −10000 withdrawal, logged in that order.
        for (int i = 1; i <= 31; i++) DetailRoutes.log(user, "jinbi", "第" + i + "条", i);
        DetailRoutes.log(user, "jinbi", "提现", -10000);
        JSONArray first = get("/api/v2/member/coin?page=1&per_page=30").getJSONObject("data").getJSONObject("data").getJSONArray("data");
        assertEquals(30, first.length());
        // The withdrawal was logged last, so it comes first, with 31 after it.
        assertEquals("-10000", first.getJSONObject(0).getString("num"));
        assertEquals("+31", first.getJSONObject(1).getString("num"));
        // 32 entries at 30 a page leave 2 on page 2 and none on page 3.
        assertEquals(2, get("/api/v2/member/coin?page=2&per_page=30").getJSONObject("data").getJSONObject("data").getJSONArray("data").length());
        assertEquals(0, get("/api/v2/member/coin?page=3&per_page=30").getJSONObject("data").getJSONObject("data").getJSONArray("data").length());
        // Gains only: the withdrawal does not count.
        JSONObject info = get("/api/v2/user/info").getJSONObject("data");
        // 1 + 2 + … + 31 = 31 × 32 / 2 = 496; the −10000 is not subtracted.
        assertEquals(496, info.getInt("total_point"));
        assertEquals(496, info.getInt("today_point"));

        // A second user sees none of the first user's entries.
        loginByPhone("13900000006");
        assertEquals(0, get("/api/v2/member/coin?page=1&per_page=30").getJSONObject("data").getJSONObject("data").getJSONArray("data").length());
        AppConfig.token = null;
        // Without a token the route answers with the NOT_LOGGED_IN code instead of data.
        assertEquals(AppServer.NOT_LOGGED_IN, get("/api/v2/member/coin?page=1&per_page=30").getInt("code"));
    }
}
