/*
 * Exercises ShareDialog, an activity that builds its share card from the server, in two modes.
 * With WeChat installed and a user logged in, a tap on share-to-timeline starts the WeChat package
 * with a SendMessageToWX request, which the test rebuilds from the intent's extras to check the
 * scene, title, thumbnail and invite path. With the extra zhuli=1 the tip is visible, and copy
 * puts the share title followed by an http link on the clipboard.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evsanix.qhlxx.view.dialog.ShareDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ShareDialogTest extends AppTestBase {
    @Test
    public void sharesTheServersCardToWechat() throws Exception {
        loginByPhone("13700001111");
        installWechat();
        ShareDialog share = Robolectric.buildActivity(ShareDialog.class).setup().get();
        // The card is sent once its thumbnail has arrived; before that a tap does nothing.
        await(() -> {
            share.findViewById(R.id.share_to_timeline).performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // Rebuilds the request from the Bundle the WeChat SDK wrote into the intent, so its fields
        // can be checked.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("一起来赚金币", req.message.title);
        assertTrue(req.message.thumbData.length > 0);
        // The media object's text is the failure message; the check reads the invite path from the
        // raw extras.
        assertTrue(req.message.mediaObject.toString(), sent.getExtras().toString().contains("/pages/invite?invite="));
    }

    @Test
    public void zhuliModeAndCopy() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDialog.class).putExtra("zhuli", "1");
        ShareDialog share = Robolectric.buildActivity(ShareDialog.class, intent).setup().get();
        assertEquals(View.VISIBLE, share.findViewById(R.id.zhuli_tip).getVisibility());
        // The copy is retried until the clipboard holds the title followed by an http link; no
        // login is made in this test.
        await(() -> {
            share.findViewById(R.id.copy_share_text).performClick();
            ClipboardManager clip = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
            return clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith("一起来赚金币http");
        });
    }
}
