// Stand-in for the xlx voice-ad SDK (com.xlx.speech.voicereadsdk), which is not served.
package com.xlx.speech.voicereadsdk.entrance;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xlx.speech.voicereadsdk.bean.AdSlot;

/**
 * The voice-ad manager. loadVoiceAd loads one ad for the slot: its eCPM (5.0 to 24.9) and tag id
 * are computed from the slot's resourceId and userId, so a user gets the same ad each time; a slot
 * without a userId is refused. showVoiceAd shows the ad loaded last in VoiceAdActivity (once).
 * Every listener call is made on the main thread.
 */
public class SpeechVoiceSdk {
    /** A voice ad's reward steps: reading the slogan, then reading it once more. */
    static final int STEP_COUNT = 2;
    static final int AD_TYPE_READ = 1;
    public static final int ERROR_NO_USER = 40001;
    public static final int ERROR_NO_AD = 40002;

    private static final SpeechVoiceSdk INSTANCE = new SpeechVoiceSdk();

    private final Handler main = new Handler(Looper.getMainLooper());
    private VoiceAd loaded;

    /** One loaded ad. */
    static class VoiceAd {
        final String tagId;
        final float ecpm;

        VoiceAd(AdSlot slot) {
            int hash = (slot.getResourceId() + "|" + slot.getUserId()).hashCode();
            tagId = "xlx" + Integer.toHexString(hash);
            ecpm = 5 + Math.floorMod(hash, 200) / 10F;
        }
    }

    public static SpeechVoiceSdk getAdManger() {
        return INSTANCE;
    }

    public void loadVoiceAd(Activity activity, AdSlot slot, VoiceAdLoadListener listener) {
        main.post(() -> {
            if (slot.getUserId().isEmpty()) {
                listener.onAdLoadError(ERROR_NO_USER, "userId is empty");
                return;
            }
            loaded = new VoiceAd(slot);
            listener.onAdLoadSuccess(loaded.ecpm, STEP_COUNT, AD_TYPE_READ);
        });
    }

    public void showVoiceAd(Activity activity, SimpleVoiceAdListener listener) {
        main.post(() -> {
            VoiceAd ad = loaded;
            loaded = null;
            if (ad == null || activity.isFinishing()) {
                listener.onAdError(ERROR_NO_AD);
                return;
            }
            VoiceAdActivity.open(activity, ad, listener);
        });
    }
}
