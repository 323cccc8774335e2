/*
 * Handles the voice/index reply by loading a voice ad for the current user's uuid. It passes the
 * reply on to VoiceAdLoadCallback, so its ticket can be sent with each reward step later.
 */
package com.evsanix.qhlxx.view.activity;

import android.util.ArrayMap;

import com.xlx.speech.voicereadsdk.bean.AdSlot;
import com.xlx.speech.voicereadsdk.entrance.SpeechVoiceSdk;

import n7.AppConfig;
import s7.HttpCallback;

class VoiceAdRequestCallback extends HttpCallback {
    final LingQuanActivity activity;

    VoiceAdRequestCallback(LingQuanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final ArrayMap<String, Object> res) {
        SpeechVoiceSdk.getAdManger().loadVoiceAd(activity.mActivity,
                new AdSlot.Builder()
                    .resourceId("")
                    .setUserId(activity.tostring(AppConfig.userInfo.get("uuid")))
                    .build(),
                new VoiceAdLoadCallback(this, res)
        );
    }
}
