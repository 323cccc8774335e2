// Stand-in for the Baidu mobads CPU content SDK (com.baidu.mobads.sdk.api), which is not served.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out the SDK's channel list. The list is a small fixed table of channel names and ids; it is
 * delivered to the listener on the main thread.
 */
public class CpuChannelListManager {
    private static final String[] NAMES = {"推荐", "娱乐", "体育", "财经", "汽车", "科技"};
    private static final int[] IDS = {1022, 1001, 1002, 1006, 1007, 1013};

    private final Activity activity;
    private final CpuChannelListListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CpuChannelListManager(Activity activity, CpuChannelListListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** The arguments (user name and app key) are accepted and not used by the stand-in. */
    public void loadChannelList(String userName, String appKey) {
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (activity == null) {
                listener.onChannelListError("activity is null", -1);
                return;
            }
            List<CpuChannelResponse> channels = new ArrayList<>();
            for (int i = 0; i < IDS.length; i++) {
                channels.add(new CpuChannelResponse(NAMES[i], IDS[i]));
            }
            listener.onChannelListLoaded(channels);
        });
    }

    public interface CpuChannelListListener {
        void onChannelListLoaded(List<CpuChannelResponse> channels);

        /** Optional: VideoActivity's listener does not override it. */
        default void onChannelListError(String message, int code) {
        }
    }
}
