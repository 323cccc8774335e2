/*
 * Each execute runs fetch on a shared thread pool, turns the body into nested ArrayMap and
 * ArrayList values with toMap and toValue, and posts the result to the main looper, where answer
 * chooses the callback. Any exception while fetching or parsing leaves the envelope null, which is
 * reported as onFailure; a code other than 0 goes to onError, and onFinish follows each outcome.
 * AppConfig.url can redirect the server, and a stored token is sent as a bearer header.
 */
package s7;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import n7.AppConfig;

/**
 * One request to the app's server, made off the main thread. The method is the one given, POST
 * (a form body) by default; a GET takes the params as its query. The answer is the envelope
 * {@code {"code":0,"data":{...}}}, handed to the callback (which may be null) on the main thread.
 */
public class HttpRequest {
    /**
     * The cached pool starts threads on demand and reuses idle ones; daemon threads do not hold
     * the process open.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "http");
        t.setDaemon(true);
        return t;
    });
    /**
     * Answers are posted here so that callbacks can touch views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final HttpCallback callback;
    private final String method;

    public HttpRequest(Context context, HttpCallback callback) {
        this(context, callback, "POST");
    }

    public HttpRequest(Context context, HttpCallback callback, String method) {
        this.context = context;
        this.callback = callback;
        this.method = method;
    }

    public void execute(String url, String params) {
        // The default is 15000 ms, passed as a string; a value that is not a number throws inside
        // the worker and ends as onFailure.
        execute(url, params, "15000");
    }

    /** The third argument is the timeout in milliseconds. */
    public void execute(String url, String params, String timeout) {
        POOL.execute(() -> {
            ArrayMap<String, Object> envelope = null;
            try {
                envelope = toMap(new JSONObject(fetch(url, params, Integer.parseInt(timeout))));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An effectively final copy is needed because the lambda cannot capture envelope,
            // which is reassigned in the try.
            ArrayMap<String, Object> answer = envelope;
            MAIN.post(() -> answer(answer));
        });
    }

    private void answer(ArrayMap<String, Object> envelope) {
        if (callback == null) return;
        if (envelope == null) {
            callback.onFailure();
        } else if ("0".equals(String.valueOf(envelope.get("code")))) {
            Object data = envelope.get("data");
            // data that is missing, null or an array arrives as an empty map, so onSuccess never
            // receives null.
            callback.onSuccess(data instanceof ArrayMap ? (ArrayMap<String, Object>) data : new ArrayMap<>());
        } else {
            callback.onError(envelope, context);
        }
        callback.onFinish();
    }

    private String fetch(String url, String params, int timeout) throws Exception {
        // The method is matched case-insensitively; any method other than GET is sent as POST, so
        // "PUT" becomes POST.
        boolean get = "GET".equalsIgnoreCase(method);
        String target = AppConfig.url(url);
        if (get && params != null && !params.isEmpty())
            target += (target.contains("?") ? "&" : "?") + params;
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setRequestMethod(get ? "GET" : "POST");
        if (AppConfig.token != null) conn.setRequestProperty("Authorization", "Bearer " + AppConfig.token);
        if (!get) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write((params == null ? "" : params).getBytes(StandardCharsets.UTF_8));
            }
        }
        // A status of 400 or above reads the error stream, so a failure envelope can still reach
        // onError; that stream may be null, which the loop below checks.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; in != null && (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        conn.disconnect();
        return body.toString("UTF-8");
    }

    static Object toValue(Object value) throws Exception {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(toValue(array.get(i)));
            return list;
        }
        // JSON null becomes Java null, while nested objects and arrays are converted recursively.
        return value == JSONObject.NULL ? null : value;
    }

    static ArrayMap<String, Object> toMap(JSONObject object) throws Exception {
        ArrayMap<String, Object> map = new ArrayMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }
}
