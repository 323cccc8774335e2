package com.evsanix.qhlxx.view.tabactivity;

import android.util.ArrayMap;

import s7.HttpCallback;

/**
 * Adds each verified voice reward to the listener's totals. It marks the reward as granted so that
 * closing the ad shows the dialog, or shows it now if the ad has closed already.
 */
class VoiceRewardCallback extends HttpCallback {
   final VoiceAdListener listener;

   VoiceRewardCallback(VoiceAdListener listener) {
      this.listener = listener;
   }

   @Override
   public void onSuccess(ArrayMap<String, Object> data) {
      this.listener.rewardCoin += this.listener.loader.request.owner.parseint(data.get("coin"));
      this.listener.rewardCoupon += this.listener.loader.request.owner.parseint(data.get("coupon"));
      this.listener.message = this.listener.loader.request.owner.tostring(data.get("message"));
      this.listener.rewardGranted = true;
      if (this.listener.adClosed) this.listener.onAdClose();
   }
}
