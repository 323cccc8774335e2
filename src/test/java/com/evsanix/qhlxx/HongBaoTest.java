/*
 * Tests the red-envelope screen against the server's envelope routes. open builds the screen and
 * waits until it holds one view per daily envelope, each tagged hongbao_<id>. cover tells an
 * opened envelope from a closed one by the drawable it was created from. openByServer posts
 * straight to the open endpoint, so a test can open envelopes without the screen. Coins are
 * checked on the AppServer.User that login returns.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evsanix.qhlxx.view.MainActivity;
import com.evsanix.qhlxx.view.activity.HongBaoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.AppServer;
import server.HongBaoRoutes;

/** The red-envelope group: today's envelopes, each paying its coins once. */
public class HongBaoTest extends AppTestBase {

    private HongBaoActivity open() {
        return open(null);
    }

    private HongBaoActivity open(Intent intent) {
        HongBaoActivity page = Robolectric.buildActivity(HongBaoActivity.class, intent).setup().get();
        LinearLayout content = page.findViewById(R.id.content);
        // Once the content holds HongBaoRoutes.DAILY children, the envelope list has arrived and
        // been drawn.
        await(() -> content.getChildCount() == HongBaoRoutes.DAILY);
        return page;
    }

    private static int cover(ImageView envelope) {
        // getCreatedFromResId gives the resource the drawable was loaded from: popencover0 for a
        // closed envelope, popencover1 for an opened one.
        return shadowOf(envelope.getDrawable()).getCreatedFromResId();
    }

    /** POST qun/index for the envelope; the answer's code. */
    private int openByServer(int id) throws Exception {
        return call("POST", "/api/v2/qun/index", "id=" + id).getInt("code");
    }

    @Test
    public void theListLoadsFromTheLaunchersEntry() throws Exception {
        loginByPhone("13600000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = main.findViewById(R.id.entries);
        // The entry is found by its label 红包群, not by its place in the bar.
        for (int i = 0; i < bar.getChildCount(); i++)
            if ("红包群".equals(((Button) bar.getChildAt(i)).getText().toString())) bar.getChildAt(i).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HongBaoActivity.class.getName(), intent.getComponent().getClassName());
        HongBaoActivity page = open(intent);
        LinearLayout content = page.findViewById(R.id.content);
        int first = HongBaoRoutes.todayIds().get(0);
        ImageView envelope = content.findViewWithTag("hongbao_" + first);
        // Today's first envelope starts closed.
        assertEquals(R.drawable.popencover0, cover(envelope));
        assertEquals(View.VISIBLE, page.findViewById(R.id.qunname).getVisibility());
        // Envelopes wait: the screen says so.
        assertEquals(View.VISIBLE, page.findViewById(R.id.state).getVisibility());
    }

    @Test
    public void openingPaysItsCoinsOnceAfterItsAd() throws Exception {
        AppServer.User user = loginByPhone("13600000002");
        HongBaoActivity page = open();
        LinearLayout content = page.findViewById(R.id.content);
        List<Integer> ids = HongBaoRoutes.todayIds();

        // The first envelope has no ad: it opens on the tap.
        ImageView plain = content.findViewWithTag("hongbao_" + ids.get(0));
        plain.performClick();
        // The user is new, so after the first envelope the balance equals that envelope's coins.
        int coins = HongBaoRoutes.coins(user, ids.get(0));
        await(() -> cover(plain) == R.drawable.popencover1);
        assertEquals(coins, user.point);

        // The second asks for its ad first (slot 33, which pays its own ad reward); then it opens.
        ImageView withAd = content.findViewWithTag("hongbao_" + ids.get(1));
        withAd.performClick();
        // The second envelope opens only after its ad has been watched.
        AdPlayer.watchNextAd();
        await(() -> cover(withAd) == R.drawable.popencover1);
        // On top of both envelopes' coins comes the slot-33 ad reward: 50 + 10 × 33 = 380 coins.
        assertEquals(coins + HongBaoRoutes.coins(user, ids.get(1)) + 50 + 10 * 33, user.point);

        // Opened, the envelope does nothing on a tap.
        int point = user.point;
        plain.performClick();
        // Idling runs anything the tap posted before the balance is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(point, user.point);
    }

    @Test
    public void aSecondOpenIsRefusedByTheServer() throws Exception {
        AppServer.User user = loginByPhone("13600000003");
        int id = HongBaoRoutes.todayIds().get(0);
        // Opened on the server first, so the screen shows it already open.
        assertEquals(0, openByServer(id));
        int point = user.point;

        // Shown again, the opened envelope still takes a tap; the server refuses it.
        HongBaoActivity page = open();
        ImageView envelope = page.findViewById(R.id.content).findViewWithTag("hongbao_" + id);
        assertEquals(R.drawable.popencover1, cover(envelope));
        envelope.performClick();
        await(() -> "这个红包已经领过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(point, user.point);
        // The refused tap paid nothing, and the server still answers OPENED for this envelope.
        assertEquals(HongBaoRoutes.OPENED, openByServer(id));
    }

    @Test
    public void onlyTodaysEnvelopesOpenAndOnlyLoggedIn() throws Exception {
        int id = HongBaoRoutes.todayIds().get(0);
        // Before login the server refuses with NOT_LOGGED_IN.
        assertEquals(AppServer.NOT_LOGGED_IN, openByServer(id));
        loginByPhone("13600000004");
        // An id ten below today's first is not one of today's envelopes, so the server answers
        // UNKNOWN.
        assertEquals(HongBaoRoutes.UNKNOWN, openByServer(id - 10));
        // Each of today's envelopes opens once with code 0.
        for (int envelope : HongBaoRoutes.todayIds()) assertEquals(0, openByServer(envelope));
        // All opened: the note that envelopes wait goes.
        HongBaoActivity page = open();
        // Every envelope was opened through the server before the screen was built.
        assertEquals(View.GONE, page.findViewById(R.id.state).getVisibility());
    }
}
