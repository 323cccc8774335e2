package server;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static server.AppServer.map;

/**
 * Part of the server replacement for the app's backend (AppServer).
 *
 * The detail lists (DetailActivity) of the server replacement. A user's history is one log in
 * User.state (key LOG), newest first, that any route appends to with log(user, type, title, amount).
 * Types and what title and amount mean in each:
 * - jinbi: coins (title what for, amount signed int); hongbao: red-envelope cash in yuan (signed);
 * - suipian: phone fragments; tixianquan: withdrawal coupons (title what for, amount how many);
 * - tixian: withdrawals (title the note, e.g. "提现1元", amount its state text, e.g. "待审核");
 * - yaoqing: invited users (title the invitee's nickname, amount unused).
 * Each list path pages through its type's entries (page from 1, per_page rows) and answers
 * {"data": {"data": [rows], "total": n}}: the screen reads the rows at data.data.
 * The totals (all time and today) of coins and cash that the user info shows are summed here too.
 */
public class DetailRoutes {
    public static final String LOG = "detail_log";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    public static void register(AppServer server) {
        server.route("GET /api/v2/member/invite", r -> page(server, r, "yaoqing"));
        server.route("GET /api/v2/member/coin", r -> page(server, r, "jinbi"));
        server.route("GET /api/v3/member/redbag", r -> page(server, r, "hongbao"));
        server.route("GET /api/v2/member/ticket", r -> page(server, r, "tixianquan"));
        server.route("GET /api/v2/member/fragment", r -> page(server, r, "suipian"));
        server.route("GET /api/v2/cash/exchange/logs", r -> page(server, r, "tixian"));
    }

    /** Adds an entry, stamped now, to the top of the user's history. */
    public static void log(AppServer.User user, String type, String title, Object amount) {
        entries(user).add(0, map("type", type, "title", title, "amount", amount, "time", LocalDateTime.now(AppServer.clock)));
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> entries(AppServer.User user) {
        return (List<Map<String, Object>>) user.state.computeIfAbsent(LOG, k -> new CopyOnWriteArrayList<Map<String, Object>>());
    }

    /** The sum of the type's gains (positive amounts), all time or today only. */
    static double gains(AppServer.User user, String type, boolean today) {
        double sum = 0;
        for (Map<String, Object> e : entries(user)) {
            if (!type.equals(e.get("type")) || !(e.get("amount") instanceof Number)) continue;
            if (today && !((LocalDateTime) e.get("time")).toLocalDate().equals(LocalDate.now(AppServer.clock))) continue;
            sum += Math.max(0, ((Number) e.get("amount")).doubleValue());
        }
        return sum;
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String plain(Object amount) {
        return new BigDecimal(String.valueOf(amount)).stripTrailingZeros().toPlainString();
    }

    private static Object page(AppServer server, AppServer.Request r, String type) {
        AppServer.User user = r.requireUser();
        int page = Math.max(1, number(r.get("page"), 1));
        int perPage = Math.min(200, Math.max(1, number(r.get("per_page"), 15)));
        List<Map<String, Object>> ofType = new ArrayList<>();
        for (Map<String, Object> e : entries(user)) if (type.equals(e.get("type"))) ofType.add(e);
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * perPage; i < Math.min(ofType.size(), page * perPage); i++)
            rows.add(row(server, type, ofType.get(i)));
        return map("data", map("data", rows, "total", ofType.size()));
    }

    private static Map<String, Object> row(AppServer server, String type, Map<String, Object> e) {
        String time = TIME.format((LocalDateTime) e.get("time"));
        Object title = e.get("title"), amount = e.get("amount");
        switch (type) {
            case "jinbi":
                return map("time", time, "category", title, "num", String.format("%+d", ((Number) amount).intValue()));
            case "hongbao":
                return map("time", time, "category", title, "num", String.format("%+.2f", ((Number) amount).doubleValue()));
            case "tixian":
                return map("time", time, "note", title, "remark", String.valueOf(amount));
            case "yaoqing":
                return map("time", time, "nickname", title, "avatar", server.base() + "/static/avatar.png");
            default:
                return map("time", time, "category", title, "num", plain(amount));
        }
    }
}
