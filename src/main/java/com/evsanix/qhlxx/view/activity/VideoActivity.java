/*
 * Shows a channel-based feed of sponsored video content and tracks a watch-to-earn task around it.
 * onLoad shows a loading indicator, reads the finished flag from the intent, loads the channel
 * list and fetches the task progress text. Each loaded or selected channel builds a fresh ad view.
 * That view's click and landing-page callbacks start a 500 ms timer, which waits until the
 * foreground activity's class name contains "AppActivity", then fetches progress and overlays a
 * task dialog on that activity. The callbacks and the timer share adClicked, jumpAllowed,
 * timerStarted, pollTimer and isFinished, and onExitLp resets all of them except isFinished.
 */
package com.evsanix.qhlxx.view.activity;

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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.CPUWebAdRequestParam;
import com.baidu.mobads.sdk.api.CpuAdView;
import com.baidu.mobads.sdk.api.CpuChannelListManager;
import com.baidu.mobads.sdk.api.CpuChannelResponse;
import com.baidu.mobads.sdk.api.CpuLpFontSize;
import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.view.BaseActivity;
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

public class VideoActivity extends BaseActivity {
    /**
     * Index into the loaded channel list. It picks the channel the first ad view loads, and the
     * tap handlers use it as the view tag of the currently highlighted tab and grid cell before
     * moving the highlight.
     */
    private int selectedChannel = 0;

    /**
     * Set by the first ad or content click, and by any landing-page status event, so later clicks
     * do not start polling again; only onExitLp clears it.
     */
    private boolean adClicked = false;
    private Timer pollTimer;
    /**
     * Set to true on the timer thread once the foreground activity matches. It blocks
     * startTaskPolling until onExitLp clears it, so one landing-page visit triggers at most one
     * dialog.
     */
    private boolean timerStarted = false;
    /**
     * Lets a "jump" landing-page status start polling only once, until onExitLp sets it back to
     * true.
     */
    private boolean jumpAllowed = true;
    /**
     * True when the intent carries the "isfinsh" extra or when a progress check finds count at or
     * above max. While true, clicks and status events no longer start polling or report completed
     * videos.
     */
    private boolean isFinished = false;

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_video);

        setStatusBarFullTransparent(false);

        // Sizes the placeholder view to the status bar height so the content starts below the
        // transparent status bar.
        TextView mStatusBar = findViewById(R.id.statusBarView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mStatusBar.getLayoutParams();
        params.height = getStatusBarHeight();
        mStatusBar.setLayoutParams(params);
    }

    @Override
    protected void onLoad(Bundle arguments) {
        findViewById(R.id.btn_back).setOnClickListener(this::onBackClick);
        // Both the menu button and the panel R.id.inf itself toggle the channel grid panel.
        findViewById(R.id.menuButton).setOnClickListener(this::toggleMenuPanel);
        findViewById(R.id.inf).setOnClickListener(this::toggleMenuPanelByOverlay);
        // The loading indicator is later hidden by the channel list callbacks or by loadAdView,
        // whichever runs.
        AppUtils.showLoading(mContext);

        // When the extra is missing it defaults to false, so the task counts as unfinished.
        isFinished = getIntent().getBooleanExtra("isfinsh",false);

        loadChannels();

        loadTaskCount();

    }

    /**
     * Writes the server's max and count values into the progress line and reveals the top banner
     * only after a successful response; otherwise the banner keeps its layout visibility.
     */
    private void loadTaskCount(){
        new HttpRequest(mActivity, new HttpCallback(){
            @Override
            public void onSuccess(ArrayMap<String, Object> json) {
                setText(R.id.ad_desc, "看" + json.get("max") + "个可完成任务，已看" + json.get("count") + "个，加油！");
                findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
            }
        },"GET")
                .execute("https://app-api.example/api/v2/video/sdk/zhuan/count?isfirstopen=1", null);
    }

    /**
     * Requests the channel list, then builds two linked selectors from it: a row of tabs in
     * R.id.top and a grid of four cells per row in R.id.bottom. Both use the channel index as the
     * view tag, and the tap handlers rely on that tag to find the old and new selection in each
     * container.
     */
    private void loadChannels() {

        CpuChannelListManager manager = new CpuChannelListManager(mActivity,
                new CpuChannelListManager.CpuChannelListListener() {
                    @Override
                    public void onChannelListLoaded(List<CpuChannelResponse> channelList) {
                        // 频道列表加载成功回调
                        if (channelList == null || channelList.size() == 0) {
                            // With no channels nothing is built and no ad view is loaded; the
                            // callback only clears the loading indicator.
                            AppUtils.hideLoading();
                            return;
                        }

                        // The channel name label and the info view appear only when there is more
                        // than one channel to choose from.
                        if (channelList.size() > 1) {
                            setText(R.id.text, channelList.get(selectedChannel).getChannelName());
                            findViewById(R.id.infoView).setVisibility(View.VISIBLE);
                        }

                        // On the first load this is index 0, so the first channel's ad view loads
                        // right away.
                        CpuChannelResponse selected = channelList.get(selectedChannel);

                        // 然后初始化广告视图
                        loadAdView(selected.getChannelId());

                        // Both containers are emptied first so that rebuilding never duplicates
                        // tabs or cells.
                        LinearLayout top = findViewById(R.id.top);
                        top.removeAllViews();
                        final LinearLayout bottom = findViewById(R.id.bottom);
                        bottom.removeAllViews();

                        //计算每个按钮的宽度
                        int width = (mActivity.getWindowManager().getDefaultDisplay().getWidth() - AppUtils.dp2px(mActivity, 60)) / 4;

                        // Counts the grid rows created so far; row r is tagged "layout"+r.
                        int j = 0;
                        //为了从实现底部左对齐，动态添加的方案。
                        for (int i = 0; i < channelList.size(); i++) {

                            //上面的导航视图
                            final View item = View.inflate(mActivity, R.layout.item_tab_channel, null);
                            TextView text = item.findViewById(R.id.text);
                            text.setText(channelList.get(i).getChannelName());

                            // The selected tab gets 20sp blue text with its underline visible.
                            // Other tabs get 16sp grey text, and their underline stays INVISIBLE
                            // rather than GONE, so it still takes up space.
                            text.setTextSize(i == selectedChannel ? 20f : 16f);
                            text.setTextColor(Color.parseColor(i == selectedChannel ? "#1A4CCD" : "#999999"));
                            item.findViewById(R.id.line).setVisibility(i == selectedChannel ? View.VISIBLE : View.INVISIBLE);
                            // The boxed Integer tag lets findViewWithTag find this tab later,
                            // because findViewWithTag compares tags with equals.
                            item.setTag(i);
                            item.setOnClickListener(v -> {

                                // Removes the highlight from the previous selection in both
                                // containers before selectedChannel changes. The search in bottom
                                // passes over the row layouts, whose tags are strings, and finds
                                // the grid cell with the same index.
                                top.findViewWithTag(selectedChannel).findViewById(R.id.line).setVisibility(View.INVISIBLE);

                                TextView oldTabText = top.findViewWithTag(selectedChannel).findViewById(R.id.text);
                                oldTabText.setTextSize(16f);
                                oldTabText.setTextColor(Color.parseColor("#999999"));

                                bottom.findViewWithTag(selectedChannel).setBackgroundResource(R.drawable.rect_tutu);
                                TextView oldCell = (TextView) bottom.findViewWithTag(selectedChannel);
                                oldCell.setTextColor(Color.parseColor("#313538"));

                                // The tapped tab's tag becomes the new selection, so the lookups
                                // in bottom that follow hit the new cell.
                                selectedChannel = parseint(v.getTag());

                                v.findViewById(R.id.line).setVisibility(View.VISIBLE);
                                ((TextView) v.findViewById(R.id.text)).setTextSize(20f);
                                ((TextView) v.findViewById(R.id.text)).setTextColor(Color.parseColor("#1A4CCD"));

                                bottom.findViewWithTag(selectedChannel).setBackgroundResource(R.drawable.rect_tutu3);
                                ((TextView) bottom.findViewWithTag(selectedChannel)).setTextColor(Color.parseColor("#ffffff"));

                                // Updates the label and rebuilds the ad view for the new channel;
                                // tapping the tab that is already selected still reloads it.
                                setText(R.id.text, channelList.get(selectedChannel).getChannelName());

                                // 切换频道时重新初始化adView
                                loadAdView(channelList.get(selectedChannel).getChannelId());
                            });

                            top.addView(item);

                            //下面的垂直展示的视图
                            LinearLayout layout_hor;

                            // Every fourth channel starts a new horizontal row, and the rest go
                            // into the latest row. Trace: i=0 creates "layout0" and j becomes 1;
                            // i=1..3 find "layout"+(1-1); i=4 creates "layout1" and j becomes 2;
                            // i=5 finds "layout1".
                            if (i % 4 == 0) {
                                layout_hor = new LinearLayout(mActivity);
                                layout_hor.setOrientation(LinearLayout.HORIZONTAL);
                                layout_hor.setTag("layout" + j);
                                bottom.addView(layout_hor, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                j++;
                            } else
                                layout_hor = bottom.findViewWithTag("layout" + (j - 1));

                            // Grid cell mirroring tab i: bold 14sp text, white on rect_tutu3 when
                            // selected and dark grey on rect_tutu otherwise, with the same Integer
                            // tag as its tab.
                            TextView cell = new TextView(mActivity);
                            cell.setText(channelList.get(i).getChannelName());
                            cell.setTextSize(14f);
                            cell.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            cell.setTextColor(Color.parseColor(i == selectedChannel ? "#ffffff" : "#313538"));
                            cell.setBackgroundResource(i == selectedChannel ? R.drawable.rect_tutu3 : R.drawable.rect_tutu);
                            cell.setGravity(Gravity.CENTER);
                            cell.setTag(i);

                            cell.setOnClickListener(v -> {
                                // Looks up the tab with this cell's index and scrolls it into
                                // view. It then simulates a click on that tab, so grid and tab
                                // selection share one code path, and finally hides the grid panel.
                                View target = top.findViewWithTag(v.getTag());
                                HorizontalScrollView topBar = findViewById(R.id.top_bar);
                                // If the tab's right edge lies past the visible right edge (width
                                // + scrollX), the bar scrolls by the overflow plus one tab width.
                                // For example, width 1000, scrollX 0, right 1100 and tab width 200
                                // give a scroll of 300.
                                if (topBar.getWidth() + topBar.getScrollX() < target.getRight()) {
                                    topBar.smoothScrollBy(target.getRight() - (topBar.getWidth() + topBar.getScrollX()) + target.getWidth(), 0);
                                }
                                // If scrollX lies past the tab's left edge, the bar scrolls back
                                // by left − scrollX − tab width. For example, left 300, scrollX
                                // 500 and tab width 200 give 300 − 500 − 200 = −400.
                                if (topBar.getScrollX() > target.getLeft()) {
                                    topBar.smoothScrollBy(target.getLeft() - topBar.getScrollX() - target.getWidth(), 0);
                                }
                                //使用模拟点击上面的频道按钮来跳转
                                top.findViewWithTag(v.getTag()).performClick();

                                //隐藏掉bottom的视图
                                findViewById(R.id.inf).setVisibility(View.GONE);
                            });

                            // Each cell has width (display width − 60dp)/4, height 43dp and 6dp
                            // margins. For example, a 1080 px display at 3x density gives (1080 −
                            // 180)/4 = 225 px per cell.
                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, AppUtils.dp2px(mActivity, 43));
                            param.leftMargin = AppUtils.dp2px(mActivity, 6);
                            param.rightMargin = AppUtils.dp2px(mActivity, 6);
                            param.topMargin = AppUtils.dp2px(mActivity, 6);
                            param.bottomMargin = AppUtils.dp2px(mActivity, 6);
                            layout_hor.addView(cell, param);
                        }

                        AppUtils.hideLoading();
                    }

                    // On failure nothing is built; the callback only clears the loading indicator.
                    @Override
                    public void onChannelListError(String message, int code) {
                        // 频道列表加载失败回调
                        AppUtils.hideLoading();
                    }
                });

        // The request is asynchronous, and its results arrive in the listener above.
        String userName = "";
        String appKey = "";
        // 加载频道列表
        manager.loadChannelList(userName, appKey);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void toggleMenuPanel(View view) {
        findViewById(R.id.inf).setVisibility(findViewById(R.id.inf).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Same toggle as toggleMenuPanel, bound to the panel itself so that a tap on the open panel
     * closes it.
     */
    private void toggleMenuPanelByOverlay(View view) {
        findViewById(R.id.inf).setVisibility(findViewById(R.id.inf).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds a new content ad view for channelId and makes it the only child of R.id.video, so
     * switching channels discards the previous view. The custom user id sent with the request is
     * the id kept in IdStore under "outerId".
     */
    private void loadAdView(int channelId) {
        IdStore store = IdStore.getInstance();
        String outerId = store.getString("outerId");
        // Only when no id is stored yet: takes the first 16 hex digits of a random UUID with its
        // dashes removed and stores them under "outerId", so later calls reuse the same id.
        if (TextUtils.isEmpty(outerId)) {
            outerId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            store.putString("outerId", outerId);
        }

        CPUWebAdRequestParam requestParam = new CPUWebAdRequestParam.Builder()
                .setLpFontSize(CpuLpFontSize.REGULAR)
                .setLpDarkMode(false)
                .setCustomUserId(outerId)
                .setSubChannelId("")
                .build();

        CpuAdView adView = new CpuAdView(mActivity, "", channelId, requestParam,
                new CpuAdView.CpuAdViewInternalStatusListener() {
                    @Override
                    public void onAdClick() {
                        // Only the first click while the task is unfinished starts polling;
                        // adClicked blocks repeats until onExitLp.
                        if (!adClicked && !isFinished) {
                            adClicked = true;
                            startTaskPolling();
                        }
                    }

                    @Override
                    public void onContentClick() {
                        if (!adClicked && !isFinished) {
                            adClicked = true;
                            startTaskPolling();
                        }
                    }

                    // Leaving the landing page clears the click, jump and dialog flags and stops
                    // any running timer, so the next visit can start polling again; isFinished is
                    // kept.
                    @Override
                    public void onExitLp() {
                        // 页面关闭时重置状态
                        timerStarted = false;
                        adClicked = false;
                        jumpAllowed = true;
                        Timer timer = pollTimer;
                        if (timer != null) {
                            timer.cancel();
                            pollTimer = null;
                        }
                    }

                    @Override
                    public void loadDataError(String s) {

                    }

                    @Override
                    public void onAdImpression(String s) {

                    }

                    @Override
                    public void onContentImpression(String s) {

                    }

                    @Override
                    public void onLpContentStatus(Map<String, Object> map) {
                        // Any status event marks the ad as clicked, which blocks click-started
                        // polling even when the event itself does not start polling.
                        adClicked = true;
                        if(!isFinished) {
                            // "jump" starts polling once per landing-page visit through
                            // jumpAllowed; "vcomplete" reports the finished item's contentId.
                            if (tostring(map.get("act")).equals("jump")) {
                                if (jumpAllowed)
                                {
                                    jumpAllowed = false;
                                    startTaskPolling();
                                }
                            }
                            else if (tostring(map.get("act")).equals("vcomplete")) {
                                //提交视频
                                Activity currentActivity = CustomApplication.getActivity();
                                // The completion is reported, and the progress text refreshed in
                                // both that activity and this one, only when the foreground
                                // activity's class name contains "AppActivity".
                                if (currentActivity.getLocalClassName().contains("AppActivity")) {
                                    new HttpRequest(mContext, new HttpCallback() {
                                        @Override
                                        public void onSuccess(ArrayMap<String, Object> json) {
                                            setText(currentActivity, R.id.ad_desc, "看" + json.get("max") + "个可完成任务，已看" + json.get("count") + "个，加油！");
                                            setText(R.id.ad_desc, "看" + json.get("max") + "个可完成任务，已看" + json.get("count") + "个，加油！");
                                        }
                                    },"GET")
                                            .execute("https://app-api.example/api/v2/video/sdk/zhuan/count?vid=" + map.get("contentId"), null);
                                }
                            }
                        }
                    }
                });

        adView.requestData();

        // 将adView居中添加到容器
        RelativeLayout container = findViewById(R.id.video);
        // Removing the previous view first keeps exactly one ad view in the container.
        container.removeAllViews();

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(adView, rlp);

        AppUtils.hideLoading();
    }

    /**
     * Starts a timer that checks, after a first 500 ms delay and then every 500 ms, whether the
     * foreground activity's class name contains "AppActivity". On the first match it stops itself
     * and shows the task dialog there. It returns at once if a timer is already running or a
     * dialog was already triggered during this landing-page visit.
     */
    private void startTaskPolling() {
        if (pollTimer != null || timerStarted) return;

        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 获取当前活动的Activity
                Activity currentActivity = CustomApplication.getActivity();
                // Runs on the timer's background thread. Ticks that do not match do nothing, and
                // the timer keeps going until a match, onExitLp or onDestroy.
                if (currentActivity.getLocalClassName().contains("AppActivity")) {
                    timerStarted = true;
                    // Copies the field into a local so the null check and the cancel act on the
                    // same instance. The dialog is then posted to that activity's UI thread,
                    // because views cannot be touched from the timer thread.
                    Timer timer = pollTimer;
                    if (timer != null) {
                        timer.cancel();
                        pollTimer = null;
                    }
                    // 捕获当前Activity引用
                    currentActivity.runOnUiThread(() -> showTaskDialog(currentActivity));
                }
            }
        }, 500, 500);
    }

    /**
     * Fetches task progress. While count is below max, it adds a full-screen dialog layout over
     * the given activity and writes the progress text into it and into this screen's banner. Once
     * count reaches max it only sets isFinished, which stops further polling. For example, max 5
     * with count 3 shows the dialog, and count 5 does not.
     */
    private void showTaskDialog(final Activity currentActivity) {
        new HttpRequest(currentActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> json) {
                if (parseint(json.get("count")) < parseint(json.get("max"))) {
                    // The inflater comes from this activity, but addContentView attaches the view
                    // to currentActivity, on top of that activity's existing content.
                    LayoutInflater li = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                    View view = li.inflate(R.layout.dialog_add_video_task , null, false);
                    currentActivity.addContentView(view, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                    setText(view, R.id.ad_desc, "看" + json.get("max") + "个可完成任务，已看" + json.get("count") + "个，加油！");
                    setText(R.id.ad_desc, "看" + json.get("max") + "个可完成任务，已看" + json.get("count") + "个，加油！");
                }
                else
                    isFinished = true;
            }
        },"GET")
                .execute("https://app-api.example/api/v2/video/sdk/zhuan/count?isfirstopen=1", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending timer so it cannot fire after this activity is destroyed.
        Timer timer = pollTimer;
        if (timer != null) {
            timer.cancel();
            pollTimer = null;
        }
    }
}
