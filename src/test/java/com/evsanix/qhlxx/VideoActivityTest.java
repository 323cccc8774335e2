/*
 * Drives VideoActivity for a logged-in user. It waits for the channel strip and the task text,
 * switches channel, and opens a feed item. It then builds the landing page from the recorded
 * intent and moves time forward. The watched count must rise on that page and also on the
 * still-open video screen.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.AppActivity;
import com.evsanix.qhlxx.view.activity.VideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class VideoActivityTest extends AppTestBase {
    /**
     * The cast throws if the id names a view that is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aWatchedVideoCountsOnVcomplete() throws Exception {
        loginByPhone("13700004444");
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
        View host = video.getWindow().getDecorView();
        LinearLayout strip = video.findViewById(R.id.top);
        RelativeLayout feed = video.findViewById(R.id.video);
        // The strip's six views and the task text appear asynchronously, so they are awaited
        // rather than asserted at once.
        await(() -> strip.getChildCount() == 6 && text(host, R.id.ad_desc).equals("看5个可完成任务，已看0个，加油！"));
        assertEquals(View.VISIBLE, video.findViewById(R.id.infoView).getVisibility());
        assertEquals("推荐", text(host, R.id.text));

        // Another channel: the feed shows that channel only.
        strip.findViewWithTag(1).performClick();
        assertEquals("娱乐", text(host, R.id.text));
        // After the switch the feed holds a single child, and the item tagged cpu-1022-3 is no
        // longer in it.
        assertEquals(1, feed.getChildCount());
        assertNull(feed.findViewWithTag("cpu-1022-3"));

        // A video item opens the landing page; the task card is added to it; the finished video is counted.
        feed.findViewWithTag("cpu-1001-3").performClick();
        // The click only records an intent; the test builds AppActivity from that intent itself.
        Intent lp = shadowOf(video).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), lp.getComponent().getClassName());
        AppActivity page = Robolectric.buildActivity(AppActivity.class, lp).setup().get();
        View pageRoot = page.getWindow().getDecorView();
        // The task card is added after the page is created, so the test waits frame by frame until
        // ad_desc exists.
        awaitFrames(() -> pageRoot.findViewById(R.id.ad_desc) != null);
        assertEquals("看5个可完成任务，已看0个，加油！", text(pageRoot, R.id.ad_desc));
        // Moving the main looper forward three seconds lets the page's delayed work run before the
        // count is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> text(pageRoot, R.id.ad_desc).equals("看5个可完成任务，已看1个，加油！"));
        // The video screen, never rebuilt, now shows the same count of one.
        assertEquals("看5个可完成任务，已看1个，加油！", text(host, R.id.ad_desc));
    }
}
