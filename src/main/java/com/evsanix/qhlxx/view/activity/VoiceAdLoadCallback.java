/*
 * Receives the voice-ad load result. On success it shows the ad with a new VoiceAdListener that
 * keeps this callback. That lets the listener reach the activity and the server response holding
 * the ticket. A load error only posts a toast on the UI thread.
 */
package com.evsanix.qhlxx.view.activity;

import android.util.ArrayMap;

import com.xlx.speech.voicereadsdk.entrance.SpeechVoiceSdk;
import com.xlx.speech.voicereadsdk.entrance.VoiceAdLoadListener;

import v7.AppUtils;

class VoiceAdLoadCallback implements VoiceAdLoadListener {
    final VoiceAdRequestCallback requestCallback;
    final ArrayMap response;

    VoiceAdLoadCallback(VoiceAdRequestCallback requestCallback, ArrayMap response) {
        this.requestCallback = requestCallback;
        this.response = response;
    }

    private void showFrequentError() {
        AppUtils.showToast(requestCallback.activity.mActivity, "广告请求频繁，请稍后重试");
    }

    @Override
    public void onAdLoadSuccess(float ecpm, int stepCount, int adType) {
        //加载语音广告成功回调
        SpeechVoiceSdk.getAdManger().showVoiceAd(requestCallback.activity.mActivity, new VoiceAdListener(this));
    }

    @Override
    public void onAdLoadError(int code, String message) {
        requestCallback.activity.mActivity.runOnUiThread(() -> showFrequentError());
    }
}
