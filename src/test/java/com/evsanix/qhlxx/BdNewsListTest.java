/*
 * Drives the Baidu news list screen in Robolectric against the test server's news routes. One test
 * checks the channel strip and that picking a channel from the drop-down panel replaces the feed.
 * One follows reads through the landing page's countdown ring up to the daily maximum, and one
 * checks that a finished task starts no ring. The reading tests pause the Choreographer so the
 * ring moves only when frames moves the clock. The After hook unpauses it because that pause is
 * static and would carry into later tests.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.AppActivity;
import com.evsanix.qhlxx.view.activity.bdnews.BdNewsListActivity;
import com.evsanix.qhlxx.view.custom.CircularProgressView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import server.NewsRoutes;

public class BdNewsListTest extends AppTestBase {
    /**
     * Reads the text of the TextView under root; the cast fails if the id names some other kind of
     * view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @After
    public void unpauseFrames() {
        // Undoes the static frame pause set by the reading tests, whether they passed or not.
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void channelsLoadAndSwitchingAChannelReloadsTheFeed() {
        BdNewsListActivity news = Robolectric.buildActivity(BdNewsListActivity.class).setup().get();
        LinearLayout strip = news.findViewById(R.id.channe_list_layout);
        RelativeLayout feed = news.findViewById(R.id.adlayout);
        // Ten strip entries mean the channel list has arrived; until then the feed may still be
        // empty.
        await(() -> strip.getChildCount() == 10);
        assertEquals("推荐", text(news.getWindow().getDecorView(), R.id.channe_name));
        assertNotNull(feed.findViewWithTag("cpu-1022-1"));

        news.findViewById(R.id.tab_change).performClick();
        View panel = news.findViewById(R.id.season_box_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Panel entries are tagged with their integer position, so tag 2 is the third channel, and
        // the strip uses the same tags.
        news.findViewById(R.id.channe_list).findViewWithTag(2).performClick();
        // Runs the work the click posted to the main looper before the panel and feed are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("体育", text(news.getWindow().getDecorView(), R.id.channe_name));
        assertEquals(View.VISIBLE, strip.findViewWithTag(2).findViewById(R.id.selected_line).getVisibility());
        assertEquals(View.INVISIBLE, strip.findViewWithTag(0).findViewById(R.id.selected_line).getVisibility());
        // The feed shows the new channel only.
        assertEquals(1, feed.getChildCount());
        assertNotNull(feed.findViewWithTag("cpu-1002-1"));
        // The old channel's item is gone, so the feed was cleared rather than added to.
        assertNull(feed.findViewWithTag("cpu-1022-1"));
    }

    @Test
    public void readingAnArticleRunsTheRingAndTheServerCountsOneReadUpToMax() throws Exception {
        loginByPhone("13700002222");
        // Frames (and so the ring's animation) follow the clock, which only idleFor moves.
        ShadowChoreographer.setPaused(true);
        BdNewsListActivity news = Robolectric.buildActivity(BdNewsListActivity.class).setup().get();
        RelativeLayout feed = news.findViewById(R.id.adlayout);
        View host = news.getWindow().getDecorView();
        // Both the first page's second item and the starting count of 0 must be on screen before
        // an article is read.
        awaitFrames(() -> feed.findViewWithTag("cpu-1022-2") != null
                && text(host, R.id.adwall_task_count).equals("看10篇可完成任务，已看0篇，加油！"));

        // One read: the landing page opens, the overlay's ring runs readInterval seconds, then the count rises.
        ActivityController<AppActivity> page = openArticle(news, feed, "cpu-1022-2");
        View lp = page.get().getWindow().getDecorView();
        awaitFrames(() -> lp.findViewById(R.id.circular_progress) != null);
        CircularProgressView ring = lp.findViewById(R.id.circular_progress);
        assertEquals("(小提示：每篇文章至少阅读10秒)", text(lp, R.id.adwall_task_tip));
        assertEquals(0, ring.getProgress(), 5);
        // With readInterval at 10 this moves 5000 ms, half the countdown, so the ring sits near 50
        // (within 5) and no read is counted yet.
        frames(NewsRoutes.readInterval * 1000 / 2);
        assertEquals(50, ring.getProgress(), 5);
        // A call with isfirstopen=1 only reads the count, as the 0 here and the 1 below show.
        assertEquals(0, count("isfirstopen=1"));
        // A further full interval carries the ring past its end; the extra half is slack.
        frames(NewsRoutes.readInterval * 1000);
        assertEquals("100%", text(lp, R.id.circular_progress_text));
        awaitFrames(() -> text(lp, R.id.adwall_task_count).equals("看10篇可完成任务，已看1篇，加油！"));
        assertEquals("看10篇可完成任务，已看1篇，加油！", text(host, R.id.adwall_task_count));
        assertEquals(1, count("isfirstopen=1"));
        // Closes the first landing page before the next is opened.
        page.pause().stop().destroy();

        // The last read of the day reaches max: the overlay goes, and the count stays at max.
        for (int i = 1; i < NewsRoutes.READ_MAX - 1; i++) count("isfirstopen=0");
        ActivityController<AppActivity> last = openArticle(news, feed, "cpu-1022-4");
        View lastLp = last.get().getWindow().getDecorView();
        awaitFrames(() -> lastLp.findViewById(R.id.circular_progress) != null);
        // One second past the interval gives the ring time to finish and report.
        frames(NewsRoutes.readInterval * 1000 + 1000);
        awaitFrames(() -> lastLp.findViewById(R.id.adwall_task_view).getVisibility() == View.GONE);
        assertEquals("看10篇可完成任务，已看10篇，加油！", text(host, R.id.adwall_task_count));
        // The count stops at READ_MAX rather than passing it.
        assertEquals(NewsRoutes.READ_MAX, count("isfirstopen=1"));
    }

    @Test
    public void aFinishedTaskRunsNoRing() throws Exception {
        loginByPhone("13700003333");
        ShadowChoreographer.setPaused(true);
        // The isfinsh extra marks today's task as done.
        Intent finished = new Intent(RuntimeEnvironment.getApplication(), BdNewsListActivity.class).putExtra("isfinsh", true);
        BdNewsListActivity news = Robolectric.buildActivity(BdNewsListActivity.class, finished).setup().get();
        RelativeLayout feed = news.findViewById(R.id.adlayout);
        awaitFrames(() -> feed.findViewWithTag("cpu-1022-2") != null);
        View lp = openArticle(news, feed, "cpu-1022-2").get().getWindow().getDecorView();
        // Two seconds of frames would be enough for a ring to appear if one were going to.
        frames(2000);
        assertNull(lp.findViewById(R.id.circular_progress));
    }

    /** Taps the item and plays the system: the landing page it asked for starts in front. */
    private ActivityController<AppActivity> openArticle(BdNewsListActivity news, RelativeLayout feed, String contentId) {
        // The tap starts the landing page through the activity, and Robolectric records that start
        // instead of launching it.
        feed.findViewWithTag(contentId).performClick();
        // Takes the recorded intent off the queue, so each call sees only its own start.
        Intent lp = shadowOf(news).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), lp.getComponent().getClassName());
        return Robolectric.buildActivity(AppActivity.class, lp).setup();
    }

    /** The user's news count on the server; isfirstopen=0 counts a read as another landing page would. */
    private int count(String query) throws Exception {
        // Reads data.count from the JSON reply; the query decides whether the call also counts a
        // read.
        return call("GET", "/api/v2/news/sdk/zhuan/count?" + query, null).getJSONObject("data").getInt("count");
    }
}
