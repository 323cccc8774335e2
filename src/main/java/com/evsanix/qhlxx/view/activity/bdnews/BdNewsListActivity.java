/*
 * Shows a tabbed feed of ad-SDK content views, one per server channel, and runs a timed reading
 * task whose progress is shown on another activity. onLoad wires the close and channel-panel
 * handlers, then fetches the channel list and the current read counts; picking a channel rebuilds
 * the feed through loadAdView. The feed listener's first click or first landing-page "jump" starts
 * a 500 ms poller that waits until the foreground activity's class name contains "AppActivity". It
 * then fetches counts and overlays a circular progress view whose completion sends a count request
 * with isfirstopen=0. The flag fields are shared by these callbacks, and onExitLp resets them for
 * each landing-page visit.
 */
package com.evsanix.qhlxx.view.activity.bdnews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.CPUWebAdRequestParam;
import com.baidu.mobads.sdk.api.CpuAdView;
import com.baidu.mobads.sdk.api.CpuLpFontSize;
import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.view.BaseActivity;
import com.evsanix.qhlxx.view.custom.CircularProgressView;
import com.evsanix.qhlxx.view.custom.CustomApplication;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import s7.HttpCallback;
import s7.HttpRequest;

import v7.AppUtils;
import v7.IdStore;

public class BdNewsListActivity extends BaseActivity {
    /**
     * Channel entries from the server; each map is read for its "title" and "channel" keys.
     * selectedIndex indexes into this list, so the list must be loaded before any channel view is
     * clicked.
     */
    private List<ArrayMap<String, Object>> channelList;
    /**
     * Seconds per article, taken from the "interval" field in fetchRewardStatus only;
     * startProgress refuses to run while it is still -1.
     */
    private int readInterval = -1;
    /**
     * startProgress moves this from 0 to 1, and reaching 100 percent moves it to 2; onExitLp and a
     * later landing-page jump put it back to 0.
     */
    private int taskState = 0; // 0:未开始 1:计时中 2:计时完成
    /**
     * Seeded from the "isfinsh" intent extra and set true once the server count reaches max; while
     * true, clicks and jumps no longer start timing.
     */
    private boolean taskDone = false;
    private boolean rewardPending = false; // 防止重复提交奖励请求
    private boolean firstOpen = true; // 是否为广告页面首次打开
    private int selectedIndex = 0; // 当前选中的频道索引
    private boolean adClicked = false; // 是否已点击过广告
    /**
     * Set when the poller finds the target activity, so startRewardTimer starts no second poller
     * until onExitLp clears it.
     */
    private boolean timerStopped = false; // 是否已停止定时器

    @Override
    protected void onLoad(Bundle bundle) {
        findViewById(R.id.close).setOnClickListener(this::onCloseClick);
        findViewById(R.id.tab_change).setOnClickListener(this::toggleChannelPanel);
        findViewById(R.id.season_box_layout).setOnClickListener(this::toggleChannelPanelFromHeader);
        // The loading indicator stays up until loadAdView finishes or the channel request fails.
        AppUtils.showLoading(mContext);
        taskDone = getIntent().getBooleanExtra("isfinsh", false);
        // The two requests run independently, so their callbacks may arrive in either order.
        loadChannels();
        loadRewardCount();
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_newslist);
        setStatusBarFullTransparent(false);
        // The spacer view is given the status bar's height so content starts below the now
        // transparent system bar.
        TextView statusBar = findViewById(R.id.status_bar_view);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) statusBar.getLayoutParams();
        lp.height = getStatusBarHeight();
        statusBar.setLayoutParams(lp);
    }

    /**
     * 获取已完成和最大可完成阅读数
     */
    private void loadRewardCount() {
        // Fills the tip and count texts from "interval", "max" and "count", then reveals the task
        // panel; the panel stays hidden unless this succeeds.
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> arrayMap) {
                setText(R.id.adwall_task_tip,"(小提示：每篇文章至少阅读" + arrayMap.get("interval") + "秒)" );
                setText(R.id.adwall_task_count,"看" + arrayMap.get("max") + "篇可完成任务，已看" + arrayMap.get("count") + "篇，加油！" );
                findViewById(R.id.adwall_task_layout).setVisibility(View.VISIBLE);
            }
        },"GET").execute("https://api.news-reader.example/api/v2/news/sdk/zhuan/count?isfirstopen=1",null);
    }

    /**
     * 加载频道列表
     */
    private void loadChannels() {
        new HttpRequest(mActivity,new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                // Reads the list from "result" when that key exists, otherwise from "list".
                channelList = (List<ArrayMap<String, Object>>) (map.containsKey("result") ? map.get("result") : map.get("list"));

                // The header title and first feed use selectedIndex, which is 0 on the first load.
                setText(R.id.channe_name,channelList.get(selectedIndex).get("title"));
                loadAdView(parseint(channelList.get(selectedIndex).get("channel")));
                //填充频道列表
                LinearLayout channeLayout = findViewById(R.id.channe_list_layout);
                // Both containers are cleared so that a second load does not duplicate the tabs or
                // the grid.
                channeLayout.removeAllViews();
                LinearLayout channeList = findViewById(R.id.channe_list);
                channeList.removeAllViews();
                // Grid cell width is screen width minus 60dp, split into 4 columns; e.g. 1080 px
                // at density 3 gives (1080 - 180) / 4 = 225 px per button before margins.
                int w = mActivity.getWindowManager().getDefaultDisplay().getWidth() - AppUtils.dp2px(mActivity, 60);
                w = w / 4;
                int index = 0;
                for (int i = 0; i < channelList.size(); i++) {
                    View channitem = View.inflate(mActivity,R.layout.channel_item,null);
                    TextView channname = (TextView) channitem.findViewById(R.id.channe_name);
                    channname.setText(tostring(channelList.get(i).get("title")));
                    //通过选中设置样式
                    channname.setTextSize(i == selectedIndex ? 20 : 16);
                    channname.setTextColor(Color.parseColor(i == selectedIndex ? "#1AB2FC" : "#999999"));

                    channitem.findViewById(R.id.selected_line).setVisibility(i == selectedIndex?View.VISIBLE: View.INVISIBLE);
                    // The integer tag equals the channel index, which lets click handlers find a
                    // channel's tab and grid button with findViewWithTag in either container.
                    channitem.setTag(i);
                    channitem.setOnClickListener(v -> {
                        // The old selection is restyled first, while selectedIndex still holds the
                        // old index that both lookups depend on.
                        channeLayout.findViewWithTag(selectedIndex).findViewById(R.id.selected_line).setVisibility(View.INVISIBLE);
                        ((TextView)(channeLayout.findViewWithTag(selectedIndex).findViewById(R.id.channe_name))).setTextSize(16);
                        ((TextView)(channeLayout.findViewWithTag(selectedIndex).findViewById(R.id.channe_name))).setTextColor(Color.parseColor("#999999"));
                        channeList.findViewWithTag(selectedIndex).setBackgroundResource(R.drawable.channel_item_textview_bg);
                        ((TextView)(channeList.findViewWithTag(selectedIndex))).setTextColor(Color.parseColor("#313538"));

                        // The new index comes from the clicked tab's tag, then the tab and its
                        // grid button take the selected style.
                        selectedIndex = parseint(v.getTag());
                        v.findViewById(R.id.selected_line).setVisibility(View.VISIBLE);
                        ((TextView)v.findViewById(R.id.channe_name)).setTextSize(20);
                        ((TextView)v.findViewById(R.id.channe_name)).setTextColor(Color.parseColor("#1AB2FC"));
                        channeList.findViewWithTag(selectedIndex).setBackgroundResource(R.drawable.channel_item_textview_bg_selected);
                        ((TextView)(channeList.findViewWithTag(selectedIndex))).setTextColor(Color.parseColor("#ffffff"));
                        setText(R.id.channe_name,channelList.get(selectedIndex).get("title"));
                        // Every tab click rebuilds the feed, including a click on the tab already
                        // selected.
                        loadAdView(parseint(channelList.get(selectedIndex).get("channel")));
                    });
                    channeLayout.addView(channitem);
                    //频道展开列表
                    LinearLayout itemlayout;
                    // Every fourth channel opens a new row tagged "layout0", "layout1" and so on;
                    // the others join the newest row, e.g. i = 5 goes into "layout1", created at i
                    // = 4.
                    if (i % 4 == 0) {
                        itemlayout = new LinearLayout(mActivity);
                        itemlayout.setOrientation(LinearLayout.HORIZONTAL);
                        itemlayout.setTag("layout" + index);
                        channeList.addView(itemlayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        index++;
                    } else {
                        itemlayout = (LinearLayout) channeList.findViewWithTag("layout" + (index - 1));
                    }
                    //生成频道按钮
                    TextView channeItem = new TextView(mActivity);
                    channeItem.setText(tostring(channelList.get(i).get("title")));
                    channeItem.setTextSize(14);
                    channeItem.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    channeItem.setTextColor(Color.parseColor(i == selectedIndex ? "#ffffff" : "#313538"));
                    channeItem.setBackgroundResource(i==selectedIndex?R.drawable.channel_item_textview_bg_selected:R.drawable.channel_item_textview_bg);
                    channeItem.setGravity(Gravity.CENTER);
                    channeItem.setTag(i);
                    channeItem.setOnClickListener(v -> {
                        HorizontalScrollView scroller = findViewById(R.id.channe_list_scroller) ;
                        View target = channeLayout.findViewWithTag(v.getTag());
                        // If the tab's right edge is past the visible right edge, scroll right by
                        // the overflow plus one tab width; e.g. width 1000, scrollX 0, right 1100,
                        // tab width 100 scrolls by 200.
                        if ((scroller.getWidth() + scroller.getScrollX()) < target.getRight()) {
                            int rightDistance = ((target.getRight() - (scroller.getWidth() + scroller.getScrollX())) + target.getWidth());
                            scroller.smoothScrollBy(rightDistance, 0);
                        }
                        // If the tab starts left of the scroll position, the distance is negative:
                        // the gap plus one tab width, scrolling left.
                        if (scroller.getScrollX() > target.getLeft()) {
                            int leftDistance = target.getLeft() - scroller.getScrollX() - target.getWidth();
                            scroller.smoothScrollBy(leftDistance, 0);
                        }
                        // Selection is handed to the matching tab's click handler, then the grid
                        // panel is hidden.
                        channeLayout.findViewWithTag(v.getTag()).performClick();
                        findViewById(R.id.season_box_layout).setVisibility(View.GONE);
                    });

                    // Each grid button is w wide and 43dp tall with 6dp margins on all sides.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, AppUtils.dp2px(mActivity, 43));
                    lp.leftMargin = AppUtils.dp2px(mActivity, 6);
                    lp.rightMargin = AppUtils.dp2px(mActivity, 6);
                    lp.topMargin = AppUtils.dp2px(mActivity, 6);
                    lp.bottomMargin = AppUtils.dp2px(mActivity, 6);
                    itemlayout.addView(channeItem, lp);
                }
            }
            @Override
            public void onError(ArrayMap<String, Object> arrayMap, Context context) {
                // On failure the loading indicator is hidden here; on success loadAdView hides it.
                super.onError(arrayMap, context);
                AppUtils.hideLoading();
            }
        },"GET").execute("https://api.news-reader.example/api/v2/news/channels/android?catid=1",null);
    }

    private void onCloseClick(View v){
        finish();
    }

    /**
     * 点击展开频道
     */
    private void toggleChannelPanel(View v){
        // Toggles between VISIBLE and GONE; an INVISIBLE panel becomes VISIBLE.
        findViewById(R.id.season_box_layout).setVisibility(findViewById(R.id.season_box_layout).getVisibility()==View.VISIBLE? View.GONE : View.VISIBLE);
    }

    /**
     * 点击标题栏展开频道
     */
    private void toggleChannelPanelFromHeader(View v){
        // Same toggle as toggleChannelPanel, reached from the header instead.
        findViewById(R.id.season_box_layout).setVisibility(findViewById(R.id.season_box_layout).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * 创建原生广告（信息流）
     */
    private void loadAdView(int cid) {
        // A user id is created once and stored under "outerId": a dashless random UUID has 32 hex
        // characters, of which the first 16 are kept, and later loads reuse the stored value.
        String oid = IdStore.getInstance().getString("outerId");
        if(TextUtils.isEmpty(oid)){
            String uuId = UUID.randomUUID().toString().replace("-", "");
            oid = uuId.substring(0, 16);
            IdStore.getInstance().putString("outerId",oid);
        }

        //构建内流广告请求参数
        CPUWebAdRequestParam param =
            new CPUWebAdRequestParam.Builder()
            .setLpFontSize(CpuLpFontSize.REGULAR)
            .setLpDarkMode(false)
            .setCustomUserId(oid)
            .setSubChannelId("")
            .build();

        //加载内流广告数据
        CpuAdView adView = new CpuAdView(mActivity, "", cid, param, new CpuAdView.CpuAdViewInternalStatusListener() {
            @Override
            public void loadDataError(String reason) {
            }
            @Override
            public void onAdImpression(String s) {
            }
            @Override
            public void onContentImpression(String s) {
            }
            @Override
            public void onAdClick() {
                // 首次点击广告，开启计时
                if (!adClicked && !taskDone) {
                    // adClicked lets only the first click per landing-page visit call
                    // startRewardTimer, which also ignores calls while a timer exists or
                    // timerStopped is set.
                    adClicked = true;
                    startRewardTimer();
                }
            }
            @Override
            public void onContentClick() {
                // 首次点击文章，开启计时
                if (!adClicked && !taskDone) {
                    adClicked = true;
                    startRewardTimer();
                }
            }
            @Override
            public void onExitLp() {
                // Leaving the landing page resets every per-visit flag and cancels polling, so the
                // next click starts a fresh cycle.
                rewardPending = false;
                adClicked = false;
                firstOpen = true;
                taskState = 0;
                timerStopped = false;
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
            @Override
            public void onLpContentStatus(Map<String, Object> ext) {
                // Any status event marks the page as clicked, so the click handlers will not start
                // the timer again during this visit.
                adClicked = true;
                if (taskDone) return;
                String act = tostring(ext.get("act"));
                // Only "jump" events act: the first one starts the poller; later ones after a
                // finished count with no request in flight reset the state and restart progress.
                if (act.equals("jump")) {
                    if (firstOpen) {
                        // 首次打开广告页，启动定时器
                        firstOpen = false;
                        startRewardTimer();
                    } else if (taskState == 2 && !rewardPending) {
                        // 计时完成后再次跳转，重新开始计时
                        taskState = 0;
                        // The restart reuses the progress views that fetchRewardStatus added to
                        // the activity returned by CustomApplication.getActivity(), and only when
                        // its class name contains "AppActivity".
                        Activity activity = CustomApplication.getActivity();
                        if(activity.getLocalClassName().contains("AppActivity")){
                            startProgress(activity, activity.findViewById(R.id.circular_progress), activity.findViewById(R.id.circular_progress_text), activity.findViewById(R.id.adwall_task_count));
                        }
                    }
                }
            }
        });
        // Data is requested, then the new view replaces any earlier feed in adlayout, centered in
        // it.
        adView.requestData();
        RelativeLayout.LayoutParams objParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT ,RelativeLayout.LayoutParams.WRAP_CONTENT);
        objParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ((RelativeLayout)(findViewById(R.id.adlayout))).removeAllViews();
        ((RelativeLayout)(findViewById(R.id.adlayout))).addView(adView, objParams);
        AppUtils.hideLoading();
    }

    /**
     * The poller made by startRewardTimer; it is cancelled by its own task, by onExitLp, or by
     * onDestroy.
     */
    private Timer timer;

    /**
     * 每0.5秒检查一次当前Activity，当前为AppActivity时获取最新奖励进度，未完成则启动进度条
     */
    private void startRewardTimer() {
        if (timer == null && !timerStopped) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                private void fetchRewardStatus(Activity activity) {
                    new HttpRequest(activity, new HttpCallback() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> arrayMap) {
                            // Below max, an overlay is added over the whole activity content,
                            // readInterval is stored, both count texts are filled and timing
                            // starts; at or above max the task is marked done instead.
                            if (parseint(arrayMap.get("count")) < parseint(arrayMap.get("max"))) {
                                // The overlay is inflated with this activity's inflater but added
                                // to the activity found by the poller.
                                View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adwall_progresspar, null, false);
                                activity.addContentView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                                readInterval = parseint(arrayMap.get("interval"));
                                TextView adwall_task_count = v.findViewById(R.id.adwall_task_count);
                                TextView adwall_task_tip = v.findViewById(R.id.adwall_task_tip);
                                adwall_task_tip.setText("(小提示：每篇文章至少阅读" + readInterval + "秒)");
                                adwall_task_count.setText("看" + arrayMap.get("max") + "篇可完成任务，已看" + arrayMap.get("count") + "篇，加油！");
                                setText(R.id.adwall_task_count, "看" + arrayMap.get("max") + "篇可完成任务，已看" + arrayMap.get("count") + "篇，加油！");
                                // 启动进度条
                                startProgress(activity, v.findViewById(R.id.circular_progress), v.findViewById(R.id.circular_progress_text), adwall_task_count);
                            } else {
                                taskDone = true;
                            }
                        }
                    }, "GET").execute("https://api.news-reader.example/api/v2/news/sdk/zhuan/count?isfirstopen=1", null);
                }
                @Override
                public void run() {
                    // Runs on the Timer's background thread, first after 500 ms and then every 500
                    // ms. Once the current activity's name contains "AppActivity", polling stops
                    // for good and the count request runs on that activity's UI thread.
                    Activity activity = CustomApplication.getActivity();
                    if (activity.getLocalClassName().contains("AppActivity")) {
                        timerStopped = true;
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        activity.runOnUiThread(() -> {
                            fetchRewardStatus(activity);
                        });
                    }
                }
            }, 500, 500);
        }
    }

    public void startProgress(Activity activity, CircularProgressView progressView, TextView progressText, TextView adwall_task_count) {
        // Starts only from state 0 with a known interval, so repeat calls while timing or after
        // finishing do nothing until the state is reset.
        if (taskState != 0 || readInterval == -1) return;
        taskState = 1;
        progressView.setProgress(0);
        progressText.setText("0%");

        // Animates to 100 over readInterval seconds, e.g. 15 seconds gives 15000 ms.
        progressView.startProgress(100, readInterval * 1000, new CircularProgressView.ProgressEndListener() {
            @Override
            public void onProgress(int progress) {
                // Updates stop while the host activity is finishing.
                if (activity.isFinishing()) return;
                if (progress == 100) {
                    // rewardPending allows one completion request even if 100 is reported more
                    // than once; success or error clears it.
                    if (!rewardPending) {
                        rewardPending = true;
                        new HttpRequest(activity, new HttpCallback() {
                            @Override
                            public void onError(ArrayMap<String, Object> arrayMap, Context context) {
                                super.onError(arrayMap, context);
                                rewardPending = false;
                            }
                            @Override
                            public void onSuccess(ArrayMap<String, Object> arrayMap) {
                                rewardPending = false;
                                adwall_task_count.setText("看" + arrayMap.get("max") + "篇可完成任务，已看" + arrayMap.get("count") + "篇，加油！");
                                setText(R.id.adwall_task_count, "看" + arrayMap.get("max") + "篇可完成任务，已看" + arrayMap.get("count") + "篇，加油！");
                                // Reaching max marks the task done and hides the task view in the
                                // host activity.
                                if (parseint(arrayMap.get("count")) >= parseint(arrayMap.get("max"))) {
                                    taskDone = true;
                                    activity.findViewById(R.id.adwall_task_view).setVisibility(View.GONE);
                                }
                            }
                        }, "GET").execute("https://api.news-reader.example/api/v2/news/sdk/zhuan/count?isfirstopen=0", null);
                    }
                    // State 2 is set even while a request is pending; onLpContentStatus restarts
                    // only after rewardPending clears.
                    taskState = 2;
                }
                progressText.setText(progress + "%");
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled so its background thread stops polling after this activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
