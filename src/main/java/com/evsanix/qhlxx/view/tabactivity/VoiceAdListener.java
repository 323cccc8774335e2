package com.evsanix.qhlxx.view.tabactivity;

import com.evsanix.qhlxx.view.dialog.RewardDialog;
import com.xlx.speech.voicereadsdk.bean.AdReward;
import com.xlx.speech.voicereadsdk.entrance.SimpleVoiceAdListener;

import s7.HttpRequest;

import v7.AppUtils;

/**
 * Voice ad callbacks. The page is reached through loader.request.owner. The coin and coupon totals
 * add up across verifications during one ad.
 */
class VoiceAdListener extends SimpleVoiceAdListener {
   final VoiceAdLoader loader;

   int rewardCoin = 0;
   int rewardCoupon = 0;
   boolean rewardGranted = false;
   private boolean rewardClosed = false;
   boolean adClosed = false;
   String message;

   VoiceAdListener(VoiceAdLoader loader) {
      this.loader = loader;
   }

   private void showAdRequestToast() {
      AppUtils.showToast(this.loader.request.owner.mActivity, "广告请求频繁，请稍后重试");
   }

   @Override
   public AdReward getRewardInfo(float ecpm, AdReward reward, int stepNum, boolean lastStep) {
      // For example, ecpm 8 gives 40 coins named "金币". An ecpm of 20 gives 100 coins plus 8 coupons,
      // because only an ecpm above 10 adds coupons to the name. The coin count always equals
      // round(ecpm * 5).
      float cpm = ecpm / 1000.0F;
      int coin = Math.round(10000.0F * cpm * 0.5F);
      if (ecpm > 10.0F) {
         reward.setRewardName("金币+" + Math.round(cpm * 800.0F * 0.5F) + "提现券");
      } else {
         reward.setRewardName("金币");
      }

      reward.setRewardCount(coin);
      return reward;
   }

   @Override
   public void onAdClose() {
      super.onAdClose();
      this.adClosed = true;
      // The dialog appears only after a verified reward, and only once: when the ad closes, or when
      // a verification answers after that.
      if (this.rewardGranted && !this.rewardClosed) {
         this.rewardClosed = true;
         RewardDialog.getInstance().show(this.loader.request.owner.mActivity, 0, this.rewardCoin, 0, this.rewardCoupon, "", "语音红包", new VoiceRewardCloseListener(this));
      }
   }

   @Override
   public void onAdError(int code) {
      super.onAdError(code);
      // SDK callbacks may arrive off the main thread, so the toast is posted to the UI thread.
      this.loader.request.owner.mActivity.runOnUiThread(() -> {
         this.showAdRequestToast();
      });
   }

   @Override
   public void onRewardVerify(String tagId, float ecpm, int stepNum, boolean lastStep) {
      // The ticket comes from the voice/index response held by the loader. The sign covers the tag
      // and the price joined as text.
      super.onRewardVerify(tagId, ecpm, stepNum, lastStep);
      new HttpRequest(this.loader.request.owner.mActivity, new VoiceRewardCallback(this)).execute("https://task-server.example/api/v2/voice/index", "stepnum=" + stepNum + "&tagid=" + tagId + "&icpm=" + ecpm + "&ticket=" + this.loader.map.get("ticket") + "&sign=" + AppUtils.sign(tagId + ecpm));
   }
}
