package n7;

import android.util.ArrayMap;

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

    public static String url(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || url == null) return url;
        return url.replaceFirst("^[a-zA-Z]+://[^/]+", server);
    }

    /** The one-time ticket the server answered for the last rewarded ad; the task that claims next sends it. */
    public static String ticket;
}
