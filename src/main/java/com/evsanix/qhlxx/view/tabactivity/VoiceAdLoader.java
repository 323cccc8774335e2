/*
 * Receives the result of loading a voice ad from the SDK. On success it shows the ad with a
 * VoiceAdListener, and on error it shows a retry toast on the UI thread.
 */
package com.evsanix.qhlxx.view.tabactivity;

import android.util.ArrayMap;

import com.xlx.speech.voicereadsdk.entrance.SpeechVoiceSdk;
import com.xlx.speech.voicereadsdk.entrance.VoiceAdLoadListener;

import v7.AppUtils;

class VoiceAdLoader implements VoiceAdLoadListener {
   final VoiceAdRequest request;
   /**
    * The voice/index response; its "ticket" is sent with every reward verification.
    */
   final ArrayMap map;

   VoiceAdLoader(VoiceAdRequest request, ArrayMap map) {
      this.request = request;
      this.map = map;
   }

   private void showAdRetryToast() {
      AppUtils.showToast(this.request.owner.mActivity, "广告请求频繁，请稍后重试");
   }

   @Override
   public void onAdLoadError(int code, String message) {
      this.request.owner.mActivity.runOnUiThread(() -> {
         this.showAdRetryToast();
      });
   }

   @Override
   public void onAdLoadSuccess(float ecpm, int stepCount, int adType) {
      SpeechVoiceSdk.getAdManger().showVoiceAd(this.request.owner.mActivity, new VoiceAdListener(this));
   }
}
