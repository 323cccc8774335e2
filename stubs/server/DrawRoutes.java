package server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static server.AppServer.map;

/**
 * Part of the server replacement for the app's backend (AppServer).
 *
 * The prize draw (夺宝) of the server replacement. A round has ROUND_SIZE numbers (10000001 and
 * up), each bought for COIN coins through POST draw/index; the user's numbers in a round are one
 * entry of theirs. When its last number is taken the round waits drawDelayMs for its draw
 * (st 1, open_date = draw time), then one of its numbers is drawn at random (st 2); the entry that
 * holds it is lucky and its user may claim one prize of PRODS once, with an address (draw/addr).
 * Before it is full a round is in progress (st 0). Rounds are shared by all users of the server.
 */
public class DrawRoutes {
    public static final int NOT_ENOUGH_COINS = 40370, NOTHING_TO_CLAIM = 40371, ALREADY_CLAIMED = 40372, BAD_CLAIM = 40373;
    public static final int ROUND_SIZE = 5, COIN = 100, FIRST_NUMBER = 10000001;
    /** The prizes a winner chooses from: id, name. */
    static final Object[][] PRODS = {{1, "蓝牙耳机"}, {2, "充电宝"}, {3, "50元话费"}};
    private static final Map<AppServer, DrawRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    /** How long a full round waits for its draw. */
    public long drawDelayMs = 3 * 60 * 1000;

    private final AppServer server;
    private final SecureRandom random = new SecureRandom();
    private Round current = new Round(1);

    /** One round: its numbers taken so far, its draw time once full, the drawn number once drawn. */
    public static class Round {
        public final int id;
        int taken;
        long openAt;
        int drawCode;

        Round(int id) {
            this.id = id;
        }
    }

    /** One user's numbers in one round, and the address they claimed its prize with. */
    public static class Entry {
        public final Round round;
        public final List<Integer> my = new ArrayList<>();
        /** true_name, phone, region, addr, prod_id, prod; null until claimed. */
        public Map<String, Object> claim;

        Entry(Round round) {
            this.round = round;
        }
    }

    private DrawRoutes(AppServer server) {
        this.server = server;
    }

    public static void register(AppServer server) {
        DrawRoutes draw = new DrawRoutes(server);
        BY_SERVER.put(server, draw);
        server.route("GET /api/v2/draw/index", r -> draw.round(r.user, draw.current));
        server.route("POST /api/v2/draw/index", draw::join);
        server.route("GET /api/v2/member/draw", draw::entries);
        server.route("POST /api/v2/draw/addr", draw::claim);
    }

    /** The draw of that server. */
    public static DrawRoutes of(AppServer server) {
        return BY_SERVER.get(server);
    }

    /** The user's entries, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Entry> entries(AppServer.User user) {
        return (List<Entry>) user.state.computeIfAbsent("draw.entries", k -> new ArrayList<Entry>());
    }

    /** Draws the round once its time has come; its state st. */
    private int settle(Round round) {
        if (round.openAt == 0) return 0;
        if (AppServer.clock.millis() < round.openAt) return 1;
        if (round.drawCode == 0) round.drawCode = FIRST_NUMBER + random.nextInt(ROUND_SIZE);
        return 2;
    }

    private boolean lucky(Entry e) {
        return settle(e.round) == 2 && e.my.contains(e.round.drawCode);
    }

    private Entry entry(AppServer.User user, Round round) {
        for (Entry e : entries(user)) if (e.round == round) return e;
        return null;
    }

    private static String title(Round round) {
        return "第" + round.id + "期 幸运夺宝";
    }

    private static String openDate(Round round) {
        return round.openAt == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(round.openAt));
    }

    private List<Object> prods() {
        List<Object> prods = new ArrayList<>();
        for (Object[] p : PRODS) prods.add(map("id", p[0], "name", p[1], "imgurl", server.base() + "/static/prod" + p[0] + ".png"));
        return prods;
    }

    private Object round(AppServer.User user, Round round) {
        Entry mine = user == null ? null : entry(user, round);
        return map("id", round.id, "title", title(round), "coin", COIN, "num", ROUND_SIZE,
                "rule_link", server.base() + "/pages/draw-rule", "open_date", openDate(round),
                "prods", prods(), "my", mine == null ? new ArrayList<Integer>() : mine.my);
    }

    /** Buys the next number of the round in progress. */
    private Object join(AppServer.Request r) {
        AppServer.User user = r.requireUser();
        if (user.point < COIN)
            throw new AppServer.Failure(NOT_ENOUGH_COINS, "金币不足", map("coin", COIN, "point", user.point));
        user.point -= COIN;
        DetailRoutes.log(user, "jinbi", "夺宝", -COIN);
        Round round = current;
        Entry e = entry(user, round);
        if (e == null) entries(user).add(e = new Entry(round));
        e.my.add(FIRST_NUMBER + round.taken++);
        if (round.taken == ROUND_SIZE) {
            round.openAt = AppServer.clock.millis() + drawDelayMs;
            current = new Round(round.id + 1);
        }
        return round(user, round);
    }

    /** The user's entries, newest first, one page of them. */
    private Object entries(AppServer.Request r) {
        List<Entry> all = new ArrayList<>(entries(r.requireUser()));
        Collections.reverse(all);
        int page = Math.max(1, number(r.get("page"), 1));
        int perPage = Math.min(50, Math.max(1, number(r.get("per_page"), 10)));
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
            Entry e = all.get(i);
            int st = settle(e.round);
            rows.add(map("id", e.round.id, "title", title(e.round), "st", st, "lucky", lucky(e) ? 1 : 0,
                    "draw_code", st == 2 ? e.round.drawCode : 0, "open_date", openDate(e.round), "my", e.my));
        }
        return map("data", map("current_page", page, "per_page", perPage, "total", all.size(), "data", rows));
    }

    /** Records the address for the user's oldest won entry that has none yet. */
    private Object claim(AppServer.Request r) {
        AppServer.User user = r.requireUser();
        String name = r.get("true_name").trim(), phone = r.get("phone").trim(), region = r.get("region").trim(), addr = r.get("addr").trim();
        if (name.isEmpty() || phone.isEmpty() || region.isEmpty() || addr.isEmpty())
            throw new AppServer.Failure(BAD_CLAIM, "请填写完整的收货信息", map());
        Object prod = null;
        for (Object[] p : PRODS) if (String.valueOf(p[0]).equals(r.get("prod_id"))) prod = p[1];
        if (prod == null) throw new AppServer.Failure(BAD_CLAIM, "请选择奖品", map());
        boolean won = false;
        for (Entry e : entries(user)) {
            if (!lucky(e)) continue;
            won = true;
            if (e.claim != null) continue;
            e.claim = map("true_name", name, "phone", phone, "region", region, "addr", addr,
                    "prod_id", number(r.get("prod_id"), 0), "prod", prod);
            return map("message", "领取成功，" + prod + "将寄往" + region + addr, "id", e.round.id);
        }
        if (won) throw new AppServer.Failure(ALREADY_CLAIMED, "奖品已领取", map());
        throw new AppServer.Failure(NOTHING_TO_CLAIM, "没有可领取的奖品", map());
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
