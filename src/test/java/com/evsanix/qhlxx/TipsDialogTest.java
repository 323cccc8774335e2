/*
 * Opens TipsDialog as an activity with a title and a message extra, checks that both texts show,
 * and checks that back leaves it open while the ok and close buttons each finish it.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.evsanix.qhlxx.view.dialog.TipsDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TipsDialogTest extends AppTestBase {
    private TipsDialog open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TipsDialog.class)
                .putExtra("title", "兑换失败").putExtra("message", "金币不足");
        // Each call builds a new dialog through setup, so the close button can be tried on an
        // instance that ok has not already finished.
        return Robolectric.buildActivity(TipsDialog.class, intent).setup().get();
    }

    @Test
    public void showsTitleAndMessageAndBothButtonsClose() {
        TipsDialog tips = open();
        assertEquals("兑换失败", ((TextView) tips.findViewById(R.id.title)).getText().toString());
        assertEquals("金币不足", ((TextView) tips.findViewById(R.id.message)).getText().toString());
        // Back must not finish the dialog, so only the two buttons close it.
        tips.onBackPressed();
        assertFalse(tips.isFinishing());
        tips.findViewById(R.id.ok_btn).performClick();
        assertTrue(tips.isFinishing());
        TipsDialog other = open();
        other.findViewById(R.id.close_btn).performClick();
        assertTrue(other.isFinishing());
    }
}
