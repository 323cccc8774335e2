package n7;

import android.content.Context;
import android.content.res.Resources;
import android.util.ArrayMap;

import com.evsanix.qhlxx.R;

/**
 * The app's shared state: the logged-in user and the flags that screens hand to each other.
 */
public class AppConfig {
    /**
     * When this system property is set (for example {@code http://127.0.0.1:8080}), every URL's
     * scheme and host are replaced by its value. The tests and the start command point it at the
     * server replacement.
     */
    public static final String SERVER_PROPERTY = "qhlxx.server";

    public static ArrayMap<String, Object> userInfo;
    public static boolean loggedIn;
    /** The session token the server issued at login; HttpRequest sends it with every request. */
    public static String token;

    public static boolean agreementAccepted;
    /** Set by WXEntryActivity after a WeChat login; WxLoginActivity closes on it. */
    public static boolean wxLoginSuccess;
    public static String wxLoginState;
    /** The state of a pending WeChat bind request. */
    public static String wechatState;
    public static String wxShareTag;

    /** Set while a reward or popup dialog shows, so that no second one opens over it. */
    public static boolean dialogShowing;
    /** The task list's last answer, shown again while the tab reloads. */
    public static ArrayMap<String, Object> cachedData;
    /** Device ids handed to the screenshot-task SDK; null where the device gives none. */
    public static String oaid, imei;

    /* Switches no screen sets: settings in res/values/settings.xml, read at start by load(). */
    public static boolean sdkMode, customNewsEnabled, useChannelTabs, hideVideo, calendarEnabled;
    public static String rewardAdButtonText;
    /** The picture a list shows while an image loads. */
    public static int placeholder;

    public static void load(Context context) {
        Resources res = context.getResources();
        sdkMode = res.getBoolean(R.bool.sdk_mode);
        customNewsEnabled = res.getBoolean(R.bool.custom_news_enabled);
        useChannelTabs = res.getBoolean(R.bool.use_channel_tabs);
        hideVideo = res.getBoolean(R.bool.hide_video);
        calendarEnabled = res.getBoolean(R.bool.calendar_enabled);
        rewardAdButtonText = res.getString(R.string.reward_ad_button_text);
        placeholder = R.drawable.placeholder;
    }

    public static String url(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || url == null) return url;
        return url.replaceFirst("^[a-zA-Z]+://[^/]+", server);
    }

    /** The one-time ticket the server answered for the last rewarded ad; the task that claims next sends it. */
    public static String ticket;
}
