package com.bytedance.sdk.dp;

/**
 * Stand-in for the DP SDK's page-state value (the SDK is not served). It exists only as the
 * parameter type of IDPNewsListener.onDPPageStateChanged; this stand-in never reports a page
 * state, so it has no members.
 */
public final class DPPageState {
    private DPPageState() {
    }
}
