// Stand-in for the Baidu mobads CPU content SDK (com.baidu.mobads.sdk.api), which is not served.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

/**
 * The content landing page. It shows the item's title and article text, and reports to the listener
 * of the list that opened it: act "jump" once it has shown (LOAD_DELAY_MS after opening, by which
 * the app's 500 ms watch has found the page), act "scroll" when the article is scrolled
 * (at most once a second), act "vcomplete" 3 s after opening a video, each with the item's
 * contentId; and the exit when it is destroyed. Ad landing pages report only the exit. Below the
 * article a related article (tag RELATED_TAG) opens in the same page when tapped, which reports a
 * new "jump" with its contentId (the item's id and "-r1", "-r2", ...). The app finds this page by the
 * "AppActivity" in its class name.
 */
public class AppActivity extends Activity {
    /** Where a landing page reports; set up by CpuAdView or NativeCPUManager. */
    interface LpListener {
        void onStatus(HashMap<String, Object> info);

        void onExit();
    }

    static final long LOAD_DELAY_MS = 1000, VIDEO_COMPLETE_DELAY_MS = 3000;
    private static final long SCROLL_REPORT_GAP_MS = 1000;

    /** The tag of the related-article row under the article. */
    public static final String RELATED_TAG = "related";

    private static final String EXTRA_CONTENT_ID = "contentId";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_TEXT = "text";
    private static final String EXTRA_TEXT_SIZE = "textSizeSp";
    private static final String EXTRA_DARK = "darkMode";

    /** The listener for the page being started; taken by that page's onCreate. */
    private static LpListener pendingListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LpListener listener;
    private String contentId;
    private String type;
    private long lastScrollReport = -SCROLL_REPORT_GAP_MS;
    private int relatedOpened;

    static void open(Context context, CpuContent content, LpListener listener) {
        pendingListener = listener;
        Intent intent = new Intent(context, AppActivity.class);
        intent.putExtra(EXTRA_CONTENT_ID, content.contentId);
        intent.putExtra(EXTRA_TYPE, content.getType());
        intent.putExtra(EXTRA_TITLE, content.getTitle());
        intent.putExtra(EXTRA_TEXT, content.articleText());
        intent.putExtra(EXTRA_TEXT_SIZE, content.lpTextSizeSp);
        intent.putExtra(EXTRA_DARK, content.lpDarkMode);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = pendingListener;
        pendingListener = null;

        Intent intent = getIntent();
        contentId = intent.getStringExtra(EXTRA_CONTENT_ID);
        type = intent.getStringExtra(EXTRA_TYPE);
        float textSize = intent.getFloatExtra(EXTRA_TEXT_SIZE, CpuLpFontSize.REGULAR.textSizeSp);
        boolean dark = intent.getBooleanExtra(EXTRA_DARK, false);
        int background = dark ? Color.BLACK : Color.WHITE;
        int foreground = dark ? Color.LTGRAY : Color.DKGRAY;
        int pad = (int) (16 * getResources().getDisplayMetrics().density);

        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(background);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText(intent.getStringExtra(EXTRA_TITLE));
        title.setTextSize(textSize + 4);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(foreground);
        column.addView(title);

        TextView body = new TextView(this);
        body.setText(intent.getStringExtra(EXTRA_TEXT));
        body.setTextSize(textSize);
        body.setTextColor(foreground);
        body.setPadding(0, pad, 0, 0);
        column.addView(body);

        if (!"ad".equals(type)) {
            TextView related = new TextView(this);
            related.setTag(RELATED_TAG);
            related.setText("相关推荐：" + intent.getStringExtra(EXTRA_TITLE) + "（续）");
            related.setTextSize(textSize);
            related.setTextColor(Color.rgb(0x1A, 0xB2, 0xFC));
            related.setPadding(0, pad, 0, 0);
            related.setOnClickListener(v -> {
                title.setText(related.getText().toString().substring(5));
                contentId = intent.getStringExtra(EXTRA_CONTENT_ID) + "-r" + (++relatedOpened);
                scroll.scrollTo(0, 0);
                report("jump");
            });
            column.addView(related);
        }

        scroll.addView(column, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(scroll);

        if (!"ad".equals(type)) {
            handler.postDelayed(() -> report("jump"), LOAD_DELAY_MS);
            if ("video".equals(type)) {
                handler.postDelayed(() -> report("vcomplete"), VIDEO_COMPLETE_DELAY_MS);
            }
            scroll.getViewTreeObserver().addOnScrollChangedListener(() -> {
                long now = SystemClock.uptimeMillis();
                if (now - lastScrollReport >= SCROLL_REPORT_GAP_MS) {
                    lastScrollReport = now;
                    report("scroll");
                }
            });
        }
    }

    private void report(String act) {
        if (listener == null) {
            return;
        }
        HashMap<String, Object> info = new HashMap<>();
        info.put("act", act);
        info.put("contentId", contentId);
        info.put("type", type);
        listener.onStatus(info);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        LpListener exiting = listener;
        listener = null;
        if (exiting != null) {
            exiting.onExit();
        }
    }
}
