/*
 * Exercises the reading task in two ways. First it drives KanKanDetailActivity with the extras a
 * task row would pass, checking that after the server's read time the page returns a RESULT_OK
 * intent with the coins, a count and a message, and that the server credits the user. Then it
 * calls the kan/start and kan/reward routes directly, covering the too-soon, forged-ticket and
 * repeat refusals and the next day's payment. Both tests cut kanReadSeconds to one second to keep
 * the waits short.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.evsanix.qhlxx.view.activity.KanKanDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.AppServer;
import server.ScreenRoutes;

/** 看看赚: the page is shown, the server grants its coins and a coupon after the read time, once a day. */
public class KanKanDetailTest extends AppTestBase {

    @Test
    public void afterTheReadTimeTheServerGrantsTheCoinsAndTheResultGoesBack() throws Exception {
        AppServer.User user = loginByPhone("13700000001");
        // With a one-second read time, the 1100 ms real sleep below is enough to pass it.
        ScreenRoutes.of(server).kanReadSeconds = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KanKanDetailActivity.class)
                .putExtra("ref", server.base() + "/pages/kan2").putExtra("id", 2).putExtra("is_ok", 0)
                .putExtra("jinbi", 500).putExtra("title", "看看健康知识");
        KanKanDetailActivity page = Robolectric.buildActivity(KanKanDetailActivity.class, intent).setup().get();
        // The page loads the ref extra into its WebView.
        assertEquals(server.base() + "/pages/kan2", shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
        TextView tip = page.findViewById(R.id.tip);
        // The tip shows the jinbi extra, 500, once the page's data has arrived.
        await(() -> tip.getText().toString().contains("500金币"));

        // The real sleep passes the server's read time. Idling the main looper then runs the work
        // the page has queued on the UI thread.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> shadowOf(page).getResultCode() == Activity.RESULT_OK);
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(500, result.getIntExtra("fb_jinbi", 0));
        assertEquals(1, result.getIntExtra("fb_num", 0));
        assertFalse(result.getStringExtra("fb_str").isEmpty());
        // The user's points went from 0 to the 500 reported back in fb_jinbi, and the task's
        // coupons were stored in the user's state.
        assertEquals(500, user.point);
        assertEquals(ScreenRoutes.KAN_COUPONS, user.state.get("coupons"));
    }

    @Test
    public void theRewardIsGrantedOnceAndNotBeforeTheReadTime() throws Exception {
        AppServer.User user = loginByPhone("13700000002");
        ScreenRoutes.of(server).kanReadSeconds = 1;
        // The ticket from start must be shown to reward, and right after start it is refused as
        // too soon.
        String ticket = call("POST", "/api/v2/kan/start", "id=1").getJSONObject("data").getString("ticket");
        assertEquals(ScreenRoutes.KAN_TOO_SOON, call("POST", "/api/v2/kan/reward", "id=1&ticket=" + ticket).getInt("code"));
        Thread.sleep(1100);
        // After the read time, a made-up ticket is refused before the real one is paid.
        assertEquals(ScreenRoutes.KAN_BAD_TICKET, call("POST", "/api/v2/kan/reward", "id=1&ticket=forged").getInt("code"));
        assertEquals(0, call("POST", "/api/v2/kan/reward", "id=1&ticket=" + ticket).getInt("code"));
        assertEquals(300, user.point);
        // Once paid, both reward and start answer KAN_DONE and the points stay at 300. The
        // kan_done_1 key in the user's state marks the task done.
        assertEquals(ScreenRoutes.KAN_DONE, call("POST", "/api/v2/kan/reward", "id=1&ticket=" + ticket).getInt("code"));
        assertEquals(ScreenRoutes.KAN_DONE, call("POST", "/api/v2/kan/start", "id=1").getInt("code"));
        assertEquals(300, user.point);
        assertTrue(user.state.containsKey("kan_done_1"));
        later(Duration.ofDays(1)); // the next day the page pays again
        String next = call("POST", "/api/v2/kan/start", "id=1").getJSONObject("data").getString("ticket");
        // later moves the test clock, so two seconds pass the read time without a real sleep, and
        // the second payment takes 300 to 600.
        later(Duration.ofSeconds(2));
        assertEquals(0, call("POST", "/api/v2/kan/reward", "id=1&ticket=" + next).getInt("code"));
        assertEquals(600, user.point);
    }
}
