package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.AppServer.map;

/**
 * Part of the server replacement for the app's backend (AppServer).
 *
 * Withdrawal (提现). GET cash/union answers the balances and the two grids: items_1 pays yuan out of
 * the coins (pos 1, COINS_PER_YUAN coins a yuan), items_2 out of the red-envelope cash balance
 * (pos 2), each option with its condition and what is left of it today. POST cash/union (pos,
 * amount) withdraws one option: the server checks it in this order and answers
 * - 40306 (a plain notice): WeChat not bound, no such option, today's count or the one-time option used;
 * - 40305: the option needs more consecutive sign-in days (the user signs in);
 * - 40361: the option needs more game levels (played from the main screen);
 * - 40360: the option needs a video task done first, named by details.vdown_id (the task tab starts it);
 * - 40354: the balance is short; details.count is the speed-up ads left today (0: none).
 * On success the balance drops, the withdrawal and the debit are logged (DetailRoutes), and the answer is {amount, status}
 * (status 3 paid at once, 1 paid within seconds, 2 reviewed within 1-3 working days).
 * GET speed/index hands out the ticket of a speed-up ad (slot 34), SPEED_DAILY a day; the ad's
 * reward (AdRoutes) raises the balances.
 * State read: the sign-in streak and today's sign-in (SignRoutes), from AppServer.User.state eliminate_c
 * (Integer, game levels passed) and videodown_done_<id> (set once the video task id is done,
 * VideoTaskRoutes). Kept here: cash.daily, cash.once, speed.ticket.
 */
public class CashRoutes {
    public static final int NOT_SIGNED = 40305, REFUSED = 40306, LOW_BALANCE = 40354, TASK_NEEDED = 40360,
            GAME_NEEDED = 40361, NO_SPEED = 40355;
    public static final int COINS_PER_YUAN = 10000, SPEED_DAILY = 5, SPEED_SLOT = 34;
    /** Coin options: amount, times a day (0: no limit), video task that must be done first (0: none). */
    static final Object[][] POINT = {{"0.3", 1, 6}, {"1", 0, 0}, {"5", 0, 0}, {"10", 0, 0}, {"20", 0, 0}, {"50", 0, 0}};
    /** Cash options: amount, condition type, condition, once per user, tip. */
    static final Object[][] CASH = {{"0.3", "jinbi", 0, true, "新人专享"}, {"1", "sign", 3, false, "连续签到3天"},
            {"5", "eliminate", 20, false, "过20关可提"}, {"10", "sign", 7, false, "连续签到7天"},
            {"20", "jinbi", 0, false, "余额满20元"}, {"50", "jinbi", 0, false, "余额满50元"}};

    /** Today's counts of one user: withdrawals by option ("pos_amount") and speed-up ads ("speed"). */
    static class Daily extends AppServer.Daily {
        final Map<String, Integer> counts = new HashMap<>();

        int get(String key) {
            return counts.getOrDefault(key, 0);
        }
    }

    public static void register(AppServer server) {
        server.route("GET /api/v3/cash/union", r -> union(server, r.requireUser()));
        server.route("POST /api/v3/cash/union", CashRoutes::withdraw);
        server.route("GET /api/v3/speed/index", r -> speed(server, r.requireUser()));
        // A speed-up ad counts once its report brings back the ticket speed/index handed out.
        AdRoutes.onSlot(SPEED_SLOT, (r, user, answer) -> {
            if (r.get("ticket").equals(user.state.get("speed.ticket"))) {
                user.state.remove("speed.ticket");
                today(user).counts.merge("speed", 1, Integer::sum);
            }
        });
    }

    private static Object union(AppServer server, AppServer.User user) {
        Daily daily = today(user);
        List<Map<String, Object>> points = new ArrayList<>();
        for (Object[] o : POINT) {
            int limit = (Integer) o[1];
            int cond = (int) Math.round(Double.parseDouble((String) o[0]) * COINS_PER_YUAN);
            points.add(map("jine", o[0], "badge", limit > 0 ? 3 : 0, "num", Math.max(0, limit - daily.get("1_" + o[0])),
                    "tip", limit > 0 ? "每日" + limit + "次" : "", "cond_type", "jinbi", "cond", cond));
        }
        List<Map<String, Object>> cash = new ArrayList<>();
        for (Object[] o : CASH) {
            boolean used = once(user).contains("2_" + o[0]);
            int badge = (Boolean) o[3] ? 1 : "sign".equals(o[1]) ? 5 : "eliminate".equals(o[1]) ? 4 : 0;
            cash.add(map("jine", o[0], "badge", badge, "num", (Boolean) o[3] && !used ? 1 : 0,
                    "tip", used ? "已提现" : o[4], "cond_type", o[1], "cond", o[2]));
        }
        boolean bound = user.openid != null;
        return map("has_wechat", bound ? 1 : 0, "nickname", bound ? user.nickname : "",
                "avatar", bound ? server.base() + "/static/avatar.png" : "",
                "caref_tip", bound ? "提现到账微信零钱，请在微信中查收" : "提现前请先绑定微信",
                "sign_in_days", signDays(user), "sign_in_status", signedToday(user) ? 1 : 0,
                "point", user.point, "eliminate_c", levels(user), "cash_balance", String.format("%.2f", user.cashBalance),
                "items_1", points, "items_2", cash);
    }

    private static Object withdraw(AppServer.Request r) {
        AppServer.User user = r.requireUser();
        int pos = r.get("pos").equals("1") ? 1 : r.get("pos").equals("2") ? 2 : 0;
        Object[] option = null;
        for (Object[] o : pos == 1 ? POINT : pos == 2 ? CASH : new Object[0][])
            if (o[0].equals(r.get("amount"))) option = o;
        if (user.openid == null) throw fail(REFUSED, "提现到微信零钱，请先绑定微信", "未绑定微信");
        if (option == null) throw fail(REFUSED, "没有这个提现金额", "温馨提示");
        String amount = (String) option[0];
        String key = pos + "_" + amount;
        Daily daily = today(user);
        double yuan = Double.parseDouble(amount);
        if (pos == 1) {
            int limit = (Integer) option[1], task = (Integer) option[2];
            if (limit > 0 && daily.get(key) >= limit)
                throw fail(REFUSED, "今日" + amount + "元提现次数已用完，明天再来吧", "温馨提示");
            if (task > 0 && user.state.get("videodown_done_" + task) == null) {
                Map<String, Object> details = map("title", "任务未完成", "vdown_id", task);
                throw new AppServer.Failure(TASK_NEEDED, "完成视频任务后即可提现" + amount + "元", details);
            }
            int coins = (int) Math.round(yuan * COINS_PER_YUAN);
            if (user.point < coins) throw lowBalance(daily, "金币不足" + coins + "，看视频可加速赚金币");
            user.point -= coins;
            DetailRoutes.log(user, "jinbi", "提现", -coins);
        } else {
            String type = (String) option[1];
            int cond = (Integer) option[2];
            if ((Boolean) option[3] && once(user).contains(key))
                throw fail(REFUSED, amount + "元为新人专享，仅可提现一次", "温馨提示");
            if ("sign".equals(type) && signDays(user) < cond)
                throw fail(NOT_SIGNED, "需连续签到" + cond + "天，当前已连续签到" + signDays(user) + "天", "签到未完成");
            if ("eliminate".equals(type) && levels(user) < cond)
                throw fail(GAME_NEEDED, "需过" + cond + "关游戏并领取过关红包，还差" + (cond - levels(user)) + "关", "游戏未完成");
            if (user.cashBalance + 1e-9 < yuan) throw lowBalance(daily, "红包余额不足" + amount + "元，看视频可加速赚红包");
            user.cashBalance -= yuan;
            DetailRoutes.log(user, "hongbao", "提现", -yuan);
            if ((Boolean) option[3]) once(user).add(key);
        }
        daily.counts.merge(key, 1, Integer::sum);
        int status = yuan < 1 ? 3 : yuan <= 10 ? 1 : 2;
        DetailRoutes.log(user, "tixian", "提现" + amount + "元（" + (pos == 1 ? "金币" : "红包") + "）",
                status == 3 ? "已到账" : status == 1 ? "微信处理中" : "待审核");
        return map("amount", amount, "status", status);
    }

    private static Object speed(AppServer server, AppServer.User user) {
        if (today(user).get("speed") >= SPEED_DAILY) throw fail(NO_SPEED, "今日加速次数已用完", "温馨提示");
        String ticket = server.issueTicket(user);
        user.state.put("speed.ticket", ticket);
        return map("ticket", ticket);
    }

    private static AppServer.Failure lowBalance(Daily daily, String message) {
        return new AppServer.Failure(LOW_BALANCE, message, map("title", "余额不足", "count", Math.max(0, SPEED_DAILY - daily.get("speed"))));
    }

    private static AppServer.Failure fail(int code, String message, String title) {
        return new AppServer.Failure(code, message, map("title", title));
    }

    /** Consecutive sign-in days; the run is broken when the last sign-in was before yesterday. */
    static int signDays(AppServer.User user) {
        return SignRoutes.streak(SignRoutes.state(user));
    }

    static boolean signedToday(AppServer.User user) {
        return SignRoutes.signedToday(SignRoutes.state(user));
    }

    static int levels(AppServer.User user) {
        return (Integer) user.state.getOrDefault("eliminate_c", 0);
    }

    @SuppressWarnings("unchecked")
    static Set<String> once(AppServer.User user) {
        return (Set<String>) user.state.computeIfAbsent("cash.once", k -> new HashSet<String>());
    }

    static Daily today(AppServer.User user) {
        return AppServer.today(user, "cash.daily", Daily::new);
    }
}
