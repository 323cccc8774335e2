/*
 * Checks the home tabs against the test server. The web tab lists channels and points its WebView
 * at the chosen channel's page. The SDK tab shows either a CPU web feed or a native list, as
 * AppConfig.useChannelTabs says, and the launcher's home button opens the tab AppConfig.sdkMode
 * picks. The last test reads the channel API directly over HTTP. The AppConfig flags are static,
 * so the tests that need a mode set it before building the activity.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.CpuAdView;
import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.evsanix.qhlxx.view.MainActivity;
import com.evsanix.qhlxx.view.activity.bdnews.RefreshAndLoadMoreView;
import com.evsanix.qhlxx.view.tabactivity.TabHomeActivity;
import com.evsanix.qhlxx.view.tabactivity.TabHomeSdkActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.regex.Pattern;

import n7.AppConfig;

/** The home tabs: each shows what its channel request fetches, and the launcher opens the one sdkMode picks. */
public class HomeTabsTest extends AppTestBase {
    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void webTabShowsTheChannelsAndLoadsTheFirstChannelsPage() {
        // The controller is kept so the activity can be destroyed at the end.
        ActivityController<TabHomeActivity> controller = Robolectric.buildActivity(TabHomeActivity.class).setup();
        TabHomeActivity home = controller.get();
        LinearLayout tabs = home.findViewById(R.id.tab);
        // Six channels come back: 推荐 first and 科技 sixth.
        await(() -> tabs.getChildCount() == 6);
        assertEquals("推荐", text(tabs.getChildAt(0), R.id.center));
        assertEquals("科技", text(tabs.getChildAt(5), R.id.center));
        WebView web = home.findViewById(R.id.webview);
        // A channel's page is the server's news page with the channel name and the light-theme
        // flag appended; the first channel loads on open.
        String page = server.base() + "/pages/news?channel=";
        assertEquals(page + "tuijian&preferscolortheme=light", shadowOf(web).getLastLoadedUrl());

        // Tapping the fourth channel loads its page in the same WebView.
        tabs.getChildAt(3).performClick();
        assertEquals(page + "tiyu&preferscolortheme=light", shadowOf(web).getLastLoadedUrl());

        home.findViewById(R.id.back).performClick();
        assertTrue(home.isFinishing());
        controller.destroy();
    }

    @Test
    public void sdkTabShowsTheFirstChannelsWebFeed() {
        // With the flag off, the SDK tab shows a CPU web feed instead of a native list.
        AppConfig.useChannelTabs = false;
        ActivityController<TabHomeSdkActivity> controller = Robolectric.buildActivity(TabHomeSdkActivity.class).setup();
        TabHomeSdkActivity home = controller.get();
        LinearLayout bar = home.findViewById(R.id.channelBarLl);
        RelativeLayout feed = home.findViewById(R.id.listViewContainer);
        // Ten channels in the bar and exactly one feed view in the container.
        await(() -> bar.getChildCount() == 10 && feed.getChildCount() == 1);
        assertEquals("推荐", text(bar.getChildAt(0), R.id.channelTv));
        assertEquals(View.VISIBLE, feed.getVisibility());
        // The CPU view of channel 1022 (the first channel) lists its articles.
        assertTrue(feed.getChildAt(0) instanceof CpuAdView);
        // Feed items are tagged cpu-<channel>-<n>, so this finds channel 1022's first item.
        assertNotNull(feed.findViewWithTag("cpu-1022-1"));

        // Another channel's feed takes the place of the first one.
        bar.getChildAt(2).performClick();
        // The third channel is 1002, and its feed replaces the old one.
        await(() -> feed.findViewWithTag("cpu-1002-1") != null);
        assertEquals(1, feed.getChildCount());
        assertNull(feed.findViewWithTag("cpu-1022-1"));

        home.findViewById(R.id.closeIbtn).performClick();
        assertTrue(home.isFinishing());
        controller.destroy();
    }

    @Test
    public void sdkTabWithChannelTabsShowsTheFirstChannelsNativeList() {
        // With the flag on, the SDK tab lists the channel's items in a native list with refresh
        // and load more.
        AppConfig.useChannelTabs = true;
        ActivityController<TabHomeSdkActivity> controller = Robolectric.buildActivity(TabHomeSdkActivity.class).setup();
        ListView feed = ((RefreshAndLoadMoreView) controller.get().findViewById(R.id.refreshAndLoadMoreView)).getListView();
        // 15 items of channel 1022 (the first channel) above the load-more footer.
        await(() -> feed.getCount() - feed.getFooterViewsCount() == 15);
        // getCount includes the footer, so the footer count is subtracted to get the items.
        assertEquals("频道1022 · 资讯 1", ((IBasicCPUData) feed.getItemAtPosition(0)).getTitle());
        // getView with a null convertView inflates and binds row 0 directly, so the title can be
        // read without laying out the list.
        View first = feed.getAdapter().getView(0, null, feed);
        assertEquals("频道1022 · 资讯 1", text(first, R.id.bdnews_title));
        controller.destroy();
    }

    @Test
    public void launcherHomeEntryOpensTheTabSdkModePicks() {
        // Each pass sets the mode and then builds a new launcher; the last pass leaves sdkMode
        // true.
        for (boolean sdk : new boolean[]{false, true}) {
            AppConfig.sdkMode = sdk;
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The home button is the first child of the tabs bar.
            Button home = (Button) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
            assertEquals("首页", home.getText().toString());
            home.performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals((sdk ? TabHomeSdkActivity.class : TabHomeActivity.class).getName(), started.getComponent().getClassName());
        }
    }

    /** catid 0: each web channel's page is on the server, and its pattern keeps its own links only. */
    @Test
    public void webChannelsPointAtTheServerAndTheirPatternsMatchTheirOwnPages() throws Exception {
        // A plain HTTP GET, made outside the app, for the channel list of catid 0.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL(server.base() + "/api/v2/news/channels/android?catid=0").openConnection();
        JSONArray list = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"))
                .getJSONObject("data").getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject channel = list.getJSONObject(i);
            String url = channel.getString("url");
            assertTrue(url.startsWith(server.base() + "/pages/news?"));
            Pattern own = Pattern.compile(channel.getString("pattern"));
            // The WebView tab appends &preferscolortheme=light, so each pattern must match the URL
            // in that form.
            assertTrue(own.matcher(url + "&preferscolortheme=light").find());
            // The next channel's URL, wrapping so that the last channel is checked against the
            // first; its own pattern must not match it.
            String other = list.getJSONObject((i + 1) % list.length()).getString("url");
            assertFalse(own.matcher(other + "&preferscolortheme=light").find());
            // Each channel's page must exist on the server.
            assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());
        }
    }
}
