package server;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the server replacement for the app's backend (AppServer).
 *
 * The rewarded-ad report: POST /api/v2/ad/reward (slot, ticket) after an ad has played to the end.
 * It credits the user, answers {reward, redbag, coupon, ticket} and issues a new one-time ticket
 * for the task that claims next. A ticket sent with the report (one that an earlier step handed out
 * for this ad) must be one this server issued and not used yet.
 */
public class AdRoutes {
    public static final int BAD_SLOT = 40010, BAD_TICKET = 40011;

    /** What a feature adds to the report of its own slot (e.g. the 100-yuan progress for slot 12). */
    public interface SlotHook {
        void apply(AppServer.Request request, AppServer.User user, Map<String, Object> answer);
    }

    private static final Map<Integer, SlotHook> hooks = new ConcurrentHashMap<>();

    public static void onSlot(int slot, SlotHook hook) {
        hooks.put(slot, hook);
    }

    public static void register(AppServer server) {
        server.route("POST /api/v2/ad/reward", r -> {
            AppServer.User user = r.requireUser();
            int slot;
            try {
                slot = Integer.parseInt(r.get("slot"));
            } catch (NumberFormatException e) {
                throw new AppServer.Failure(BAD_SLOT, "广告位错误", new HashMap<>());
            }
            String ticket = r.get("ticket");
            if (!ticket.isEmpty() && !server.takeTicket(user, ticket))
                throw new AppServer.Failure(BAD_TICKET, "奖励已领取或已失效", new HashMap<>());
            // The rule: an ad pays 50 + 10 x slot coins, and slot / 10 whole yuan of red envelope
            // (slots under 10 pay none), which goes to the cash balance; coupon is that same money.
            int coins = 50 + 10 * slot;
            int redbag = slot / 10;
            user.point += coins;
            user.cashBalance += redbag;
            DetailRoutes.log(user, "jinbi", "看视频奖励", coins);
            if (redbag > 0) DetailRoutes.log(user, "hongbao", "看视频奖励", (double) redbag);
            Map<String, Object> answer = AppServer.map("reward", coins, "redbag", redbag,
                    "coupon", String.valueOf((float) redbag), "ticket", server.issueTicket(user));
            SlotHook hook = hooks.get(slot);
            if (hook != null) hook.apply(r, user, answer);
            return answer;
        });
    }
}
