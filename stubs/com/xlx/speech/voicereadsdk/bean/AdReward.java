// Stand-in for the xlx voice-ad SDK (com.xlx.speech.voicereadsdk), which is not served.
package com.xlx.speech.voicereadsdk.bean;

/** The reward a voice ad shows for a step; the app names and counts it (getRewardInfo). */
public class AdReward {
    private String rewardName;
    private int rewardCount;

    public AdReward(String rewardName, int rewardCount) {
        this.rewardName = rewardName;
        this.rewardCount = rewardCount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }
}
