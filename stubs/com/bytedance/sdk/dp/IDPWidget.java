package com.bytedance.sdk.dp;

import android.support.v4.app.Fragment;

/**
 * Stand-in for a DP SDK widget (the SDK is not served): hands out the support Fragment that shows
 * the content.
 */
public interface IDPWidget {
    Fragment getFragment();
}
