package com.evsanix.qhlxx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

import n7.AppConfig;
import server.AppServer;

/** Starts the server replacement on 127.0.0.1 and points the app at it; resets the app's state. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start();
        // Today at noon, running on: a test's later() by hours stays within the day at any hour of a run.
        java.time.Clock now = java.time.Clock.systemDefaultZone();
        AppServer.clock = java.time.Clock.offset(now, java.time.Duration.between(java.time.LocalDateTime.now(now), java.time.LocalDate.now(now).atTime(12, 0)));
        System.setProperty(AppConfig.SERVER_PROPERTY, server.base());
        AppConfig.userInfo = null;
        AppConfig.loggedIn = false;
        AppConfig.token = null;
        AppConfig.wxLoginSuccess = false;
        AppConfig.agreementAccepted = false;
        AppConfig.dialogShowing = false;
        AppConfig.ticket = null;
        // RewardDialog is a process-wide singleton: its dialog from an earlier test belongs to a window gone since.
        java.lang.reflect.Field dialog = com.evsanix.qhlxx.view.dialog.RewardDialog.class.getDeclaredField("instance");
        dialog.setAccessible(true);
        dialog.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The server's one clock moves on by that much. */
    protected static void later(java.time.Duration d) {
        AppServer.clock = java.time.Clock.offset(AppServer.clock, d);
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** Puts the WeChat app on the device. */
    protected static void installWechat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Logs a new user in through the server's phone login. */
    protected AppServer.User loginByPhone(String phone) throws Exception {
        String base = server.base();
        post(base + "/api/v2/login/sms", "phone=" + phone);
        String answer = post(base + "/api/v2/login/phone", "phone=" + phone + "&code=" + server.smsCode(phone));
        AppConfig.token = answer.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        AppConfig.loggedIn = true;
        return server.user(AppConfig.token);
    }

    /** The envelope the server answers to a request with the logged-in user's token (and the body, when given). */
    protected JSONObject call(String method, String path, String body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.base() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + AppConfig.token);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    /** Moves the clock by ms in steps of a few frames, so animations run on as on a device. */
    protected static void frames(long ms) {
        for (long t = 0; t < ms; t += 100) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** Like await, with the clock moving a frame at a time (the paused Choreographer draws only then). */
    protected static void awaitFrames(BooleanSupplier condition) {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            return condition.getAsBoolean();
        });
    }

    protected static String post(String url, String body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }
}
