package server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static server.AppServer.map;

/**
 * Part of the server replacement for the app's backend (AppServer).
 *
 * The connected screens' paths of the server replacement.
 * - 看看赚 (kankan): KAN lists the pages; kan/start begins the reading of one (its read time and a
 *   ticket), kan/reward with that ticket after the read time credits its coins once per user a day and
 *   KAN_COUPONS coupon (the coupon list's 看看赚: 3 pages, 最高3张), and answers {coin, double,
 *   ticket} (double 1: a reward video may double it, with that new ticket).
 * - Bind phone: user/bindphone with the code texted through login/sms; the first bind pays
 *   BIND_PHONE_COIN (the task list's 绑定手机号).
 * - Lucky wheel (转盘): GET zhuanpan/index gives the prizes and the spins left today; POST spins:
 *   the server draws a prize by its weight and credits it; WHEEL_DAILY spins a day.
 */
public class ScreenRoutes {
    public static final int PHONE_TAKEN = 40004;
    public static final int KAN_UNKNOWN = 40380, KAN_DONE = 40381, KAN_TOO_SOON = 40382, KAN_BAD_TICKET = 40383;
    public static final int WHEEL_NO_SPINS = 40390;
    public static final int WHEEL_DAILY = 5, BIND_PHONE_COIN = 500, KAN_COUPONS = 1;
    /** The kankan pages: id, name, coins, description. */
    static final Object[][] KAN = {{1, "看看今日热点", 300, "浏览页面领金币"}, {2, "看看健康知识", 500, "浏览页面领金币"},
            {3, "看看生活妙招", 800, "浏览页面领金币"}};
    /** The wheel's prizes clockwise from the top: name, coins, fragments, weight. */
    static final Object[][] WHEEL = {{"10金币", 10, 0.0, 30}, {"50金币", 50, 0.0, 25}, {"谢谢参与", 0, 0.0, 20},
            {"100金币", 100, 0.0, 12}, {"0.5手机碎片", 0, 0.5, 8}, {"500金币", 500, 0.0, 5}};
    private static final Map<AppServer, ScreenRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    /** How long a kankan page must be read before its reward. */
    public int kanReadSeconds = 15;

    private final AppServer server;
    private final SecureRandom random = new SecureRandom();
    /** How many users claimed each kankan page. */
    private final Map<Object, Integer> received = new HashMap<>();

    private ScreenRoutes(AppServer server) {
        this.server = server;
    }

    public static void register(AppServer server) {
        ScreenRoutes s = new ScreenRoutes(server);
        BY_SERVER.put(server, s);
        server.route("GET /api/v2/kan/index", s::kanList);
        server.route("POST /api/v2/kan/start", s::kanStart);
        server.route("POST /api/v2/kan/reward", s::kanReward);
        server.route("POST /api/v2/user/bindphone", s::bindPhone);
        server.route("GET /api/v2/zhuanpan/index", r -> s.wheel(r.requireUser()));
        server.route("POST /api/v2/zhuanpan/index", s::spin);
    }

    /** The routes of that server. */
    public static ScreenRoutes of(AppServer server) {
        return BY_SERVER.get(server);
    }

    private static Object[] kan(String id) {
        for (Object[] k : KAN) if (String.valueOf(k[0]).equals(id)) return k;
        throw new AppServer.Failure(KAN_UNKNOWN, "任务不存在", new HashMap<>());
    }

    private static boolean kanDone(AppServer.User user, Object id) {
        return AppServer.day().equals(user.state.get("kan_done_" + id));
    }

    /** The pages with this user's state, under "data" (DetailActivity reads the list there); received_num counts the users of the server who claimed it. */
    private Object kanList(AppServer.Request r) {
        AppServer.User user = r.requireUser();
        List<Object> list = new ArrayList<>();
        for (Object[] k : KAN) {
            Integer count = received.getOrDefault(k[0], 0);
            list.add(map("id", k[0], "name", k[1], "point", k[2], "desc_str", k[3], "is_ok", kanDone(user, k[0]) ? 1 : 0,
                    "received_num", count, "url", server.base() + "/pages/kan" + k[0], "imgurl", server.base() + "/static/kan" + k[0] + ".png"));
        }
        return map("data", list);
    }

    private Object kanStart(AppServer.Request r) {
        AppServer.User user = r.requireUser();
        Object[] k = kan(r.get("id"));
        if (kanDone(user, k[0])) throw new AppServer.Failure(KAN_DONE, "奖励已领取", new HashMap<>());
        String ticket = server.issueTicket(user);
        user.state.put("kan_ticket_" + k[0], ticket);
        user.state.put("kan_start_" + k[0], AppServer.clock.millis());
        return map("time", kanReadSeconds, "point", k[2], "ticket", ticket);
    }

    private Object kanReward(AppServer.Request r) {
        AppServer.User user = r.requireUser();
        Object[] k = kan(r.get("id"));
        if (kanDone(user, k[0])) throw new AppServer.Failure(KAN_DONE, "奖励已领取", new HashMap<>());
        String ticket = r.get("ticket");
        if (!ticket.equals(user.state.get("kan_ticket_" + k[0])))
            throw new AppServer.Failure(KAN_BAD_TICKET, "请先浏览页面", new HashMap<>());
        long read = AppServer.clock.millis() - (Long) user.state.get("kan_start_" + k[0]);
        if (read < kanReadSeconds * 1000L) throw new AppServer.Failure(KAN_TOO_SOON, "浏览时间不足", new HashMap<>());
        if (!server.takeTicket(user, ticket)) throw new AppServer.Failure(KAN_BAD_TICKET, "请先浏览页面", new HashMap<>());
        user.state.remove("kan_ticket_" + k[0]);
        user.state.put("kan_done_" + k[0], AppServer.day());
        received.merge(k[0], 1, Integer::sum);
        int coin = (Integer) k[2];
        user.point += coin;
        DetailRoutes.log(user, "jinbi", "看看赚", coin);
        CouponRoutes.record(user, CouponRoutes.KANKAN, KAN_COUPONS);
        DetailRoutes.log(user, "tixianquan", "看看赚", KAN_COUPONS);
        return map("coin", coin, "double", 1, "ticket", server.issueTicket(user));
    }

    private Object bindPhone(AppServer.Request r) {
        AppServer.User user = r.requireUser();
        String phone = r.get("phone");
        if (!phone.matches("1\\d{10}")) throw new AppServer.Failure(AppServer.BAD_PHONE, "手机号格式不正确", new HashMap<>());
        if (!server.takeSmsCode(phone, r.get("code"))) throw new AppServer.Failure(AppServer.BAD_CODE, "验证码错误", new HashMap<>());
        boolean first = user.phone == null;
        if (!server.bindPhone(user, phone)) throw new AppServer.Failure(PHONE_TAKEN, "该手机号已绑定其他账号", new HashMap<>());
        if (first) {
            user.point += BIND_PHONE_COIN;
            DetailRoutes.log(user, "jinbi", "绑定手机号", BIND_PHONE_COIN);
        }
        return map("user", user.toMap(server.base()));
    }

    /** Today's spins of the user: the count resets when the day changes. */
    private static int spinsToday(AppServer.User user) {
        if (!AppServer.day().equals(user.state.get("wheel_day"))) return 0;
        return (Integer) user.state.getOrDefault("wheel_count", 0);
    }

    private Map<String, Object> wheel(AppServer.User user) {
        List<Object> prizes = new ArrayList<>();
        for (Object[] p : WHEEL) prizes.add(p[0]);
        return map("prizes", prizes, "left", WHEEL_DAILY - spinsToday(user), "max", WHEEL_DAILY);
    }

    private Object spin(AppServer.Request r) {
        AppServer.User user = r.requireUser();
        int spins = spinsToday(user);
        if (spins >= WHEEL_DAILY) throw new AppServer.Failure(WHEEL_NO_SPINS, "今日抽奖次数已用完，明天再来", new HashMap<>());
        int total = 0;
        for (Object[] p : WHEEL) total += (Integer) p[3];
        int roll = random.nextInt(total), index = 0;
        while (roll >= (Integer) WHEEL[index][3]) roll -= (Integer) WHEEL[index++][3];
        Object[] prize = WHEEL[index];
        user.point += (Integer) prize[1];
        user.fragment += (Double) prize[2];
        if ((Integer) prize[1] > 0) DetailRoutes.log(user, "jinbi", "幸运转盘", prize[1]);
        if ((Double) prize[2] > 0) DetailRoutes.log(user, "suipian", "幸运转盘", prize[2]);
        user.state.put("wheel_day", AppServer.day());
        user.state.put("wheel_count", spins + 1);
        return map("index", index, "name", prize[0], "coin", prize[1], "fragment", prize[2], "left", WHEEL_DAILY - spins - 1);
    }
}
