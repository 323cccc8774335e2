/*
 * Exercises the routing of the two web tabs' WebViewClient and their download listener. Both calls
 * go straight through the shadow's client and listener instead of through loaded pages. On the
 * home tab the test waits for six channel tabs, then picks a channel from the panel. It checks
 * that the current channel's own pages stay in the WebView, while other links need a login and
 * then open NewsActivity with "preferscolortheme=light" appended. The video tab does the same with
 * SVideoActivity. Both tests end in assertDownloads, which checks the toasts and one new non-empty
 * file in the app's Download folder.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanix.qhlxx.view.WxLoginActivity;
import com.evsanix.qhlxx.view.activity.NewsActivity;
import com.evsanix.qhlxx.view.activity.SVideoActivity;
import com.evsanix.qhlxx.view.tabactivity.TabHomeActivity;
import com.evsanix.qhlxx.view.tabactivity.TabSVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

/** The web news and short-video tabs: channels, the panel, where a tapped link goes, downloads. */
public class WebTabsTest extends AppTestBase {
    @Test
    public void homeTabSwitchesByThePanelOpensOtherLinksInNewsAfterLoginAndDownloads() throws Exception {
        TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
        LinearLayout tabs = home.findViewById(R.id.tab);
        // The channels come from the server, so six children mean the tab row has been built.
        await(() -> tabs.getChildCount() == 6);
        WebView view = home.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(view);
        String page = server.base() + "/pages/news?channel=";

        // The panel opens, and its third button picks 娱乐 and closes it again.
        View panel = home.findViewById(R.id.channel_container);
        home.findViewById(R.id.open_or_close).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // While the panel is open, the toggle's drawable is checked by the resource it was created
        // from.
        assertEquals(R.drawable.btn_open, shadowOf(((ImageView) home.findViewById(R.id.open_or_close)).getDrawable()).getCreatedFromResId());
        // Panel buttons carry their index as a tag, so tag 2 is the third channel, whose page
        // channel is "yule".
        home.findViewById(R.id.layout).findViewWithTag(2).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // The channel URL already has a query, so the flag is appended after "&".
        assertEquals(page + "yule&preferscolortheme=light", web.getLastLoadedUrl());
        // getTextSize returns pixels, and dividing by scaledDensity turns that into sp, so the
        // selected tab must be at 20sp.
        assertEquals(20f, ((TextView) tabs.getChildAt(2).findViewById(R.id.center)).getTextSize() / home.getResources().getDisplayMetrics().scaledDensity, 0.01);

        // The channel's own pages stay; another channel's page or an article wants a login, then NewsActivity.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(view, page + "yule&p=2"));
        // true means the app took the link over; while logged out, that means starting
        // WxLoginActivity.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, page + "keji"));
        assertEquals(WxLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        loginByPhone("13700006001");
        // After login the same kind of link opens NewsActivity, carrying the flagged URL in "ref".
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://www.news.example/a?id=7"));
        Intent article = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("https://www.news.example/a?id=7&preferscolortheme=light", article.getStringExtra("ref"));
        // A link with no query gets the flag as its query; a phone link goes to the dialer as it is.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://www.news.example/b"));
        // With no query, the flag becomes the whole query after "?".
        assertEquals("https://www.news.example/b?preferscolortheme=light", shadowOf(home).getNextStartedActivity().getStringExtra("ref"));
        Intent dial = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:10086"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        // The dialer intent has to resolve, so a fake activity is registered for exactly this tel:
        // intent before the link is tried.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "tel:10086"));
        // The tel: link is passed on unchanged, without the flag.
        assertEquals("tel:10086", shadowOf(home).getNextStartedActivity().getDataString());

        assertDownloads(home, web);
    }

    @Test
    public void videoTabOpensOtherLinksInSVideoAfterLoginAndDownloads() throws Exception {
        TabSVideoActivity tab = Robolectric.buildActivity(TabSVideoActivity.class).setup().get();
        WebView view = tab.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(view);
        String first = server.base() + "/pages/svideo?channel=recommend&preferscolortheme=light";
        // The first load is the recommend channel, and waiting for it confirms that the tab has
        // finished setting up.
        await(() -> first.equals(web.getLastLoadedUrl()));

        // Here another channel of the same page stays in the WebView, while on the home tab
        // another channel was taken over.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(view, server.base() + "/pages/svideo?channel=game"));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://www.douyin.example/v?id=3"));
        assertEquals(WxLoginActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        loginByPhone("13700006002");
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://www.douyin.example/v?id=3"));
        Intent video = shadowOf(tab).getNextStartedActivity();
        assertEquals(SVideoActivity.class.getName(), video.getComponent().getClassName());
        // An article link with a query gets "&preferscolortheme=light" and opens SVideoActivity
        // after login.
        assertEquals("https://www.douyin.example/v?id=3&preferscolortheme=light", video.getStringExtra("ref"));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://www.douyin.example/v"));
        assertEquals("https://www.douyin.example/v?preferscolortheme=light", shadowOf(tab).getNextStartedActivity().getStringExtra("ref"));

        assertDownloads(tab, web);
    }

    /** A download from the page is fetched by DownloadTask into the app's Download folder. */
    private void assertDownloads(Activity activity, ShadowWebView web) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Counting the existing files first lets the check hold whether or not the folder exists
        // or already has files in it.
        int before = dir.exists() ? dir.list().length : 0;
        web.getDownloadListener().onDownloadStart(server.base() + "/static/poster.png", "", "", "image/png", 0);
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        // The file is fetched off the main thread, so the test waits for the completion toast
        // before listing the folder.
        await(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        File[] files = dir.listFiles();
        assertEquals(before + 1, files.length);
        long largest = 0;
        for (File f : files) largest = Math.max(largest, f.length());
        // At least one file must have content, so a zero-length file alone would not pass.
        assertTrue(largest > 0);
    }
}
