/*
 * Fills the row's three pictures, preferring the small image list when it has at least three URLs
 * and otherwise using the large list.
 */
package com.evsanix.qhlxx.view.activity.bdnews;

import android.view.View;
import android.widget.ImageView;

import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.evsanix.qhlxx.R;

import java.util.List;

/** A row with three pictures under the title (layout ad_item_n3). */
public class ThreePicsViewHolder extends AbstractViewHolder {
    private final ImageView[] imageIvs;

    public ThreePicsViewHolder(View itemView) {
        super(itemView);
        imageIvs = new ImageView[]{itemView.findViewById(R.id.bdnews_image1), itemView.findViewById(R.id.bdnews_image2), itemView.findViewById(R.id.bdnews_image3)};
    }

    @Override
    protected void bindImages(IBasicCPUData data) {
        List<String> urls = data.getSmallImageUrls();
        // Fewer than three small images falls back to the large list, even if that list has fewer
        // still.
        if (urls == null || urls.size() < 3) {
            urls = data.getImageUrls();
        }
        for (int i = 0; i < imageIvs.length; i++) {
            // A slot with no URL at its position is loaded with null rather than skipped, so no
            // picture from an earlier item stays in it.
            loadImage(imageIvs[i], urls != null && i < urls.size() ? urls.get(i) : null);
        }
    }
}
