package server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static server.AppServer.map;

/**
 * The task tab's list (赚钱任务): /api/v3/zhuan2/index, GET when logged out, POST (no form) when
 * logged in; both answer {items: [...]} with each task's state for the user who asks:
 * - st 0: can be started, the button shows `text`;
 * - st 1: started and waiting: `time` seconds until the reward (a countdown), 0 = reward ready;
 * - st 2: done for today (its link, if any, stays), button "已完成";
 * - st 3: hidden (the phone task once a phone is bound).
 * `rate` is "done$total": today's count of a daily task, or the coins towards task 23's goal.
 * Daily counts reset when the day changes. The task flows (a later issue) record through done()
 * and waitFor(); a logged-out user sees every task at its start.
 */
public class TaskRoutes {
    /** Task 23's goal: coins held. */
    public static final int COIN_GOAL = 100000;
    /** id, title, desc, jinbi (a number or a text), redbag (same), times a day (0: no count), high, button. */
    public static final Object[][] TASKS = {
            {10, "每日签到", "连续签到7天，金币翻倍", 0, 0, 1, 0, "去签到"},
            {2, "绑定手机号", "绑定后可用手机号登录", 500, 0, 0, 0, "去绑定"},
            {1, "邀请好友", "每邀请1位好友得现金红包", "", "最高20元", 0, 1, "去邀请"},
            {6, "看视频赚金币", "看完整视频并试玩APP", 300, 1, 5, 1, "去观看"},
            {9, "看激励视频", "看完视频立得金币", 140, 0, 10, 0, "去观看"},
            {15, "语音红包", "听完语音广告领红包", 200, 0, 5, 0, "去领取"},
            {4, "幸运转盘", "每天5次抽奖机会", "最高500", 0, 0, 0, "去抽奖"},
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
    }

    /** Today's counts by task id; a new day starts empty. */
    @SuppressWarnings("unchecked")
    private static Map<Integer, Integer> today(AppServer.User user) {
        String day = LocalDate.now().toString();
        if (!day.equals(user.state.get("task_day"))) {
            user.state.put("task_day", day);
            user.state.put("task_counts", new ConcurrentHashMap<Integer, Integer>());
        }
        return (Map<Integer, Integer>) user.state.get("task_counts");
    }

    /** Counts one run of the task today. */
    public static void done(AppServer.User user, int id) {
        today(user).merge(id, 1, Integer::sum);
    }

    /** The task's reward becomes ready in that many seconds (st 1 until it is claimed). */
    public static void waitFor(AppServer.User user, int id, int seconds) {
        user.state.put("task_wait_" + id, System.currentTimeMillis() + seconds * 1000L);
    }

    private static Object index(AppServer.Request r) {
        AppServer.User user = r.user;
        List<Object> items = new ArrayList<>();
        for (Object[] t : TASKS) {
            int id = (Integer) t[0], daily = (Integer) t[5];
            int count = user == null ? 0 : today(user).getOrDefault(id, 0);
            Map<String, Object> item = map("id", id, "title", t[1], "desc", t[2], "jinbi", t[3], "redbag", t[4], "high", t[6], "text", t[7]);
            Object wait = user == null ? null : user.state.get("task_wait_" + id);
            if (id == 2 && user != null && user.phone != null) {
                item.put("st", 3);
            } else if (wait != null) {
                item.put("st", 1);
                item.put("time", (int) Math.max(0, ((Long) wait - System.currentTimeMillis() + 999) / 1000));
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
