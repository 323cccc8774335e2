package server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static server.AppServer.map;

/**
 * Part of the server replacement for the app's backend (AppServer).
 *
 * The red-envelope group (红包群, HongBaoActivity), path qun/index: the group posts DAILY envelopes a
 * day (every second one asks for an ad first, adv 1). GET lists today's envelopes with the user's
 * state (0 unopened, 1 opened) and status (0 while some are unopened, 1 when all are); POST id opens
 * one: its coins, drawn per envelope and user, are credited once, and a second open of it is refused.
 */
public class HongBaoRoutes {
    public static final int DAILY = 6;
    public static final int UNKNOWN = 40395, OPENED = 40396;

    public static void register(AppServer server) {
        server.route("GET /api/v2/qun/index", r -> list(r.user));
        server.route("POST /api/v2/qun/index", HongBaoRoutes::open);
    }

    /** Today's envelope ids: the day's number and the envelope's place, so a new day posts new ones. */
    public static List<Integer> todayIds() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 1; i <= DAILY; i++) ids.add((int) LocalDate.now(AppServer.clock).toEpochDay() * 10 + i);
        return ids;
    }

    /** The coins an envelope holds for this user: 20 to 200, drawn from the envelope and the user. */
    public static int coins(AppServer.User user, int id) {
        return 20 + Math.floorMod((user.uuid + ":" + id).hashCode(), 181);
    }

    /** The envelopes the user opened today; a new day starts with none. */
    @SuppressWarnings("unchecked")
    private static Set<Integer> opened(AppServer.User user) {
        if (user == null) return new HashSet<>();
        if (!AppServer.day().equals(user.state.get("qun_day"))) {
            user.state.put("qun_day", AppServer.day());
            user.state.put("qun_opened", new HashSet<Integer>());
        }
        return (Set<Integer>) user.state.get("qun_opened");
    }

    private static int status(Set<Integer> opened) {
        return opened.size() < DAILY ? 0 : 1;
    }

    private static Object list(AppServer.User user) {
        Set<Integer> opened = opened(user);
        List<Object> items = new ArrayList<>();
        int i = 0;
        for (int id : todayIds())
            items.add(map("id", id, "adv", ++i % 2 == 0 ? 1 : 0, "state", opened.contains(id) ? 1 : 0));
        return map("item", items, "status", status(opened));
    }

    private static Object open(AppServer.Request r) {
        AppServer.User user = r.requireUser();
        int id;
        try {
            id = Integer.parseInt(r.get("id"));
        } catch (NumberFormatException e) {
            id = 0;
        }
        if (!todayIds().contains(id)) throw new AppServer.Failure(UNKNOWN, "红包已过期", new HashMap<>());
        Set<Integer> opened = opened(user);
        if (!opened.add(id)) throw new AppServer.Failure(OPENED, "这个红包已经领过了", new HashMap<>());
        int coin = coins(user, id);
        user.point += coin;
        DetailRoutes.log(user, "jinbi", "红包群", coin);
        return map("coin", coin, "status", status(opened));
    }
}
