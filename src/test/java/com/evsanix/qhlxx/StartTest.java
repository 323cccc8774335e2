/*
 * Launches MainActivity under Robolectric and checks the first screen: the root's first child
 * reads "qhlxx", the tab bar and the entry row carry their labels in order, and tapping the fifth
 * entry starts LingQuanActivity.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import android.view.ViewGroup;

import com.evsanix.qhlxx.view.MainActivity;
import com.evsanix.qhlxx.view.activity.LingQuanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {
    /**
     * Joins the texts of every child of the bar with single spaces and trims the last one. Each
     * child is cast to TextView, so a bar holding any other kind of view throws
     * ClassCastException.
     */
    private static String labels(ViewGroup bar) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bar.getChildCount(); i++) s.append(((TextView) bar.getChildAt(i)).getText()).append(' ');
        return s.toString().trim();
    }

    @Test
    public void launcherShowsTheFourTabsAndTheEntries() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("qhlxx", ((TextView) root.getChildAt(0)).getText().toString());
        assertEquals("首页 小视频 任务 我的", labels(main.findViewById(R.id.tabs)));
        ViewGroup entries = main.findViewById(R.id.entries);
        assertEquals("签到 红包群 夺宝 百元现金 领券", labels(entries));
        // Child 4 is the fifth entry, 领券, so the next started activity must be LingQuanActivity.
        entries.getChildAt(4).performClick();
        assertEquals(LingQuanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
