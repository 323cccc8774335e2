// Stand-in for the ad networks behind the app's AdManager, AdBannerHolder and AdvRequestManager
// (the CSJ/pangle, GroMore, GDT and kwad SDKs), which aren't served: a plain banner view and a plain
// full-screen rewarded ad that can be closed once a short countdown ends.
package adnet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/** The ad network's entry points: a banner view, and a rewarded ad played in RewardedAdActivity. */
public class AdNet {
    /** Seconds a rewarded ad plays before it pays out and may be closed. */
    public static final int REWARDED_SECONDS = 3;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<Integer, RewardedAdListener> listeners = new HashMap<>();
    private static int nextId = 1;

    /** A banner: a coloured bar with the word "广告". */
    public static View bannerView(Context context) {
        TextView banner = new TextView(context);
        banner.setText("广告");
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.parseColor("#3A7BD5"));
        banner.setGravity(Gravity.CENTER);
        banner.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        return banner;
    }

    /**
     * Plays a rewarded ad full screen. The listener hears, on the main thread, onShown, then
     * onRewarded when the countdown has run out, then onClosed; or onError when the ad can't be shown.
     */
    public static void showRewardedAd(Context context, String slot, RewardedAdListener listener) {
        if (context == null) {
            MAIN.post(() -> listener.onError("no context"));
            return;
        }
        int id = nextId++;
        listeners.put(id, listener);
        Intent intent = new Intent(context, RewardedAdActivity.class)
                .putExtra(RewardedAdActivity.EXTRA_ID, id)
                .putExtra(RewardedAdActivity.EXTRA_SLOT, slot);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            listeners.remove(id);
            MAIN.post(() -> listener.onError(String.valueOf(e)));
        }
    }

    static RewardedAdListener takeListener(int id) {
        return listeners.remove(id);
    }
}
