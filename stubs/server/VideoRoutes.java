package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Part of the server replacement for the app's backend (AppServer).
 *
 * The short-video tab's paths: its channel list. Each channel is a page on this server; the
 * pattern (a Java regex) matches the server's video pages, the links that stay in the tab.
 */
public class VideoRoutes {
    public static final int UNKNOWN_CATID = 40400;

    /** Short-video channels: title and page name. */
    private static final String[][] CHANNELS = {
            {"推荐", "recommend"}, {"搞笑", "funny"}, {"影视", "film"}, {"游戏", "game"}, {"美食", "food"},
    };

    public static void register(AppServer server) {
        server.route("GET /api/v2/video/channels/android", r -> channels(server, r));
    }

    /** catid 0 (the video tab) lists the channels; each url already has a query. */
    private static Object channels(AppServer server, AppServer.Request r) {
        String catid = r.get("catid");
        if (!catid.equals("0"))
            throw new AppServer.Failure(UNKNOWN_CATID, "没有这个分类", AppServer.map("catid", catid));
        String pages = server.base() + "/pages/svideo";
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] c : CHANNELS)
            list.add(AppServer.map("title", c[0], "url", pages + "?channel=" + c[1], "pattern", "^" + Pattern.quote(pages)));
        return AppServer.map("list", list);
    }
}
