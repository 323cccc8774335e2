package server;

import java.util.HashMap;
import java.util.Map;

import static server.AppServer.map;

/**
 * Part of the server replacement for the app's backend (AppServer).
 *
 * The reading coins of the SDK news tab (TabHomeSdkActivity's floater on a landing page), per user
 * per day (the day of AppServer.clock):
 * - GET news/coin answers the state with a fresh ticket; GET news/coin?ticket=t takes the ticket
 *   (one this server issued to the user, used once) and pays one ring: RING_COINS, and the next
 *   ticket. The rings of a batch are counted: after SINGLE_NUM rings (single_num) a red envelope
 *   waits (type 2, status 2), and a ring is refused until it is claimed. After DAILY_RINGS rings the
 *   day is done (status 1) and rings are refused.
 * - GET news/redenv claims the waiting envelope: ENVELOPE_COINS and a cash coupon of ENVELOPE_CASH
 *   yuan; the next batch starts.
 * - GET news/count?v=n adds n landing-page jumps to the day's count.
 * State keys: type 1 (no envelope: the float explains) or 2 (an envelope waits: the float claims);
 * status 0 (counting, count/target shown), 2 (envelope waits: counter hidden), 1 (done today);
 * time (ring seconds), ticket, count/target (rings of the batch / single_num); today_news_coin (ring
 * coins today) and today_news_total (all news coins today, envelopes included), as strings.
 */
public class NewsCoinRoutes {
    /** Ring seconds (a setting; tests shorten it). */
    public static int ringSeconds = 15;
    public static final int RING_COINS = 10, SINGLE_NUM = 3, DAILY_RINGS = 30, ENVELOPE_COINS = 100;
    public static final double ENVELOPE_CASH = 0.1;
    public static final int BAD_TICKET = 40385, DONE_TODAY = 40386, CLAIM_FIRST = 40387, NO_ENVELOPE = 40388, BAD_COUNT = 40389;

    /** One user's reading coins on one day. */
    static class Daily extends AppServer.Daily {
        int rings, batch, ringCoins, envelopeCoins, jumps;
    }

    public static void register(AppServer server) {
        server.route("GET /api/v2/news/coin", r -> coin(server, r));
        server.route("GET /api/v2/news/redenv", r -> redenv(server, r));
        server.route("GET /api/v2/news/count", NewsCoinRoutes::count);
    }

    private static Object coin(AppServer server, AppServer.Request r) {
        AppServer.User user = r.requireUser();
        Daily daily = today(user);
        if (!r.params.containsKey("ticket")) return state(server, user, daily);
        if (daily.rings >= DAILY_RINGS) throw new AppServer.Failure(DONE_TODAY, "今日阅读金币已领完，明天再来", new HashMap<>());
        if (daily.batch >= SINGLE_NUM) throw new AppServer.Failure(CLAIM_FIRST, "请先领取红包", new HashMap<>());
        if (!server.takeTicket(user, r.get("ticket"))) throw new AppServer.Failure(BAD_TICKET, "领取失败，请重试", new HashMap<>());
        daily.rings++;
        daily.batch++;
        daily.ringCoins += RING_COINS;
        user.point += RING_COINS;
        DetailRoutes.log(user, "jinbi", "阅读资讯", RING_COINS);
        Map<String, Object> answer = state(server, user, daily);
        answer.put("reward", RING_COINS);
        return answer;
    }

    private static Object redenv(AppServer server, AppServer.Request r) {
        AppServer.User user = r.requireUser();
        Daily daily = today(user);
        if (daily.batch < SINGLE_NUM) throw new AppServer.Failure(NO_ENVELOPE, "再看" + (SINGLE_NUM - daily.batch) + "篇资讯可领红包", new HashMap<>());
        daily.batch = 0;
        daily.envelopeCoins += ENVELOPE_COINS;
        user.point += ENVELOPE_COINS;
        user.cashBalance += ENVELOPE_CASH;
        DetailRoutes.log(user, "jinbi", "资讯红包", ENVELOPE_COINS);
        DetailRoutes.log(user, "hongbao", "资讯红包", ENVELOPE_CASH);
        Map<String, Object> answer = state(server, user, daily);
        answer.put("reward", ENVELOPE_COINS);
        answer.put("coupon", String.format("%.2f", ENVELOPE_CASH));
        return answer;
    }

    private static Object count(AppServer.Request r) {
        Daily daily = today(r.requireUser());
        int v;
        try {
            v = Integer.parseInt(r.get("v"));
        } catch (NumberFormatException e) {
            v = 0;
        }
        if (v < 1) throw new AppServer.Failure(BAD_COUNT, "次数不正确", map("v", r.get("v")));
        daily.jumps += v;
        return map("count", daily.jumps);
    }

    private static Map<String, Object> state(AppServer server, AppServer.User user, Daily daily) {
        boolean done = daily.rings >= DAILY_RINGS, waiting = daily.batch >= SINGLE_NUM;
        Map<String, Object> m = map("single_num", SINGLE_NUM, "type", waiting ? 2 : 1,
                "status", done ? 1 : waiting ? 2 : 0, "count", daily.batch, "target", SINGLE_NUM,
                "time", ringSeconds, "today_news_coin", String.valueOf(daily.ringCoins),
                "today_news_total", String.valueOf(daily.ringCoins + daily.envelopeCoins),
                "tip", "阅读资讯，圆环转满一圈得" + RING_COINS + "金币；每" + SINGLE_NUM + "圈可领一个红包");
        if (!done && !waiting) m.put("ticket", server.issueTicket(user));
        return m;
    }

    /** The day's record; jumps and rings start from 0 on a new day. */
    static Daily today(AppServer.User user) {
        return AppServer.today(user, "news.coin.daily", Daily::new);
    }

    /** Today's jumps that the app reported (tests read it). */
    public static int jumps(AppServer.User user) {
        return today(user).jumps;
    }
}
