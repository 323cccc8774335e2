/*
 * Listener for one voice-ad session. For each reward step it reports the step to the server, and
 * RewardVerifyCallback adds the result to coinTotal and couponTotal. When the ad closes after at
 * least one confirmed step, it shows a single reward dialog with the totals. It reaches the
 * activity through VoiceAdLoadCallback and VoiceAdRequestCallback.
 */
package com.evsanix.qhlxx.view.activity;

import com.evsanix.qhlxx.view.dialog.RewardDialog;
import com.xlx.speech.voicereadsdk.bean.AdReward;
import com.xlx.speech.voicereadsdk.entrance.SimpleVoiceAdListener;

import s7.HttpRequest;

import v7.AppUtils;

class VoiceAdListener extends SimpleVoiceAdListener {
    final VoiceAdLoadCallback loadCallback;
    int coinTotal = 0;
    float couponTotal = 0;
    String message;
    boolean rewarded = false;
    private boolean closed = false;

    VoiceAdListener(VoiceAdLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    private void showFrequentError() {
        AppUtils.showToast(loadCallback.requestCallback.activity.mActivity, "广告请求频繁，请稍后重试");
    }

    /**
     * 自定义奖励名称和数量
     *
     * @param ecpm
     * @param rewardInfo
     * @param stepNum
     * @param lastStep
     * @return
     */
    @Override
    public AdReward getRewardInfo(float ecpm, AdReward rewardInfo, int stepNum, boolean lastStep) {
        float cpm = ecpm / 1000F;
        // The count comes to round(5 × ecpm). For example, ecpm 20 gives cpm 0.02, a count of 100,
        // and a coupon figure of round(0.02 × 800 × 0.5) = 8 in the name. At ecpm 10 or below the
        // name is just "金币".
        int rewardCount = Math.round(10000F * cpm * 0.5F);
        if (ecpm > 10) {
            rewardInfo.setRewardName("金币+" + Math.round(cpm * 800F * 0.5F) + "提现券");// 自定义奖励文案
        } else {
            rewardInfo.setRewardName("金币");
        }
        rewardInfo.setRewardCount(rewardCount);
        return rewardInfo;
    }

    @Override
    public void onRewardVerify(String tagId, float ecpm, int stepNum, boolean lastStep) {
        super.onRewardVerify(tagId, ecpm, stepNum, lastStep);
        // Every step sends the ticket from the first voice/index reply together with a signature
        // over the tag id and ecpm. The totals therefore grow only as the server confirms steps.
        new HttpRequest(loadCallback.requestCallback.activity.mActivity, new RewardVerifyCallback(this)).execute("https://api.server.example/api/v2/voice/index", "stepnum=" + stepNum + "&tagid=" + tagId + "&icpm=" + ecpm + "&ticket=" + loadCallback.response.get("ticket") + "&sign=" + AppUtils.sign(tagId + ecpm));
    }

    @Override
    public void onAdError(int code) {
        super.onAdError(code);
        // The SDK callback may not come on the main thread, so the toast is posted to the UI
        // thread.
        loadCallback.requestCallback.activity.mActivity.runOnUiThread(() -> showFrequentError());
    }

    @Override
    public void onAdClose() {
        super.onAdClose();
        // 已获得奖励时只弹出一次奖励弹框
        if (rewarded && !closed) {
            closed = true;
            RewardDialog.getInstance().show(loadCallback.requestCallback.activity.mContext, 0, coinTotal, 0, couponTotal, "", "语音红包", new RewardDialogCloseCallback(this));
        }
    }
}
