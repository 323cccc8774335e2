// Stand-in for the xlx voice-ad SDK (com.xlx.speech.voicereadsdk), which is not served.
package com.xlx.speech.voicereadsdk.entrance;

import com.xlx.speech.voicereadsdk.bean.AdReward;

/**
 * What a shown voice ad reports, on the main thread, in this order: onAdShow; getRewardInfo before
 * each step to name its reward; onRewardVerify when a step is done (steps count from 1); onAdClose
 * once. onAdError instead when there is no loaded ad to show. Override what is needed.
 */
public class SimpleVoiceAdListener {
    public void onAdShow() {
    }

    public AdReward getRewardInfo(float ecpm, AdReward reward, int stepNum, boolean lastStep) {
        return reward;
    }

    public void onRewardVerify(String tagId, float ecpm, int stepNum, boolean lastStep) {
    }

    public void onAdError(int code) {
    }

    public void onAdClose() {
    }
}
