package com.evsanix.qhlxx.view.activity.bdnews;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.evsanix.qhlxx.R;

/** A video row: the title over the video's cover with a play mark (layout ad_item_video). */
public class VideoViewHolder extends AbstractViewHolder {
    private final ImageView coverIv;

    public VideoViewHolder(View itemView) {
        super(itemView);
        coverIv = itemView.findViewById(R.id.bdnews_video_cover);
    }

    @Override
    protected void bindImages(IBasicCPUData data) {
        String url = data.getThumbUrl();
        if (TextUtils.isEmpty(url)) {
            url = first(data.getImageUrls());
        }
        loadImage(coverIv, url);
    }
}
