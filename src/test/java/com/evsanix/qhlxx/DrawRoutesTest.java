/*
 * Tests the prize draw routes directly over HTTP, with no screens. join buys a number for
 * DrawRoutes.COIN coins. Once ROUND_SIZE numbers are sold, a round waits drawDelayMs on the
 * server's clock and then draws one winning holder. Only that winner may claim, only once, and
 * only with a whole address and a known prize. The local call takes a token on each request, so
 * two users can take turns within one test.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import n7.AppConfig;
import server.AppServer;
import server.DrawRoutes;

/** The prize draw's rules on the server: buying numbers, the draw, the pages, the claim. */
public class DrawRoutesTest extends AppTestBase {

    /**
     * Sends the given token instead of the latest login's, since AppConfig.token only holds the
     * most recent one.
     */
    private JSONObject call(String token, String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        // Only requests with a body open the output stream; GETs pass null.
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // Parses the reply as UTF-8 JSON; getInputStream throws IOException on an HTTP error
        // status, so the assertions rely on the code field of successful replies.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    private JSONObject join(String token) throws Exception {
        return call(token, "POST", "/api/v2/draw/index", "");
    }

    private JSONArray rows(String token, int page, int perPage) throws Exception {
        return call(token, "GET", "/api/v2/member/draw?page=" + page + "&per_page=" + perPage, null)
                .getJSONObject("data").getJSONObject("data").getJSONArray("data");
    }

    private int claim(String token, String form) throws Exception {
        return call(token, "POST", "/api/v2/draw/addr", form).getInt("code");
    }

    private static final String FORM = "true_name=A&phone=13800138000&region=R&addr=X&prod_id=1";

    @Test
    public void aNumberCostsCoinsAndTooFewCoinsAreRefused() throws Exception {
        AppServer.User u = loginByPhone("13600000001");
        // Enough for one number, with 50 coins left over.
        u.point = DrawRoutes.COIN + 50;
        JSONObject first = join(AppConfig.token);
        assertEquals(0, first.getInt("code"));
        // The first number ever sold is FIRST_NUMBER.
        assertEquals(DrawRoutes.FIRST_NUMBER, first.getJSONObject("data").getJSONArray("my").getInt(0));
        assertEquals(50, u.point);
        JSONObject second = join(AppConfig.token);
        // The refusal leaves the coins unchanged and adds no number.
        assertEquals(DrawRoutes.NOT_ENOUGH_COINS, second.getInt("code"));
        assertEquals(50, u.point);
        assertEquals(1, rows(AppConfig.token, 1, 10).getJSONObject(0).getJSONArray("my").length());
    }

    @Test
    public void aFullRoundWaitsForItsDrawThenExactlyOneHolderWinsAndOnlyTheWinnerMayClaim() throws Exception {
        loginByPhone("13600000002").point = 10000;
        String a = AppConfig.token;
        loginByPhone("13600000003").point = 10000;
        String b = AppConfig.token;
        join(a);
        // st 0 is a round still selling, with no draw date yet.
        assertEquals(0, rows(a, 1, 10).getJSONObject(0).getInt("st"));
        assertEquals("", rows(a, 1, 10).getJSONObject(0).getString("open_date"));
        // Not drawn yet: nothing to claim.
        assertEquals(DrawRoutes.NOTHING_TO_CLAIM, claim(a, FORM));
        // b's ROUND_SIZE − 1 numbers complete a's round, which moves to st 1: sold out, not yet
        // drawn, draw_code still 0.
        for (int i = 1; i < DrawRoutes.ROUND_SIZE; i++) join(b);
        JSONObject waiting = rows(a, 1, 10).getJSONObject(0);
        assertEquals(1, waiting.getInt("st"));
        assertEquals(0, waiting.getInt("draw_code"));
        // The next number goes into the next round.
        assertEquals(2, join(a).getJSONObject("data").getInt("id"));

        // The draw's time comes on the server's clock.
        later(Duration.ofMillis(DrawRoutes.of(server).drawDelayMs));
        // Newest first, so a's round-2 entry is row 0 and its first round is row 1; b has only
        // round 1.
        JSONObject ra = rows(a, 1, 10).getJSONObject(1), rb = rows(b, 1, 10).getJSONObject(0);
        assertEquals(2, ra.getInt("st"));
        assertEquals(ra.getInt("draw_code"), rb.getInt("draw_code"));
        // Exactly one of the two holders wins.
        assertEquals(1, ra.getInt("lucky") + rb.getInt("lucky"));
        String winner = ra.getInt("lucky") == 1 ? a : b, loser = winner.equals(a) ? b : a;
        assertEquals(DrawRoutes.NOTHING_TO_CLAIM, claim(loser, FORM));
        assertEquals(0, claim(winner, FORM));
        assertEquals(DrawRoutes.ALREADY_CLAIMED, claim(winner, FORM));
    }

    @Test
    public void entriesComeNewestFirstInPagesOfTheSizeAsked() throws Exception {
        // Rounds are drawn at once.
        DrawRoutes.of(server).drawDelayMs = 0;
        loginByPhone("13600000004").point = 100000;
        // 7 × ROUND_SIZE numbers fill rounds 1 to 7, one entry each.
        for (int i = 0; i < 7 * DrawRoutes.ROUND_SIZE; i++) join(AppConfig.token);
        assertEquals(3, rows(AppConfig.token, 1, 3).length());
        // Page 1 holds 7, 6 and 5, page 2 starts at 4, and page 3 holds only 1.
        assertEquals(7, rows(AppConfig.token, 1, 3).getJSONObject(0).getInt("id"));
        assertEquals(4, rows(AppConfig.token, 2, 3).getJSONObject(0).getInt("id"));
        assertEquals(1, rows(AppConfig.token, 3, 3).length());
        assertEquals(0, rows(AppConfig.token, 4, 3).length());
        assertEquals(7, call(AppConfig.token, "GET", "/api/v2/member/draw?page=1&per_page=3", null)
                .getJSONObject("data").getJSONObject("data").getInt("total"));
    }

    @Test
    public void aClaimNeedsTheWholeAddressAndAKnownPrize() throws Exception {
        DrawRoutes.of(server).drawDelayMs = 0;
        AppServer.User u = loginByPhone("13600000005");
        u.point = 10000;
        // One user fills the round alone, so every number in it is theirs and the refusals below
        // come from the form.
        for (int i = 0; i < DrawRoutes.ROUND_SIZE; i++) join(AppConfig.token);
        assertEquals(DrawRoutes.BAD_CLAIM, claim(AppConfig.token, "true_name=A&phone=13800138000&region=&addr=X&prod_id=1"));
        assertEquals(DrawRoutes.BAD_CLAIM, claim(AppConfig.token, "true_name=A&phone=13800138000&region=R&addr=X&prod_id=111"));
        // A refused claim stores nothing.
        assertNull(DrawRoutes.entries(u).get(0).claim);
        // An unknown token counts as not logged in.
        assertEquals(AppServer.NOT_LOGGED_IN, claim("nobody", FORM));
    }
}
