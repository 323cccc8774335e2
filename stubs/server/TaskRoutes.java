package server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static server.AppServer.map;

/**
 * Part of the server replacement for the app's backend (AppServer).
 *
 * The task tab's list (赚钱任务): /api/v3/zhuan2/index, GET when logged out, POST (no form) when
 * logged in; both answer {items: [...]} with each task's state for the user who asks:
 * - st 0: can be started, the button shows `text`;
 * - st 1: started and waiting: `time` seconds until the reward (a countdown), 0 = reward ready;
 * - st 2: done for today (its link, if any, stays), button "已完成";
 * - st 3: hidden (the phone task once a phone is bound).
 * `rate` is "done$total": today's count of a daily task, or the coins towards task 23's goal.
 * Daily counts reset when the day changes. The task flows record through done() and waitFor(); a
 * logged-out user sees every task at its start. The timed task (TIMED) is ready to claim at first,
 * then waits TIMED_WAIT seconds after each claim, until its times of the day are used.
 */
public class TaskRoutes {
    /** Task 23's goal: coins held. */
    public static final int COIN_GOAL = 100000;
    /** zhuan2/done for a task that is not ready to claim (or was paid). */
    public static final int NOT_READY = 40380;
    /** The timed task, its times a day, and the seconds it waits after each claim. */
    public static final int TIMED = 5, TIMED_DAILY = 24, TIMED_WAIT = 3600;
    /** id, title, desc, jinbi (a number or a text), redbag (same), times a day (0: no count), high, button. */
    public static final Object[][] TASKS = {
            {10, "每日签到", "连续签到7天，金币翻倍", 0, 0, 1, 0, "去签到"},
            {2, "绑定手机号", "绑定后可用手机号登录", 500, 0, 0, 0, "去绑定"},
            {TIMED, "定时领金币", "每小时可领一次金币", 50, 0, TIMED_DAILY, 0, "去领取"},
            {1, "邀请好友", "每邀请1位好友得现金红包", "", "最高20元", 0, 1, "去邀请"},
            {6, "看视频赚金币", "看完整视频并试玩APP", 300, 1, 5, 1, "去观看"},
            {9, "看激励视频", "看完视频立得金币", 140, 0, 10, 0, "去观看"},
            {15, "语音红包", "听完语音广告领红包", 200, 0, 5, 0, "去领取"},
            {4, "幸运转盘", "每天5次抽奖机会", "最高500", 0, 0, 0, "去抽奖"},
            {3, "开启日历提醒", "签到提醒写进手机日历，不再断签", "", 0, 0, 0, "去开启"},
            {7, "刷短视频", "刷短视频赚金币", 50, 0, 0, 0, "去观看"},
            {22, "看视频", "每天看满" + NewsRoutes.VIDEO_MAX + "个视频", 300, 0, NewsRoutes.VIDEO_MAX, 0, "去观看"},
            {24, "读文章", "每天读满" + NewsRoutes.READ_MAX + "篇文章", 300, 0, NewsRoutes.READ_MAX, 0, "去阅读"},
            {26, "看热点新闻", "读热点新闻赚金币", 50, 0, 0, 0, "去阅读"},
            {16, "支付宝红包", "天天领支付宝红包", "", "最高88元", 0, 0, "去领取"},
            {18, "美团红包", "领美团外卖红包", "", "最高20元", 0, 0, "去领取"},
            {17, "外卖红包", "分享外卖海报领红包", "", "最高15元", 0, 0, "去领取"},
            {25, "截图任务", "按步骤截图，审核通过得现金", "", "最高10元", 0, 1, "去赚钱"},
            {21, "看看赚", "浏览页面领金币", "最高800", 0, 0, 0, "去浏览"},
            {8, "看资讯", "阅读资讯赚金币", 50, 0, 20, 0, "去阅读"},
            {27, "下载APP", "看视频下载APP并试玩60秒", 1000, 3, 1, 1, "去下载"},
            {23, "金币满10万", "金币攒满10万奖励1元红包", 0, 1, 0, 0, "进行中"},
            // The video and app tasks (VideoTaskRoutes pays them).
            {11, "看视频试玩", "看完整视频并试玩APP", 300, 1, 3, 0, "去观看"},
            {13, "看视频领红包", "看完整视频并试玩APP", 300, 1, 3, 0, "去观看"},
            {14, "关注抖音号", "每关注一个抖音号领金币", 100, 0, 0, 0, "去关注"},
            {30, "注册APP", "看视频下载APP并注册体验60秒", 800, 2, 1, 1, "去注册"},
            {31, "试玩APP", "看视频下载APP并试玩60秒", 600, 2, 1, 1, "去试玩"}};

    public static void register(AppServer server) {
        server.route("GET /api/v3/zhuan2/index", TaskRoutes::index);
        server.route("POST /api/v3/zhuan2/index", TaskRoutes::index);
        server.route("POST /api/v3/zhuan2/done", r -> claim(server, r.requireUser(), r.get("id")));
        server.route("GET /api/v2/zhuan/aliaaa", r -> map("url", "alipays://platformapi/startapp?appId=20000067&url="
                + URLEncoder.encode(server.base() + "/pages/alipay?uid=" + r.requireUser().uuid, StandardCharsets.UTF_8)));
        server.route("GET /api/v2/zhuan/mt", r -> map("url", "imeituan://www.meituan.com/web?url="
                + URLEncoder.encode(server.base() + "/pages/meituan?uid=" + r.requireUser().uuid, StandardCharsets.UTF_8)));
    }

    /** Today's counts by task id; a new day starts empty. */
    @SuppressWarnings("unchecked")
    private static Map<Integer, Integer> today(AppServer.User user) {
        String day = AppServer.day();
        if (!day.equals(user.state.get("task_day"))) {
            user.state.put("task_day", day);
            user.state.put("task_counts", new ConcurrentHashMap<Integer, Integer>());
        }
        return (Map<Integer, Integer>) user.state.get("task_counts");
    }

    /** Today's runs of the task: for 22 and 24 the videos and reads that NewsRoutes counted today. */
    static int count(AppServer.User user, int id) {
        if (user == null) return 0;
        if (id != 22 && id != 24) return today(user).getOrDefault(id, 0);
        NewsRoutes.Daily daily = (NewsRoutes.Daily) user.state.get(id == 22 ? "video.daily" : "news.daily");
        return daily == null || !daily.day.equals(LocalDate.now(AppServer.clock)) ? 0 : daily.count;
    }

    /**
     * POST zhuan2/done (id): pays a task whose row is ready to claim (st 1 at time 0), once: a task
     * of this list whose wait is over (or task 23 at its goal) pays its coins and red envelope; a
     * coupon task ready to claim (CouponRoutes.claimable) pays its coins and coupons. Task 23 is in
     * both lists: its one claim pays both parts. The answer: coin, redbag (the red envelope in yuan,
     * else the coupons: the screens show it in the money slot), coupon, double 1 and a ticket when
     * coins were paid (the reward dialog's doubling ad).
     */
    private static Object claim(AppServer server, AppServer.User user, String idText) {
        int id;
        try {
            id = Integer.parseInt(idText);
        } catch (NumberFormatException e) {
            id = -1;
        }
        Object[] task = null;
        for (Object[] t : TASKS) if ((Integer) t[0] == id) task = t;
        Long wait = waitOf(user, id);
        Object[] coupon = CouponRoutes.claimable(user, id);
        int coins, redbag = 0, coupons = 0;
        String title;
        if (task != null && (wait != null && wait <= AppServer.clock.millis()
                || id == 23 && CouponRoutes.coinsClaimable(user))) {
            if (wait != null) user.state.remove("task_wait_" + id);
            else user.state.put("task_claimed_23", true);
            done(user, id);
            if (id == TIMED && count(user, id) < TIMED_DAILY) waitFor(user, id, TIMED_WAIT);
            title = (String) task[1];
            coins = task[3] instanceof Integer ? (Integer) task[3] : 0;
            redbag = task[4] instanceof Integer ? (Integer) task[4] : 0;
        } else {
            if (coupon == null) throw new AppServer.Failure(NOT_READY, "任务未完成或奖励已领取", map("id", id));
            title = (String) coupon[1];
            coins = coupon[4] instanceof Integer ? (Integer) coupon[4] : 0;
        }
        if (coupon != null) {
            coupons = coupon[3] instanceof Integer ? (Integer) coupon[3] : 0;
            CouponRoutes.record(user, id, coupons);
            if (coupons > 0) DetailRoutes.log(user, "tixianquan", title, coupons);
        }
        user.point += coins;
        user.cashBalance += redbag;
        if (coins > 0) DetailRoutes.log(user, "jinbi", title, coins);
        if (redbag > 0) DetailRoutes.log(user, "hongbao", title, (double) redbag);
        return map("coin", coins, "redbag", String.valueOf((float) (redbag > 0 ? redbag : coupons)), "coupon", coupons,
                "double", coins > 0 ? 1 : 0, "ticket", coins > 0 ? server.issueTicket(user) : "");
    }

    /** Counts one run of the task today. */
    public static void done(AppServer.User user, int id) {
        today(user).merge(id, 1, Integer::sum);
    }

    /** When the task's reward is ready (ms of the clock), or null: the timed task is ready at first. */
    private static Long waitOf(AppServer.User user, int id) {
        Long wait = (Long) user.state.get("task_wait_" + id);
        return wait == null && id == TIMED && count(user, id) < TIMED_DAILY ? Long.valueOf(0) : wait;
    }

    /** The task's reward becomes ready in that many seconds (st 1 until it is claimed). */
    public static void waitFor(AppServer.User user, int id, int seconds) {
        user.state.put("task_wait_" + id, AppServer.clock.millis() + seconds * 1000L);
    }

    private static Object index(AppServer.Request r) {
        AppServer.User user = r.user;
        List<Object> items = new ArrayList<>();
        for (Object[] t : TASKS) {
            int id = (Integer) t[0], daily = (Integer) t[5];
            int count = count(user, id);
            Map<String, Object> item = map("id", id, "title", t[1], "desc", t[2], "jinbi", t[3], "redbag", t[4], "high", t[6], "text", t[7]);
            Object wait = user == null ? null : waitOf(user, id);
            if (id == 2 && user != null && user.phone != null) {
                item.put("st", 3);
            } else if (wait != null) {
                item.put("st", 1);
                item.put("time", (int) Math.max(0, ((Long) wait - AppServer.clock.millis() + 999) / 1000));
            } else if (id == 23) {
                int point = user == null ? 0 : Math.min(user.point, COIN_GOAL);
                boolean claimed = user != null && user.state.containsKey("task_claimed_23");
                item.put("st", point >= COIN_GOAL && !claimed ? 1 : 2);
                if (point >= COIN_GOAL && !claimed) item.put("time", 0);
                if (claimed) item.put("text", "已完成");
                item.put("rate", point + "$" + COIN_GOAL);
            } else {
                boolean finished = daily > 0 && count >= daily;
                item.put("st", finished ? 2 : 0);
                if (finished) item.put("text", "已完成");
            }
            if (daily > 1) item.put("rate", Math.min(count, daily) + "$" + daily);
            items.add(item);
        }
        return map("items", items);
    }
}
