/*
 * Shows a news feed from the DP SDK and counts how long the user reads each article for a reading
 * task. A first server call fetches the required reading time ("interval" seconds) and the task
 * progress. Each article exit that meets that time reports the article to the server, and the
 * reply refreshes the same text views. The feed fragment is attached at once if the SDK is already
 * initialised, otherwise after its init callback reports success.
 */
package com.evsanix.qhlxx.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.ArrayMap;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.dp.DPPageState;
import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.IDPNativeData;
import com.bytedance.sdk.dp.IDPNewsListener;
import com.bytedance.sdk.dp.IDPWidget;
import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.view.BaseActivity;

import java.util.List;
import java.util.Map;

import s7.HttpCallback;
import s7.HttpRequest;

public class CsjNewsActivity extends BaseActivity {

    /**
     * Read from the "isfinsh" extra; when true, article exits are not timed or reported.
     */
    private boolean finishWhenDone = false;
    /**
     * Minimum reading time in seconds, set from each server reply; at -1 the check in
     * onDPNewsDetailExit always passes, since any elapsed time is at least -1000 ms.
     */
    private int interval = -1;
    private long enterTime = 0;
    /**
     * Holds an earlier enter time when a second article is entered before the first exit, so the
     * next exit is measured from that earlier time.
     */
    private long previousEnterTime = 0;
    private IDPWidget newsWidget;

    private void loadRewardCount() {
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> json) {
                // Both loadRewardCount and the exit report read "interval", "max" and "count" from
                // the reply and show them in the same two views.
                interval = parseint(json.get("interval"));
                setText(R.id.desc, "(小提示：每篇文章至少阅读" + interval + "秒)");
                setText(R.id.alreadyread, "看" + json.get("max") + "篇可完成任务，已看" + json.get("count") + "篇，加油！");
            }
        }, "GET").execute("https://app.example/api/v2/news/sdk/zhuan/count?isfirstopen=1&fid=-1", null);
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void createNewsWidget() {
        newsWidget = DPSdk.factory().createNewsTabs(
                DPWidgetNewsParams.obtain().listener(new IDPNewsListener() {

                    @Override
                    public void onDPPageStateChanged(DPPageState stateModel) {

                    }

                    @Override
                    public void onDPRefreshFinish() {

                    }

                    @Override
                    public void onDPNewsDetailEnter(Map<String, Object> data) {
                        // If a start time is still pending, it is moved to previousEnterTime
                        // instead of being overwritten.
                        if (enterTime > 0)
                            previousEnterTime = enterTime;
                        enterTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onDPNewsDetailExit(Map<String, Object> data) {
                        if (finishWhenDone) return;
                        long now = System.currentTimeMillis();
                        boolean readLongEnough;
                        // A pending earlier time is used first and cleared; otherwise enterTime is
                        // used and cleared. Example: enter at 1000, enter again at 5000, exit at
                        // 20000 measures 19000 ms from 1000, and the next exit measures from 5000.
                        if (previousEnterTime > 0) {
                            // With interval 15 the threshold is 15000 ms; the long literal keeps
                            // the multiplication in long arithmetic.
                            readLongEnough = (now - previousEnterTime) >= (interval * 1000L);
                            previousEnterTime = 0;
                        } else {
                            readLongEnough = (now - enterTime) >= (interval * 1000L);
                            enterTime = 0;
                        }
                        if (readLongEnough) {
                            new HttpRequest(mActivity, new HttpCallback() {
                                @Override
                                public void onSuccess(ArrayMap<String, Object> json) {
                                    interval = parseint(json.get("interval"));
                                    setText(R.id.desc, "(小提示：每篇文章至少阅读" + interval + "秒)");
                                    setText(R.id.alreadyread, "看" + json.get("max") + "篇可完成任务，已看" + json.get("count") + "篇，加油！");
                                }
                            }, "GET").execute("https://app.example/api/v2/news/sdk/zhuan/count?isfirstopen=0&fid=" + data.get("group_id"), null);
                        }
                    }

                    @Override
                    public void onDPNewsItemClick(Map<String, Object> data) {

                    }

                    @Override
                    public void onDPNewsLike(@Nullable Map<String, Object> data, @Nullable IDPNativeData nativeData) {

                    }

                    @Override
                    public void onDPNewsFavor(@Nullable Map<String, Object> data, @Nullable IDPNativeData nativeData) {

                    }

                    @Override
                    public boolean onDPNewsClickShare(Map<String, Object> data) {
                        return false;
                    }

                    @Override
                    public void onDPVideoPlay(Map<String, Object> data) {

                    }

                    @Override
                    public void onDPVideoPause(Map<String, Object> data) {

                    }

                    @Override
                    public void onDPVideoContinue(Map<String, Object> data) {

                    }

                    @Override
                    public void onDPVideoOver(Map<String, Object> data) {

                    }

                    @Override
                    public void onDPRequestStart(@Nullable Map<String, Object> data) {

                    }

                    @Override
                    public void onDPRequestSuccess(List<Map<String, Object>> data) {

                    }

                    @Override
                    public void onDPRequestFail(int errorCode, String errorMsg, @Nullable Map<String, Object> data) {

                    }

                    @Override
                    public void onDPNewsOtherE(Map<String, Object> data) {
                        super.onDPNewsOtherE(data);
                    }
                }));
    }

    private void showNewsFragment(boolean success) {
        // When SDK init fails nothing is attached and the content area stays empty.
        if (success) {
            createNewsWidget();
            // commitAllowingStateLoss lets the transaction run even if the init callback arrives
            // after the activity state was saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, newsWidget.getFragment())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onLoad(Bundle bundle) {
        findViewById(R.id.back).setOnClickListener(v -> { onBackClicked(v); });
        finishWhenDone = getIntent().getBooleanExtra("isfinsh",false);
        loadRewardCount();
        // An already initialised SDK gets its widget immediately; otherwise init is started and
        // the widget is created in its listener.
        if (DPSdk.isInitSuccess()) {
            createNewsWidget();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, newsWidget.getFragment())
                    .commitAllowingStateLoss();
        } else {
            DPSdkConfig sdkConfig = new DPSdkConfig.Builder().debug(false)
                    .needInitAppLog(false)
                    .initListener(success -> { showNewsFragment(success); })
                    .build();
            DPSdk.init(this, "", sdkConfig);
        }
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_csjnews);
        setStatusBarFullTransparent(false);

        TextView statusbar = (TextView) findViewById(R.id.statusbar);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) statusbar.getLayoutParams();
        // The spacer view takes the status bar height so the header is laid out below it.
        lp.height = getStatusBarHeight();
        statusbar.setLayoutParams(lp);
    }
}
