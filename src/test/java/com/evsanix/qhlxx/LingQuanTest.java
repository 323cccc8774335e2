package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsanix.qhlxx.view.WxLoginActivity;
import com.evsanix.qhlxx.view.activity.LingQuanActivity;
import com.evsanix.qhlxx.view.dialog.QianDaoDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import server.AppServer;
import server.CouponRoutes;
import server.ScreenRoutes;

/** The coupon task list: its rows and header come from the server; logged out, a task opens login. */
public class LingQuanTest extends AppTestBase {

    private LingQuanActivity open() {
        LingQuanActivity page = Robolectric.buildActivity(LingQuanActivity.class).setup().get();
        ViewGroup content = page.findViewById(R.id.content);
        await(() -> content.getChildCount() > 0);
        return page;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list's items by id, as the server answers them now. */
    private JSONObject coupon() throws Exception {
        return call("POST", "/api/v2/zhuan/coupon", "").getJSONObject("data");
    }

    private static JSONObject item(JSONObject data, int id) throws Exception {
        JSONArray items = data.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) if (items.getJSONObject(i).getInt("id") == id) return items.getJSONObject(i);
        throw new AssertionError("no task " + id);
    }

    @Test
    public void theListShowsEachRowTypeAndTheCouponHeader() throws Exception {
        AppServer.User user = loginByPhone("13700000001");
        CouponRoutes.record(user, CouponRoutes.VIDEO, 2);
        CouponRoutes.record(user, CouponRoutes.DOWNLOAD, 3);
        LingQuanActivity page = open();
        ViewGroup content = page.findViewById(R.id.content);

        // Header: the coupons held, and today's 5 of 10 in text and bar.
        assertEquals("我的提现券：5张", text(page.getWindow().getDecorView(), R.id.coupon_tip));
        assertEquals(View.VISIBLE, page.findViewById(R.id.coupon_two).getVisibility());
        assertEquals("5/10", text(page.getWindow().getDecorView(), R.id.coupon_rate));
        ProgressBar bar = page.findViewById(R.id.coupon_progress);
        assertEquals(10, bar.getMax());
        assertEquals(5, bar.getProgress());

        // The download task, done once, is no longer listed: the other rows in the server's order.
        assertEquals(CouponRoutes.TASKS.length - 1, content.getChildCount());
        View signIn = content.getChildAt(0), timed = content.getChildAt(1), video = content.getChildAt(2), coins = content.getChildAt(5);
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.group_downapp).getVisibility());
        assertEquals("每日签到", text(signIn, R.id.title_downapp));
        // Ready to claim: the claim mark instead of the button.
        assertEquals(View.VISIBLE, timed.findViewById(R.id.btn_time).getVisibility());
        assertEquals(View.GONE, timed.findViewById(R.id.btn_action).getVisibility());
        // Waiting after a video: a countdown on the button, the count of today and the high-frequency marks.
        assertTrue(text(video, R.id.btn_action).matches("00:0[45]:\\d\\d"));
        assertEquals("1/6", text(video, R.id.progress_txt));
        assertEquals("+2", text(video, R.id.coupon_text));
        assertEquals(View.VISIBLE, video.findViewById(R.id.icon_freq).getVisibility());
        // The coin goal, in 万 from 10000 on.
        assertEquals("0/10.0万", text(coins, R.id.progress_txt));
        assertEquals("去赚金币", text(coins, R.id.btn_action));

        // Logged in, the sign-in row opens the sign-in screen instead of login.
        signIn.performClick();
        assertEquals(QianDaoDialog.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutATaskOpensLogin() {
        LingQuanActivity page = open();
        ViewGroup content = page.findViewById(R.id.content);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.coupon_two).getVisibility());
        // Each row, the sign-in row too, goes to login.
        for (int i = 0; i < content.getChildCount(); i++) {
            content.getChildAt(i).performClick();
            Intent next = shadowOf(page).getNextStartedActivity();
            assertEquals(WxLoginActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void theCoinGoalRowPaysItsCouponsOnceAndSignInAndKankanAreCounted() throws Exception {
        AppServer.User user = loginByPhone("13700000003");
        user.point = CouponRoutes.COIN_GOAL;
        ScreenRoutes.of(server).kanReadSeconds = 0;
        call("POST", "/api/v3/reward/sign", "");
        String ticket = call("POST", "/api/v2/kan/start", "id=1").getJSONObject("data").getString("ticket");
        call("POST", "/api/v2/kan/reward", "id=1&ticket=" + ticket);
        LingQuanActivity page = open();
        View decor = page.getWindow().getDecorView();
        assertEquals(2, item(coupon(), CouponRoutes.SIGN_IN).getInt("st"));
        assertEquals("1/3", text(((ViewGroup) page.findViewById(R.id.content)).getChildAt(4), R.id.progress_txt));
        assertEquals("2/10", text(decor, R.id.coupon_rate));
        // At the goal the row is claimed once: its 5 coupons, then done.
        ((ViewGroup) page.findViewById(R.id.content)).getChildAt(5).performClick();
        await(() -> "已完成".equals(text(((ViewGroup) page.findViewById(R.id.content)).getChildAt(5), R.id.btn_action)));
        assertEquals("我的提现券：7张", text(decor, R.id.coupon_tip));
        assertEquals("7/10", text(decor, R.id.coupon_rate));
    }

    @Test
    public void tasksFollowTheUsersDayAndCoins() throws Exception {
        AppServer.User user = loginByPhone("13700000002");
        for (int i = 0; i < 3; i++) CouponRoutes.record(user, CouponRoutes.VOICE, 1);
        CouponRoutes.record(user, CouponRoutes.TIMED, 1);
        CouponRoutes.record(user, CouponRoutes.DOWNLOAD, 3);
        user.point = CouponRoutes.COIN_GOAL;
        JSONObject data = coupon();
        assertEquals(2, item(data, CouponRoutes.VOICE).getInt("st"));
        assertEquals("已完成", item(data, CouponRoutes.VOICE).getString("text"));
        assertEquals(1, item(data, CouponRoutes.TIMED).getInt("st"));
        assertTrue(item(data, CouponRoutes.TIMED).getInt("time") > 3500);
        assertEquals(3, item(data, CouponRoutes.DOWNLOAD).getInt("st"));
        assertEquals(1, item(data, CouponRoutes.COINS).getInt("st"));
        assertEquals("7$10", data.getJSONObject("coupon").getString("rate"));

        // A new day: today's counts start again, the coupons held and the one-time task stay.
        later(Duration.ofDays(1));
        data = coupon();
        assertEquals(0, item(data, CouponRoutes.VOICE).getInt("st"));
        assertEquals(0, item(data, CouponRoutes.TIMED).getInt("time"));
        assertEquals(3, item(data, CouponRoutes.DOWNLOAD).getInt("st"));
        assertEquals("0$10", data.getJSONObject("coupon").getString("rate"));
        assertEquals("我的提现券：7张", data.getJSONObject("coupon").getString("desc"));

        // Ten coupons today fill the goal: no more tip, so the screen hides the progress.
        CouponRoutes.record(user, CouponRoutes.VIDEO, 10);
        assertEquals("", coupon().getJSONObject("coupon").getString("tip"));
    }
}
