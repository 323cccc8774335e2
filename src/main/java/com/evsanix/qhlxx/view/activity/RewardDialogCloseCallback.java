/*
 * Completion callback for the voice-ad reward dialog. Through the chain of back references it
 * calls the activity's onResume, which reloads the list just as the other reward dialogs do.
 */
package com.evsanix.qhlxx.view.activity;

import com.evsanix.qhlxx.view.dialog.RewardDialog;

class RewardDialogCloseCallback extends RewardDialog.Callback {
    final VoiceAdListener listener;

    RewardDialogCloseCallback(VoiceAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete() {
        listener.loadCallback.requestCallback.activity.onResume();
    }
}
