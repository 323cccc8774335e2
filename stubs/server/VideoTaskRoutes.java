package server;

import java.util.HashMap;
import java.util.Map;

import static server.AppServer.map;

/**
 * Part of the server replacement for the app's backend (AppServer).
 *
 * The video and app tasks of the task tab (TabTaskAcitivity) and the coupon tasks (LingQuanActivity):
 * - 9, the rewarded video: POST zhuan2/video (type=1, task tab) or zhuan/video (type=2, coupon page)
 *   hands out a ticket for the slot-9 ad; the ad's report (AdRoutes) takes it and pays the ad, and
 *   the slot hook here counts the task (type 2 also pays its coupons into the ad's answer).
 * - 6, 11, 13, watch a video: GET videodown/index?id= answers the offer; POST videodown/index
 *   (id, ticket) pays it for the ticket that the task's own ad (slot 11, 16 or 20) was answered with.
 * - 27, install an app from the ad: GET videodown2/index the offer; click (a ticket while the slot-25
 *   ad shows), down (the app was installed), POST videodown2/index (click ticket, after the ad played)
 *   pays the ad share and holds the rest; start (a ticket, the server's timer starts) and POST end
 *   (that ticket) pay the rest once the app has been played PLAY_SECONDS in all, else answer the
 *   seconds played so far.
 * - 30 (register in the app, timed by usage stats) and 31 (use it, timed by the wall clock):
 *   GET videodown3/index the offer; GET videodown3/start a ticket for the run; POST videodown3/index
 *   (id, ticket, t = the played millis, two random digits and the user's uuid) pays once the time is
 *   played (bounded by the server's own time since start), else answers `time`, the seconds played.
 * Each run pays once: tickets are one-time (server.takeTicket), and each task has a daily limit.
 * A completed task is logged (DetailRoutes), counted in both lists (TaskRoutes, CouponRoutes) and
 * marked done (videodown_done_<id>, which CashRoutes reads).
 */
public class VideoTaskRoutes {
    public static final int NO_TASK = 40370, BAD_TICKET = 40371, NOT_DONE = 40372, LIMIT = 40373, BAD_REPORT = 40374;
    public static final int PLAY_SECONDS = 60;
    /** id: coins, coupons, times a day, ad slot. Task 27 pays WATCH_COIN/WATCH_COUPON of it after the ad. */
    static final Map<Integer, int[]> TASKS = new HashMap<>();
    public static final int WATCH_COIN = 200, WATCH_COUPON = 1;
    /** Task 9 through each list: times a day, coupons (the coupon page's pays coupons). */
    public static final int VIDEO_DAILY_TAB = 10, VIDEO_DAILY_COUPON = 6, VIDEO_COUPONS = 2;

    static {
        TASKS.put(6, new int[]{300, 1, 5, 11});
        TASKS.put(11, new int[]{300, 1, 3, 16});
        TASKS.put(13, new int[]{300, 1, 3, 20});
        TASKS.put(27, new int[]{1000, 3, 1, 25});
        TASKS.put(30, new int[]{800, 2, 1, 29});
        TASKS.put(31, new int[]{600, 2, 1, 30});
    }

    /** One run of task 27, 30 or 31. */
    public static class Run {
        public String ticket;
        public long startAt;
        public boolean adDone, installed, paidWatch;
        public long playedMs;
    }

    public static void register(AppServer server) {
        server.route("POST /api/v3/zhuan2/video", r -> videoTicket(server, r.requireUser(), 1));
        server.route("POST /api/v2/zhuan/video", r -> videoTicket(server, r.requireUser(), 2));
        AdRoutes.onSlot(9, VideoTaskRoutes::videoWatched);

        server.route("GET /api/v2/videodown/index", r -> offer(r.requireUser(), watchTask(r)));
        server.route("POST /api/v2/videodown/index", r -> payWatch(server, r));
        for (int id : new int[]{6, 11, 13}) {
            int slot = TASKS.get(id)[3];
            AdRoutes.onSlot(slot, (r, user, answer) -> adTickets(user).put(String.valueOf(answer.get("ticket")), slot));
        }

        server.route("GET /api/v2/videodown2/index", r -> offer(r.requireUser(), 27));
        server.route("GET /api/v2/videodown2/click", r -> click(server, r.requireUser()));
        server.route("GET /api/v2/videodown2/down", r -> installed(r.requireUser()));
        server.route("POST /api/v2/videodown2/index", r -> payInstall(server, r));
        server.route("GET /api/v2/videodown2/start", r -> startPlay(server, r.requireUser()));
        server.route("POST /api/v2/videodown2/end", r -> endPlay(server, r));
        AdRoutes.onSlot(25, (r, user, answer) -> adPlayed(user, 27));

        server.route("GET /api/v3/videodown3/index", r -> offer(r.requireUser(), trialTask(r)));
        server.route("GET /api/v3/videodown3/start", r -> startTrial(server, r.requireUser(), trialTask(r)));
        server.route("POST /api/v3/videodown3/index", r -> reportTrial(server, r));
        AdRoutes.onSlot(29, (r, user, answer) -> adPlayed(user, 30));
        AdRoutes.onSlot(30, (r, user, answer) -> adPlayed(user, 31));
    }

    static long now() {
        return AppServer.clock.millis();
    }

    private static AppServer.Failure fail(int code, String message) {
        return new AppServer.Failure(code, message, new HashMap<>());
    }

    /** Today's runs of each task (a new day starts empty). */
    @SuppressWarnings("unchecked")
    static Map<String, Integer> today(AppServer.User user) {
        String day = AppServer.day();
        if (!day.equals(user.state.get("vt_day"))) {
            user.state.put("vt_day", day);
            user.state.put("vt_counts", new HashMap<String, Integer>());
        }
        return (Map<String, Integer>) user.state.get("vt_counts");
    }

    private static void checkLimit(AppServer.User user, String key, int daily) {
        if (today(user).getOrDefault(key, 0) >= daily) throw fail(LIMIT, "今日任务已完成，明天再来");
    }

    /** Pays a finished task: coins and coupons, logged, counted today and in both lists. */
    private static Map<String, Object> pay(AppServer.User user, int id, int coins, int coupons, String title) {
        user.point += coins;
        if (coins > 0) DetailRoutes.log(user, "jinbi", title, coins);
        if (coupons > 0) DetailRoutes.log(user, "tixianquan", title, coupons);
        TaskRoutes.done(user, id);
        CouponRoutes.record(user, id, coupons);
        user.state.put("videodown_done_" + id, true);
        // The task tab calls the same amount redbag, the coupon page coupon.
        return map("coin", coins, "coupon", coupons, "redbag", coupons);
    }

    private static Map<String, Object> offer(AppServer.User user, int id) {
        int[] t = TASKS.get(id);
        return map("coin", t[0], "coupon", t[1], "redbag", t[1], "times", today(user).getOrDefault(String.valueOf(id), 0) + "$" + t[2]);
    }

    private static int task(String id, int... ids) {
        for (int i : ids) if (String.valueOf(i).equals(id)) return i;
        throw fail(NO_TASK, "任务不存在");
    }

    private static int watchTask(AppServer.Request r) {
        return task(r.get("id"), 6, 11, 13);
    }

    private static int trialTask(AppServer.Request r) {
        return task(r.get("id"), 30, 31);
    }

    // ---- 9: the rewarded video

    @SuppressWarnings("unchecked")
    private static Map<String, Integer> videoTickets(AppServer.User user) {
        return (Map<String, Integer>) user.state.computeIfAbsent("vt_video_tickets", k -> new HashMap<String, Integer>());
    }

    private static Object videoTicket(AppServer server, AppServer.User user, int type) {
        checkLimit(user, "9_" + type, type == 1 ? VIDEO_DAILY_TAB : VIDEO_DAILY_COUPON);
        String ticket = server.issueTicket(user);
        videoTickets(user).put(ticket, type);
        return map("ticket", ticket);
    }

    /** Slot 9's report: AdRoutes has taken the ticket and paid the ad; a task ticket counts the task. */
    private static void videoWatched(AppServer.Request r, AppServer.User user, Map<String, Object> answer) {
        Integer type = videoTickets(user).remove(r.get("ticket"));
        if (type == null) return;
        today(user).merge("9_" + type, 1, Integer::sum);
        if (type == 1) {
            TaskRoutes.done(user, 9);
        } else {
            DetailRoutes.log(user, "tixianquan", "看视频领券", VIDEO_COUPONS);
            CouponRoutes.record(user, 9, VIDEO_COUPONS);
            answer.put("coupon", String.valueOf((float) VIDEO_COUPONS));
        }
    }

    // ---- 6, 11, 13: watch a video

    @SuppressWarnings("unchecked")
    private static Map<String, Integer> adTickets(AppServer.User user) {
        return (Map<String, Integer>) user.state.computeIfAbsent("vt_ad_tickets", k -> new HashMap<String, Integer>());
    }

    private static Object payWatch(AppServer server, AppServer.Request r) {
        AppServer.User user = r.requireUser();
        int id = watchTask(r);
        int[] t = TASKS.get(id);
        String ticket = r.get("ticket");
        // Only the ticket that this task's own ad was answered with, once.
        Integer slot = adTickets(user).get(ticket);
        if (slot == null || slot != t[3] || !server.takeTicket(user, ticket)) throw fail(BAD_TICKET, "奖励已领取或已失效");
        adTickets(user).remove(ticket);
        checkLimit(user, String.valueOf(id), t[2]);
        today(user).merge(String.valueOf(id), 1, Integer::sum);
        return pay(user, id, t[0], t[1], "看视频试玩奖励");
    }

    // ---- runs of 27, 30, 31

    /** The user's open run of task 27, 30 or 31, or null. */
    public static Run run(AppServer.User user, int id) {
        return (Run) user.state.get("vt_run_" + id);
    }

    private static void adPlayed(AppServer.User user, int id) {
        Run run = run(user, id);
        if (run != null) run.adDone = true;
    }

    private static Run newRun(AppServer server, AppServer.User user, int id) {
        Run old = run(user, id);
        // A new run voids the ticket of the one before.
        if (old != null && old.ticket != null) server.takeTicket(user, old.ticket);
        Run run = new Run();
        run.ticket = server.issueTicket(user);
        run.startAt = now();
        user.state.put("vt_run_" + id, run);
        return run;
    }

    /** The run the ticket belongs to; refused for any other ticket. */
    private static Run runOf(AppServer.User user, int id, String ticket) {
        Run run = run(user, id);
        if (run == null || !ticket.equals(run.ticket)) throw fail(BAD_TICKET, "奖励已领取或已失效");
        return run;
    }

    // ---- 27: install an app from the ad

    private static Object click(AppServer server, AppServer.User user) {
        checkLimit(user, "27", TASKS.get(27)[2]);
        return map("ticket", newRun(server, user, 27).ticket);
    }

    private static Object installed(AppServer.User user) {
        Run run = run(user, 27);
        if (run != null) run.installed = true;
        return map();
    }

    private static Object payInstall(AppServer server, AppServer.Request r) {
        AppServer.User user = r.requireUser();
        task(r.get("id"), 27);
        Run run = runOf(user, 27, r.get("ticket"));
        if (!run.adDone) throw fail(NOT_DONE, "请按要求完成任务");
        if (!run.installed) throw fail(NOT_DONE, "请下载并安装视频里的APP");
        if (!server.takeTicket(user, run.ticket)) throw fail(BAD_TICKET, "奖励已领取或已失效");
        run.ticket = null;
        run.paidWatch = true;
        today(user).merge("27", 1, Integer::sum);
        int[] t = TASKS.get(27);
        user.point += WATCH_COIN;
        DetailRoutes.log(user, "jinbi", "下载APP奖励", WATCH_COIN);
        DetailRoutes.log(user, "tixianquan", "下载APP奖励", WATCH_COUPON);
        // The coupons held and today's; the task counts in the lists when its play is done.
        CouponRoutes.add(user, WATCH_COUPON);
        return map("coin", WATCH_COIN, "coupon", WATCH_COUPON, "budget_coin", t[0] - WATCH_COIN,
                "budget_coupon", t[1] - WATCH_COUPON, "time", 0);
    }

    private static Object startPlay(AppServer server, AppServer.User user) {
        Run run = run(user, 27);
        if (run == null || !run.paidWatch) throw fail(NOT_DONE, "请先完成下载任务");
        if (run.ticket != null) server.takeTicket(user, run.ticket);
        run.ticket = server.issueTicket(user);
        run.startAt = now();
        return map("ticket", run.ticket);
    }

    private static Object endPlay(AppServer server, AppServer.Request r) {
        AppServer.User user = r.requireUser();
        task(r.get("id"), 27);
        Run run = runOf(user, 27, r.get("ticket"));
        if (!server.takeTicket(user, run.ticket)) throw fail(BAD_TICKET, "奖励已领取或已失效");
        run.ticket = null;
        run.playedMs += Math.max(0, now() - run.startAt);
        int[] t = TASKS.get(27);
        int played = (int) (run.playedMs / 1000);
        if (played < PLAY_SECONDS)
            return map("budget_coin", t[0] - WATCH_COIN, "budget_coupon", t[1] - WATCH_COUPON, "time", played);
        user.state.remove("vt_run_27");
        return pay(user, 27, t[0] - WATCH_COIN, t[1] - WATCH_COUPON, "下载APP奖励");
    }

    // ---- 30, 31: try an app

    private static Object startTrial(AppServer server, AppServer.User user, int id) {
        checkLimit(user, String.valueOf(id), TASKS.get(id)[2]);
        return map("ticket", newRun(server, user, id).ticket);
    }

    private static Object reportTrial(AppServer server, AppServer.Request r) {
        AppServer.User user = r.requireUser();
        int id = trialTask(r);
        Run run = runOf(user, id, r.get("ticket"));
        if (!run.adDone) throw fail(NOT_DONE, "请按要求完成任务");
        // t = played millis, two random digits, the uuid.
        String t = r.get("t");
        if (!t.endsWith(user.uuid) || !t.substring(0, t.length() - user.uuid.length()).matches("-?\\d{3,}"))
            throw fail(BAD_REPORT, "上报数据有误");
        String digits = t.substring(0, t.length() - user.uuid.length() - 2);
        long reported = Math.max(0, Long.parseLong(digits));
        // No more than the server's own time since the run started.
        long played = Math.min(reported, now() - run.startAt);
        int seconds = (int) (played / 1000);
        if (seconds < PLAY_SECONDS) return map("time", seconds);
        if (!server.takeTicket(user, run.ticket)) throw fail(BAD_TICKET, "奖励已领取或已失效");
        user.state.remove("vt_run_" + id);
        today(user).merge(String.valueOf(id), 1, Integer::sum);
        int[] task = TASKS.get(id);
        return pay(user, id, task[0], task[1], id == 30 ? "注册APP奖励" : "试玩APP奖励");
    }
}
