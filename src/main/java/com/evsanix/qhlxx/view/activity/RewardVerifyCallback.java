/*
 * Handles the server's confirmation of each voice-ad step. It adds the step's coin and coupon to
 * the listener's totals and sets the rewarded flag that allows the closing reward dialog.
 */
package com.evsanix.qhlxx.view.activity;

import android.util.ArrayMap;

import s7.HttpCallback;

class RewardVerifyCallback extends HttpCallback {
    final VoiceAdListener listener;

    RewardVerifyCallback(VoiceAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(final ArrayMap<String, Object> res) {
        listener.coinTotal += listener.loadCallback.requestCallback.activity.parseint(res.get("coin"));
        // The coupon is parsed with Float.parseFloat, so a non-numeric value throws before
        // rewarded is set.
        listener.couponTotal += Float.parseFloat(listener.loadCallback.requestCallback.activity.tostring(res.get("coupon")));
        listener.message = listener.loadCallback.requestCallback.activity.tostring(res.get("message"));
        listener.rewarded = true;
    }
}
