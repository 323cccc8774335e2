package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanix.qhlxx.view.activity.LingQuanActivity;
import com.evsanix.qhlxx.view.tabactivity.TabTaskAcitivity;
import com.xlx.speech.voicereadsdk.entrance.VoiceAdActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import n7.AppConfig;
import server.AppServer;
import server.CouponRoutes;
import server.VoiceRoutes;
import user.UserInfoLoader;

/** The voice-ad task (15): both screens' chains through the voice stand-in, and voice/index's rules. */
public class VoiceTaskTest extends AppTestBase {

    /**
     * A logged-in user (profile loaded, as after login) whose voice ad pays coupons: the stand-in
     * picks the ad's eCPM from the uuid (5 + floorMod(hash("|" + uuid), 200) / 10), coupons come above 10.
     */
    private AppServer.User userWithCouponAd() throws Exception {
        for (int i = 0; ; i++) {
            AppServer.User user = loginByPhone(String.format("1390000%04d", i));
            if (5 + Math.floorMod(("|" + user.uuid).hashCode(), 200) / 10F > 10) {
                new UserInfoLoader(RuntimeEnvironment.getApplication(), null).update();
                await(() -> AppConfig.userInfo != null);
                return user;
            }
        }
    }

    /** The view under root whose text is exactly (or, with prefix, starts with) the text. */
    private static TextView find(View root, String text, boolean prefix) {
        if (root instanceof TextView) {
            String t = ((TextView) root).getText().toString();
            if (prefix ? t.startsWith(text) : t.equals(text)) return (TextView) root;
        }
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text, prefix);
                if (found != null) return found;
            }
        return null;
    }

    /** The list's row that shows the title. */
    private static View row(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (find(list.getChildAt(i), title, false) != null) return list.getChildAt(i);
        throw new AssertionError("no row " + title);
    }

    private static List<Dialog> rewardDialogs() {
        List<Dialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.getWindow().getDecorView().findViewById(R.id.gold_reward_text) != null) found.add(d);
        return found;
    }

    /**
     * Plays the voice ad the screen opened: reads both steps (checking that the server paid what the
     * ad showed for each), closes it, and answers the reward dialog's coin and coupon texts and what
     * the ad showed for one step: {coin text, coupon text, step coins, step coupons}.
     */
    private String[] playVoiceAd(Activity page, AppServer.User user) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(VoiceAdActivity.class.getName(), next[0].getComponent().getClassName());
        ActivityController<VoiceAdActivity> controller = Robolectric.buildActivity(VoiceAdActivity.class, next[0]).setup();
        View ad = controller.get().getWindow().getDecorView();
        Matcher shown = Pattern.compile("读完可得 (\\d+) 金币\\+(\\d+)提现券").matcher(find(ad, "读完可得", true).getText());
        assertTrue(shown.matches());
        int coin = Integer.parseInt(shown.group(1)), coupon = Integer.parseInt(shown.group(2));
        int before = user.point;
        ad.findViewById(VoiceAdActivity.READ_BUTTON_ID).performClick();
        ad.findViewById(VoiceAdActivity.READ_BUTTON_ID).performClick();
        await(() -> user.point == before + 2 * coin);
        assertEquals(2 * coupon, (int) (Integer) user.state.get("coupons"));
        // The last answer reaches the main thread just after the server has paid.
        long until = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > until);
        int dialogs = rewardDialogs().size();
        ad.findViewById(VoiceAdActivity.CLOSE_BUTTON_ID).performClick();
        controller.pause().stop().destroy();
        await(() -> rewardDialogs().size() > dialogs);
        assertEquals(dialogs + 1, rewardDialogs().size());
        View w = rewardDialogs().get(rewardDialogs().size() - 1).getWindow().getDecorView();
        assertEquals("语音红包", ((TextView) w.findViewById(R.id.reward_tip)).getText().toString());
        assertEquals(View.VISIBLE, w.findViewById(R.id.money_reward_box).getVisibility());
        return new String[]{((TextView) w.findViewById(R.id.gold_reward_text)).getText().toString(),
                ((TextView) w.findViewById(R.id.cash_reward_text)).getText().toString(), coin + "", coupon + ""};
    }

    @Test
    public void theCouponListsVoiceAdPaysEachStepAndShowsOneDialogWithTheSum() throws Exception {
        AppServer.User user = userWithCouponAd();
        LingQuanActivity page = Robolectric.buildActivity(LingQuanActivity.class).setup().get();
        ViewGroup content = page.findViewById(R.id.content);
        await(() -> content.getChildCount() > 0);
        row(content, "语音红包").performClick();
        String[] shown = playVoiceAd(page, user);
        int coin = Integer.parseInt(shown[2]), coupon = Integer.parseInt(shown[3]);
        assertEquals("+" + 2 * coin, shown[0]);
        assertEquals("+" + 2 * coupon + "元", shown[1]);
    }

    @Test
    public void theTaskTabsVoiceAdPaysEachStepAndShowsOneDialogWithTheSum() throws Exception {
        AppConfig.cachedData = null;
        AppServer.User user = userWithCouponAd();
        TabTaskAcitivity tab = Robolectric.buildActivity(TabTaskAcitivity.class).setup().get();
        LinearLayout list = tab.findViewById(R.id.content);
        await(() -> list.getChildCount() > 0);
        row(list, "语音红包").performClick();
        String[] shown = playVoiceAd(tab, user);
        int coin = Integer.parseInt(shown[2]), coupon = Integer.parseInt(shown[3]);
        assertEquals("+" + 2 * coin, shown[0]);
        assertEquals("+" + 2 * coupon + "元", shown[1]);
    }

    // The rules of voice/index, asked as the app asks.

    private JSONObject call(String method, String body) throws Exception {
        return call(method, "/api/v2/voice/index", body);
    }

    private String ticket() throws Exception {
        return call("GET", null).getJSONObject("data").getString("ticket");
    }

    private JSONObject step(String ticket, int step, String tagid, float ecpm, String sign) throws Exception {
        return call("POST", "stepnum=" + step + "&tagid=" + tagid + "&icpm=" + ecpm + "&ticket=" + ticket + "&sign=" + sign);
    }

    private JSONObject step(String ticket, int step, String tagid, float ecpm) throws Exception {
        return step(ticket, step, tagid, ecpm, v7.AppUtils.sign(tagid + ecpm));
    }

    @Test
    public void aStepNeedsTheSignOfItsTagAndPrice() throws Exception {
        AppServer.User user = loginByPhone("13900001001");
        String ticket = ticket();
        // Signed over another price, or with no sign: refused, nothing paid, the ticket still good.
        assertEquals(VoiceRoutes.BAD_SIGN, step(ticket, 1, "xlxab12", 12.4f, v7.AppUtils.sign("xlxab12" + 20.0f)).getInt("code"));
        assertEquals(VoiceRoutes.BAD_SIGN, step(ticket, 1, "xlxab12", 12.4f, "").getInt("code"));
        assertEquals(0, user.point);
        JSONObject paid = step(ticket, 1, "xlxab12", 12.4f);
        assertEquals(0, paid.getInt("code"));
        // eCPM 12.4: round(12.4 x 5) coins and round(12.4 x 0.4) coupons; below 10, coins only.
        assertEquals(62, paid.getJSONObject("data").getInt("coin"));
        assertEquals(5, paid.getJSONObject("data").getInt("coupon"));
        assertEquals(62, user.point);
        JSONObject low = step(ticket(), 1, "xlxcd34", 8.0f).getJSONObject("data");
        assertEquals(40, low.getInt("coin"));
        assertEquals(0, low.getInt("coupon"));
    }

    @Test
    public void eachStepIsPaidOnceAndAnAdCountsOneRun() throws Exception {
        AppServer.User user = loginByPhone("13900001002");
        String ticket = ticket();
        assertEquals(0, step(ticket, 1, "xlxab12", 12.4f).getInt("code"));
        assertEquals(VoiceRoutes.STEP_PAID, step(ticket, 1, "xlxab12", 12.4f).getInt("code"));
        assertEquals(0, step(ticket, 2, "xlxab12", 12.4f).getInt("code"));
        assertEquals(VoiceRoutes.BAD_STEP, step(ticket, 3, "xlxab12", 12.4f).getInt("code"));
        assertEquals(124, user.point);
        // Both steps' coupons are held; the two lists count one run of the voice task.
        assertEquals(10, (int) (Integer) user.state.get("coupons"));
        assertEquals(1, ((java.util.Map<?, ?>) user.state.get("coupon_day")).get("count_" + CouponRoutes.VOICE));
        assertEquals(1, (int) ((java.util.Map<Integer, Integer>) user.state.get("task_counts")).get(CouponRoutes.VOICE));
    }

    @Test
    public void aTicketServesOneAdOfItsOwnUser() throws Exception {
        loginByPhone("13900001003");
        String ticket = ticket();
        assertEquals(0, step(ticket, 1, "xlxab12", 12.4f).getInt("code"));
        // Bound to its ad: another ad (or price) can't use it, nor a ticket never issued.
        assertEquals(VoiceRoutes.BAD_TICKET, step(ticket, 2, "xlxcd34", 12.4f).getInt("code"));
        assertEquals(VoiceRoutes.BAD_TICKET, step(ticket, 2, "xlxab12", 24.5f).getInt("code"));
        assertEquals(VoiceRoutes.BAD_TICKET, step("f00d", 1, "xlxab12", 12.4f).getInt("code"));
        // Another user's ticket is refused.
        String other = ticket();
        AppServer.User second = loginByPhone("13900001004");
        assertEquals(VoiceRoutes.BAD_TICKET, step(other, 1, "xlxab12", 12.4f).getInt("code"));
        assertEquals(0, second.point);
        assertFalse(call("GET", null).getJSONObject("data").getString("ticket").equals(other));
    }
}
