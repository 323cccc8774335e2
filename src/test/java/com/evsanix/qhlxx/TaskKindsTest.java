/*
 * Robolectric tests that open the task tab and the coupon screen, tap rows by their title and
 * check which screen each task starts and with which extras. The static helpers are shared with
 * other test classes: open loads a screen and waits for its rows, row finds a row by title, and
 * click taps it and returns the intent it started. AppConfig fields are static and outlive a test,
 * so they are reset before each test and cachedData again on every open. The get helper calls the
 * test server directly with the current token, so server-side counts can be changed between screen
 * loads.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanix.qhlxx.view.activity.CsjNewsActivity;
import com.evsanix.qhlxx.view.activity.DetailActivity;
import com.evsanix.qhlxx.view.activity.LingQuanActivity;
import com.evsanix.qhlxx.view.activity.SettingPhoneActivity;
import com.evsanix.qhlxx.view.activity.VideoActivity;
import com.evsanix.qhlxx.view.activity.WaiMaiActivity;
import com.evsanix.qhlxx.view.activity.ZhuanPanActivity;
import com.evsanix.qhlxx.view.activity.bdnews.BdNewsCustomListActivity;
import com.evsanix.qhlxx.view.activity.bdnews.BdNewsListActivity;
import com.evsanix.qhlxx.view.dialog.ShareDialog;
import com.evsanix.qhlxx.view.tabactivity.TabHomeActivity;
import com.evsanix.qhlxx.view.tabactivity.TabHomeSdkActivity;
import com.evsanix.qhlxx.view.tabactivity.TabSVideoActivity;
import com.evsanix.qhlxx.view.tabactivity.TabSVideoSdkAcitivity;
import com.evsanix.qhlxx.view.tabactivity.TabTaskAcitivity;
import com.fendasz.moku.planet.helper.MokuTaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import n7.AppConfig;
import server.AppServer;
import server.NewsRoutes;
import user.UserInfoLoader;
import util.CalendarHelper;

/** Each task kind of the task tab (TabTaskAcitivity) and the coupon tasks (LingQuanActivity), from its row. */
public class TaskKindsTest extends AppTestBase {
    /**
     * Both screens list the same task kinds, so tests that loop over this list expect the same row
     * to behave the same on each screen.
     */
    static final List<Class<? extends Activity>> SCREENS = Arrays.asList(TabTaskAcitivity.class, LingQuanActivity.class);

    /**
     * AppConfig keeps its values between tests in the same JVM, so a mode switched on by one test
     * would otherwise change which screens the next test sees.
     */
    @Before
    public void clearCache() {
        AppConfig.cachedData = null;
        AppConfig.sdkMode = false;
        AppConfig.customNewsEnabled = false;
    }

    /** Opens the screen once its rows (and, logged in, the user's profile) are there. */
    static <T extends Activity> T open(Class<T> screen) {
        // Clearing the cache makes every open fetch the rows again, which is how a test sees
        // server changes made after an earlier open.
        AppConfig.cachedData = null;
        T page = Robolectric.buildActivity(screen).setup().get();
        LinearLayout list = page.findViewById(R.id.content);
        // If logged in without a profile, the profile is loaded here, because some rows use the
        // user's data (the screenshot task passes the uuid) and the wait below needs it.
        if (AppConfig.loggedIn && AppConfig.userInfo == null) new UserInfoLoader(page, null).update();
        // The screen is ready only when it has at least one row and, for a logged-in user, the
        // profile is set; a visitor never waits for a profile.
        await(() -> list.getChildCount() > 0 && (!AppConfig.loggedIn || AppConfig.userInfo != null));
        return page;
    }

    static View row(Activity page, String title) {
        LinearLayout list = page.findViewById(R.id.content);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Most rows show their title in R.id.title, but some use R.id.title_downapp, so a
            // title is matched against either view; no match gives null, which the bind-phone
            // check relies on.
            if (title.equals(text(row, R.id.title)) || title.equals(text(row, R.id.title_downapp))) return row;
        }
        return null;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks the row and returns the screen it starts (waiting for the server where the task asks it first). */
    static Intent click(Activity page, String title) {
        View row = row(page, title);
        assertNotNull(page.getClass().getSimpleName() + ": no row " + title, row);
        row.performClick();
        // Peeking leaves the intent in the queue, and getNextStartedActivity below removes it, so
        // the next click on the same page waits for a new intent and not this one.
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        return shadowOf(page).getNextStartedActivity();
    }

    static String started(Activity page, String title) {
        // Throws if the started intent carries no component, so it suits only tasks that open an
        // activity of their own, not link intents.
        return click(page, title).getComponent().getClassName();
    }

    /** A GET of the server with the logged-in user's token. */
    String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
        // The server identifies the user by this bearer token, so a call without login would reach
        // it as a visitor.
        c.setRequestProperty("Authorization", "Bearer " + AppConfig.token);
        // The whole body is read as UTF-8 text; readAllBytes needs Java 9 or later.
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void shareWheelAndBindPhoneOpenTheirScreens() throws Exception {
        AppServer.User user = loginByPhone("13900000001");
        // Logged in with WeChat only: no phone yet, so the bind-phone task is offered.
        user.phone = null;
        TabTaskAcitivity tab = open(TabTaskAcitivity.class);
        assertEquals(ShareDialog.class.getName(), started(tab, "邀请好友"));
        assertEquals(ZhuanPanActivity.class.getName(), started(tab, "幸运转盘"));
        assertEquals(SettingPhoneActivity.class.getName(), started(tab, "绑定手机号"));
        // Once a phone is bound the task is no longer listed.
        server.bindPhone(user, "13900000001");
        // The row is looked up on a freshly opened screen, because open clears the cache and
        // reloads the list with the phone now bound.
        assertNull(row(open(TabTaskAcitivity.class), "绑定手机号"));
    }

    @Test
    public void calendarAsksForThePermissionThenWritesTheServersReminders() throws Exception {
        Robolectric.setupContentProvider(CalendarHelperTest.CalendarProvider.class, CalendarContract.AUTHORITY);
        loginByPhone("13900000002");
        TabTaskAcitivity tab = open(TabTaskAcitivity.class);
        String[] calendar = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

        // The first time, the system is asked; the user denies for good.
        row(tab, "开启日历提醒").performClick();
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        explain.findViewById(R.id.signIcon).performClick();
        assertFalse(explain.isShowing());
        ShadowActivity.PermissionsRequest asked = shadowOf(tab).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(calendar, asked.requestedPermissions);
        // Both permissions come back denied for the same request code 1, so on the next tap the
        // screen can no longer ask the system and has to send the user to settings.
        tab.onRequestPermissionsResult(1, calendar, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        // Then the allow button opens the app's settings; the user grants there and comes back.
        row(tab, "开启日历提醒").performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.signIcon).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.fromParts("package", tab.getPackageName(), null), settings.intent.getData());
        // The settings screen is started for a result with request code 0, and the test later
        // hands that result back through receiveResult.
        assertEquals(0, settings.requestCode);
        // Before the permission is granted, nothing has been written: the lookup returns 0 for a
        // missing event.
        assertEquals(0, CalendarHelper.queryEventTime(tab, "签到提醒"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(calendar);
        // The result is RESULT_CANCELED, because the settings screen sends no result, yet the test
        // expects the reminders to be written, so the write does not depend on the result code.
        shadowOf(tab).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        await(() -> CalendarHelper.queryEventTime(tab, "签到提醒") > 0);
        assertTrue(CalendarHelper.queryEventTime(tab, "连续签到3天红包") > 0);
    }

    @Test
    public void shortVideoAndHomeOpenTheTabsSdkModePicks() throws Exception {
        loginByPhone("13900000003");
        // sdkMode is changed between clicks on a page that is already open, so the test expects
        // the tab to read the mode at click time, not when the page loads.
        for (Class<? extends Activity> screen : SCREENS) {
            AppConfig.sdkMode = false;
            Activity page = open(screen);
            assertEquals(screen.getSimpleName(), TabSVideoActivity.class.getName(), started(page, "刷短视频"));
            assertEquals(screen.getSimpleName(), TabHomeActivity.class.getName(), started(page, "看资讯"));
            AppConfig.sdkMode = true;
            assertEquals(screen.getSimpleName(), TabSVideoSdkAcitivity.class.getName(), started(page, "刷短视频"));
            assertEquals(screen.getSimpleName(), TabHomeSdkActivity.class.getName(), started(page, "看资讯"));
        }
    }

    @Test
    public void alipayAndMeituanOpenTheServersAppLinkOrAskToInstallTheApp() throws Exception {
        AppServer.User user = loginByPhone("13900000004");
        // Alipay is on the device (it opens alipays: links); Meituan is not.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.AlipayLogin");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(alipay);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("alipays");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(alipay, links);

        for (Class<? extends Activity> screen : SCREENS) {
            Activity page = open(screen);
            Intent link = click(page, "支付宝红包");
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("alipays", link.getData().getScheme());
            // The link carries the page URL as its url parameter, built from the server's base,
            // the alipay path and the user's uuid, e.g. base + "/pages/alipay?uid=" + uuid.
            assertEquals(server.base() + "/pages/alipay?uid=" + user.uuid, link.getData().getQueryParameter("url"));
            // The flag is tested with a bitmask, so any other flags on the intent do not matter.
            assertTrue((link.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

            row(page, "美团红包").performClick();
            await(() -> "请先安装美团App".equals(ShadowToast.getTextOfLatestToast()));
            // A missing app gives only a toast; no activity is started.
            assertNull(shadowOf(page).getNextStartedActivity());
            // Resetting the toast keeps the second screen's wait from passing on the first
            // screen's message.
            ShadowToast.reset();
        }
    }

    @Test
    public void takeawayKankanScreenshotAndCsjNewsOpenTheirScreens() throws Exception {
        AppServer.User user = loginByPhone("13900000005");
        for (Class<? extends Activity> screen : SCREENS) {
            Activity page = open(screen);
            String name = screen.getSimpleName();
            assertEquals(name, WaiMaiActivity.class.getName(), started(page, "外卖红包"));
            Intent kankan = click(page, "看看赚");
            assertEquals(name, DetailActivity.class.getName(), kankan.getComponent().getClassName());
            assertEquals("kankan", kankan.getStringExtra("act"));
            // The screenshot tasks of the Moku stand-in, for this user.
            Intent moku = click(page, "截图任务");
            assertEquals(name, MokuTaskActivity.class.getName(), moku.getComponent().getClassName());
            assertEquals(user.uuid, moku.getStringExtra("userId"));
            assertEquals("截图任务", moku.getStringExtra("titleText"));
            assertEquals(name, CsjNewsActivity.class.getName(), started(page, "看热点新闻"));
        }
    }

    @Test
    public void videoAndNewsOpenWithIsfinshFromTheRowsState() throws Exception {
        loginByPhone("13900000006");
        for (Class<? extends Activity> screen : SCREENS) {
            Activity page = open(screen);
            Intent video = click(page, "看视频");
            assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
            // The default passed here is true, so the assertion holds only if the extra is present
            // and false; a missing extra would fail it.
            assertFalse(video.getBooleanExtra("isfinsh", true));
            Intent news = click(page, "读文章");
            assertEquals(BdNewsListActivity.class.getName(), news.getComponent().getClassName());
            assertFalse(news.getBooleanExtra("isfinsh", true));
        }
        // The user watches and reads today's quota (the counts those screens report): both rows are done.
        for (int i = 0; i < NewsRoutes.VIDEO_MAX; i++) get("/api/v2/video/sdk/zhuan/count?vid=v" + i);
        for (int i = 0; i < NewsRoutes.READ_MAX; i++) get("/api/v2/news/sdk/zhuan/count?isfirstopen=0&fid=f" + i);
        // With custom news on, the read task is expected to open the custom news list instead of
        // the standard one.
        AppConfig.customNewsEnabled = true;
        for (Class<? extends Activity> screen : SCREENS) {
            Activity page = open(screen);
            // The row text is checked after a fresh open, which reloads the counts changed above.
            assertEquals("已完成", text(row(page, "看视频"), R.id.btn_action));
            Intent video = click(page, "看视频");
            assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
            // Here the default is false, so only an explicit true extra, from the row's done
            // state, passes.
            assertTrue(video.getBooleanExtra("isfinsh", false));
            Intent news = click(page, "读文章");
            assertEquals(BdNewsCustomListActivity.class.getName(), news.getComponent().getClassName());
            assertTrue(news.getBooleanExtra("isfinsh", false));
        }
    }
}
