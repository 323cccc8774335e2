/*
 * Exercises the server's sign-in rules through plain HTTP calls, with the state read and edited
 * through SignRoutes.state. page reads the sign page data, and sign posts a sign. nextDay shifts
 * the stored dates one day back instead of moving a clock, so "today" stays the real date while
 * the last sign becomes yesterday. The tests cover one sign a day and the growing or broken
 * streak, the video needed from day 3 with its one-time doubling ticket, day 7's video task, and
 * red envelopes and streak goals that pay once into a bound WeChat, plus the calendar reminders of
 * paid goals.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.time.LocalDate;

import server.AppServer;
import server.SignRoutes;

/** The server's sign-in rules. */
public class SignRulesTest extends AppTestBase {
    private AppServer.User user;

    @Before
    public void setUp() throws Exception {
        user = loginByPhone("13700000002");
    }

    private JSONObject page() throws Exception {
        return call("GET", "/api/v3/reward/sign", null).getJSONObject("data");
    }

    private JSONObject sign() throws Exception {
        return call("POST", "/api/v3/reward/sign", "");
    }

    /** Moves the last sign one day back, as if the night had passed. */
    private void nextDay() {
        SignRoutes.SignState s = SignRoutes.state(user);
        // A sign dated today becomes yesterday's, so the streak continues; called twice, it dates
        // the last sign two days back and the streak is broken.
        s.lastDate = LocalDate.parse(s.lastDate).minusDays(1).toString();
        // An empty videoDate means no video was watched and cannot be parsed, so it is left as is.
        if (!s.videoDate.isEmpty()) s.videoDate = LocalDate.parse(s.videoDate).minusDays(1).toString();
    }

    @Test
    public void onceADayAndTheStreakGrowsDayByDay() throws Exception {
        // Day 1 pays 100 coins; a second sign the same day is refused, and the points stay at 100.
        assertEquals(100, sign().getJSONObject("data").getInt("coin"));
        JSONObject again = sign();
        assertEquals(SignRoutes.SIGNED_TODAY, again.getInt("code"));
        assertEquals(100, user.point);
        // The page's state is true once today's sign is in.
        assertTrue(page().getBoolean("state"));

        nextDay();
        assertFalse(page().getBoolean("state"));
        JSONObject day2 = sign().getJSONObject("data");
        // Day 2 pays a red envelope of 0.30 rather than coins.
        assertEquals("0.30", day2.getString("amount_re"));
        assertEquals(2, page().getInt("days"));
        // A missed day loses the streak: the next sign is day 1 again.
        nextDay();
        nextDay();
        // Two days back, the streak reads 0, and the next sign starts over at day 1.
        assertEquals(0, page().getInt("days"));
        assertEquals(100, sign().getJSONObject("data").getInt("coin"));
        assertEquals(1, page().getInt("days"));
    }

    @Test
    public void fromDayThreeASignNeedsAVideo() throws Exception {
        SignRoutes.SignState s = SignRoutes.state(user);
        // Two days ending yesterday make today's sign day 3.
        s.streak = 2;
        s.lastDate = LocalDate.now().minusDays(1).toString();
        // adv 1 means the sign needs a video; the refusal names the task to do.
        assertEquals(1, page().getInt("adv"));
        JSONObject refused = sign();
        assertEquals(SignRoutes.TASK_NEEDED, refused.getInt("code"));
        assertEquals(SignRoutes.VIDEO_TASK, refused.getJSONObject("details").getInt("vdown_id"));

        // Watching the sign-slot ad clears the need and returns a ticket.
        String ticket = call("POST", "/api/v2/ad/reward", "slot=" + SignRoutes.SIGN_SLOT).getJSONObject("data").getString("ticket");
        assertEquals(0, page().getInt("adv"));
        JSONObject day3 = sign().getJSONObject("data");
        // Day 3 pays 1.0 fragment, and the sign comes with its own new ticket.
        assertEquals("1.0", day3.getString("fragment"));
        assertEquals(1.0, user.fragment, 1e-9);
        // The sign's ticket doubles through the reward video (slot 1), once.
        assertFalse(ticket.equals(day3.getString("ticket")));
        // That ticket doubles once through slot 1; the second use is refused.
        assertEquals(0, call("POST", "/api/v2/ad/reward", "slot=1&ticket=" + day3.getString("ticket")).getInt("code"));
        assertTrue(call("POST", "/api/v2/ad/reward", "slot=1&ticket=" + day3.getString("ticket")).getInt("code") != 0);

        // Day 7 lists the video as a task instead.
        s.streak = 6;
        s.lastDate = LocalDate.now().minusDays(1).toString();
        s.videoDate = "";
        JSONObject day7 = page();
        // No direct video is asked for, but a task with 0 of 1 done; the task-slot ad completes
        // it, and the sign then pays 1.00.
        assertEquals(0, day7.getInt("adv"));
        assertEquals(1, day7.getInt("task_total"));
        assertEquals(0, day7.getInt("task_progress"));
        call("POST", "/api/v2/ad/reward", "slot=" + SignRoutes.TASK_SLOT);
        assertEquals(1, page().getInt("task_progress"));
        assertEquals("1.00", sign().getJSONObject("data").getString("amount_re"));
    }

    @Test
    public void redEnvelopesPayOnceIntoABoundWechat() throws Exception {
        SignRoutes.SignState s = SignRoutes.state(user);
        // One day behind makes today's sign day 2, whose envelope id comes back as rid.
        s.streak = 1;
        s.lastDate = LocalDate.now().minusDays(1).toString();
        int rid = sign().getJSONObject("data").getInt("rid");
        // Without an openid the envelope is refused with WECHAT_NEEDED; with one it pays, and a
        // second claim finds no envelope.
        assertEquals(SignRoutes.WECHAT_NEEDED, call("POST", "/api/v2/reward/sign/red_envelope/done", "id=" + rid).getInt("code"));
        user.openid = "openid-rules";
        assertEquals(1, call("POST", "/api/v2/reward/sign/red_envelope/done", "id=" + rid).getJSONObject("data").getInt("status"));
        assertEquals(SignRoutes.NO_ENVELOPE, call("POST", "/api/v2/reward/sign/red_envelope/done", "id=" + rid).getInt("code"));

        // The 3-day goal: not before the streak reaches it, then once; the 7-day one goes to review.
        assertEquals(SignRoutes.NO_ENVELOPE, call("POST", "/api/v2/reward/sign/red_envelope", "id=3").getInt("code"));
        // A streak of 7 with today signed reaches both goals.
        s.streak = 7;
        s.lastDate = LocalDate.now().toString();
        JSONObject goal = call("POST", "/api/v2/reward/sign/red_envelope", "id=3").getJSONObject("data");
        assertEquals("0.50", goal.getString("amount"));
        assertEquals(1, goal.getInt("status"));
        // The 7-day goal answers status 2 where the 3-day goal answers 1, and a second claim of
        // the 3-day goal is refused.
        assertEquals(2, call("POST", "/api/v2/reward/sign/red_envelope", "id=7").getJSONObject("data").getInt("status"));
        assertEquals(SignRoutes.NO_ENVELOPE, call("POST", "/api/v2/reward/sign/red_envelope", "id=3").getInt("code"));
        // WeChat was paid 0.3 for the day 2 envelope, 0.5 for the 3-day goal and 1.5 for the 7-day
        // goal, though the last is under review.
        assertEquals(0.3 + 0.5 + 1.5, s.wechatPaid, 1e-9);
        JSONArray goals = page().getJSONArray("ext_items");
        // The page now lists the first goal with status 3 and the third with status 1.
        assertEquals(3, goals.getJSONObject(0).getInt("status"));
        assertEquals(1, goals.getJSONObject(2).getInt("status"));

        // The calendar drops the reminders of paid goals.
        JSONArray reminders = call("GET", "/api/v2/calendar/index", null).getJSONObject("data").getJSONArray("data");
        assertEquals(0, reminders.getJSONObject(0).getInt("is_del"));
        assertEquals(1, reminders.getJSONObject(1).getInt("is_del"));
        assertEquals(0, reminders.getJSONObject(3).getInt("is_del"));
    }
}
