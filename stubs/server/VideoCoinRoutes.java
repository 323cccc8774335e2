package server;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the server replacement for the app's backend (AppServer).
 *
 * The short-video tab's coin floater (TabSVideoSdkAcitivity), per user and day:
 * GET /api/v2/video/coin answers the day's state with a ticket for the next ring; with that ticket
 * (taken once, and only after the ring's time has passed since it was issued) it pays one ring.
 * A day pays at most RING_CAP rings; every ENVELOPE_EVERY paid rings earn a red envelope, opened by
 * GET /api/v2/video/redenv after a rewarded ad of slot 7 has played to the end.
 * GET /api/v2/video/count?v=n adds the n articles/videos opened on landing pages to the day's count.
 */
public class VideoCoinRoutes {
    /** Seconds a ring takes (a setting; tests shorten it). */
    public static int ringSeconds = 30;
    public static final int RING_COIN = 10, RING_CAP = 10, SINGLE_NUM = 3;
    public static final int ENVELOPE_EVERY = 5, ENVELOPE_COIN = 100;
    public static final double ENVELOPE_CASH = 0.3;
    public static final int AD_SLOT = 7;
    public static final int BAD_TICKET = 40410, TOO_EARLY = 40411, DAY_DONE = 40412, NO_ENVELOPE = 40413,
            NO_AD = 40414, BAD_COUNT = 40415;

    /** One user's day on the floater. */
    static class Daily extends AppServer.Daily {
        /** Rings paid, their coins, envelopes opened, and landing pages reported. */
        int rings, coins, envelopes, views;
        /** The ticket of the ring running now, and when it was issued (ms of the clock). */
        String ticket;
        long ticketAt;
        /** Set when a slot-7 ad has played to the end; an envelope opening takes it. */
        boolean adSeen;

        int envelopesReady() {
            return rings / ENVELOPE_EVERY - envelopes;
        }
    }

    public static void register(AppServer server) {
        server.route("GET /api/v2/video/coin", r -> coin(server, r));
        server.route("GET /api/v2/video/redenv", r -> redenv(r));
        server.route("GET /api/v2/video/count", r -> count(r));
        AdRoutes.onSlot(AD_SLOT, (r, user, answer) -> today(user).adSeen = true);
    }

    private static Object coin(AppServer server, AppServer.Request r) {
        AppServer.User user = r.requireUser();
        Daily daily = today(user);
        String ticket = r.get("ticket");
        Map<String, Object> answer;
        synchronized (daily) {
            if (!ticket.isEmpty()) {
                if (!ticket.equals(daily.ticket) || !server.takeTicket(user, ticket))
                    throw new AppServer.Failure(BAD_TICKET, "奖励已领取或已失效", new HashMap<>());
                daily.ticket = null;
                if (daily.rings >= RING_CAP) throw new AppServer.Failure(DAY_DONE, "今日金币已领完，明天再来", new HashMap<>());
                if (AppServer.clock.millis() - daily.ticketAt < ringSeconds * 1000L)
                    throw new AppServer.Failure(TOO_EARLY, "阅读时间不足", new HashMap<>());
                daily.rings++;
                daily.coins += RING_COIN;
                user.point += RING_COIN;
                DetailRoutes.log(user, "jinbi", "刷视频奖励", RING_COIN);
            }
            answer = state(server, user, daily, true);
            if (!ticket.isEmpty()) answer.put("reward", RING_COIN);
        }
        return answer;
    }

    private static Object redenv(AppServer.Request r) {
        AppServer.User user = r.requireUser();
        Daily daily = today(user);
        synchronized (daily) {
            if (daily.envelopesReady() <= 0) throw new AppServer.Failure(NO_ENVELOPE, "还没有可拆的红包", new HashMap<>());
            if (!daily.adSeen) throw new AppServer.Failure(NO_AD, "看完视频才能拆红包", new HashMap<>());
            daily.adSeen = false;
            daily.envelopes++;
            user.point += ENVELOPE_COIN;
            user.cashBalance += ENVELOPE_CASH;
            DetailRoutes.log(user, "jinbi", "刷视频红包", ENVELOPE_COIN);
            DetailRoutes.log(user, "hongbao", "刷视频红包", ENVELOPE_CASH);
            // The ring running now keeps its ticket and time: the answer leaves them out.
            Map<String, Object> answer = state(null, user, daily, false);
            answer.put("reward", ENVELOPE_COIN);
            answer.put("coupon", String.valueOf((float) ENVELOPE_CASH));
            return answer;
        }
    }

    private static Object count(AppServer.Request r) {
        AppServer.User user = r.requireUser();
        int v;
        try {
            v = Integer.parseInt(r.get("v"));
        } catch (NumberFormatException e) {
            v = 0;
        }
        if (v <= 0) throw new AppServer.Failure(BAD_COUNT, "次数错误", AppServer.map("v", r.get("v")));
        Daily daily = today(user);
        synchronized (daily) {
            daily.views += v;
            return AppServer.map("count", daily.views);
        }
    }

    /**
     * type 1: rings pay coins; type 2: a red envelope is ready to open. status 0: rings run and the
     * badge shows count/target (rings paid / the day's cap); 1: the day's cap is reached; 2: an
     * envelope waits (badge hidden). today_video_coin: the rings' coins today; today_video_total:
     * all floater coins today, envelopes included. With a ticket, the next ring's ticket and time
     * are issued.
     */
    private static Map<String, Object> state(AppServer server, AppServer.User user, Daily daily, boolean withTicket) {
        boolean envelope = daily.envelopesReady() > 0;
        int status = daily.rings >= RING_CAP ? 1 : envelope ? 2 : 0;
        Map<String, Object> answer = AppServer.map("single_num", SINGLE_NUM,
                "today_video_coin", daily.coins, "today_video_total", daily.coins + daily.envelopes * ENVELOPE_COIN,
                "type", envelope ? 2 : 1, "status", status, "count", daily.rings, "target", RING_CAP,
                "tip", "看资讯或视频时进度条转动，转满一圈得" + RING_COIN + "金币");
        if (withTicket && status != 1) {
            daily.ticket = server.issueTicket(user);
            daily.ticketAt = AppServer.clock.millis();
            answer.put("ticket", daily.ticket);
            answer.put("time", ringSeconds);
        }
        return answer;
    }

    /** The landing pages reported today. */
    public static int views(AppServer.User user) {
        return today(user).views;
    }

    private static Daily today(AppServer.User user) {
        return AppServer.today(user, "videocoin.daily", Daily::new);
    }
}
