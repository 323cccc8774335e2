package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import adnet.AdNet;
import adnet.RewardedAdActivity;

/** Plays the user in front of the ad network's rewarded ad: watches it to the end and closes it. */
final class AdPlayer {
    private AdPlayer() {
    }

    static void watchNextAd() {
        watchNextAd(() -> {
        });
    }

    /** Watches the next ad to the end; the user does whilePlaying while it shows (e.g. installs its app). */
    static void watchNextAd(Runnable whilePlaying) {
        AppTestBase.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RewardedAdActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<RewardedAdActivity> ad = Robolectric.buildActivity(RewardedAdActivity.class, intent).setup();
        whilePlaying.run();
        // The close button works once the countdown has run out.
        for (int s = 0; s <= AdNet.REWARDED_SECONDS && !ad.get().findViewById(RewardedAdActivity.CLOSE_ID).isEnabled(); s++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ad.get().findViewById(RewardedAdActivity.CLOSE_ID).performClick();
        ad.pause().stop().destroy();
    }
}
