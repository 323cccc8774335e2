/*
 * Loads the row's one picture, trying the large image list first, then the small one, then the
 * thumbnail.
 */
package com.evsanix.qhlxx.view.activity.bdnews;

import android.view.View;
import android.widget.ImageView;

import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.evsanix.qhlxx.R;

/** A row with one picture beside the title (layout ad_item_n1). */
public class OnePicViewHolder extends AbstractViewHolder {
    private final ImageView imageIv;

    public OnePicViewHolder(View itemView) {
        super(itemView);
        imageIv = itemView.findViewById(R.id.bdnews_image);
    }

    @Override
    protected void bindImages(IBasicCPUData data) {
        String url = first(data.getImageUrls());
        if (url == null) {
            url = first(data.getSmallImageUrls());
        }
        // The thumbnail is the last fallback and is passed even when it is empty.
        loadImage(imageIv, url != null ? url : data.getThumbUrl());
    }
}
