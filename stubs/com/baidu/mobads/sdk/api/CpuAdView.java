// Stand-in for the Baidu mobads CPU content SDK (com.baidu.mobads.sdk.api), which is not served.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ready-made content list for one channel. requestData fills the view with a plain vertical
 * list of ITEM_COUNT items made from the channel id (every 5th one an ad) and reports each item's
 * impression. Tapping an item reports the click (onAdClick or onContentClick) and opens the landing
 * page {@link AppActivity}, which reports back to this view's listener (onLpContentStatus,
 * onExitLp). A channel id of 0 or less gives loadDataError. Callbacks run on the main thread.
 */
public class CpuAdView extends RelativeLayout {
    static final int ITEM_COUNT = 10;

    private final int channelId;
    private final CPUWebAdRequestParam param;
    private final CpuAdViewInternalStatusListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final AppActivity.LpListener lpListener = new AppActivity.LpListener() {
        @Override
        public void onStatus(HashMap<String, Object> info) {
            if (listener != null) {
                listener.onLpContentStatus(info);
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
    public CpuAdView(Context context, String appsid, int channelId, CPUWebAdRequestParam param,
                     CpuAdViewInternalStatusListener listener) {
        super(context);
        this.channelId = channelId;
        this.param = param != null ? param : new CPUWebAdRequestParam.Builder().build();
        this.listener = listener;
    }

    public void requestData() {
        removeAllViews();
        if (channelId <= 0) {
            handler.post(() -> {
                if (listener != null) {
                    listener.loadDataError("invalid channel id " + channelId);
                }
            });
            return;
        }

        Context context = getContext();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        ScrollView scroll = new ScrollView(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);

        final List<CpuContent> shown = new ArrayList<>();
        for (int number = 1; number <= ITEM_COUNT; number++) {
            final CpuContent content = new CpuContent(channelId, number, true);
            content.lpListener = lpListener;
            content.lpTextSizeSp = param.lpFontSize.textSizeSp;
            content.lpDarkMode = param.lpDarkMode;

            TextView row = new TextView(context);
            row.setText(content.getTitle());
            row.setTextSize(16);
            row.setTextColor(Color.DKGRAY);
            row.setPadding(pad, pad, pad, pad);
            row.setTag(content.contentId);
            row.setOnClickListener(v -> onItemClick(content));
            list.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            shown.add(content);
        }
        scroll.addView(list, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        handler.post(() -> {
            for (CpuContent content : shown) {
                content.impressed = true;
                if (listener == null) {
                    continue;
                }
                if ("ad".equals(content.getType())) {
                    listener.onAdImpression(content.getTitle());
                } else {
                    listener.onContentImpression(content.getTitle());
                }
            }
        });
    }

    private void onItemClick(CpuContent content) {
        if (listener != null) {
            if ("ad".equals(content.getType())) {
                listener.onAdClick();
            } else {
                listener.onContentClick();
            }
        }
        content.open(getContext());
    }

    public interface CpuAdViewInternalStatusListener {
        void loadDataError(String message);

        void onAdClick();

        void onAdImpression(String adTitle);

        void onContentClick();

        void onContentImpression(String contentTitle);

        void onExitLp();

        void onLpContentStatus(Map<String, Object> info);
    }
}
