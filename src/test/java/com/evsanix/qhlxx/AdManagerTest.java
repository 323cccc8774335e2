/*
 * Plays rewarded ads through AdManager and AdvRequestManager with AdPlayer, against the test
 * server from AppTestBase. It checks the order of the callbacks, the rewards booked on the user's
 * account and the one-time ticket kept in AppConfig.ticket, and a last test puts the banner into a
 * container.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.ArrayMap;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ad.AdBannerHolder;
import ad.AdManager;
import ad.AdvRequestManager;
import n7.AppConfig;
import server.AppServer;

public class AdManagerTest extends AppTestBase {
    private Activity activity;
    /**
     * Callback names in the order they arrive; answer keeps the data of the last success.
     */
    private final List<String> events = new ArrayList<>();
    private ArrayMap<String, Object> answer;

    @Before
    public void setUp() {
        // Cleared so no ticket from an earlier test is seen.
        AppConfig.ticket = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AdManager.AdCallback recorder() {
        return new AdManager.AdCallback() {
            @Override
            public void onAdStart() {
                events.add("start");
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                events.add("success");
                answer = data;
            }

            @Override
            public void onAdEnd() {
                events.add("end");
            }

            @Override
            public void onAdFailed() {
                events.add("failed");
            }
        };
    }

    @Test
    public void aWatchedAdIsCreditedAndLeavesAOneTimeTicket() throws Exception {
        AppServer.User user = loginByPhone("13800000001");
        AdManager.getInstance().showAd(activity, 7, "", recorder());
        AdPlayer.watchNextAd();
        await(() -> events.contains("end"));
        assertEquals(List.of("start", "success", "end"), events);
        // Slot 7 pays 50 + 10 x 7 coins and no red envelope.
        assertEquals("120", String.valueOf(answer.get("reward")));
        assertEquals("0", String.valueOf(answer.get("redbag")));
        // The account holds just this reward, so a freshly logged-in user starts at 0 points.
        assertEquals(120, user.point);
        assertFalse(AppConfig.ticket.isEmpty());
        assertEquals(AppConfig.ticket, answer.get("ticket"));
        assertTrue(server.takeTicket(user, AppConfig.ticket));
        assertFalse("a ticket is good once", server.takeTicket(user, AppConfig.ticket));
    }

    @Test
    public void aTicketHandedToTheAdIsTakenOnlyOnce() throws Exception {
        AppServer.User user = loginByPhone("13800000002");
        // A ticket issued before the ad is handed to showAd, so both showings below use the same
        // one.
        String ticket = server.issueTicket(user);
        AdManager.getInstance().showAd(activity, 34, ticket, recorder());
        AdPlayer.watchNextAd();
        await(() -> events.contains("end"));
        // Slot 34 pays a red envelope of 3, booked to the cash balance.
        assertEquals("3", String.valueOf(answer.get("redbag")));
        assertEquals(3.0, user.cashBalance, 0.001);

        events.clear();
        answer = null;
        AdManager.getInstance().showAd(activity, 34, ticket, recorder());
        AdPlayer.watchNextAd();
        await(() -> events.contains("end"));
        // With the ticket spent the second showing gets no success: the user sees the toast and
        // AppConfig.ticket is emptied.
        assertEquals(List.of("start", "end"), events);
        assertEquals("奖励已领取或已失效", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppConfig.ticket);
        // Only the first showing paid: 50 + 10 x 34 = 390 points, by the same rule as slot 7.
        assertEquals(50 + 340, user.point);
    }

    @Test
    public void requestAdvAnswersSuccessOnlyWhenTheRewardIsGranted() throws Exception {
        List<String> results = new ArrayList<>();
        AdvRequestManager.ApiRequestAdvCallback callback = new AdvRequestManager.ApiRequestAdvCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        };
        // Not logged in: the server grants nothing.
        AdvRequestManager.getInstance().requestAdv(activity, 18, callback);
        AdPlayer.watchNextAd();
        // Waits for the first callback before logging in, so the two results cannot change places.
        await(() -> results.size() == 1);
        AppServer.User user = loginByPhone("13800000003");
        AdvRequestManager.getInstance().requestAdv(activity, 18, callback);
        AdPlayer.watchNextAd();
        await(() -> results.size() == 2);
        assertEquals(List.of("failure", "success"), results);
        // Slot 18 pays 50 + 10 x 18 = 230; only the logged-in request was credited.
        assertEquals(230, user.point);
    }

    @Test
    public void theBannerGoesIntoItsContainerUntilReleased() {
        LinearLayout container = new LinearLayout(activity);
        AdBannerHolder banner = new AdBannerHolder(activity);
        banner.attach(container);
        // Attaching adds a view whose first child is a text view reading 广告.
        assertEquals("广告", ((TextView) container.getChildAt(0)).getText().toString());
        banner.release();
        // Release takes the banner back out of the container.
        assertEquals(0, container.getChildCount());
    }
}
