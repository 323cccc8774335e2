// Stand-in for the Baidu mobads CPU content SDK (com.baidu.mobads.sdk.api), which is not served.
package com.baidu.mobads.sdk.api;

import android.view.View;

import java.util.List;

/**
 * One item of the native content list that {@link NativeCPUManager} loads. The getters return
 * values computed from the channel id and the item's place in the list; handleClick opens the
 * content landing page ({@link AppActivity}).
 */
public interface IBasicCPUData {
    /** "news", "video" or "ad". */
    String getType();

    String getTitle();

    String getAuthor();

    String getUpdateTime();

    String getThumbUrl();

    /** Large images; one entry for one-picture news, videos and ads, else empty. */
    List<String> getImageUrls();

    /** Small images; three entries for three-picture news, else empty. */
    List<String> getSmallImageUrls();

    /** The video address for "video" items, else "". */
    String getVUrl();

    /** Marks the item as shown. */
    void onImpression(View view);

    /** Opens the item's landing page, started from the view's context. */
    void handleClick(View view);
}
