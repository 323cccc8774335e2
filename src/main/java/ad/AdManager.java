package ad;

import android.content.Context;
import android.util.ArrayMap;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import adnet.AdNet;
import adnet.RewardedAdListener;
import n7.AppConfig;
import s7.HttpCallback;
import s7.HttpRequest;

/**
 * Rewarded ads: one is played through the ad network, and when it has played to the end the
 * finished ad is reported with its slot (and the ticket the caller got for it, if any) to the
 * server, which credits the user and answers the reward with a new one-time ticket. The ticket is
 * kept in AppConfig.ticket for the task that claims next; the answer goes to the callback.
 */
public class AdManager {
    private static AdManager instance;

    public static synchronized AdManager getInstance() {
        if (instance == null) instance = new AdManager();
        return instance;
    }

    /**
     * The hooks of one ad, on the main thread: onAdStart when it shows; onSuccess with the server's
     * answer (reward, redbag, coupon, ticket, ...) once the reward is granted; onAdEnd when the ad
     * is over (after onSuccess, or without it when the reward was not granted); onAdFailed instead
     * of all of these when no ad could be shown.
     */
    public static abstract class AdCallback {
        public void onAdStart() {
        }

        public void onSuccess(ArrayMap<String, Object> data) {
        }

        public void onAdEnd() {
        }

        public void onAdFailed() {
        }
    }

    /** Plays a rewarded ad for the slot; the callback may be null. */
    public void showAd(Context context, int slot, String ticket, AdCallback callback) {
        AdCallback cb = callback != null ? callback : new AdCallback() {
        };
        AdNet.showRewardedAd(context, String.valueOf(slot), new RewardedAdListener() {
            private boolean rewarded;

            @Override
            public void onShown() {
                // A ticket from an earlier ad must not pass for this one's.
                AppConfig.ticket = "";
                cb.onAdStart();
            }

            @Override
            public void onRewarded() {
                rewarded = true;
            }

            @Override
            public void onClosed() {
                if (rewarded) report(context, slot, ticket, cb);
                else cb.onAdEnd();
            }

            @Override
            public void onError(String message) {
                cb.onAdFailed();
            }
        });
    }

    private void report(Context context, int slot, String ticket, AdCallback cb) {
        String params = "slot=" + slot + "&ticket=" + URLEncoder.encode(ticket == null ? "" : ticket, StandardCharsets.UTF_8);
        new HttpRequest(context, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                AppConfig.ticket = data.get("ticket") == null ? "" : String.valueOf(data.get("ticket"));
                cb.onSuccess(data);
            }

            @Override
            public void onFinish() {
                cb.onAdEnd();
            }
        }).execute("https://api.server.example/api/v2/ad/reward", params);
    }
}
