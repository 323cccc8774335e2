// Stand-in for the Baidu mobads CPU content SDK (com.baidu.mobads.sdk.api), which is not served.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The one item class behind both {@link CpuAdView}'s list and {@link NativeCPUManager}'s {@link
 * IBasicCPUData}. Every value is computed from the channel id and the item's 1-based number in the
 * channel's list: number % 5 == 0 is an ad (if ads are shown), == 3 a video, == 1 a three-picture
 * news item, the rest one-picture news items.
 */
final class CpuContent implements IBasicCPUData {
    private static final String IMG_HOST = "https://cpu-content.example";

    final String contentId;
    private final String type;
    private final String title;
    private final int channelId;
    private final int number;
    private final List<String> imageUrls;
    private final List<String> smallImageUrls;
    private final String vUrl;

    /** Set by the creator: where the landing page reports, and how it shows its text. */
    AppActivity.LpListener lpListener;
    float lpTextSizeSp = CpuLpFontSize.REGULAR.textSizeSp;
    boolean lpDarkMode;
    boolean impressed;

    CpuContent(int channelId, int number, boolean showAd) {
        this.channelId = channelId;
        this.number = number;
        this.contentId = "cpu-" + channelId + "-" + number;
        String base = IMG_HOST + "/img/" + channelId + "/" + number;
        if (showAd && number % 5 == 0) {
            type = "ad";
            title = "频道" + channelId + " · 推广 " + number;
            imageUrls = Collections.singletonList(base + ".jpg");
            smallImageUrls = Collections.emptyList();
            vUrl = "";
        } else if (number % 5 == 3) {
            type = "video";
            title = "频道" + channelId + " · 视频 " + number;
            imageUrls = Collections.singletonList(base + ".jpg");
            smallImageUrls = Collections.emptyList();
            vUrl = IMG_HOST + "/video/" + channelId + "/" + number + ".mp4";
        } else if (number % 5 == 1) {
            type = "news";
            title = "频道" + channelId + " · 资讯 " + number;
            imageUrls = Collections.emptyList();
            List<String> small = new ArrayList<>();
            for (int k = 1; k <= 3; k++) {
                small.add(base + "_" + k + ".jpg");
            }
            smallImageUrls = Collections.unmodifiableList(small);
            vUrl = "";
        } else {
            type = "news";
            title = "频道" + channelId + " · 资讯 " + number;
            imageUrls = Collections.singletonList(base + ".jpg");
            smallImageUrls = Collections.emptyList();
            vUrl = "";
        }
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getAuthor() {
        return "ad".equals(type) ? "广告" : "频道" + channelId;
    }

    @Override
    public String getUpdateTime() {
        return number + "分钟前";
    }

    @Override
    public String getThumbUrl() {
        return imageUrls.isEmpty() ? smallImageUrls.get(0) : imageUrls.get(0);
    }

    @Override
    public List<String> getImageUrls() {
        return imageUrls;
    }

    @Override
    public List<String> getSmallImageUrls() {
        return smallImageUrls;
    }

    @Override
    public String getVUrl() {
        return vUrl;
    }

    @Override
    public void onImpression(View view) {
        impressed = true;
    }

    @Override
    public void handleClick(View view) {
        open(view.getContext());
    }

    /** Starts the landing page for this item. */
    void open(Context context) {
        AppActivity.open(context, this, lpListener);
    }

    /** The article text the landing page shows. */
    String articleText() {
        StringBuilder text = new StringBuilder();
        for (int p = 1; p <= 8; p++) {
            text.append("「").append(title).append("」第").append(p).append("段。")
                .append("本页为内容联盟落地页的替身，正文由内容编号 ")
                .append(contentId).append(" 生成。\n\n");
        }
        return text.toString();
    }
}
