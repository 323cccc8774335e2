/*
 * Drives BdNewsCustomListActivity and the AppActivity landing pages it starts, with the server
 * counting reads. Opening pauses the Choreographer, so frames, and with them the ring's animation,
 * advance only when frames() or awaitFrames() move the main looper's clock. Each test logs a user
 * in, opens the list, then taps a row and starts the landing page from the intent the list asked
 * for, since the started activity is not launched by itself. Reads are checked both on screen and
 * through the count route.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.AppActivity;
import com.evsanix.qhlxx.view.activity.bdnews.BdNewsCustomListActivity;
import com.evsanix.qhlxx.view.custom.CircularProgressView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import server.NewsRoutes;

/** The native news list and its reading task: a ring on the landing page, one read counted per ring, up to max. */
public class BdNewsCustomListTest extends AppTestBase {
    /**
     * The server's read interval, given in seconds, converted to milliseconds.
     */
    private static final int MS = NewsRoutes.readInterval * 1000;

    @After
    public void unpauseFrames() {
        // The paused state is process-wide, so it is undone for any later test.
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void anArticleReadForTheIntervalCountsOneReadAndARelatedArticleAnother() throws Exception {
        loginByPhone("13700006661");
        BdNewsCustomListActivity news = open(new Intent(RuntimeEnvironment.getApplication(), BdNewsCustomListActivity.class));
        awaitFrames(() -> text(news.getWindow().getDecorView(), R.id.adwall_task_count).equals("看10篇可完成任务，已看0篇，加油！"));

        View lp = openArticle(news, 1).get().getWindow().getDecorView();
        awaitFrames(() -> lp.findViewById(R.id.circular_progress) != null);
        CircularProgressView ring = lp.findViewById(R.id.circular_progress);
        assertEquals("(小提示：每篇文章至少阅读10秒)", text(lp, R.id.adwall_task_tip));
        // Half the interval brings the ring to about 50, within 5 either way; the server has
        // counted nothing yet.
        frames(MS / 2);
        assertEquals(50, ring.getProgress(), 5);
        // "1" only reads the count; it adds nothing.
        assertEquals(0, count("1"));
        // The remaining half plus a 200 ms margin completes the ring and reports one read, which
        // both the landing page and the list then show.
        frames(MS / 2 + 200);
        awaitFrames(() -> text(lp, R.id.adwall_task_count).equals("看10篇可完成任务，已看1篇，加油！"));
        assertEquals("看10篇可完成任务，已看1篇，加油！", text(news.getWindow().getDecorView(), R.id.adwall_task_count));

        // Another article in the same page: the ring fills again and one more read counts.
        lp.findViewWithTag(AppActivity.RELATED_TAG).performClick();
        frames(MS + 200);
        awaitFrames(() -> text(lp, R.id.adwall_task_count).equals("看10篇可完成任务，已看2篇，加油！"));
    }

    @Test
    public void theLastReadReachesMaxAndThenNoRingTurns() throws Exception {
        loginByPhone("13700006662");
        BdNewsCustomListActivity news = open(new Intent(RuntimeEnvironment.getApplication(), BdNewsCustomListActivity.class));
        // Nine reads done elsewhere today.
        for (int i = 1; i < NewsRoutes.READ_MAX; i++) count("0");
        View lp = openArticle(news, 1).get().getWindow().getDecorView();
        awaitFrames(() -> lp.findViewById(R.id.circular_progress) != null);
        frames(MS + 200);
        // The read that reaches READ_MAX hides the task view.
        awaitFrames(() -> lp.findViewById(R.id.adwall_task_view).getVisibility() == View.GONE);
        assertEquals(NewsRoutes.READ_MAX, count("1"));
        CircularProgressView ring = lp.findViewById(R.id.circular_progress);
        lp.findViewWithTag(AppActivity.RELATED_TAG).performClick();
        frames(2000);
        // After the task is done a related article leaves the ring full at 100 and adds no read.
        assertEquals(100, ring.getProgress());
        assertEquals(NewsRoutes.READ_MAX, count("1"));
    }

    @Test
    public void aFinishedTaskPutsNoRingOnTheLandingPage() throws Exception {
        loginByPhone("13700006663");
        // With the "isfinsh" extra set, the landing page gets no ring and no read is counted.
        Intent finished = new Intent(RuntimeEnvironment.getApplication(), BdNewsCustomListActivity.class).putExtra("isfinsh", true);
        BdNewsCustomListActivity news = open(finished);
        View lp = openArticle(news, 1).get().getWindow().getDecorView();
        frames(2000);
        assertNull(lp.findViewById(R.id.circular_progress));
        assertEquals(0, count("1"));
    }

    private BdNewsCustomListActivity open(Intent intent) {
        // Frames (and so the ring's animation) follow the clock, which only idleFor moves.
        ShadowChoreographer.setPaused(true);
        BdNewsCustomListActivity news = Robolectric.buildActivity(BdNewsCustomListActivity.class, intent).setup().get();
        ListView list = news.findViewById(R.id.list);
        // At least ten rows must be loaded, so row 1 can be tapped.
        awaitFrames(() -> list.getCount() >= 10);
        return news;
    }

    /** Taps the list row and plays the system: the landing page it asked for starts in front. */
    private ActivityController<AppActivity> openArticle(BdNewsCustomListActivity news, int position) {
        ListView list = news.findViewById(R.id.list);
        // The row view comes from the adapter, so the click reaches the list's item listener as a
        // tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Takes the intent the list started, in place of the system starting the activity.
        Intent lp = shadowOf(news).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), lp.getComponent().getClassName());
        return Robolectric.buildActivity(AppActivity.class, lp).setup();
    }

    /** The user's reads today, as the server counts them; isfirstopen 0 counts one more. */
    private int count(String isfirstopen) throws Exception {
        // Reads "count" from the envelope's "data".
        return call("GET", "/api/v2/news/sdk/zhuan/count?isfirstopen=" + isfirstopen, null).getJSONObject("data").getInt("count");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
