/*
 * Drives three web-based screens under Robolectric and checks what each shows and does. The first
 * test starts WebActivity with "ref" and "title" extras and reads the URL and title back through
 * the WebView shadow. It also checks that back steps through WebView history unless "nogoback" is
 * set. The second test waits for the screen to load the test server's page, then calls the page's
 * "flssdk" JavaScript interface by reflection. The third waits for the poster image to arrive and
 * saves it to the app's Pictures folder.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;
import android.webkit.WebView;

import com.evsanix.qhlxx.view.WebActivity;
import com.evsanix.qhlxx.view.activity.WaiMaiActivity;
import com.evsanix.qhlxx.view.activity.WebDouYinActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class WebScreensTest extends AppTestBase {
    @Test
    public void webActivityLoadsRefShowsTitleAndBackFollowsHistory() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("ref", "https://app.example/license").putExtra("title", "用户协议");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Runs anything the activity queued on the main looper, so the URL is read only after the
        // load has been issued.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView view = web.findViewById(R.id.web);
        assertEquals("https://app.example/license", shadowOf(view).getLastLoadedUrl());
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.title)).getText().toString());

        // With history reported, the back button must call goBack exactly once and leave the
        // activity open.
        shadowOf(view).setCanGoBack(true);
        web.findViewById(R.id.back).performClick();
        assertFalse(web.isFinishing());
        assertEquals(1, shadowOf(view).getGoBackInvocations());

        // This is a copy of the same intent with "nogoback" added, so even with history the system
        // back press must finish the activity.
        WebActivity noGoBack = Robolectric.buildActivity(WebActivity.class, new Intent(intent).putExtra("nogoback", true)).setup().get();
        shadowOf((WebView) noGoBack.findViewById(R.id.web)).setCanGoBack(true);
        noGoBack.onBackPressed();
        assertTrue(noGoBack.isFinishing());
    }

    @Test
    public void douyinPageLoadsTheServersPageAndItsBridgeOpensLinks() throws Exception {
        WebDouYinActivity douyin = Robolectric.buildActivity(WebDouYinActivity.class).setup().get();
        WebView view = douyin.findViewById(R.id.web);
        // The page URL is built from the test server's base, and the load happens later, so the
        // test waits for it instead of checking at once.
        await(() -> (server.base() + "/pages/douyin").equals(shadowOf(view).getLastLoadedUrl()));
        assertEquals("每关注一个抖音号领100金币", ((TextView) douyin.findViewById(R.id.title)).getText().toString());

        // The bridge is reached only through the shadow's registry of JavaScript interfaces. Its
        // methods are looked up by name, and setAccessible lets the call through even if the
        // bridge class is not public.
        Object bridge = shadowOf(view).getJavascriptInterface("flssdk");
        java.lang.reflect.Method openBrowser = bridge.getClass().getMethod("openBrowser", String.class);
        openBrowser.setAccessible(true);
        openBrowser.invoke(bridge, "https://www.douyin.example/user/1");
        // Idling runs any start posted to the main looper before the next started activity is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent opened = shadowOf(douyin).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.douyin.example/user/1", opened.getDataString());

        // A mini-program link that no app on the device opens is dropped; the page stays.
        shadowOf(douyin.getApplication()).checkActivities(true);
        java.lang.reflect.Method launch = bridge.getClass().getMethod("lanuchMiniProgram", String.class);
        launch.setAccessible(true);
        launch.invoke(bridge, "snssdk1128://user/profile/1");
        // checkActivities(true) makes a start fail when no activity resolves its intent, and
        // nothing resolves this scheme here, so no start is recorded.
        assertNull(shadowOf(douyin).getNextStartedActivity());
    }

    @Test
    public void waimaiShowsTheServersPosterAndSavesIt() {
        WaiMaiActivity waimai = Robolectric.buildActivity(WaiMaiActivity.class).setup().get();
        ImageView img = waimai.findViewById(R.id.img);
        // The poster comes from the server off the main thread, so the test waits until the
        // ImageView holds a drawable.
        await(() -> img.getDrawable() != null);
        Drawable poster = img.getDrawable();
        assertNotNull(poster);
        waimai.findViewById(R.id.btn_save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        File[] saved = waimai.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        // One save must leave exactly one file in the app-specific Pictures folder.
        assertEquals(1, saved.length);
    }
}
