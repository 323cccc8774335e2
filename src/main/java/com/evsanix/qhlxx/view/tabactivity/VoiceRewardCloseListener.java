/*
 * When the voice-reward dialog completes, it re-runs the owning page's onResume, which refreshes
 * the profile and the task list.
 */
package com.evsanix.qhlxx.view.tabactivity;

import com.evsanix.qhlxx.view.dialog.RewardDialog;

class VoiceRewardCloseListener extends RewardDialog.Callback {
   final VoiceAdListener listener;

   VoiceRewardCloseListener(VoiceAdListener listener) {
      this.listener = listener;
   }

   @Override
   public void onComplete() {
      this.listener.loader.request.owner.onResume();
   }
}
