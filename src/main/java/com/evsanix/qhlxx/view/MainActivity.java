package com.evsanix.qhlxx.view;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.view.duobao.DuoBaoMyActivity;
import com.evsanix.qhlxx.view.activity.BaiYuanActivity;
import com.evsanix.qhlxx.view.activity.HongBaoActivity;

/**
 * The launcher: the bar of the four tabs, each started as its own screen, and one entry for each
 * screen that nothing else starts.
 */
public class MainActivity extends BaseActivity {
    /** Label and screen of each tab and entry, in the order shown. */
    private static final Object[][] ENTRIES = {
            {"我的夺宝", DuoBaoMyActivity.class},
            {"百元现金", BaiYuanActivity.class},
            {"红包群", HongBaoActivity.class},
    };

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onLoad(Bundle bundle) {
        LinearLayout bar = findViewById(R.id.tabs);
        for (Object[] entry : ENTRIES) {
            Button button = new Button(this);
            button.setText((String) entry[0]);
            button.setOnClickListener(v -> startActivity((Class<?>) entry[1]));
            bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
