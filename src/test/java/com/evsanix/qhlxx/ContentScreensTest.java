/*
 * Checks two content screens in Robolectric. The article and video pages load the ref extra into
 * their WebView, and back either steps the WebView back or finishes the page. The Baidu native
 * news list shows items from the test server and opens the tapped one in the SDK's AppActivity.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.AppActivity;
import com.evsanix.qhlxx.view.activity.NewsActivity;
import com.evsanix.qhlxx.view.activity.SVideoActivity;
import com.evsanix.qhlxx.view.activity.bdnews.BdNewsCustomListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The article and video pages, and the Baidu native news list. */
public class ContentScreensTest extends AppTestBase {

    @Test
    public void articleAndVideoPagesLoadTheirRefAndBackWalksTheHistory() {
        // SVideoActivity is put through the same checks, since it is used as a NewsActivity.
        for (Class<? extends NewsActivity> cls : java.util.List.of(NewsActivity.class, SVideoActivity.class)) {
            String ref = "https://news.example/a/" + cls.getSimpleName();
            NewsActivity page = Robolectric.buildActivity(cls,
                    new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("ref", ref)).setup().get();
            WebView web = page.findViewById(R.id.web);
            assertEquals(ref, shadowOf(web).getLastLoadedUrl());
            // The shadow WebView's history is set by hand: with history, back calls goBack once;
            // without it, the page finishes.
            shadowOf(web).setCanGoBack(true);
            page.findViewById(R.id.back).performClick();
            assertEquals(1, shadowOf(web).getGoBackInvocations());
            shadowOf(web).setCanGoBack(false);
            page.findViewById(R.id.back).performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void theNativeListShowsTheTitlesAndATapOpensTheItem() {
        BdNewsCustomListActivity news = Robolectric.buildActivity(BdNewsCustomListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BdNewsCustomListActivity.class).putExtra("isfinsh", false)).setup().get();
        // Lets the list's posted loading finish before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = news.findViewById(R.id.list);
        assertTrue(list.getAdapter().getCount() >= 10);
        // Each row the adapter makes is a bare TextView holding the item's title.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("频道1022 · 资讯 1", ((TextView) row).getText().toString());
        list.performItemClick(row, 0, 0);
        // The tap starts the SDK's landing page, not a page of the app.
        assertEquals(AppActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
    }
}
