package com.bytedance.sdk.dp;

/**
 * Stand-in for the DP SDK's news widget parameters (the SDK is not served): carries the news
 * listener that the news fragment reports to.
 */
public final class DPWidgetNewsParams {

    IDPNewsListener listener;

    private DPWidgetNewsParams() {
    }

    public static DPWidgetNewsParams obtain() {
        return new DPWidgetNewsParams();
    }

    public DPWidgetNewsParams listener(IDPNewsListener listener) {
        this.listener = listener;
        return this;
    }
}
