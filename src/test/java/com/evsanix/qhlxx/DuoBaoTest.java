/*
 * Drives the lucky-draw screens against the test server. The helpers buy numbers through the draw
 * API and wait out the draw delay so that full rounds get drawn. The tests then open the round
 * screen, the my-entries list and the claim form, and check what each shows. After entries(n) the
 * list holds n + 2 draws, newest first: row 0 is in progress, row 1 waits for its draw, and the
 * won draws start at row 2. drag and row replay a finger gesture and a scroll, and row forces a
 * layout so that rows can be read.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evsanix.qhlxx.view.MainActivity;
import com.evsanix.qhlxx.view.duobao.DuoBaoActivity;
import com.evsanix.qhlxx.view.duobao.DuoBaoClaimPrizeActivity;
import com.evsanix.qhlxx.view.duobao.DuoBaoMyActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import n7.AppConfig;
import server.AppServer;
import server.DrawRoutes;

public class DuoBaoTest extends AppTestBase {
    /**
     * Set by entries or by the round test before any screen opens; later asserts read its coins
     * and its recorded entries.
     */
    private AppServer.User user;

    /** Buys n numbers of the draw in progress for the logged-in user. */
    private void join(int n) throws Exception {
        // Each call buys one number, so a round fills after DrawRoutes.ROUND_SIZE calls and the
        // next call starts a new round; any non-zero code fails the test at once.
        for (int i = 0; i < n; i++) assertEquals(0, call("POST", "/api/v2/draw/index", "").getInt("code"));
    }

    /** A user with `won` won draws (each bought whole), then one waiting for its draw, then one in progress. */
    private void entries(int won) throws Exception {
        user = loginByPhone("13800001234");
        // Far more coins than these purchases need, so join never fails for lack of coins.
        user.point = 100000;
        join(won * DrawRoutes.ROUND_SIZE);
        // Waiting out the draw delay lets the server draw every round filled so far; time is not
        // advanced again, so the rounds bought afterwards stay undrawn.
        later(Duration.ofMillis(DrawRoutes.of(server).drawDelayMs));
        // ROUND_SIZE + 1 numbers fill one round, which then waits for its draw, and put one number
        // into a new round that stays in progress; entries(11) gives 11 won + 1 waiting + 1 in
        // progress = 13 draws.
        join(DrawRoutes.ROUND_SIZE + 1);
    }

    /**
     * Sends a straight vertical drag down the middle of the view: fromY above toY is a pull down
     * (refresh), fromY below toY is a pull up (load more).
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Ten MOVE steps 10 ms apart spread the distance evenly (step 5 sits at fromY + (toY -
        // fromY) / 2), so the refresh layout sees a steady drag rather than a jump.
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
        // Idling the main looper runs the work the gesture posted before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * scrollToPosition only requests a layout, so the explicit measure and layout at the list's
     * current size create the row's view holder now; without them findViewHolderForAdapterPosition
     * can return null and this line throws.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listLoadsNewestFirstAndPagesOnPullUp() throws Exception {
        // 13 draws in all; the first page shows 10 of them.
        entries(11);
        DuoBaoMyActivity my = Robolectric.buildActivity(DuoBaoMyActivity.class).setup().get();
        RecyclerView list = my.findViewById(R.id.recyler_view);
        await(() -> list.getAdapter() != null);
        assertEquals(10, list.getAdapter().getItemCount());

        View inProgress = row(list, 0);
        // The newest draw, number 13, is the one still in progress.
        assertEquals("第13期 幸运夺宝", text(inProgress, R.id.ritem_title_textview));
        assertEquals("进行中", text(inProgress, R.id.ritem_code_textview));
        View waiting = row(list, 1);
        assertEquals("待开奖", text(waiting, R.id.ritem_code_textview));
        // The waiting row shows its draw time in parentheses: a four-digit year, then month, day,
        // hour and minute.
        assertTrue(text(waiting, R.id.ritem_status_textview).matches("\\(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\\)"));
        View won = row(list, 2);
        assertEquals("恭喜中奖", text(won, R.id.ritem_status_textview));
        // Only a won draw shows the claim link; the next line checks that it is hidden on the
        // waiting row.
        assertEquals(View.VISIBLE, won.findViewById(R.id.ritem_claimprize_linearlayout).getVisibility());
        assertEquals(View.GONE, waiting.findViewById(R.id.ritem_claimprize_linearlayout).getVisibility());
        // The user's five numbers; the drawn one is in the theme colour.
        RecyclerView numbers = won.findViewById(R.id.litem_recycler_grid);
        // The user bought whole rounds, so a won draw lists five of the user's numbers.
        assertEquals(5, numbers.getAdapter().getItemCount());
        // With the 中奖码: prefix removed, the winning number must equal the one number drawn in the
        // theme colour.
        String code = text(won, R.id.ritem_code_textview).replace("中奖码:", "");
        // lucky counts the numbers shown in the theme colour; exactly one is expected.
        int theme = my.getResources().getColor(R.color.base_themecolor), lucky = 0;
        for (int i = 0; i < numbers.getChildCount(); i++) {
            TextView n = (TextView) numbers.getChildAt(i);
            if (n.getCurrentTextColor() == theme) { lucky++; assertEquals(code, n.getText().toString()); }
        }
        assertEquals(1, lucky);

        // At the end of the list a pull up asks for page 2: the last three draws are added.
        SmartRefreshLayout refresh = my.findViewById(R.id.smartRefreshLayout);
        // Scrolling to the tenth row puts the list at its end, so the upward drag is taken as load
        // more and not as scrolling the list.
        row(list, 9);
        drag(refresh, refresh.getHeight() - 20, 20);
        // Page 2 holds draws 3, 2 and 1, which raises the count from 10 to 13 and puts 第1期 last.
        awaitFrames(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("第1期 幸运夺宝", text(row(list, 12), R.id.ritem_title_textview));
    }

    @Test
    public void theRoundScreenBuysNumbersUntilTheCoinsRunOut() throws Exception {
        user = loginByPhone("13800005678");
        // At 100 coins per number, 250 coins pay for two numbers and leave 50, so the third buy is
        // refused.
        user.point = 250;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.view.ViewGroup) main.findViewById(R.id.entries)).getChildAt(2).performClick();
        // The third child of the launcher's entries bar must have started the round screen.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DuoBaoActivity.class.getName(), started.getComponent().getClassName());
        // The activity is built from the intent the launcher started, so it gets whatever the
        // launcher put in it.
        DuoBaoActivity round = Robolectric.buildActivity(DuoBaoActivity.class, started).setup().get();
        View screen = round.findViewById(android.R.id.content);
        await(() -> "第1期 幸运夺宝".equals(text(screen, R.id.duobao_title_textview)));
        assertEquals("100金币/个", text(screen, R.id.duobao_coin_textview));
        assertEquals("满5个号码后开奖", text(screen, R.id.duobao_opendate_textview));
        assertEquals("我的号码:暂无", text(screen, R.id.duobao_my_textview));

        View join = round.findViewById(R.id.duobao_join_button);
        join.performClick();
        // Numbers start at 10000001, rise by one per purchase and are listed space-separated.
        await(() -> "我的号码:10000001".equals(text(screen, R.id.duobao_my_textview)));
        join.performClick();
        await(() -> "我的号码:10000001 10000002".equals(text(screen, R.id.duobao_my_textview)));
        assertEquals(50, user.point);
        join.performClick();
        await(() -> "金币不足".equals(ShadowToast.getTextOfLatestToast()));
        // The refused buy adds no number.
        assertEquals("我的号码:10000001 10000002", text(screen, R.id.duobao_my_textview));

        round.findViewById(R.id.duobao_my_button).performClick();
        started = shadowOf(round).getNextStartedActivity();
        assertEquals(DuoBaoMyActivity.class.getName(), started.getComponent().getClassName());
        DuoBaoMyActivity my = Robolectric.buildActivity(DuoBaoMyActivity.class, started).setup().get();
        RecyclerView list = my.findViewById(R.id.recyler_view);
        await(() -> list.getAdapter() != null);
        // The new round is row 0 of the my-entries list and lists the two numbers bought.
        RecyclerView numbers = row(list, 0).findViewById(R.id.litem_recycler_grid);
        assertEquals(2, numbers.getAdapter().getItemCount());
    }

    @Test
    public void pullDownReloadsTheFirstPage() throws Exception {
        // 10 won draws, one waiting and one in progress make 12 draws, so page 1 is full and the
        // in-progress round is on top.
        entries(10);
        DuoBaoMyActivity my = Robolectric.buildActivity(DuoBaoMyActivity.class).setup().get();
        RecyclerView list = my.findViewById(R.id.recyler_view);
        await(() -> list.getAdapter() != null);
        assertEquals("进行中", text(row(list, 0), R.id.ritem_code_textview));

        // The in-progress round held one number, so ROUND_SIZE - 1 more fill it; time is not
        // advanced, so it waits for its draw and after the reload row 0 reads 待开奖 while the count
        // stays at one page of 10.
        join(DrawRoutes.ROUND_SIZE - 1);
        SmartRefreshLayout refresh = my.findViewById(R.id.smartRefreshLayout);
        row(list, 0);
        // A drag from near the top to near the bottom is a pull down, which reloads page 1.
        drag(refresh, 20, refresh.getHeight() - 20);
        awaitFrames(() -> list.getAdapter().getItemCount() == 10 && "待开奖".equals(text(row(list, 0), R.id.ritem_code_textview)));
        // The refresh has ended.
        awaitFrames(() -> refresh.getState() == RefreshState.None);
    }

    @Test
    public void noEntriesShowTheEmptyView() throws Exception {
        // A new phone number has no draw entries.
        loginByPhone("13800004321");
        DuoBaoMyActivity my = Robolectric.buildActivity(DuoBaoMyActivity.class).setup().get();
        await(() -> my.findViewById(R.id.adm_empty_linearlayout).getVisibility() == View.VISIBLE);
        // The empty view takes the place of the refresh layout instead of showing beside it.
        assertEquals(View.GONE, my.findViewById(R.id.smartRefreshLayout).getVisibility());
    }

    @Test
    public void anEmptyLastPageKeepsTheList() throws Exception {
        // 8 won draws, one waiting and one in progress make exactly 10 draws, one full page, so
        // page 2 comes back empty.
        entries(8);
        DuoBaoMyActivity my = Robolectric.buildActivity(DuoBaoMyActivity.class).setup().get();
        RecyclerView list = my.findViewById(R.id.recyler_view);
        await(() -> list.getAdapter() != null);
        SmartRefreshLayout refresh = my.findViewById(R.id.smartRefreshLayout);
        row(list, 9);
        drag(refresh, refresh.getHeight() - 20, 20);
        // Page 2 is empty: the ten rows stay, the empty view does not show.
        awaitFrames(() -> refresh.getState() == RefreshState.None);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.adm_empty_linearlayout).getVisibility());
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedRefreshKeepsTheRowsAndAFailedLoadMoreAsksForItsPageAgain() throws Exception {
        entries(11);
        DuoBaoMyActivity my = Robolectric.buildActivity(DuoBaoMyActivity.class).setup().get();
        RecyclerView list = my.findViewById(R.id.recyler_view);
        await(() -> list.getAdapter() != null);
        SmartRefreshLayout refresh = my.findViewById(R.id.smartRefreshLayout);
        // The token is saved and cleared so that the next requests fail; it is restored before the
        // retry.
        String token = AppConfig.token;
        AppConfig.token = null;
        row(list, 0);
        drag(refresh, 20, refresh.getHeight() - 20);
        awaitFrames(() -> refresh.getState() == RefreshState.None);
        // After the failed refresh settles, page 1's 10 rows are still there.
        assertEquals(10, list.getAdapter().getItemCount());
        row(list, 9);
        drag(refresh, refresh.getHeight() - 20, 20);
        // The failed load more also settles back to None.
        awaitFrames(() -> refresh.getState() == RefreshState.None);
        AppConfig.token = token;
        // The list is still at its end from row(list, 9), so this pull up retries; reaching 13
        // rows shows that page 2's three draws arrived, so the failure did not move the page on.
        drag(refresh, refresh.getHeight() - 20, 20);
        awaitFrames(() -> list.getAdapter().getItemCount() == 13);
    }

    @Test
    public void claimSendsWhatWasTypedAndASecondClaimIsRefused() throws Exception {
        // One won draw, one waiting and one in progress: the won draw is row 2.
        entries(1);
        DuoBaoMyActivity my = Robolectric.buildActivity(DuoBaoMyActivity.class).setup().get();
        RecyclerView list = my.findViewById(R.id.recyler_view);
        await(() -> list.getAdapter() != null);
        row(list, 2).findViewById(R.id.ritem_claimprize_linearlayout).performClick();
        Intent started = shadowOf(my).getNextStartedActivity();
        assertEquals(DuoBaoClaimPrizeActivity.class.getName(), started.getComponent().getClassName());

        // The address holds an & and a space, and the asserts below need them to reach the server
        // unchanged, so the form values have to be encoded on the way.
        DuoBaoClaimPrizeActivity claim = fill(started, "张三", "13800138000", "广东省 深圳市", "科技园1号&2栋 301");
        claim.findViewById(R.id.cphfm_submit_textview).performClick();
        await(claim::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("领取成功，充电宝将寄往"));
        Map<String, Object> recorded = DrawRoutes.entries(user).get(0).claim;
        assertEquals("张三", recorded.get("true_name"));
        assertEquals("13800138000", recorded.get("phone"));
        assertEquals("广东省 深圳市", recorded.get("region"));
        assertEquals("科技园1号&2栋 301", recorded.get("addr"));
        // prod_id 2 is the second prize, the one fill picks.
        assertEquals(2, recorded.get("prod_id"));

        // The same intent opens the form again for a second claim on the same draw.
        DuoBaoClaimPrizeActivity again = fill(started, "李四", "13900139000", "北京市", "朝阳区");
        again.findViewById(R.id.cphfm_submit_textview).performClick();
        await(() -> "奖品已领取".equals(ShadowToast.getTextOfLatestToast()));
        // A refused claim leaves the form open, and the first claim stays as recorded.
        assertFalse(again.isFinishing());
        assertEquals("张三", DrawRoutes.entries(user).get(0).claim.get("true_name"));
    }

    @Test
    public void claimChecksTheFormBeforeSending() throws Exception {
        entries(1);
        // The toasts below are read straight after performClick with no wait, so the form checks
        // run on the tap, before anything is sent.
        DuoBaoClaimPrizeActivity claim = fill(new Intent(RuntimeEnvironment.getApplication(), DuoBaoClaimPrizeActivity.class),
                "张三", "138001", "北京市", "朝阳区");
        claim.findViewById(R.id.cphfm_submit_textview).performClick();
        // A six-digit phone number is refused.
        assertEquals("请输入正确手机号码！", ShadowToast.getTextOfLatestToast());
        ((EditText) claim.findViewById(R.id.cphfm_phone_edittext)).setText("13800138000");
        ((EditText) claim.findViewById(R.id.cphfm_region_edittext)).setText(" ");
        // The region is now a single space, and that counts as missing.
        claim.findViewById(R.id.cphfm_submit_textview).performClick();
        assertEquals("请输入所在地区！", ShadowToast.getTextOfLatestToast());
        // Idling runs anything the taps posted, so a request sent despite the errors would show up
        // in the asserts below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(claim.isFinishing());
        // No claim reached the server for the won entry.
        assertNull(DrawRoutes.entries(user).get(0).claim);
    }

    /** Opens the claim screen, picks the second prize and types the address. */
    private DuoBaoClaimPrizeActivity fill(Intent intent, String name, String phone, String region, String address) {
        // Waits for the three prizes, then taps the second, which is recorded as prod_id 2.
        DuoBaoClaimPrizeActivity claim = Robolectric.buildActivity(DuoBaoClaimPrizeActivity.class, intent).setup().get();
        RecyclerView prods = claim.findViewById(R.id.recycler_heng);
        await(() -> prods.getAdapter() != null);
        assertEquals(3, prods.getAdapter().getItemCount());
        row(prods, 1).performClick();
        ((EditText) claim.findViewById(R.id.cphfm_name_edittext)).setText(name);
        ((EditText) claim.findViewById(R.id.cphfm_phone_edittext)).setText(phone);
        ((EditText) claim.findViewById(R.id.cphfm_region_edittext)).setText(region);
        ((EditText) claim.findViewById(R.id.cphfm_address_edittext)).setText(address);
        return claim;
    }
}
