// Stand-in for the Baidu mobads CPU content SDK (com.baidu.mobads.sdk.api), which is not served.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads pages of native content items ({@link IBasicCPUData}) for a channel. Page p holds items
 * number (p-1)*pageSize+1 to p*pageSize of the channel, computed by {@link CpuContent}; with
 * isShowAd false there are no ad items. The page is delivered to onAdLoaded on the main thread; a
 * page below 1 or a channel id of 0 or less gives onAdError. An item's handleClick opens the
 * landing page {@link AppActivity}, whose reports arrive here as onLpCustomEventCallBack and
 * onExitLp.
 */
public class NativeCPUManager {
    static final int ERROR_BAD_REQUEST = 1;

    private final CPUAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int pageSize = 10;
    private int timeoutMillis;
    private CPUAdRequest request = new CPUAdRequest.Builder().build();

    private final DataPostBackListener postBack = data -> {
    };

    private final AppActivity.LpListener lpListener = new AppActivity.LpListener() {
        @Override
        public void onStatus(HashMap<String, Object> info) {
            if (listener != null) {
                listener.onLpCustomEventCallBack(info, postBack);
            }
        }

        @Override
        public void onExit() {
            if (listener != null) {
                listener.onExitLp();
            }
        }
    };

    /** The appsid is accepted and not used by the stand-in. */
    public NativeCPUManager(Context context, String appsid, CPUAdListener listener) {
        this.listener = listener;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** Kept for the caller; the stand-in has no network request to time out. */
    public void setRequestTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void setRequestParameter(CPUAdRequest request) {
        if (request != null) {
            this.request = request;
        }
    }

    public void loadAd(int page, int channelId, boolean isShowAd) {
        final boolean dark = request.lpDarkMode;
        final int size = pageSize;
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (page < 1 || channelId <= 0 || size < 1) {
                listener.onAdError("bad request: page " + page + ", channel " + channelId
                        + ", page size " + size, ERROR_BAD_REQUEST);
                return;
            }
            List<IBasicCPUData> items = new ArrayList<>();
            int first = (page - 1) * size + 1;
            for (int number = first; number < first + size; number++) {
                CpuContent content = new CpuContent(channelId, number, isShowAd);
                content.lpListener = lpListener;
                content.lpDarkMode = dark;
                items.add(content);
            }
            listener.onAdLoaded(items);
        });
    }

    public interface CPUAdListener {
        void onAdLoaded(List<IBasicCPUData> list);

        void onAdError(String message, int code);

        void onDisLikeAdClick(int position, String reason);

        void onLpCustomEventCallBack(HashMap<String, Object> info, DataPostBackListener postBack);

        void onVideoDownloadFailed();

        void onVideoDownloadSuccess();

        void onExitLp();
    }

    /** Handed to onLpCustomEventCallBack; the stand-in ignores what is posted back. */
    public interface DataPostBackListener {
        void postback(Map<String, Object> data);
    }
}
