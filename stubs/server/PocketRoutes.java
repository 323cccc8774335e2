package server;

import java.util.HashMap;
import java.util.Map;

import static server.AppServer.map;

/**
 * Part of the server replacement for the app's backend (AppServer).
 *
 * The lucky bag (福袋) of the news and short-video tabs (TabHomeActivity, TabSVideoActivity,
 * TabHomeSdkActivity, TabSVideoSdkAcitivity), path /api/v2/reward/pocket.
 * - GET: the user's bag state: status 0 when today's bags are used up (1 otherwise), interval the
 *   seconds left until the next bag opens (0: ready now), count the bags opened today, limit the
 *   daily limit.
 * - POST: opens a bag: once per INTERVAL seconds and at most LIMIT a day; pays COIN coins (logged in
 *   the coin history) and answers {coin, coupon} (the bag pays no coupon: "0") with the new state.
 *   Too soon is refused with TOO_SOON, past the limit with DONE_TODAY (details: the state).
 */
public class PocketRoutes {
    public static final int TOO_SOON = 40375, DONE_TODAY = 40376;
    /** Seconds between two bags, bags a day, coins a bag. */
    public static final int INTERVAL = 600, LIMIT = 8, COIN = 50;

    /** One user's bags: the day of the count, today's count, and when the last bag was opened. */
    public static class PocketState {
        public String day = "";
        public int count;
        public long lastMillis = Long.MIN_VALUE;
    }

    public static void register(AppServer server) {
        server.route("GET /api/v2/reward/pocket", r -> state(r.requireUser()));
        server.route("POST /api/v2/reward/pocket", r -> claim(r.requireUser()));
    }

    public static PocketState pocket(AppServer.User user) {
        PocketState s = (PocketState) user.state.computeIfAbsent("pocket", k -> new PocketState());
        String today = AppServer.day();
        if (!s.day.equals(today)) {
            s.day = today;
            s.count = 0;
        }
        return s;
    }

    /** Seconds until the next bag (rounded up), 0 when it is ready. */
    static int secondsLeft(PocketState s) {
        if (s.lastMillis == Long.MIN_VALUE) return 0;
        long left = s.lastMillis + INTERVAL * 1000L - AppServer.clock.millis();
        return left <= 0 ? 0 : (int) ((left + 999) / 1000);
    }

    static Map<String, Object> state(AppServer.User user) {
        PocketState s = pocket(user);
        return map("status", s.count >= LIMIT ? 0 : 1, "interval", s.count >= LIMIT ? 0 : secondsLeft(s),
                "count", s.count, "limit", LIMIT);
    }

    private static Object claim(AppServer.User user) {
        PocketState s = pocket(user);
        if (s.count >= LIMIT)
            throw new AppServer.Failure(DONE_TODAY, "今天的福袋已领完，明天再领", new HashMap<>(state(user)));
        if (secondsLeft(s) > 0)
            throw new AppServer.Failure(TOO_SOON, "福袋还未到开启时间", new HashMap<>(state(user)));
        s.count++;
        s.lastMillis = AppServer.clock.millis();
        user.point += COIN;
        DetailRoutes.log(user, "jinbi", "开启福袋", COIN);
        Map<String, Object> answer = state(user);
        answer.put("coin", COIN);
        answer.put("coupon", "0");
        return answer;
    }
}
