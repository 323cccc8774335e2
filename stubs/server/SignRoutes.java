package server;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.AppServer.map;

/**
 * Part of the server replacement for the app's backend (AppServer).
 *
 * Daily sign-in (QianDaoDialog, QianDaoActivity), paths /api/v3/reward/sign, /api/v2/reward/sign/*
 * and /api/v2/calendar/index.
 * - Sign once a day: the streak counts consecutive days and is lost when a day is missed. The days
 *   run in cycles of 7; day p of the cycle pays DAYS[p-1]: coins, fragments, and on some days a red
 *   envelope (re, or wx on day 7) that is opened by red_envelope/done into the bound WeChat.
 * - Days 1 and 2 of a cycle are signed at once; days 3 to 6 need one video first (adv: the sign
 *   ad, slot 2), day 7 the task of one video (slot 5). Signing without it is refused with 40360,
 *   which sends the user to the video task of the task tab (vdown_id); a second sign the same day
 *   with SIGNED_TODAY. A sign counts the 每日签到 row of both task lists for the day.
 * - Streak goals (GOALS): once the streak reaches one, its red envelope is paid by red_envelope.
 * - calendar/index: the reminders for the device calendar: a daily sign reminder and one per streak
 *   goal not yet paid (a paid one is sent with is_del 1, so the app removes its event).
 */
public class SignRoutes {
    public static final int TASK_NEEDED = 40360, SIGNED_TODAY = 40362, WECHAT_NEEDED = 40363, NO_ENVELOPE = 40364;
    /** The task tab's video task that 40360 points to. */
    public static final int VIDEO_TASK = 30;
    public static final int SIGN_SLOT = 2, TASK_SLOT = 5;
    /** The coupon each sign pays (the coupon list's 每日签到 row). */
    public static final int SIGN_COUPONS = 1;
    /** Per day of the cycle: coins, fragments, red envelope yuan (re), WeChat yuan (wx). */
    static final double[][] DAYS = {{100, 0, 0, 0}, {50, 0, 0.3, 0}, {200, 1, 0, 0}, {300, 0, 0, 0},
            {50, 0, 0.5, 0}, {400, 0, 0, 0}, {500, 0, 0, 1}};
    /** Streak goals: days, yuan. */
    static final Object[][] GOALS = {{3, "0.50"}, {7, "1.50"}, {30, "8.80"}, {365, "1000.00"}};

    /** One user's sign-in state. */
    public static class SignState {
        /** The day of the last sign (yyyy-MM-dd) and the streak up to it. */
        public String lastDate = "";
        public int streak;
        /** The day of the last sign or task video, and how many were watched that day. */
        public String videoDate = "";
        public int videos;
        /** The red envelopes of the signs, by id. */
        public final Map<Integer, Envelope> envelopes = new LinkedHashMap<>();
        /** Paid streak goals: days to yuan. */
        public final Map<Integer, String> goalsPaid = new HashMap<>();
        /** Yuan paid into the user's WeChat. */
        public double wechatPaid;
    }

    /** A sign's red envelope: status 0 until opened, then the payout's status (1 at once, 2 in review). */
    public static class Envelope {
        public final int id;
        public final String amount;
        public int status;

        Envelope(int id, String amount) {
            this.id = id;
            this.amount = amount;
        }
    }

    public static void register(AppServer server) {
        server.route("GET /api/v3/reward/sign", r -> page(r.requireUser()));
        server.route("POST /api/v3/reward/sign", r -> sign(server, r.requireUser()));
        server.route("POST /api/v2/reward/sign/red_envelope/done", r -> openEnvelope(r.requireUser(), r.get("id")));
        server.route("POST /api/v2/reward/sign/red_envelope", r -> payGoal(r.requireUser(), r.get("id")));
        server.route("GET /api/v2/calendar/index", r -> calendar(r.requireUser()));
        // The screens also send it as a plain POST without a callback after syncing; same answer.
        server.route("POST /api/v2/calendar/index", r -> calendar(r.requireUser()));
        AdRoutes.SlotHook video = (r, user, answer) -> {
            SignState s = state(user);
            if (!s.videoDate.equals(AppServer.day())) {
                s.videoDate = AppServer.day();
                s.videos = 0;
            }
            s.videos++;
        };
        AdRoutes.onSlot(SIGN_SLOT, video);
        AdRoutes.onSlot(TASK_SLOT, video);
    }

    public static SignState state(AppServer.User user) {
        return (SignState) user.state.computeIfAbsent("sign", k -> new SignState());
    }

    static boolean signedToday(SignState s) {
        return s.lastDate.equals(AppServer.day());
    }

    /** The streak that still holds: one whose last sign was before yesterday is lost. */
    static int streak(SignState s) {
        return signedToday(s) || s.lastDate.equals(LocalDate.now(AppServer.clock).minusDays(1).toString()) ? s.streak : 0;
    }

    /** Today's day of the cycle, 1 to 7. */
    static int dayOfCycle(SignState s) {
        return signedToday(s) ? (streak(s) - 1) % 7 + 1 : streak(s) % 7 + 1;
    }

    static int videosToday(SignState s) {
        return s.videoDate.equals(AppServer.day()) ? s.videos : 0;
    }

    /** True when today's sign may go ahead: days 1 and 2 always, others after a video today. */
    static boolean requirementMet(SignState s) {
        return dayOfCycle(s) <= 2 || videosToday(s) > 0;
    }

    private static Object page(AppServer.User user) {
        SignState s = state(user);
        boolean signed = signedToday(s);
        int p = dayOfCycle(s);
        boolean met = requirementMet(s);
        List<Object> tasks = new ArrayList<>();
        if (p == 7 && !signed)
            tasks.add(map("id", 1, "name", "观看视频", "note", "看完一个视频即可签到", "num", 1, "progress", Math.min(1, videosToday(s))));
        List<Object> items = new ArrayList<>();
        for (int k = 1; k <= 7; k++) {
            double[] d = DAYS[k - 1];
            items.add(map("days", k == p ? "今天" : k + "天", "status", k < p || (k == p && signed),
                    "coin", d[1] == 0 && d[2] == 0, "fragment", d[1] > 0, "re", String.valueOf(d[2]), "wx", String.valueOf(d[3])));
        }
        List<Object> goals = new ArrayList<>();
        for (Object[] g : GOALS) {
            int days = (Integer) g[0];
            String paid = s.goalsPaid.get(days);
            goals.add(map("id", days, "days", days, "tip", g[1] + "元", "title", "连续签到" + days + "天",
                    "desc", "拆红包，微信到账" + g[1] + "元", "status", paid != null ? 3 : streak(s) >= days ? 2 : 1, "r", paid == null ? "" : paid));
        }
        return map("days", streak(s), "state", signed, "adv", !signed && p != 7 && !met ? 1 : 0,
                "task_total", tasks.size(), "task_progress", p == 7 && !signed && met ? 1 : 0, "task", tasks,
                "items", items, "ext_items", goals);
    }

    private static Object sign(AppServer server, AppServer.User user) {
        SignState s = state(user);
        if (signedToday(s)) throw new AppServer.Failure(SIGNED_TODAY, "今天已经签到过了，明天再来吧", new HashMap<>());
        if (!requirementMet(s))
            throw new AppServer.Failure(TASK_NEEDED, "今日签到需先看完一个视频", map("title", "签到任务", "vdown_id", VIDEO_TASK));
        s.streak = streak(s) + 1;
        s.lastDate = AppServer.day();
        double[] d = DAYS[dayOfCycle(s) - 1];
        user.point += (int) d[0];
        user.fragment += d[1];
        DetailRoutes.log(user, "jinbi", "签到", (int) d[0]);
        if (d[1] > 0) DetailRoutes.log(user, "suipian", "签到", d[1]);
        CouponRoutes.record(user, CouponRoutes.SIGN_IN, SIGN_COUPONS);
        TaskRoutes.done(user, CouponRoutes.SIGN_IN);
        DetailRoutes.log(user, "tixianquan", "签到", SIGN_COUPONS);
        Map<String, Object> answer = map("double", 1, "coin", (int) d[0], "fragment", String.valueOf((float) d[1]),
                "amount", "0", "ticket", server.issueTicket(user));
        if (d[2] + d[3] > 0) {
            Envelope e = new Envelope(s.envelopes.size() + 1, String.format("%.2f", d[2] + d[3]));
            s.envelopes.put(e.id, e);
            answer.put("rid", e.id);
            answer.put("amount_re", e.amount);
        }
        return answer;
    }

    /** Pays into the bound WeChat: up to 1 yuan at once (status 1), more after a review (status 2). */
    private static int payToWechat(AppServer.User user, SignState s, String amount) {
        if (user.openid == null) throw new AppServer.Failure(WECHAT_NEEDED, "请先绑定提现微信号", new HashMap<>());
        s.wechatPaid += Double.parseDouble(amount);
        return Double.parseDouble(amount) <= 1 ? 1 : 2;
    }

    private static Object openEnvelope(AppServer.User user, String id) {
        SignState s = state(user);
        Envelope e = s.envelopes.get(parse(id));
        if (e == null || e.status != 0) throw new AppServer.Failure(NO_ENVELOPE, "红包不存在或已领取", new HashMap<>());
        e.status = payToWechat(user, s, e.amount);
        return map("status", e.status, "amount", e.amount);
    }

    private static Object payGoal(AppServer.User user, String id) {
        SignState s = state(user);
        int days = parse(id);
        for (Object[] g : GOALS) {
            if ((Integer) g[0] != days) continue;
            if (s.goalsPaid.containsKey(days) || streak(s) < days) break;
            int status = payToWechat(user, s, (String) g[1]);
            s.goalsPaid.put(days, (String) g[1]);
            return map("status", status, "amount", g[1]);
        }
        throw new AppServer.Failure(NO_ENVELOPE, "红包不存在或已领取", new HashMap<>());
    }

    private static Object calendar(AppServer.User user) {
        SignState s = state(user);
        boolean signed = signedToday(s);
        LocalDate today = LocalDate.now(AppServer.clock);
        List<Object> list = new ArrayList<>();
        long remind = seconds(signed ? today.plusDays(1) : today, 20);
        list.add(map("is_del", 0, "title", "签到提醒", "description", "今日签到领金币，连续签到拆红包", "remindertime", remind,
                "enddate", remind + 30L * 24 * 3600, "previousdate", 0, "is_repeat", 1));
        for (Object[] g : GOALS) {
            int days = (Integer) g[0];
            // The day the goal is reached when every day from today on is signed.
            int left = Math.max(0, days - streak(s) - (signed ? 0 : 1));
            long at = seconds(today.plusDays(left), 9);
            list.add(map("is_del", s.goalsPaid.containsKey(days) ? 1 : 0, "title", "连续签到" + days + "天红包",
                    "description", "今天可拆" + g[1] + "元签到红包", "remindertime", at, "enddate", at + 24L * 3600,
                    "previousdate", 0, "is_repeat", 0));
        }
        return map("data", list);
    }

    private static long seconds(LocalDate day, int hour) {
        return day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
