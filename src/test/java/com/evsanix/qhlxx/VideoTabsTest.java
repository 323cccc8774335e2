/*
 * Covers the short-video tab in both its forms: TabSVideoActivity, backed by a WebView, and
 * TabSVideoSdkAcitivity, which ends in a CpuAdView feed. It also checks the launcher button that
 * picks between them and the server's channel endpoint. The web tests read ShadowWebView's last
 * loaded URL and call the WebViewClient directly to see which links stay in the tab. The launcher
 * test writes the static AppConfig.sdkMode and leaves it true.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.mobads.sdk.api.CpuAdView;
import com.evsanix.qhlxx.view.MainActivity;
import com.evsanix.qhlxx.view.WxLoginActivity;
import com.evsanix.qhlxx.view.activity.SVideoActivity;
import com.evsanix.qhlxx.view.tabactivity.TabSVideoActivity;
import com.evsanix.qhlxx.view.tabactivity.TabSVideoSdkAcitivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import n7.AppConfig;
import server.VideoRoutes;

/** The short-video tab in both forms, and the launcher entry that picks one by AppConfig.sdkMode. */
public class VideoTabsTest extends AppTestBase {
    @Test
    public void webTabLoadsTheFirstChannelAndBackCloses() {
        TabSVideoActivity tab = Robolectric.buildActivity(TabSVideoActivity.class).setup().get();
        ShadowWebView web = shadowOf((WebView) tab.findViewById(R.id.webview));
        String first = server.base() + "/pages/svideo?channel=recommend&preferscolortheme=light";
        // The first channel's URL is the test server's base plus channel=recommend and the light
        // theme flag; it loads asynchronously, so it is awaited.
        await(() -> first.equals(web.getLastLoadedUrl()));

        tab.findViewById(R.id.back).performClick();
        assertTrue(tab.isFinishing());
    }

    @Test
    public void webTabKeepsChannelPagesAndSendsOtherLinksToLogin() throws Exception {
        TabSVideoActivity tab = Robolectric.buildActivity(TabSVideoActivity.class).setup().get();
        WebView view = tab.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(view);
        await(() -> web.getLastLoadedUrl() != null);

        // A channel page stays in the tab; another link wants a login, then opens SVideoActivity.
        assertEquals(false, web.getWebViewClient().shouldOverrideUrlLoading(view, server.base() + "/pages/svideo?channel=funny"));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://www.douyin.example/v?id=1"));
        // With no login, the link the tab takes over starts WxLoginActivity.
        assertEquals(WxLoginActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        loginByPhone("13700005001");
        // After loginByPhone the same link starts SVideoActivity; the return value is not checked
        // this time.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "https://www.douyin.example/v?id=1");
        assertEquals(SVideoActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sdkTabShowsTheFirstChannelsFeedAndBackCloses() {
        // The controller is kept so the activity can be paused, stopped and destroyed at the end.
        ActivityController<TabSVideoSdkAcitivity> controller = Robolectric.buildActivity(TabSVideoSdkAcitivity.class).setup();
        TabSVideoSdkAcitivity tab = controller.get();
        RelativeLayout container = tab.findViewById(R.id.listViewContainer);
        // Waits for content and an item tagged cpu-1022-1; the container's last child must be the
        // CpuAdView.
        await(() -> container.getChildCount() > 0 && container.findViewWithTag("cpu-1022-1") != null);
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof CpuAdView);

        tab.findViewById(R.id.btn_close).performClick();
        assertTrue(tab.isFinishing());
        // Stops its watch for the landing page.
        controller.pause().stop().destroy();
    }

    @Test
    public void launcherEntryOpensTheTabSdkModePicks() {
        // A new MainActivity is built in each round, so the entry reads the sdkMode value just
        // set.
        for (boolean sdk : new boolean[]{false, true}) {
            AppConfig.sdkMode = sdk;
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            LinearLayout bar = main.findViewById(R.id.tabs);
            // Finds the entry by its text, not its position; every child is cast to Button, so
            // another view type would throw.
            for (int i = 0; i < bar.getChildCount(); i++)
                if (((Button) bar.getChildAt(i)).getText().toString().equals("小视频")) bar.getChildAt(i).performClick();
            Class<?> expected = sdk ? TabSVideoSdkAcitivity.class : TabSVideoActivity.class;
            assertEquals(expected.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void serverListsVideoChannelsForCatidZeroOnly() throws Exception {
        // Any missing key makes JSONObject throw, which fails the test.
        JSONObject list = get("/api/v2/video/channels/android?catid=0").getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("推荐", list.getString("title"));
        // Because ".*" is appended, the entry's pattern must match the start of its own url as a
        // regex.
        assertTrue(list.getString("url").matches(list.getString("pattern") + ".*"));
        // Only catid 0 lists channels; catid 1 answers with the UNKNOWN_CATID code.
        assertEquals(VideoRoutes.UNKNOWN_CATID, get("/api/v2/video/channels/android?catid=1").getInt("code"));
    }

    private JSONObject get(String path) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.base() + path).openConnection();
        // A plain GET with no headers; an HTTP error status throws from getInputStream, and the
        // body is decoded as UTF-8.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }
}
