/*
 * Handles the voice/index response by asking the voice SDK to load an ad for the user's uuid, with
 * an empty resource id. The response goes to VoiceAdLoader for later reward claims.
 */
package com.evsanix.qhlxx.view.tabactivity;

import android.util.ArrayMap;

import com.xlx.speech.voicereadsdk.bean.AdSlot;
import com.xlx.speech.voicereadsdk.entrance.SpeechVoiceSdk;

import s7.HttpCallback;

class VoiceAdRequest extends HttpCallback {
   final TabTaskAcitivity owner;

   VoiceAdRequest(TabTaskAcitivity owner) {
      this.owner = owner;
   }

   @Override
   public void onSuccess(ArrayMap<String, Object> map) {
      SpeechVoiceSdk.getAdManger().loadVoiceAd(this.owner.mActivity, (new AdSlot.Builder()).resourceId("").setUserId(this.owner.tostring(n7.AppConfig.userInfo.get("uuid"))).build(), new VoiceAdLoader(this, map));
   }
}
