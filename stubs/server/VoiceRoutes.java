package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the server replacement for the app's backend (AppServer).
 *
 * The voice-ad task (语音红包, task 15 of the task tab and of the coupon list), /api/v2/voice/index:
 * - GET: a one-time ticket {ticket} for one voice ad.
 * - POST stepnum, tagid, icpm, ticket, sign: one verified step of that ad. sign is the MD5 (lower
 *   hex) of tagid followed by icpm as sent (the app signs tagid + the eCPM as Java float text, e.g.
 *   "xlx1f2e8.5"). The first step binds the ticket to its ad (tagid and icpm); later steps must name
 *   the same ad, and each step (1 to STEPS) is paid once. A step pays what the ad showed the user
 *   for it: round(eCPM x 5) coins, and above eCPM 10 round(eCPM x 0.4) coupons (提现券); answers
 *   {coin, coupon, message}. The ad's first paid step counts one run of the voice task today in both
 *   lists (TaskRoutes.done, CouponRoutes.record); its later steps only add their coupons.
 */
public class VoiceRoutes {
    public static final int BAD_SIGN = 40020, BAD_TICKET = 40021, STEP_PAID = 40022, BAD_STEP = 40023;
    /** A voice ad's steps: reading the slogan, then reading it once more. */
    public static final int STEPS = 2;
    static final int TASK = 15;

    /** One ad a ticket was bound to: its tag and price text, and the steps paid. */
    static class VoiceAd {
        final String tagid, icpm;
        final Set<Integer> paid = new HashSet<>();

        VoiceAd(String tagid, String icpm) {
            this.tagid = tagid;
            this.icpm = icpm;
        }
    }

    public static void register(AppServer server) {
        server.route("GET /api/v2/voice/index", r -> AppServer.map("ticket", server.issueTicket(r.requireUser())));
        server.route("POST /api/v2/voice/index", r -> step(server, r));
    }

    /** The text the app signs for a step, signed as AppUtils.sign does. */
    public static String sign(String tagid, String icpm) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest((tagid + icpm).getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    @SuppressWarnings("unchecked")
    private static Object step(AppServer server, AppServer.Request r) throws Exception {
        AppServer.User user = r.requireUser();
        String tagid = r.get("tagid"), icpm = r.get("icpm"), ticket = r.get("ticket");
        float ecpm;
        int step;
        try {
            ecpm = Float.parseFloat(icpm);
            step = Integer.parseInt(r.get("stepnum"));
        } catch (NumberFormatException e) {
            throw new AppServer.Failure(BAD_STEP, "参数错误", new HashMap<>());
        }
        if (tagid.isEmpty() || !(ecpm > 0) || Float.isInfinite(ecpm) || !sign(tagid, icpm).equals(r.get("sign")))
            throw new AppServer.Failure(BAD_SIGN, "签名错误", new HashMap<>());
        if (step < 1 || step > STEPS) throw new AppServer.Failure(BAD_STEP, "参数错误", new HashMap<>());
        Map<String, VoiceAd> ads = (Map<String, VoiceAd>) user.state.computeIfAbsent("voice_ads", k -> new ConcurrentHashMap<String, VoiceAd>());
        VoiceAd ad = ads.get(ticket);
        boolean first = ad == null;
        if (first) {
            if (!server.takeTicket(user, ticket)) throw new AppServer.Failure(BAD_TICKET, "奖励已失效，请重新领取", new HashMap<>());
            ad = new VoiceAd(tagid, icpm);
            ads.put(ticket, ad);
        } else if (!ad.tagid.equals(tagid) || !ad.icpm.equals(icpm)) {
            throw new AppServer.Failure(BAD_TICKET, "奖励已失效，请重新领取", new HashMap<>());
        }
        if (!ad.paid.add(step)) throw new AppServer.Failure(STEP_PAID, "该奖励已领取", new HashMap<>());
        // What the ad showed for the step (the app's getRewardInfo), in the same float arithmetic.
        float t = ecpm / 1000F;
        int coin = Math.round(10000F * t * 0.5F);
        int coupon = ecpm > 10 ? Math.round(t * 800F * 0.5F) : 0;
        user.point += coin;
        DetailRoutes.log(user, "jinbi", "语音红包", coin);
        if (coupon > 0) DetailRoutes.log(user, "tixianquan", "语音红包", coupon);
        if (first) {
            TaskRoutes.done(user, TASK);
            CouponRoutes.record(user, TASK, coupon);
        } else {
            CouponRoutes.add(user, coupon);
        }
        return AppServer.map("coin", coin, "coupon", coupon,
                "message", coupon > 0 ? "获得" + coin + "金币和" + coupon + "张提现券" : "获得" + coin + "金币");
    }
}
