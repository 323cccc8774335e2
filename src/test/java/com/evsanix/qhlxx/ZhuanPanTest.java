/*
 * Tests for the lucky wheel, which the server draws and credits. One test drives ZhuanPanActivity
 * and checks its labels against the server's user record. The other calls the spin endpoint
 * directly to use up the daily spins. A spin is counted in the user's state map, and that count
 * resets when the stored wheel_day is an earlier day.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.evsanix.qhlxx.view.activity.ZhuanPanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.time.LocalDate;

import server.AppServer;
import server.ScreenRoutes;

/** The lucky wheel: the server draws and credits the prize; a day has WHEEL_DAILY spins. */
public class ZhuanPanTest extends AppTestBase {

    private int spin() throws Exception {
        // The response code is 0 for a granted spin and WHEEL_NO_SPINS once the day's spins are
        // used up.
        return call("POST", "/api/v2/zhuanpan/index", "").getInt("code");
    }

    @Test
    public void aSpinShowsThePrizeTheServerCredited() throws Exception {
        AppServer.User user = loginByPhone("13800000001");
        ZhuanPanActivity wheel = Robolectric.buildActivity(ZhuanPanActivity.class).setup().get();
        TextView left = wheel.findViewById(R.id.left);
        await(() -> left.getText().toString().equals("今日剩余5次"));
        wheel.findViewById(R.id.start).performClick();
        await(() -> user.state.containsKey("wheel_count"));
        TextView result = wheel.findViewById(R.id.result);
        await(() -> {
            // Each poll moves the main looper on by a second, so the wheel's delayed result can
            // reach the result text.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return result.getText().length() > 0;
        });
        assertEquals("今日剩余4次", left.getText().toString());
        // A prize is points, fragments or nothing, and nothing shows as "谢谢参与".
        assertTrue(user.point > 0 || user.fragment > 0 || result.getText().toString().contains("谢谢参与"));
    }

    @Test
    public void theDailySpinsRunOutAndComeBackTheNextDay() throws Exception {
        AppServer.User user = loginByPhone("13800000002");
        for (int i = 0; i < ScreenRoutes.WHEEL_DAILY; i++) assertEquals(0, spin());
        int point = user.point;
        assertEquals(ScreenRoutes.WHEEL_NO_SPINS, spin());
        assertEquals(point, user.point);
        // Setting the stored day to yesterday makes the server treat the next spin as a new day's
        // first.
        user.state.put("wheel_day", LocalDate.now().minusDays(1).toString());
        assertEquals(0, spin());
    }
}
