package com.bytedance.sdk.dp;

/**
 * Stand-in for the DP SDK's widget factory (the SDK is not served): creates the news widget from
 * its params.
 */
public interface IDPWidgetFactory {
    IDPWidget createNewsTabs(DPWidgetNewsParams params);
}
