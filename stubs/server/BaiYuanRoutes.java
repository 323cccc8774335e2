package server;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the server replacement for the app's backend (AppServer).
 *
 * The 100-yuan screen (BaiYuanActivity), paths /api/v2/reward/help2/*: a user collects 100 yuan
 * within a round of 3 days, from rewarded ads (a "welfare ticket": click, then the ad of slot 12),
 * a login reward per day opened and a few tasks. A round not filled in time is lost and a new one
 * starts; a filled one is paid out to the cash balance by the withdraw list (tx) and starts anew.
 */
public class BaiYuanRoutes {
    public static final int SLOT = 12;
    public static final long ROUND_MS = 3L * 24 * 3600 * 1000;
    /** Amounts are kept in fen: 100 yuan to collect; a watched ad adds 5 yuan, up to 10 ads a day. */
    public static final int GOAL = 10000, AD_FEN = 500, ADS_PER_DAY = 10;
    public static final int NO_MORE_ADS = 40370, NOT_CLAIMABLE = 40371;
    private static final int LOGIN_DAYS = 5, COIN_TASK = 1, WECHAT_TASK = 2, SHARE_TASK = 8;

    /** One round of collecting. */
    public static class Round {
        public long start = AppServer.clock.millis();
        public int fen;
        /** What was added, newest first. */
        public final List<Map<String, Object>> logs = new ArrayList<>();
        /** The days the screen was opened in this round: each unlocks one login reward. */
        public final Set<String> loginDates = new LinkedHashSet<>();
        /** Task id to the day its reward was claimed. */
        public final Map<Integer, String> claimed = new HashMap<>();
        public String adDate = "";
        public int adsToday;
        /** The ticket of the welfare-ticket click, taken by the ad report of slot 12. */
        public String adTicket;
    }

    public static void register(AppServer server) {
        List<Map<String, Object>> withdrawals = new ArrayList<>();
        server.route("GET /api/v2/reward/help2/index", r -> index(r.requireUser()));
        server.route("GET /api/v2/reward/help2/click", r -> {
            AppServer.User user = r.requireUser();
            Round round = current(user);
            if (buttonState(round) != 0)
                throw new AppServer.Failure(NO_MORE_ADS, "今日福利券已领完，明天继续", new HashMap<>());
            round.adTicket = server.issueTicket(user);
            return AppServer.map("ticket", round.adTicket);
        });
        server.route("GET /api/v2/reward/help2/task", r -> claimTask(r.requireUser(), r.get("id")));
        server.route("GET /api/v2/reward/help2/logs", r -> {
            Round round = current(r.requireUser());
            int page = Math.max(1, parse(r.get("page"), 1)), perPage = Math.max(1, parse(r.get("per_page"), 15));
            int from = Math.min(round.logs.size(), (page - 1) * perPage);
            return AppServer.map("data", new ArrayList<>(round.logs.subList(from, Math.min(round.logs.size(), from + perPage))));
        });
        server.route("GET /api/v2/reward/help2/tx", r -> {
            // A filled round is paid out here, then listed with everyone's payouts, newest first.
            if (r.user != null && current(r.user).fen >= GOAL) {
                r.user.cashBalance += GOAL / 100;
                DetailRoutes.log(r.user, "hongbao", "百元现金", (double) (GOAL / 100));
                r.user.state.put("help2", new Round());
                String name = r.user.nickname == null ? "用户" : r.user.nickname;
                LocalDateTime now = LocalDateTime.now(AppServer.clock);
                withdrawals.add(0, AppServer.map("username", name, "title1", "成功提现", "jine", GOAL / 100,
                        "time", now.format(DateTimeFormatter.ofPattern("HH:mm")), "avatar", server.base() + "/static/avatar.png",
                        "title", name + "提现" + GOAL / 100 + "元到微信", "done_date", now.format(DateTimeFormatter.ofPattern("MM-dd HH:mm"))));
            }
            return AppServer.map("data", new ArrayList<>(withdrawals.subList(0, Math.min(20, withdrawals.size()))));
        });
        AdRoutes.onSlot(SLOT, (r, user, answer) -> {
            Round round = current(user);
            String added = yuan(0);
            if (round.adTicket != null && round.adTicket.equals(r.get("ticket"))) {
                round.adTicket = null;
                if (!round.adDate.equals(AppServer.day())) {
                    round.adDate = AppServer.day();
                    round.adsToday = 0;
                }
                round.adsToday++;
                added = add(round, AD_FEN, "看视频领福利券");
            }
            answer.put("help2", AppServer.map("btn_st", buttonState(round), "coin", added,
                    "diff_coin", yuan(GOAL - round.fen), "sum_coin", yuan(round.fen)));
        });
    }

    /** The user's round; one that ran out unfilled is replaced, and the next index says so once. */
    static Round current(AppServer.User user) {
        Round round = (Round) user.state.computeIfAbsent("help2", k -> new Round());
        if (round.fen < GOAL && AppServer.clock.millis() > round.start + ROUND_MS) {
            round = new Round();
            user.state.put("help2", round);
            user.state.put("help2_expired", true);
        }
        return round;
    }

    private static Object index(AppServer.User user) {
        Round round = current(user);
        boolean expired = user.state.remove("help2_expired") != null;
        round.loginDates.add(AppServer.day());
        List<Map<String, Object>> login = new ArrayList<>();
        for (int day = 1; day <= LOGIN_DAYS; day++)
            login.add(AppServer.map("id", 10 + day, "jine", day + "元", "txt", "第" + day + "天", "st", loginState(round, day)));
        List<Map<String, Object>> zhuan = new ArrayList<>();
        zhuan.add(AppServer.map("id", COIN_TASK, "title", "金币满1000", "desc", "金币攒满1000，领3元", "st", taskState(user, round, COIN_TASK)));
        zhuan.add(AppServer.map("id", WECHAT_TASK, "title", "绑定微信", "desc", "绑定提现微信，领2元", "st", taskState(user, round, WECHAT_TASK)));
        zhuan.add(AppServer.map("id", SHARE_TASK, "title", "邀请好友", "desc", "分享给好友，一起领100元", "st", 0));
        long left = Math.max(0, round.start + ROUND_MS - AppServer.clock.millis()) / 1000;
        int state = buttonState(round);
        return AppServer.map("coin", yuan(round.fen), "diff_coin", yuan(GOAL - round.fen), "btn_st", state,
                "num", state == 0 ? ADS_PER_DAY - adsToday(round) : 0, "status", expired ? 2 : round.fen >= GOAL ? 1 : 0,
                "time", (int) left, "task_login", login, "task_zhuan", zhuan);
    }

    /** 0: an ad may be watched; 1: the round is full; 2: today's ads are used up. */
    private static int buttonState(Round round) {
        return round.fen >= GOAL ? 1 : adsToday(round) >= ADS_PER_DAY ? 2 : 0;
    }

    private static int adsToday(Round round) {
        return round.adDate.equals(AppServer.day()) ? round.adsToday : 0;
    }

    /** 0: not reached yet; 1: claimed on an earlier day; 2: claimed today; 3: reached, to claim. */
    private static int loginState(Round round, int day) {
        String claimed = round.claimed.get(10 + day);
        if (claimed != null) return claimed.equals(AppServer.day()) ? 2 : 1;
        return round.loginDates.size() >= day ? 3 : 0;
    }

    /** 0: to do; 1: claimed; 2: done, to claim. */
    private static int taskState(AppServer.User user, Round round, int id) {
        if (round.claimed.containsKey(id)) return 1;
        boolean done = id == COIN_TASK ? user.point >= 1000 : id == WECHAT_TASK && user.openid != null;
        return done ? 2 : 0;
    }

    private static Object claimTask(AppServer.User user, String idText) {
        Round round = current(user);
        int id = parse(idText, 0);
        int fen;
        String title;
        if (id > 10 && id <= 10 + LOGIN_DAYS && loginState(round, id - 10) == 3) {
            fen = (id - 10) * 100;
            title = "第" + (id - 10) + "天登录奖励";
        } else if ((id == COIN_TASK || id == WECHAT_TASK) && taskState(user, round, id) == 2) {
            fen = id == COIN_TASK ? 300 : 200;
            title = id == COIN_TASK ? "金币满1000奖励" : "绑定微信奖励";
        } else {
            throw new AppServer.Failure(NOT_CLAIMABLE, "任务未完成或已领取", new HashMap<>());
        }
        round.claimed.put(id, AppServer.day());
        String added = add(round, fen, title);
        return AppServer.map("coin", added, "diff_coin", yuan(GOAL - round.fen), "sum_coin", yuan(round.fen));
    }

    /** Adds up to the goal, logs it, and returns the amount added in yuan. */
    private static String add(Round round, int fen, String title) {
        int added = Math.min(fen, GOAL - round.fen);
        round.fen += added;
        round.logs.add(0, AppServer.map("title", title,
                "category", LocalDateTime.now(AppServer.clock).format(DateTimeFormatter.ofPattern("MM-dd HH:mm")), "coin", yuan(added)));
        return yuan(added);
    }

    private static String yuan(int fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    private static int parse(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
