/*
 * Tests the ByteDance news screen. The DPNewsFragment must appear only after the SDK's init
 * completes. An article counts toward the daily task only if it stayed open for at least
 * readInterval seconds of real time. readInterval is static on the server routes, so it is lowered
 * to 1 for speed, and the After hook sets it back to 10 for the other tests.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.dp.DPNewsFragment;
import com.bytedance.sdk.dp.DPSdk;
import com.evsanix.qhlxx.view.activity.CsjNewsActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;

import server.NewsRoutes;

public class CsjNewsTest extends AppTestBase {
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first view under root whose text contains text; throws IndexOutOfBoundsException
     * when there is none.
     */
    private static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @After
    public void restoreInterval() {
        NewsRoutes.readInterval = 10;
    }

    @Test
    public void showsTheDpNewsOnceTheSdkIsInitialisedAndReportsALongEnoughRead() throws Exception {
        // The SDK starts uninitialised: the news widget comes from the init callback.
        Field init = DPSdk.class.getDeclaredField("initSuccess");
        init.setAccessible(true);
        init.set(null, false);
        NewsRoutes.readInterval = 1;
        loginByPhone("13700005555");
        CsjNewsActivity csj = Robolectric.buildActivity(CsjNewsActivity.class).setup().get();
        View root = csj.getWindow().getDecorView();
        await(() -> csj.getSupportFragmentManager().findFragmentById(R.id.content) != null
                && text(root, R.id.alreadyread).equals("看10篇可完成任务，已看0篇，加油！"));
        assertTrue(csj.getSupportFragmentManager().findFragmentById(R.id.content) instanceof DPNewsFragment);
        View page = csj.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        assertEquals("(小提示：每篇文章至少阅读1秒)", text(root, R.id.desc));

        // Left before the interval: not reported.
        withText(page, "本地新闻：城市公园春季花展开幕").performClick();
        withText(page, "返回").performClick();
        // 300 ms of real time is under the 1 s interval; idling the looper then runs whatever the
        // back press posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count("isfirstopen=1&fid=-1"));

        // Read long enough: the article's group_id is reported and counted once.
        withText(page, "科技：手机电池续航的几个小技巧").performClick();
        // Real time has to pass here, and 1100 ms is just over the 1 s interval.
        Thread.sleep(1100);
        withText(page, "返回").performClick();
        await(() -> text(root, R.id.alreadyread).equals("看10篇可完成任务，已看1篇，加油！"));
        // Reporting the same group_id again leaves the count at 1, which shows the app already
        // reported it and that each fid counts once. A new fid then raises the count to 2.
        assertEquals(1, count("isfirstopen=0&fid=6900000000000000002"));
        assertEquals(2, count("isfirstopen=0&fid=6900000000000000003"));
    }

    /** The user's news count on the server (isfirstopen=0 reports a read). */
    private int count(String query) throws Exception {
        return call("GET", "/api/v2/news/sdk/zhuan/count?" + query, null).getJSONObject("data").getInt("count");
    }
}
