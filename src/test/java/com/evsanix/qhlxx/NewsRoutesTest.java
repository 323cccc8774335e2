/*
 * Calls the channel list and the news and video task-count routes directly, checking the counts
 * the server keeps. The channel list needs no login, but both count routes do. A read counts once
 * per fid and a video once per vid, each capped at its max, kept per user and reset the next day.
 * newsCount and videoCount return only the data's count, so a single call both records and reads.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

import server.AppServer;
import server.NewsRoutes;

/** The server's rules for the feeds' tasks: counts per user and day, capped at max. */
public class NewsRoutesTest extends AppTestBase {
    private JSONObject get(String path) throws Exception {
        return call("GET", path, null);
    }

    private int newsCount(String query) throws Exception {
        return get("/api/v2/news/sdk/zhuan/count?" + query).getJSONObject("data").getInt("count");
    }

    private int videoCount(String query) throws Exception {
        return get("/api/v2/video/sdk/zhuan/count?" + query).getJSONObject("data").getInt("count");
    }

    @Test
    public void channelListsAndLogin() throws Exception {
        JSONArray list = get("/api/v2/news/channels/android?catid=1").getJSONObject("data").getJSONArray("list");
        assertEquals("推荐", list.getJSONObject(0).getString("title"));
        assertEquals(1022, list.getJSONObject(0).getInt("channel"));
        // An unknown catid such as 9 gets the UNKNOWN_CATID code.
        assertEquals(NewsRoutes.UNKNOWN_CATID, get("/api/v2/news/channels/android?catid=9").getInt("code"));
        assertEquals(AppServer.NOT_LOGGED_IN, get("/api/v2/news/sdk/zhuan/count?isfirstopen=1").getInt("code"));
        assertEquals(AppServer.NOT_LOGGED_IN, get("/api/v2/video/sdk/zhuan/count?isfirstopen=1").getInt("code"));
    }

    @Test
    public void readsCountOncePerArticleAndStopAtMax() throws Exception {
        loginByPhone("13700003001");
        // isfirstopen=1 only reads the state, so it returns the interval and max with a zero
        // count, and even fid=-1 adds nothing.
        JSONObject state = get("/api/v2/news/sdk/zhuan/count?isfirstopen=1&fid=-1").getJSONObject("data");
        assertEquals(NewsRoutes.readInterval, state.getInt("interval"));
        assertEquals(NewsRoutes.READ_MAX, state.getInt("max"));
        assertEquals(0, state.getInt("count"));
        // The same fid counts once, so 77 sent twice stays at 1.
        assertEquals(1, newsCount("isfirstopen=0&fid=77"));
        assertEquals(1, newsCount("isfirstopen=0&fid=77"));
        assertEquals(1, newsCount("isfirstopen=1"));
        // isfirstopen=0 with no fid counts every call, raising the count from 2 up to READ_MAX.
        for (int i = 2; i <= NewsRoutes.READ_MAX; i++) assertEquals(i, newsCount("isfirstopen=0"));
        // Past READ_MAX, neither a bare call nor a new fid adds more.
        assertEquals(NewsRoutes.READ_MAX, newsCount("isfirstopen=0"));
        assertEquals(NewsRoutes.READ_MAX, newsCount("isfirstopen=0&fid=78"));
    }

    @Test
    public void videosCountOncePerVidAndStopAtMax() throws Exception {
        loginByPhone("13700003002");
        assertEquals(0, videoCount("isfirstopen=1"));
        // vid a counts once, so asking it again stays at 1.
        assertEquals(1, videoCount("vid=a"));
        assertEquals(1, videoCount("vid=a"));
        // v2 through v(VIDEO_MAX+1) plus a make one vid more than the cap, yet the count stops at
        // VIDEO_MAX.
        for (int i = 2; i <= NewsRoutes.VIDEO_MAX + 1; i++) videoCount("vid=v" + i);
        assertEquals(NewsRoutes.VIDEO_MAX, videoCount("isfirstopen=1"));
        assertEquals(NewsRoutes.VIDEO_MAX, get("/api/v2/video/sdk/zhuan/count?isfirstopen=1").getJSONObject("data").getInt("max"));
    }

    @Test
    public void countsArePerUserAndStartAgainNextDay() throws Exception {
        loginByPhone("13700003003");
        newsCount("isfirstopen=0");
        videoCount("vid=a");
        // The second user starts at 0, and switching back shows the first user's 1 was kept.
        loginByPhone("13700003004");
        assertEquals(0, newsCount("isfirstopen=1"));
        loginByPhone("13700003003");
        assertEquals(1, newsCount("isfirstopen=1"));
        // A day later both counts are 0, and vid a counts again.
        later(Duration.ofDays(1));
        assertEquals(0, newsCount("isfirstopen=1"));
        assertEquals(0, videoCount("isfirstopen=1"));
        assertEquals(1, videoCount("vid=a"));
    }
}
