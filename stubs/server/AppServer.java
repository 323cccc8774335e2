package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

/**
 * Replacement for the app's own backend (its hosts *.example can't be had): a small HTTP server on
 * 127.0.0.1 that keeps every user's state in memory and answers the app's paths with the envelope
 * {"code":0,"message":..,"data":{..}} or {"code":n,"message":..,"details":{..}}.
 * It also plays WeChat's OAuth side: issueWechatCode hands out the one-time codes that the
 * WeChat app would give the app, and only codes it issued are taken.
 * Run alone: java server.AppServer [port]
 */
public class AppServer {
    public static final int NOT_LOGGED_IN = 40100, BAD_PHONE = 40001, BAD_CODE = 40002, BAD_WECHAT_CODE = 40003;

    /** The one clock of every route: the day and the instant. A run or a test moves it. */
    public static Clock clock = Clock.systemDefaultZone();

    /** Today on the clock, as the routes keep a day ("2026-12-16"). */
    static String day() {
        return LocalDate.now(clock).toString();
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> byToken = new ConcurrentHashMap<>();
    private final Map<String, User> byPhone = new ConcurrentHashMap<>();
    private final Map<String, User> byOpenid = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> wechatCodes = new ConcurrentHashMap<>();
    private final Map<String, User> tickets = new ConcurrentHashMap<>();

    /** A user's record of one day of a route (its daily counts), made on that day of the clock. */
    public static class Daily {
        public final LocalDate day = LocalDate.now(clock);
    }

    /** The user's record of today under key: the one kept, or a new one from fresh once the day has changed. */
    @SuppressWarnings("unchecked")
    static <T extends Daily> T today(User user, String key, Supplier<T> fresh) {
        synchronized (user.state) {
            T daily = (T) user.state.get(key);
            if (daily == null || !daily.day.equals(LocalDate.now(clock))) {
                daily = fresh.get();
                user.state.put(key, daily);
            }
            return daily;
        }
    }

    /** One user's state. */
    public static class User {
        public final String uuid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        public String nickname, phone, openid;
        public int point;
        public double cashBalance, fragment;
        public final int fragmentQuota = 100;
        /** Further state of the feature routes (counts, task states, entries), by key. */
        public final Map<String, Object> state = new ConcurrentHashMap<>();

        Map<String, Object> toMap(String base) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("uuid", uuid);
            m.put("nickname", nickname);
            m.put("phone", phone == null ? "" : phone);
            m.put("avatar", base + "/static/avatar.png");
            m.put("point", point);
            m.put("cash_balance", String.format("%.2f", cashBalance));
            m.put("fragment", fragment);
            m.put("fragment_quota", fragmentQuota);
            m.put("has_wechat", openid == null ? 0 : 1);
            m.put("exchange_need", CashRoutes.COINS_PER_YUAN);
            m.put("exchange_need_desc", "1元");
            // Coins in yuan, and the gains of coins and cash all time and today (from the detail log).
            m.put("balance", String.format("%.2f", (double) point / CashRoutes.COINS_PER_YUAN));
            m.put("total_point", (int) DetailRoutes.gains(this, "jinbi", false));
            m.put("today_point", (int) DetailRoutes.gains(this, "jinbi", true));
            m.put("total_cash_balance", String.format("%.2f", DetailRoutes.gains(this, "hongbao", false)));
            m.put("today_cash_balance", String.format("%.2f", DetailRoutes.gains(this, "hongbao", true)));
            return m;
        }
    }

    /** Thrown by a handler to answer a failure envelope. */
    static class Failure extends RuntimeException {
        final int code;
        final Map<String, Object> details;

        Failure(int code, String message, Map<String, Object> details) {
            super(message);
            this.code = code;
            this.details = details;
        }
    }

    /** One request: its method, query and form fields, and the user its token names (or null). */
    public static class Request {
        public final String method;
        public final Map<String, String> params;
        public final User user;

        Request(String method, Map<String, String> params, User user) {
            this.method = method;
            this.params = params;
            this.user = user;
        }

        public String get(String key) {
            return params.getOrDefault(key, "");
        }

        public User requireUser() {
            if (user == null) throw new Failure(NOT_LOGGED_IN, "请先登录", new HashMap<>());
            return user;
        }
    }

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    private final Map<String, Handler> routes = new HashMap<>();

    public AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        route("POST /api/v2/login/sms", this::sendSms);
        route("POST /api/v2/login/phone", this::phoneLogin);
        route("POST /api/v2/login/wechat", r -> session(userForWechat(r.get("code"))));
        route("POST /api/v2/user/bindwx", this::bindWechat);
        route("GET /api/v2/user/info", r -> r.requireUser().toMap(base()));
        route("GET /api/v2/app/share", this::share);
        route("GET /api/v2/zhuan/mp", r -> map("url", base() + "/static/poster.png"));
        route("GET /api/v2/douyin/index", r -> map("url", base() + "/pages/douyin", "coin", 100));
        DrawRoutes.register(this);
        AdRoutes.register(this);
        BaiYuanRoutes.register(this);
        NewsRoutes.register(this);
        ScreenRoutes.register(this);
        VideoRoutes.register(this);
        CashRoutes.register(this);
        TaskRoutes.register(this);
        SignRoutes.register(this);
        CouponRoutes.register(this);
        HongBaoRoutes.register(this);
        DetailRoutes.register(this);
        VideoCoinRoutes.register(this);
        PocketRoutes.register(this);
        VoiceRoutes.register(this);
        VideoTaskRoutes.register(this);
        NewsCoinRoutes.register(this);
    }

    /** Adds a path; "METHOD /path". */
    public void route(String key, Handler handler) {
        routes.put(key, handler);
    }

    public static AppServer start() throws IOException {
        AppServer server = new AppServer(0);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Plays the WeChat app: the one-time code it gives after the user allows the login. */
    public String issueWechatCode(String openid) {
        String code = "wx" + Long.toHexString(random.nextLong());
        wechatCodes.put(code, openid);
        return code;
    }

    /** The last code texted to the phone (the server prints it too). */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** True once for the code last texted to the phone; false for any other code. */
    public boolean takeSmsCode(String phone, String code) {
        String sent = smsCodes.get(phone);
        return sent != null && sent.equals(code) && smsCodes.remove(phone, sent);
    }

    /** Makes the phone the user's, so its phone login reaches this user; false when another user has it. */
    public boolean bindPhone(User user, String phone) {
        User holder = byPhone.putIfAbsent(phone, user);
        if (holder != null && holder != user) return false;
        if (user.phone != null && !user.phone.equals(phone)) byPhone.remove(user.phone, user);
        user.phone = phone;
        return true;
    }

    /** A one-time ticket for the user: what a finished ad or task step hands on to its claim. */
    public String issueTicket(User user) {
        String ticket = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tickets.put(ticket, user);
        return ticket;
    }

    /** True once for a ticket this server issued to this user; false for any other or a reused one. */
    public boolean takeTicket(User user, String ticket) {
        return ticket != null && user != null && tickets.remove(ticket, user);
    }

    public User user(String token) {
        return byToken.get(token);
    }

    private Object sendSms(Request r) {
        String phone = r.get("phone");
        if (!phone.matches("1\\d{10}")) throw new Failure(BAD_PHONE, "手机号格式不正确", new HashMap<>());
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return map("sent", true);
    }

    private Object phoneLogin(Request r) {
        String phone = r.get("phone");
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(r.get("code"))) throw new Failure(BAD_CODE, "验证码错误", new HashMap<>());
        smsCodes.remove(phone);
        User user = byPhone.computeIfAbsent(phone, p -> {
            User u = new User();
            u.phone = p;
            u.nickname = "用户" + p.substring(7);
            return u;
        });
        return session(user);
    }

    private User userForWechat(String code) {
        String openid = wechatCodes.remove(code);
        if (openid == null) throw new Failure(BAD_WECHAT_CODE, "微信授权失败", new HashMap<>());
        return byOpenid.computeIfAbsent(openid, o -> {
            User u = new User();
            u.openid = o;
            u.nickname = "微信用户" + o.substring(Math.max(0, o.length() - 4));
            return u;
        });
    }

    private Object bindWechat(Request r) {
        User user = r.requireUser();
        String openid = wechatCodes.remove(r.get("code"));
        if (openid == null) throw new Failure(BAD_WECHAT_CODE, "微信授权失败", new HashMap<>());
        if (byOpenid.containsKey(openid) && byOpenid.get(openid) != user)
            throw new Failure(BAD_WECHAT_CODE, "该微信已绑定其他账号", new HashMap<>());
        user.openid = openid;
        byOpenid.put(openid, user);
        return map("user", user.toMap(base()));
    }

    private Object session(User user) {
        String token = UUID.randomUUID().toString();
        byToken.put(token, user);
        return map("token", token, "user", user.toMap(base()));
    }

    private Object share(Request r) {
        String invite = r.user == null ? "" : "?invite=" + r.user.uuid;
        return map("title", "一起来赚金币", "desc", "看资讯、刷视频，金币天天领",
                "ref", base() + "/pages/invite" + invite, "img_url", base() + "/static/share.png");
    }

    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/static/")) {
                send(ex, 200, "image/png", image(path));
                return;
            }
            if (path.startsWith("/pages/") || path.equals("/license") || path.equals("/privacy")) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>" + path.substring(path.lastIndexOf('/') + 1)
                        + "</title></head><body><a href=\"https://www.douyin.example/\">open</a></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            String method = ex.getRequestMethod();
            Handler handler = routes.get(method + " " + path);
            if (handler == null) {
                send(ex, 404, "application/json", json(map("code", 404, "message", "not found", "details", map())).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            User user = auth == null ? null : byToken.get(auth.replaceFirst("^Bearer ", ""));
            Object data;
            Map<String, Object> answer;
            try {
                synchronized (this) {
                    data = handler.handle(new Request(method, params, user));
                }
                answer = map("code", 0, "message", "ok", "data", data);
            } catch (Failure f) {
                answer = map("code", f.code, "message", f.getMessage(), "details", f.details);
            }
            send(ex, 200, "application/json; charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A plain solid picture; its colour tells the pictures apart. */
    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        int rgb = path.contains("poster") ? 0xFF5A2C : path.contains("avatar") ? 0x999999 : 0x1AB2FC;
        for (int y = 0; y < 240; y++) for (int x = 0; x < 240; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parse(String form) {
        Map<String, String> m = new HashMap<>();
        if (form == null || form.isEmpty()) return m;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static String json(Object v) {
        if (v == null) return "null";
        if (v instanceof Number || v instanceof Boolean) return String.valueOf(v);
        if (v instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
                sb.append(sb.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            return sb.append('}').toString();
        }
        if (v instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : (List<?>) v) sb.append(sb.length() > 1 ? "," : "").append(json(o));
            return sb.append(']').toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : String.valueOf(v).toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.http.start();
        System.out.println("server replacement at " + server.base());
    }
}
