// Stand-in for the xlx voice-ad SDK (com.xlx.speech.voicereadsdk), which is not served.
package com.xlx.speech.voicereadsdk.entrance;

/** How loadVoiceAd answers, on the main thread. */
public interface VoiceAdLoadListener {
    /** The ad is ready to show: its eCPM, its number of reward steps, its type (1: read aloud). */
    void onAdLoadSuccess(float ecpm, int stepCount, int adType);

    void onAdLoadError(int code, String message);
}
