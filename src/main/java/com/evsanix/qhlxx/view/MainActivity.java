/*
 * Builds the launcher's two button rows. onLoad lists label and screen pairs, and addButtons turns
 * each pair into an equally weighted button that starts its screen. AppConfig.sdkMode chooses the
 * first two tabs' screens once, when the rows are built.
 */
package com.evsanix.qhlxx.view;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.view.activity.BaiYuanActivity;
import com.evsanix.qhlxx.view.activity.HongBaoActivity;
import com.evsanix.qhlxx.view.activity.LingQuanActivity;
import com.evsanix.qhlxx.view.activity.QianDaoActivity;
import com.evsanix.qhlxx.view.duobao.DuoBaoActivity;
import com.evsanix.qhlxx.view.tabactivity.TabHomeActivity;
import com.evsanix.qhlxx.view.tabactivity.TabHomeSdkActivity;
import com.evsanix.qhlxx.view.tabactivity.TabMineActivity;
import com.evsanix.qhlxx.view.tabactivity.TabSVideoActivity;
import com.evsanix.qhlxx.view.tabactivity.TabSVideoSdkAcitivity;
import com.evsanix.qhlxx.view.tabactivity.TabTaskAcitivity;

import n7.AppConfig;

/**
 * The launcher: the bar of the four tabs, each started as its own screen, and one entry for each
 * screen that nothing else starts.
 */
public class MainActivity extends BaseActivity {
    @Override
    protected void onLoadContentView() {
        // The layout must hold the LinearLayouts with ids tabs and entries; BaseActivity.onCreate
        // runs this before onLoad looks them up.
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onLoad(Bundle bundle) {
        // Label and screen of each tab and entry, in the order shown (sdkMode is read at start).
        Object[][] tabs = {
                {"首页", AppConfig.sdkMode ? TabHomeSdkActivity.class : TabHomeActivity.class},
                {"小视频", AppConfig.sdkMode ? TabSVideoSdkAcitivity.class : TabSVideoActivity.class},
                {"任务", TabTaskAcitivity.class},
                {"我的", TabMineActivity.class},
        };
        Object[][] entries = {
                {"签到", QianDaoActivity.class},
                {"红包群", HongBaoActivity.class},
                {"夺宝", DuoBaoActivity.class},
                {"百元现金", BaiYuanActivity.class},
                {"领券", LingQuanActivity.class},
        };
        // findViewById's result is inferred as LinearLayout, so another view type under that id
        // throws ClassCastException here.
        addButtons(findViewById(R.id.tabs), tabs);
        addButtons(findViewById(R.id.entries), entries);
    }

    private void addButtons(LinearLayout bar, Object[][] items) {
        for (Object[] item : items) {
            Button button = new Button(this);
            button.setText((String) item[0]);
            // Each button captures its own item. item[0] must be a String and item[1] a Class, or
            // the casts fail.
            button.setOnClickListener(v -> startActivity((Class<?>) item[1]));
            // Width 0 with weight 1 splits the row evenly, so each of four tabs gets a quarter.
            bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
