// Stand-in for the Baidu mobads CPU content SDK (com.baidu.mobads.sdk.api), which is not served.
package com.baidu.mobads.sdk.api;

/**
 * The text size choices for the content landing page. Each value carries the body text size, in sp,
 * that {@link AppActivity} uses.
 */
public enum CpuLpFontSize {
    SMALL(14f),
    REGULAR(16f),
    LARGE(18f),
    EXTRA_LARGE(20f);

    final float textSizeSp;

    CpuLpFontSize(float textSizeSp) {
        this.textSizeSp = textSizeSp;
    }
}
