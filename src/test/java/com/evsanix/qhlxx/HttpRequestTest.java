/*
 * Checks that HttpRequest hands each outcome to the matching HttpCallback hook and then calls
 * onFinish. The outcomes are a successful answer's data map, a server error's code, message and
 * details, and a connection failure. The shared calls list records each hook as one text line.
 * Each case waits for two entries and then compares them in order. The last test makes a request
 * with no callback at all.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.ArrayMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import s7.HttpCallback;
import s7.HttpRequest;
import server.AppServer;

public class HttpRequestTest extends AppTestBase {
    /**
     * The hooks fill this asynchronously, so each case polls its size with await, and clear()
     * between cases lets each pair be compared alone.
     */
    private final List<String> calls = new ArrayList<>();

    private HttpCallback recorder() {
        return new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                calls.add("success " + data.get("method") + " " + data.get("n") + " " + data.get("list"));
            }

            @Override
            public void onError(ArrayMap<String, Object> result, Context context) {
                calls.add("error " + result.get("code") + " " + result.get("message") + " " + result.get("details"));
            }

            @Override
            public void onFailure() {
                calls.add("failure");
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        };
    }

    @Test
    public void answersGoToTheirHooksThenFinish() {
        // The route echoes the method and parses n, so the default request with body "n=7" comes
        // back as POST, the integer 7 and the list printed as [1, a].
        server.route("POST /test/echo", r -> AppServer.map("method", r.method, "n", Integer.parseInt(r.get("n")), "list", List.of(1, "a")));
        Context app = RuntimeEnvironment.getApplication();
        new HttpRequest(app, recorder()).execute("https://any.example/test/echo", "n=7");
        await(() -> calls.size() == 2);
        assertEquals(List.of("success POST 7 [1, a]", "finish"), calls);

        calls.clear();
        // This form sends GET. With no login, the user-info route answers with an error, which
        // lands in onError with empty details.
        new HttpRequest(app, recorder(), "GET").execute("https://any.example/api/v2/user/info", null, "5000");
        await(() -> calls.size() == 2);
        assertEquals(List.of("error 40100 请先登录 {}", "finish"), calls);

        calls.clear();
        // The requests reach the test server whatever host the URL names. Pointing the server
        // property at port 1 on loopback, where nothing listens, makes the connection fail, so
        // onFailure and then onFinish run.
        System.setProperty(n7.AppConfig.SERVER_PROPERTY, "http://127.0.0.1:1");
        new HttpRequest(app, recorder(), "GET").execute("https://any.example/api/v2/user/info", null);
        await(() -> calls.size() == 2);
        assertEquals(List.of("failure", "finish"), calls);
    }

    @Test
    public void aNullCallbackIsAllowed() {
        // With no callback to record, the request is seen through the SMS code the server stores
        // for the phone. Another number has none, so only this phone was sent.
        new HttpRequest(RuntimeEnvironment.getApplication(), null).execute("https://any.example/api/v2/login/sms", "phone=13600000000");
        await(() -> server.smsCode("13600000000") != null);
        assertNull(server.smsCode("13600000001"));
    }
}
