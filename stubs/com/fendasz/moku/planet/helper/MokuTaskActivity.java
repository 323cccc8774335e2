// Stand-in for the Moku screenshot-task SDK (com.fendasz.moku.planet), which is not served.
package com.fendasz.moku.planet.helper;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The screenshot-task page: a title bar in the options' title text and colours (status bar too),
 * with a back arrow that closes it, over the one task it lists, for the options' user.
 */
public class MokuTaskActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle options = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        getWindow().setStatusBarColor(color(options.getString("statusBarColor"), Color.DKGRAY));

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        bar.setBackgroundColor(color(options.getString("titleColor"), Color.DKGRAY));
        TextView back = new TextView(this);
        back.setText("‹");
        back.setTextSize(24);
        back.setTextColor(color(options.getString("titleBackColor"), Color.WHITE));
        back.setPadding(0, 0, pad, 0);
        back.setOnClickListener(v -> finish());
        bar.addView(back);
        TextView title = new TextView(this);
        String titleText = options.getString("titleText");
        title.setText(titleText == null ? "截图任务" : titleText);
        title.setTextSize(18);
        title.setTextColor(color(options.getString("titleTextColor"), Color.WHITE));
        bar.addView(title);
        column.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView task = new TextView(this);
        task.setText("截图任务：按步骤完成后截图上传，审核通过即发放奖励\n用户：" + options.getString("userId"));
        task.setTextColor(Color.DKGRAY);
        task.setPadding(pad, pad, pad, pad);
        column.addView(task);

        setContentView(column);
    }

    private static int color(String value, int fallback) {
        try {
            return value == null ? fallback : Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
