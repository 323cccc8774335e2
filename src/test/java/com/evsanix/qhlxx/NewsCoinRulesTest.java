/*
 * Calls the reading-coin routes under /api/v2/ with GET and checks the server's rules. Paid rings
 * chain their tickets: each paid answer carries the next ticket, until SINGLE_NUM rings stop the
 * chain. The chain resumes only after the envelope is claimed, which pays ENVELOPE_COINS and hands
 * out a new ticket. After DAILY_RINGS the day ends, and later moves the clock a day to start it
 * again. The data helper asserts code 0 before returning the payload, while get returns the raw
 * answer so refusal codes can be checked.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

import server.AppServer;
import server.NewsCoinRoutes;

/** The server's reading-coin rules: login, one-time tickets, the single_num cap and its envelope, the day's end. */
public class NewsCoinRulesTest extends AppTestBase {

    @Test
    public void everyPathNeedsALogin() throws Exception {
        // Each route refuses before any login, whether or not it has a query.
        for (String path : new String[]{"news/coin", "news/coin?ticket=x", "news/redenv", "news/count?v=1"})
            assertEquals(AppServer.NOT_LOGGED_IN, get(path).getInt("code"));
    }

    @Test
    public void aTicketPaysOneRingOnceAndTheCapWaitsForTheEnvelope() throws Exception {
        AppServer.User user = loginByPhone("13700008881");
        // The first ticket comes from asking news/coin with no ticket.
        String ticket = data("news/coin").getString("ticket");
        assertEquals(NewsCoinRoutes.BAD_TICKET, get("news/coin?ticket=made-up").getInt("code"));
        JSONObject paid = data("news/coin?ticket=" + ticket);
        assertEquals(NewsCoinRoutes.RING_COINS, paid.getInt("reward"));
        // A ticket is spent once it is paid, so replaying it gets BAD_TICKET. After a single ring
        // no envelope is offered yet.
        assertEquals(NewsCoinRoutes.BAD_TICKET, get("news/coin?ticket=" + ticket).getInt("code"));
        assertEquals(NewsCoinRoutes.NO_ENVELOPE, get("news/redenv").getInt("code"));

        // The loop starts at 2 because one ring is already paid. Each answer's ticket pays the
        // next ring, up to SINGLE_NUM rings.
        for (int i = 2; i <= NewsCoinRoutes.SINGLE_NUM; i++) paid = data("news/coin?ticket=" + paid.getString("ticket"));
        // At the cap: no ticket, the envelope waits (type 2, status 2), and rings are refused until it is claimed.
        assertFalse(paid.has("ticket"));
        assertEquals(2, paid.getInt("type"));
        assertEquals(2, paid.getInt("status"));
        // Whatever ticket news/coin offers at the cap, paying it is refused with CLAIM_FIRST until
        // the envelope is taken.
        assertEquals(NewsCoinRoutes.CLAIM_FIRST, get("news/coin?ticket=" + data("news/coin").optString("ticket")).getInt("code"));
        JSONObject envelope = data("news/redenv");
        assertEquals(NewsCoinRoutes.ENVELOPE_COINS, envelope.getInt("reward"));
        assertEquals("0.10", envelope.getString("coupon"));
        assertEquals(0, envelope.getInt("count"));
        assertTrue(envelope.has("ticket"));
        // The points are the rings' coins plus the envelope's. today_news_coin counts only the
        // rings, and today_news_total counts both.
        int coins = NewsCoinRoutes.SINGLE_NUM * NewsCoinRoutes.RING_COINS;
        assertEquals(coins + NewsCoinRoutes.ENVELOPE_COINS, user.point);
        assertEquals(String.valueOf(coins), envelope.getString("today_news_coin"));
        assertEquals(String.valueOf(coins + NewsCoinRoutes.ENVELOPE_COINS), envelope.getString("today_news_total"));
    }

    @Test
    public void theDaysRingsEndInStatusOneAndANewDayStartsAgain() throws Exception {
        loginByPhone("13700008882");
        String ticket = data("news/coin").getString("ticket");
        // Each ring is paid with the current ticket. Every SINGLE_NUM-th ring stops the chain, so
        // the envelope is claimed there and its ticket carries on.
        for (int i = 1; i <= NewsCoinRoutes.DAILY_RINGS; i++) {
            JSONObject paid = data("news/coin?ticket=" + ticket);
            if (i % NewsCoinRoutes.SINGLE_NUM == 0) paid = data("news/redenv");
            ticket = paid.optString("ticket");
        }
        JSONObject state = data("news/coin");
        // Status 1 with no ticket means the day's rings are used up, and the last ticket is
        // refused with DONE_TODAY.
        assertEquals(1, state.getInt("status"));
        assertFalse(state.has("ticket"));
        assertEquals(NewsCoinRoutes.DONE_TODAY, get("news/coin?ticket=" + ticket).getInt("code"));

        // A day later the status is back to 0, the day's coins restart and a ticket is offered
        // again.
        later(Duration.ofDays(1));
        state = data("news/coin");
        assertEquals(0, state.getInt("status"));
        assertEquals("0", state.getString("today_news_coin"));
        assertTrue(state.has("ticket"));
    }

    @Test
    public void jumpCountsAddUpForTheDay() throws Exception {
        AppServer.User user = loginByPhone("13700008883");
        // Each v adds to the day's jump count, so 2 then 3 make 5. v=0 is refused and leaves the
        // count at 5, which jumps reads from the user.
        assertEquals(2, data("news/count?v=2").getInt("count"));
        assertEquals(5, data("news/count?v=3").getInt("count"));
        assertEquals(NewsCoinRoutes.BAD_COUNT, get("news/count?v=0").getInt("code"));
        assertEquals(5, NewsCoinRoutes.jumps(user));
    }

    private JSONObject data(String path) throws Exception {
        JSONObject answer = get(path);
        // The whole answer is the assertion message, so a refusal shows its code when the test
        // fails.
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        return answer.getJSONObject("data");
    }

    private JSONObject get(String path) throws Exception {
        // The body is null because these GET routes take their arguments in the query.
        return call("GET", "/api/v2/" + path, null);
    }
}
