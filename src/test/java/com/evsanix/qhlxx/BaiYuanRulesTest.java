/*
 * Checks the help2 reward rules on the server alone, with no activity, through call() using the
 * logged-in user's token. Tests read each answer's envelope: a "code" for refusals, and "data" for
 * amounts and states. round() always hits the index route before reading the user's "help2" state,
 * so the object it returns reflects the server's latest update. Tests then change that same object
 * (dates, fen, points) or move the server clock to set up the next case.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.time.LocalDate;

import server.AdRoutes;
import server.AppServer;
import server.BaiYuanRoutes;

/** The server's rules under the 100-yuan screen. */
public class BaiYuanRulesTest extends AppTestBase {
    private AppServer.User user;

    @Before
    public void setUp() throws Exception {
        user = loginByPhone("13600000001");
    }

    private JSONObject get(String path) throws Exception {
        return call("GET", path, null);
    }

    /** The welfare-ticket click, then the ad of slot 12 reported with its ticket. */
    private JSONObject watchWelfareAd() throws Exception {
        // The ticket from the click must be sent with the slot-12 ad report for the ad to count.
        String ticket = get("/api/v2/reward/help2/click").getJSONObject("data").getString("ticket");
        return call("POST", "/api/v2/ad/reward", "slot=12&ticket=" + ticket);
    }

    private BaiYuanRoutes.Round round() throws Exception {
        get("/api/v2/reward/help2/index");
        return (BaiYuanRoutes.Round) user.state.get("help2");
    }

    @Test
    public void tenWelfareAdsADayThenTomorrow() throws Exception {
        for (int i = 1; i <= BaiYuanRoutes.ADS_PER_DAY; i++)
            assertEquals(i * 5 + ".00", watchWelfareAd().getJSONObject("data").getJSONObject("help2").getString("sum_coin"));
        JSONObject index = get("/api/v2/reward/help2/index").getJSONObject("data");
        // btn_st 2 marks the day's ads as used up; once adDate is set to yesterday, the count no
        // longer applies and it is back to 0.
        assertEquals(2, index.getInt("btn_st"));
        assertEquals(BaiYuanRoutes.NO_MORE_ADS, get("/api/v2/reward/help2/click").getInt("code"));
        round().adDate = LocalDate.now().minusDays(1).toString();
        assertEquals(0, get("/api/v2/reward/help2/index").getJSONObject("data").getInt("btn_st"));
    }

    @Test
    public void aClickTicketCountsOnceAndAnAdWithoutItAddsNothing() throws Exception {
        String ticket = get("/api/v2/reward/help2/click").getJSONObject("data").getString("ticket");
        assertEquals("5.00", call("POST", "/api/v2/ad/reward", "slot=12&ticket=" + ticket)
                .getJSONObject("data").getJSONObject("help2").getString("coin"));
        // A ticket pays only once, so reusing it gets BAD_TICKET, and an ad sent without one adds
        // 0.00.
        assertEquals(AdRoutes.BAD_TICKET, call("POST", "/api/v2/ad/reward", "slot=12&ticket=" + ticket).getInt("code"));
        assertEquals("0.00", call("POST", "/api/v2/ad/reward", "slot=12")
                .getJSONObject("data").getJSONObject("help2").getString("coin"));
        // Only the first report counted, which leaves 500 fen.
        assertEquals(500, round().fen);
    }

    @Test
    public void eachDayOpenedUnlocksOneLoginRewardAndTasksNeedTheirCondition() throws Exception {
        BaiYuanRoutes.Round round = round();
        // Task 12 pays 2.00 once a second day has been opened, so it stays locked until yesterday
        // joins the round's login dates, and it is locked again once claimed.
        assertEquals(BaiYuanRoutes.NOT_CLAIMABLE, get("/api/v2/reward/help2/task?id=12").getInt("code"));
        round.loginDates.add(LocalDate.now().minusDays(1).toString());
        assertEquals("2.00", get("/api/v2/reward/help2/task?id=12").getJSONObject("data").getString("coin"));
        assertEquals(BaiYuanRoutes.NOT_CLAIMABLE, get("/api/v2/reward/help2/task?id=12").getInt("code"));
        // Task 1 asks for 1000 coins.
        assertEquals(BaiYuanRoutes.NOT_CLAIMABLE, get("/api/v2/reward/help2/task?id=1").getInt("code"));
        user.point = 1000;
        assertEquals("3.00", get("/api/v2/reward/help2/task?id=1").getJSONObject("data").getString("coin"));
        // One log entry for each successful claim: task 12 and task 1.
        assertEquals(2, round.logs.size());
    }

    @Test
    public void anUnfilledRoundExpiresOnceAndAFullOneIsPaidOut() throws Exception {
        BaiYuanRoutes.Round round = round();
        // One fen short of GOAL, so nothing has been paid out yet.
        round.fen = 9999;
        assertEquals(0, get("/api/v2/reward/help2/tx").getJSONObject("data").getJSONArray("data").length());
        later(Duration.ofMillis(BaiYuanRoutes.ROUND_MS));
        JSONObject expired = get("/api/v2/reward/help2/index").getJSONObject("data");
        // Status 2 marks an expired round, with its cash dropped to 0.00; the next index already
        // reports a fresh round with status 0.
        assertEquals(2, expired.getInt("status"));
        assertEquals("0.00", expired.getString("coin"));
        assertEquals(0, get("/api/v2/reward/help2/index").getJSONObject("data").getInt("status"));

        round().fen = BaiYuanRoutes.GOAL;
        // At GOAL the index reports status 1 and pays out: a 100-yuan row in tx, the user's
        // cashBalance credited, and fen reset to 0.
        assertEquals(1, get("/api/v2/reward/help2/index").getJSONObject("data").getInt("status"));
        JSONObject paid = get("/api/v2/reward/help2/tx").getJSONObject("data").getJSONArray("data").getJSONObject(0);
        assertEquals(100, paid.getInt("jine"));
        assertEquals(100.0, user.cashBalance, 0.001);
        assertEquals(0, round().fen);
    }
}
