package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static server.AppServer.map;

/**
 * Part of the server replacement for the app's backend (AppServer).
 *
 * The coupon task list (领券, LingQuanActivity), POST zhuan/coupon: the tasks that pay 提现券
 * (coupons), each with its state for the user (st 0 to do, 1 waiting (time = seconds left) or, at
 * time 0, ready to claim, 2 done for today, 3 no longer offered), and the coupon header: the coupons
 * the user holds and today's coupons towards DAILY_GOAL (tip set while the goal is not reached).
 * Everything comes from the user's counts of today, which the task routes add to with record(); a
 * logged-out user sees every task to do (and so goes to login from each).
 */
public class CouponRoutes {
    public static final int DAILY_GOAL = 10;
    /** The coins task 23 asks the user to hold. */
    public static final int COIN_GOAL = 100000;
    public static final int SIGN_IN = 10, VIDEO = 9, VOICE = 15, KANKAN = 21, TIMED = 12, COINS = 23, DOWNLOAD = 27;
    /**
     * The tasks: id, title, description, coupons (a number, or a text shown as it is), coins (the
     * same), high (1: a high-frequency task), times a day, seconds to wait after each time, button
     * text. TIMED is claimed again each time its wait is over; DOWNLOAD is done once ever; COINS
     * follows the user's coins and is claimed once at the goal.
     */
    public static final Object[][] TASKS = {
            {SIGN_IN, "每日签到", "签到领金币和提现券", 1, 100, 0, 1, 0, "去签到"},
            {TIMED, "定时领券", "每小时可领一次提现券", 1, 50, 0, 24, 3600, "去领取"},
            {VIDEO, "看视频领券", "看完一段视频即得提现券", 2, 140, 1, 6, 300, "去观看"},
            {VOICE, "语音红包", "朗读广告语领红包", 1, "随机金币", 1, 3, 0, "去朗读"},
            {KANKAN, "看看赚", "浏览指定页面领奖励", "最高3张", 500, 0, 3, 0, "去浏览"},
            {COINS, "累计赚金币", "金币满10万再得提现券", 5, "", 0, 1, 0, "去赚金币"},
            {DOWNLOAD, "下载APP", "下载推荐APP并试玩60秒", 3, 1000, 0, 1, 0, "去下载"},
            {7, "刷短视频", "刷短视频赚金币", "", 50, 0, 1, 0, "去观看"},
            {8, "看资讯", "阅读资讯赚金币", "", 50, 0, 1, 0, "去阅读"},
            {22, "看视频", "每天看满" + NewsRoutes.VIDEO_MAX + "个视频", 1, 300, 0, NewsRoutes.VIDEO_MAX, 0, "去观看"},
            {24, "读文章", "每天读满" + NewsRoutes.READ_MAX + "篇文章", 1, 300, 0, NewsRoutes.READ_MAX, 0, "去阅读"},
            {26, "看热点新闻", "读热点新闻赚金币", "", 50, 0, 1, 0, "去阅读"},
            {16, "支付宝红包", "天天领支付宝红包", "最高88元", "", 0, 1, 0, "去领取"},
            {18, "美团红包", "领美团外卖红包", "最高20元", "", 0, 1, 0, "去领取"},
            {17, "外卖红包", "分享外卖海报领红包", "最高15元", "", 0, 1, 0, "去领取"},
            {25, "截图任务", "按步骤截图，审核通过得现金", "最高10元", "", 1, 1, 0, "去赚钱"},
            // The video and app tasks (VideoTaskRoutes pays them).
            {6, "看视频试玩", "看完整视频并试玩APP", 1, 300, 1, 5, 0, "去观看"},
            {11, "看短视频领券", "看完整视频并试玩APP", 1, 300, 0, 3, 0, "去观看"},
            {13, "看视频得券", "看完整视频并试玩APP", 1, 300, 0, 3, 0, "去观看"},
            {14, "关注抖音号", "每关注一个抖音号领金币", "", 100, 0, 1, 0, "去关注"},
            {30, "注册APP", "下载APP并注册体验60秒", 2, 800, 0, 1, 0, "去注册"},
            {31, "试玩APP", "下载APP并试玩60秒", 2, 600, 0, 1, 0, "去试玩"},
    };

    public static void register(AppServer server) {
        server.route("POST /api/v2/zhuan/coupon", r -> list(r.user));
    }

    /** A task done by the user now, with the coupons it paid: counts for today's list and the header. */
    public static void record(AppServer.User user, int id, int coupons) {
        Map<String, Object> day = today(user);
        day.merge("count_" + id, 1, (a, b) -> (Integer) a + (Integer) b);
        day.put("last_" + id, AppServer.clock.millis());
        day.merge("coupons", coupons, (a, b) -> (Integer) a + (Integer) b);
        user.state.merge("coupons", coupons, (a, b) -> (Integer) a + (Integer) b);
        if (id == DOWNLOAD) user.state.put("coupon_download_done", true);
    }

    /**
     * The task if its row is ready to claim now (TIMED, its wait over and not all of today's times
     * used; COINS once, at the goal), else null.
     */
    static Object[] claimable(AppServer.User user, int id) {
        Map<String, Object> day = today(user);
        for (Object[] t : TASKS) {
            if ((Integer) t[0] == id && id == COINS) return coinsClaimable(user) ? t : null;
            if ((Integer) t[0] != id || id != TIMED) continue;
            int count = (Integer) day.getOrDefault("count_" + id, 0);
            if (count < (Integer) t[6] && (count == 0 || (Long) day.get("last_" + id) + (Integer) t[7] * 1000L <= AppServer.clock.millis()))
                return t;
        }
        return null;
    }

    /** Task 23 at its goal and not yet claimed: ready to claim in both lists (TaskRoutes claims it). */
    static boolean coinsClaimable(AppServer.User user) {
        return user.point >= COIN_GOAL && !user.state.containsKey("task_claimed_23");
    }

    /** The user's counts of today; a new day starts empty. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> today(AppServer.User user) {
        if (user == null) return new HashMap<>();
        Map<String, Object> day = (Map<String, Object>) user.state.get("coupon_day");
        if (day == null || !AppServer.day().equals(day.get("date"))) {
            day = new HashMap<>();
            day.put("date", AppServer.day());
            user.state.put("coupon_day", day);
        }
        return day;
    }

    private static Object list(AppServer.User user) {
        Map<String, Object> day = today(user);
        long now = AppServer.clock.millis();
        List<Object> items = new ArrayList<>();
        for (Object[] t : TASKS) {
            int id = (Integer) t[0], times = (Integer) t[6], wait = (Integer) t[7];
            int count = id == 22 || id == 24 ? TaskRoutes.count(user, id) : (Integer) day.getOrDefault("count_" + id, 0);
            long left = !day.containsKey("last_" + id) ? 0 : Math.max(0, ((Long) day.get("last_" + id) + wait * 1000L - now + 999) / 1000);
            Map<String, Object> item = map("id", id, "title", t[1], "desc", t[2], "coupon", t[3], "jinbi", t[4], "high", t[5], "text", t[8]);
            int st;
            if (id == DOWNLOAD && user != null && user.state.containsKey("coupon_download_done")) st = 3;
            else if (id == COINS) {
                int point = user == null ? 0 : user.point;
                st = user != null && user.state.containsKey("task_claimed_23") ? 2 : user != null && coinsClaimable(user) ? 1 : 0;
                if (st == 1) item.put("time", 0);
                item.put("rate", Math.min(point, COIN_GOAL) + "$" + COIN_GOAL);
            } else if (count >= times) st = 2;
            else if (id == TIMED && user != null || left > 0) {
                st = 1;
                item.put("time", (int) left);
            } else st = 0;
            if (times > 1 && id != TIMED) item.put("rate", count + "$" + times);
            if (st == 2) item.put("text", "已完成");
            item.put("st", st);
            items.add(item);
        }
        int todayCoupons = (Integer) day.getOrDefault("coupons", 0);
        int held = user == null ? 0 : (Integer) user.state.getOrDefault("coupons", 0);
        // tip is set while today's goal is still to reach: the screen shows the progress only then.
        Map<String, Object> coupon = map("desc", user == null ? "登录后领提现券" : todayCoupons >= DAILY_GOAL
                        ? "我的提现券：" + held + "张，今日已领满" : "我的提现券：" + held + "张",
                "tip", user == null || todayCoupons >= DAILY_GOAL ? "" : "今日还可领" + (DAILY_GOAL - todayCoupons) + "张",
                "rate", Math.min(todayCoupons, DAILY_GOAL) + "$" + DAILY_GOAL);
        return map("items", items, "coupon", coupon);
    }

    /** Coupons paid by a further step of a task already recorded today: held and today's, no new run. */
    public static void add(AppServer.User user, int coupons) {
        today(user).merge("coupons", coupons, (a, b) -> (Integer) a + (Integer) b);
        user.state.merge("coupons", coupons, (a, b) -> (Integer) a + (Integer) b);
    }
}
