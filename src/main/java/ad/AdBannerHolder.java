/*
 * Keeps at most one banner at a time: attach releases the banner it holds before filling the new
 * container, so a second attach leaves nothing behind in the old one. A null container is ignored
 * and keeps the held banner.
 */
package ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import adnet.AdNet;

/** One banner ad: attach puts the ad network's banner into a container, release takes it out. */
public class AdBannerHolder {
    private final Context context;
    private ViewGroup container;
    private View banner;

    public AdBannerHolder(Context context) {
        this.context = context;
    }

    public void attach(ViewGroup container) {
        if (container == null) return;
        release();
        this.container = container;
        banner = AdNet.bannerView(context);
        // This clears every other child too, so the banner becomes the container's only view.
        container.removeAllViews();
        container.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setVisibility(View.VISIBLE);
    }

    public void release() {
        if (container != null && banner != null) container.removeView(banner);
        container = null;
        banner = null;
    }
}
