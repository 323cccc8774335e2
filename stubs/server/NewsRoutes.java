package server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the server replacement for the app's backend (AppServer).
 *
 * The content feeds' paths: the channel lists, and the daily reading and video-watching tasks.
 * A task's count is the user's, for today: it rises only through the reading/watching calls, stops
 * at max, and starts again from 0 the next day.
 */
public class NewsRoutes {
    /** The reads / videos a day's task needs. */
    public static final int READ_MAX = 10, VIDEO_MAX = 5;
    /** Seconds an article must be read before it counts (a setting; tests shorten it). */
    public static int readInterval = 10;
    public static final int UNKNOWN_CATID = 40400;

    /** Baidu CPU content channels: name and channel id. */
    private static final Object[][] CHANNELS = {
            {"推荐", 1022}, {"娱乐", 1001}, {"体育", 1002}, {"图片", 1003}, {"手机", 1005},
            {"财经", 1006}, {"汽车", 1007}, {"房产", 1008}, {"时尚", 1009}, {"科技", 1013},
    };

    /** The web home tab's channels (catid 0): name and the key of the channel's page. */
    private static final String[][] WEB_CHANNELS = {
            {"推荐", "tuijian"}, {"热点", "redian"}, {"娱乐", "yule"}, {"体育", "tiyu"}, {"财经", "caijing"},
            {"科技", "keji"},
    };

    /** One task's progress on one day: how many counted, and which items (fid / vid) counted. */
    static class Daily extends AppServer.Daily {
        int count;
        final Set<String> items = new HashSet<>();
    }

    public static void register(AppServer server) {
        server.route("GET /api/v2/news/channels/android", r -> channels(server, r));
        server.route("GET /api/v2/news/sdk/zhuan/count", NewsRoutes::newsCount);
        server.route("GET /api/v2/video/sdk/zhuan/count", NewsRoutes::videoCount);
    }

    /**
     * catid 1 (the news task feed) and 2 (the home feed) list Baidu channels as title + channel.
     * catid 0 (the web home tab) lists web channels as title + url (a page on this server, with a
     * query the tab adds to) + pattern (the regex of the channel's own page links).
     */
    private static Object channels(AppServer server, AppServer.Request r) {
        String catid = r.get("catid");
        List<Map<String, Object>> list = new ArrayList<>();
        if (catid.equals("0")) {
            for (String[] c : WEB_CHANNELS)
                list.add(AppServer.map("title", c[0], "url", server.base() + "/pages/news?channel=" + c[1],
                        "pattern", "/pages/news\\?channel=" + c[1] + "(&|$)"));
            return AppServer.map("list", list);
        }
        if (!catid.equals("1") && !catid.equals("2"))
            throw new AppServer.Failure(UNKNOWN_CATID, "没有这个分类", AppServer.map("catid", catid));
        for (Object[] c : CHANNELS) list.add(AppServer.map("title", c[0], "channel", c[1]));
        return AppServer.map("list", list);
    }

    /**
     * isfirstopen=1 answers the state; isfirstopen=0 counts one read. A read that names an
     * article (fid, not -1) counts once per article a day.
     */
    private static Object newsCount(AppServer.Request r) {
        Daily daily = today(r.requireUser(), "news");
        if (r.get("isfirstopen").equals("0")) add(daily, READ_MAX, r.get("fid").equals("-1") ? "" : r.get("fid"));
        return AppServer.map("interval", readInterval, "max", READ_MAX, "count", daily.count);
    }

    /** With a vid, counts that video once a day; otherwise answers the state. */
    private static Object videoCount(AppServer.Request r) {
        Daily daily = today(r.requireUser(), "video");
        String vid = r.get("vid");
        if (!vid.isEmpty() && !vid.equals("null")) add(daily, VIDEO_MAX, vid);
        return AppServer.map("max", VIDEO_MAX, "count", daily.count);
    }

    private static void add(Daily daily, int max, String item) {
        if (daily.count >= max) return;
        if (!item.isEmpty() && !daily.items.add(item)) return;
        daily.count++;
    }

    private static Daily today(AppServer.User user, String task) {
        return AppServer.today(user, task + ".daily", Daily::new);
    }
}
