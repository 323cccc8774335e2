/*
 * Calls the test server's task routes directly for one logged-in user. Balances are checked
 * through the server-side User's point and state. Each flow first takes a ticket, then meets the
 * task's conditions: an ad reward for a given slot, an install, or time moved forward by later. It
 * then reports with the ticket and expects the report to be accepted once and refused after. Error
 * codes are the constants of VideoTaskRoutes and AdRoutes.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

import server.AdRoutes;
import server.AppServer;
import server.VideoTaskRoutes;

/** The server's rules for the video and app tasks: one-time tickets, each run pays once, the trial's time. */
public class VideoTaskRulesTest extends AppTestBase {
    /**
     * The server-side record for this test's login, read directly after calls.
     */
    private AppServer.User user;

    @Before
    public void login() throws Exception {
        // Runs before each test, so every test starts logged in with this phone number.
        user = loginByPhone("13900000003");
    }

    /** The ticket a finished ad of the slot is answered with. */
    private String adTicket(int slot) throws Exception {
        // The ad reward is posted with an empty ticket, and the ticket the server answers with is
        // returned; the tests use it to meet a task's ad condition.
        return call("POST", "/api/v2/ad/reward", "slot=" + slot + "&ticket=").getJSONObject("data").getString("ticket");
    }

    @Test
    public void aWatchVideoTaskPaysOnceForItsOwnAdsTicket() throws Exception {
        String ticket = adTicket(11);
        int before = user.point;
        // Task 6 is reported with the ticket of the slot-11 ad.
        JSONObject paid = call("POST", "/api/v2/videodown/index", "id=6&ticket=" + ticket);
        assertEquals(0, paid.getInt("code"));
        assertEquals(300, paid.getJSONObject("data").getInt("coin"));
        // The balance is taken after the ad, so the difference holds only the task's 300.
        assertEquals(before + 300, user.point);
        // The same ticket again, another ad's ticket, a made-up one: refused, nothing paid.
        assertEquals(VideoTaskRoutes.BAD_TICKET, call("POST", "/api/v2/videodown/index", "id=6&ticket=" + ticket).getInt("code"));
        // Although its ticket is refused for task 6, adTicket(16) still pays that ad's own coins.
        assertEquals(VideoTaskRoutes.BAD_TICKET, call("POST", "/api/v2/videodown/index", "id=6&ticket=" + adTicket(16)).getInt("code"));
        assertEquals(VideoTaskRoutes.BAD_TICKET, call("POST", "/api/v2/videodown/index", "id=6&ticket=abc").getInt("code"));
        // The extra 210 is slot 16's ad reward from the call above; task 6 paid only once.
        assertEquals(before + 300 + 210, user.point);
        // There is no task with id 8, so the server answers NO_TASK.
        assertEquals(VideoTaskRoutes.NO_TASK, call("GET", "/api/v2/videodown/index?id=8", null).getInt("code"));
    }

    @Test
    public void theRewardedVideosTicketIsTakenOnceAndTheDailyLimitHolds() throws Exception {
        // type=2 issues the rewarded video's ticket, which the slot-9 ad reward then redeems.
        String ticket = call("POST", "/api/v2/zhuan/video", "type=2").getJSONObject("data").getString("ticket");
        JSONObject ad = call("POST", "/api/v2/ad/reward", "slot=9&ticket=" + ticket);
        // The coupon is answered as the string "2.0", while the state counts the integer 2.
        assertEquals("2.0", ad.getJSONObject("data").getString("coupon"));
        assertEquals(AdRoutes.BAD_TICKET, call("POST", "/api/v2/ad/reward", "slot=9&ticket=" + ticket).getInt("code"));
        assertEquals(2, user.state.get("coupons"));
        // The loop starts at 1 because one reward is already taken. After it, VIDEO_DAILY_COUPON
        // rewards have been taken in all, and the next ticket request hits LIMIT.
        for (int i = 1; i < VideoTaskRoutes.VIDEO_DAILY_COUPON; i++)
            call("POST", "/api/v2/ad/reward", "slot=9&ticket=" + call("POST", "/api/v2/zhuan/video", "type=2").getJSONObject("data").getString("ticket"));
        assertEquals(VideoTaskRoutes.LIMIT, call("POST", "/api/v2/zhuan/video", "type=2").getInt("code"));
        // The task tab's count is its own.
        assertEquals(0, call("POST", "/api/v3/zhuan2/video", "type=1").getInt("code"));
    }

    private String report(int id, String ticket, long playedMs) throws Exception {
        // t joins the played milliseconds, the digits 07 and the uuid; for example, 25_000 gives
        // t=2500007 followed by the uuid.
        return "/api/v3/videodown3/index?id=" + id + "&ticket=" + ticket + "&t=" + playedMs + "07" + user.uuid;
    }

    @Test
    public void aShortTrialAnswersTheSecondsPlayedAndAFullOnePaysOnce() throws Exception {
        // Starting the trial of id 31 returns this run's ticket.
        String ticket = call("GET", "/api/v3/videodown3/start?id=31", null).getJSONObject("data").getString("ticket");
        // Before its ad has played, a report is refused.
        assertEquals(VideoTaskRoutes.NOT_DONE, call("POST", report(31, ticket, 70_000), "").getInt("code"));
        adTicket(30);
        // The slot-30 ad meets the ad condition, and 100 seconds pass, more than any time reported
        // below.
        later(Duration.ofSeconds(100));
        // 25 of 60 seconds: the screen shows the 35 left.
        assertEquals(25, call("POST", report(31, ticket, 25_000), "").getJSONObject("data").getInt("time"));
        // A report without the user's uuid is refused.
        assertEquals(VideoTaskRoutes.BAD_REPORT, call("POST", "/api/v3/videodown3/index?id=31&ticket=" + ticket + "&t=7000007", "").getInt("code"));

        int before = user.point;
        // 61 seconds is past the 60 needed, so the run pays 600 coins and 2 coupons.
        JSONObject paid = call("POST", report(31, ticket, 61_000), "").getJSONObject("data");
        assertEquals(600, paid.getInt("coin"));
        assertEquals(2, paid.getInt("coupon"));
        assertEquals(before + 600, user.point);
        // A second full report with the same ticket is refused, and the balance does not change.
        assertEquals(VideoTaskRoutes.BAD_TICKET, call("POST", report(31, ticket, 61_000), "").getInt("code"));
        assertEquals(before + 600, user.point);
        // Once a day.
        assertEquals(VideoTaskRoutes.LIMIT, call("GET", "/api/v3/videodown3/start?id=31", null).getInt("code"));
    }

    @Test
    public void aTrialIsNoLongerThanTheServersOwnTimeSinceItsStart() throws Exception {
        String ticket = call("GET", "/api/v3/videodown3/start?id=30", null).getJSONObject("data").getString("ticket");
        adTicket(29);
        later(Duration.ofSeconds(10));
        int time = call("POST", report(30, ticket, 90_000), "").getJSONObject("data").getInt("time");
        // The report claims 90 seconds, but only about 10 have passed since the start, so the
        // answer is held to the server's count. The assertion allows one second either way.
        assertEquals(10, time, 1);
        // A new start voids the run before it.
        call("GET", "/api/v3/videodown3/start?id=30", null);
        // The old ticket is refused because the new start replaced its run.
        assertEquals(VideoTaskRoutes.BAD_TICKET, call("POST", report(30, ticket, 90_000), "").getInt("code"));
    }

    @Test
    public void theInstallTaskNeedsItsAdAndAnInstallAndEachTicketGoesOnce() throws Exception {
        String click = call("GET", "/api/v2/videodown2/click?id=27", null).getJSONObject("data").getString("ticket");
        // The click ticket is refused while the slot-25 ad and the install are both still missing,
        // and again after the ad alone.
        assertEquals(VideoTaskRoutes.NOT_DONE, call("POST", "/api/v2/videodown2/index", "id=27&ticket=" + click).getInt("code"));
        adTicket(25);
        assertEquals(VideoTaskRoutes.NOT_DONE, call("POST", "/api/v2/videodown2/index", "id=27&ticket=" + click).getInt("code"));
        // down records the install, the last condition for the click ticket.
        call("GET", "/api/v2/videodown2/down?id=27", null);
        JSONObject watched = call("POST", "/api/v2/videodown2/index", "id=27&ticket=" + click).getJSONObject("data");
        assertEquals(800, watched.getInt("budget_coin"));
        // Once the ticket is accepted, the answer carries the budget of 800 and no time spent yet.
        assertEquals(0, watched.getInt("time"));
        assertEquals(VideoTaskRoutes.BAD_TICKET, call("POST", "/api/v2/videodown2/index", "id=27&ticket=" + click).getInt("code"));

        String start = call("GET", "/api/v2/videodown2/start?id=27", null).getJSONObject("data").getString("ticket");
        later(Duration.ofSeconds(30));
        // end answers the seconds since its start ticket, within one second.
        assertEquals(30, call("POST", "/api/v2/videodown2/end", "id=27&ticket=" + start).getJSONObject("data").getInt("time"), 1);
        // The end ticket goes once: the next visit starts with a new one, and the time adds up.
        assertEquals(VideoTaskRoutes.BAD_TICKET, call("POST", "/api/v2/videodown2/end", "id=27&ticket=" + start).getInt("code"));
        start = call("GET", "/api/v2/videodown2/start?id=27", null).getJSONObject("data").getString("ticket");
        later(Duration.ofSeconds(35));
        int before = user.point;
        // The second visit's 35 seconds add to the first 30, and this end pays 800 coins without
        // budget_coin.
        JSONObject paid = call("POST", "/api/v2/videodown2/end", "id=27&ticket=" + start).getJSONObject("data");
        assertFalse(paid.has("budget_coin"));
        assertEquals(800, paid.getInt("coin"));
        assertEquals(before + 800, user.point);
        // After the payout, start answers NOT_DONE and a new click answers LIMIT.
        assertEquals(VideoTaskRoutes.NOT_DONE, call("GET", "/api/v2/videodown2/start?id=27", null).getInt("code"));
        assertEquals(VideoTaskRoutes.LIMIT, call("GET", "/api/v2/videodown2/click?id=27", null).getInt("code"));
    }
}
