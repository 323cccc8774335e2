package ad;

import android.content.Context;
import android.util.ArrayMap;

/** An ad asked for by slot alone: played and reported like AdManager's, with a plain success/failure answer. */
public class AdvRequestManager {
    private static AdvRequestManager instance;

    public static synchronized AdvRequestManager getInstance() {
        if (instance == null) instance = new AdvRequestManager();
        return instance;
    }

    public interface ApiRequestAdvCallback {
        /** The ad played and the server granted its reward. */
        void onSuccess();

        /** No ad, or no reward. */
        void onFailure();
    }

    public void requestAdv(Context context, int slot, ApiRequestAdvCallback callback) {
        AdManager.getInstance().showAd(context, slot, "", new AdManager.AdCallback() {
            private boolean granted;

            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                granted = true;
            }

            @Override
            public void onAdEnd() {
                if (callback == null) return;
                if (granted) callback.onSuccess();
                else callback.onFailure();
            }

            @Override
            public void onAdFailed() {
                if (callback != null) callback.onFailure();
            }
        });
    }
}
