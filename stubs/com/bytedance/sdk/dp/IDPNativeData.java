package com.bytedance.sdk.dp;

/**
 * Stand-in for the DP SDK's native item data (the SDK is not served). It exists only as a
 * parameter type of IDPNewsListener's like/favor hooks, which this stand-in never calls.
 */
public interface IDPNativeData {
}
