/*
 * Exercises the server's lucky-bag route, GET for its state and POST to open a bag, against a
 * fixed clock that each test moves. The clock lives in the static AppServer.clock, which the test
 * and the server share, so every call sees exactly the instant set last. The tests cover the first
 * bag with its coin log entry, the countdown refusal up to the interval's end, the daily limit and
 * its reset a day later, and the login both calls need.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;

import server.AppServer;
import server.PocketRoutes;

/** The server's lucky bag: one per interval, a daily limit, coins paid and logged, logged-in users only. */
public class PocketRulesTest extends AppTestBase {
    /**
     * Base instant for all offsets passed to at(); tests express time only as durations after it.
     */
    private static final Instant START = Instant.parse("2024-05-06T10:00:00Z");

    @Before
    public void fixClock() {
        // The clock is static and outlives a test, so each test is put back at START before it
        // runs.
        at(Duration.ZERO);
    }

    /**
     * A fixed clock never ticks on its own, so the server sees the same instant across calls until
     * at() is called again, and remaining seconds come out exact.
     */
    private static void at(Duration sinceStart) {
        AppServer.clock = Clock.fixed(START.plus(sinceStart), ZoneId.systemDefault());
    }

    @Test
    public void oneBagPerIntervalPaysCoinsAndLogsThem() throws Exception {
        AppServer.User user = loginByPhone("13700008001");
        JSONObject state = call("GET", "/api/v2/reward/pocket").getJSONObject("data");
        // Before any bag: status 1 means one can be opened, with 0 seconds left and 0 bags opened
        // today.
        assertEquals(1, state.getInt("status"));
        assertEquals(0, state.getInt("interval"));
        assertEquals(0, state.getInt("count"));
        assertEquals(PocketRoutes.LIMIT, state.getInt("limit"));

        JSONObject claim = call("POST", "/api/v2/reward/pocket").getJSONObject("data");
        assertEquals(PocketRoutes.COIN, claim.getInt("coin"));
        // The coupon comes back as a string; parsing it shows this bag pays no coupon.
        assertEquals(0f, Float.parseFloat(claim.getString("coupon")), 0);
        assertEquals(PocketRoutes.COIN, user.point);
        String log = call("GET", "/api/v2/member/coin?page=1").toString();
        assertEquals(true, log.contains("开启福袋"));

        // Too soon: refused with the time left, until the interval has passed.
        JSONObject early = call("POST", "/api/v2/reward/pocket");
        // The clock has not moved since the claim, so the refusal reports the full interval as
        // time left.
        assertEquals(PocketRoutes.TOO_SOON, early.getInt("code"));
        assertEquals(PocketRoutes.INTERVAL, early.getJSONObject("details").getInt("interval"));
        at(Duration.ofSeconds(PocketRoutes.INTERVAL - 1));
        // At INTERVAL minus 1 second the state reports INTERVAL minus (INTERVAL minus 1), which is
        // 1 second left.
        assertEquals(1, call("GET", "/api/v2/reward/pocket").getJSONObject("data").getInt("interval"));
        assertEquals(PocketRoutes.TOO_SOON, call("POST", "/api/v2/reward/pocket").getInt("code"));
        at(Duration.ofSeconds(PocketRoutes.INTERVAL));
        // Exactly one interval after the first claim is already allowed, so the boundary counts as
        // passed.
        assertEquals(0, call("POST", "/api/v2/reward/pocket").getInt("code"));
        assertEquals(2 * PocketRoutes.COIN, user.point);
    }

    @Test
    public void theDailyLimitEndsTheDayAndTheNextDayStartsAgain() throws Exception {
        AppServer.User user = loginByPhone("13700008002");
        for (int i = 0; i < PocketRoutes.LIMIT; i++) {
            // Claim i happens at i times INTERVAL, each exactly one interval after the last; the
            // long cast keeps the product from overflowing int.
            at(Duration.ofSeconds((long) i * PocketRoutes.INTERVAL));
            assertEquals(0, call("POST", "/api/v2/reward/pocket").getInt("code"));
        }
        // At LIMIT times INTERVAL the interval has passed again, so the refusal and status 0 come
        // from the daily count alone.
        at(Duration.ofSeconds((long) PocketRoutes.LIMIT * PocketRoutes.INTERVAL));
        JSONObject state = call("GET", "/api/v2/reward/pocket").getJSONObject("data");
        assertEquals(0, state.getInt("status"));
        assertEquals(PocketRoutes.LIMIT, state.getInt("count"));
        assertEquals(PocketRoutes.DONE_TODAY, call("POST", "/api/v2/reward/pocket").getInt("code"));
        assertEquals(PocketRoutes.LIMIT * PocketRoutes.COIN, user.point);

        // One day after START the count, the status and the countdown all start over.
        at(Duration.ofDays(1));
        state = call("GET", "/api/v2/reward/pocket").getJSONObject("data");
        assertEquals(1, state.getInt("status"));
        assertEquals(0, state.getInt("count"));
        assertEquals(0, state.getInt("interval"));
    }

    @Test
    public void theBagNeedsALogin() throws Exception {
        // No loginByPhone here, so both the GET and the POST answer NOT_LOGGED_IN.
        assertEquals(AppServer.NOT_LOGGED_IN, call("GET", "/api/v2/reward/pocket").getInt("code"));
        assertEquals(AppServer.NOT_LOGGED_IN, call("POST", "/api/v2/reward/pocket").getInt("code"));
    }

    /**
     * POST sends an empty body and GET sends none; both go through the base class's three-argument
     * call.
     */
    private JSONObject call(String method, String path) throws Exception {
        return call(method, path, method.equals("POST") ? "" : null);
    }
}
