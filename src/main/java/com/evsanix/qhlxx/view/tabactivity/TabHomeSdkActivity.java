/*
 * Runs the news tab: a feed of content items (a list fed by NativeCPUManager when
 * AppConfig.useChannelTabs is set, otherwise one embedded CpuAdView page), with a channel bar and
 * a channel panel built from a server channel list. A 500 ms timer watches the foreground
 * activity; when one whose local class name contains "AppActivity" appears, it binds it as
 * appActivity and attaches a coin float to it. It then fetches the coin task state and runs a
 * circular progress that requests a coin reward when it fills. Landing-page "jump" and "scroll"
 * events restart the progress. Exit events reset every per-page field and report the jump count.
 * The header separately tracks a daily pocket reward with a countdown or an opening animation, and
 * the pending, coinRequesting, readCount/singleNum and taskStatus fields together decide when a
 * new progress round may start.
 */
package com.evsanix.qhlxx.view.tabactivity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.mobads.sdk.api.CPUAdRequest;
import com.baidu.mobads.sdk.api.CPUWebAdRequestParam;
import com.baidu.mobads.sdk.api.CpuAdView;
import com.baidu.mobads.sdk.api.CpuLpFontSize;
import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.baidu.mobads.sdk.api.NativeCPUManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.fview.FloatingMagnetView;
import com.evsanix.qhlxx.view.BaseActivity;
import com.evsanix.qhlxx.view.WxLoginActivity;
import com.evsanix.qhlxx.view.activity.bdnews.AbstractViewHolder;
import com.evsanix.qhlxx.view.activity.bdnews.OnePicViewHolder;
import com.evsanix.qhlxx.view.activity.bdnews.RefreshAndLoadMoreView;
import com.evsanix.qhlxx.view.activity.bdnews.ThreePicsViewHolder;
import com.evsanix.qhlxx.view.activity.bdnews.VideoViewHolder;
import com.evsanix.qhlxx.view.custom.CircularProgressView;
import com.evsanix.qhlxx.view.custom.CustomApplication;
import com.evsanix.qhlxx.view.dialog.RewardDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import ad.AdManager;
import n7.AppConfig;

import p7.PrefsHelper;

import q7.FloatListener;
import q7.FloatManager;

import r7.ScreenUtil;

import s7.HttpCallback;
import s7.HttpRequest;

import v7.AppUtils;
import v7.IdStore;

/**
 * 资讯页，浏览资讯计时领金币
 */
@SuppressLint("ValidFragment")
public class TabHomeSdkActivity extends BaseActivity {

    /**
     * Channel maps from the "list" field of the channel response, each read for "channel" (the id
     * passed to the loaders) and "title". Null until that response arrives.
     */
    private List<ArrayMap<String, Object>> channels;
    /**
     * Index into channels of the active channel. The same Integer is the tag on both the bar item
     * and the panel item, so click handlers look both up by it.
     */
    private int selectedChannel = 0;
    /**
     * Guide overlay inflated into the landing page's float container by attachFloatView; null
     * before the first landing page is bound.
     */
    private View floatLayout;
    private FloatingMagnetView floatingView;
    private FloatManager floatManager;
    /**
     * Seconds one progress round takes, from the task's "time" field; startReadProgress multiplies
     * it by 1000 for the animation length.
     */
    private int readDuration = 0;
    /**
     * Token from the task's "ticket" field, appended to the coin reward request; cleared on
     * landing-page exit.
     */
    private String ticket = "";
    /**
     * While true, startReadProgress does nothing. It starts true, is set again while a round runs
     * and on exit, and is cleared only after refreshCoinInfo succeeds or a reward cycle finishes
     * or fails.
     */
    private boolean pending = true;
    /**
     * Prepared once in loadCoinSound, played on each reward, and released in onDestroy.
     */
    private MediaPlayer coinSound = new MediaPlayer();
    /**
     * Set when a progress round ends and cleared by each reward callback, so one round produces at
     * most one reward request.
     */
    private boolean coinRequesting = false;
    // 为 1 时点击浮标显示领金币说明弹窗，否则显示领取弹窗
    private int pocketType = 1;
    /**
     * Non-null while the foreground watcher runs; startActivityWatcher returns early when it is
     * set, so at most one timer exists.
     */
    private Timer pollTimer;
    /**
     * The bound landing page, or null when none is bound. It is volatile because the watcher
     * writes it on the Timer thread while UI callbacks read it.
     */
    private volatile Activity appActivity;
    /**
     * The open coin-explanation dialog, kept so reward and refresh callbacks can update its totals
     * while it is showing.
     */
    private AlertDialog coinDialog;
    /**
     * readCount counts rewards earned on the current landing page; singleNum is the server's
     * per-page limit, where 0 means no limit.
     */
    private int readCount = 0, singleNum = 0;
    /**
     * Today's news coin and total, as strings from the coin responses, shown in the coin dialog.
     */
    private String todayCoin = "0", todayTotal = "0";
    /**
     * Landing-page jumps counted while logged in. It is sent on exit and zeroed only when that
     * report succeeds.
     */
    private int jumpCount = 0;
    /**
     * Set by the watcher when it binds a landing page and cleared on exit, so one landing page is
     * bound only once.
     */
    private volatile boolean activityBound = false;
    // 1 表示今日已领完
    private static int taskStatus = -1;

    /**
     * 切换频道切换layout
     */
    private void onToggleChannelBar(View view) {
        // The icon is chosen after the visibility flip, so it reflects the panel's new state.
        findViewById(R.id.channelPanel).setVisibility(findViewById(R.id.channelPanel).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        ((ImageView) findViewById(R.id.toggleIbtn)).setImageResource(findViewById(R.id.channelPanel).getVisibility() == View.VISIBLE ? R.drawable.news_channel_up : R.drawable.news_channel_down_small);
    }

    /**
     * 切换频道切换layout
     */
    private void onToggleChannelPanel(View view) {
        // Bound to the panel itself, so tapping the panel's background closes it the same way the
        // arrow does.
        findViewById(R.id.channelPanel).setVisibility(findViewById(R.id.channelPanel).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        ((ImageView) findViewById(R.id.toggleIbtn)).setImageResource(findViewById(R.id.channelPanel).getVisibility() == View.VISIBLE ? R.drawable.news_channel_up : R.drawable.news_channel_down_small);
    }

    /**
     * 返回上一页
     */
    private void onCloseClick(View view) {
        finish();
    }

    /**
     * 未登录时跳转登录
     */
    private void onLoginRequired(View view) {
        // Only redirects when logged out; when logged in, the tap does nothing.
        if (!AppConfig.loggedIn) {
            startActivity(WxLoginActivity.class);
        }
    }

    /**
     * 登录点击
     */
    private void onLoginPromptClick(View view) {
        startActivity(WxLoginActivity.class);
    }

    /**
     * 浮标提示点击，未登录时跳转登录
     */
    private void onCoinLoginClick(View view) {
        if (!AppConfig.loggedIn) {
            startActivity(WxLoginActivity.class);
        }
    }

    /**
     * 点击引导文案开始计时
     */
    private void onProgressClick(View view) {
        // A repeated tap has no effect while a round runs, because startReadProgress returns while
        // pending is true.
        startReadProgress();
    }

    /**
     * 点击引导气泡开始计时
     */
    private void onBubbleClick(View view) {
        startReadProgress();
    }

    /**
     * 点击引导气泡开始计时
     */
    private void onCoinBubbleClick(View view) {
        startReadProgress();
    }

    /**
     * 关闭浮标提示
     */
    private void onGuideDismiss(Activity activity, View view) {
        // Starts the progress, hides the first-visit guide bubble, and stores the
        // "weblook_is_first" flag so refreshCoinInfo no longer shows the guide. Dragging was kept
        // off while the guide was visible and is turned on here.
        startReadProgress();
        floatLayout.findViewById(R.id.bubbleLl).setVisibility(View.GONE);
        floatLayout.findViewById(R.id.bubbleIv).setVisibility(View.GONE);
        PrefsHelper.getInstance(activity).putString("weblook_is_first", "1");
        floatManager.setDragEnabled(true);
    }

    /**
     * 签到按钮点击
     */
    class SignClickListener implements View.OnClickListener {
        /**
         * Runs from the pocket dialog's sign button: it shows ad type 6 first and then claims. The
         * dialog is kept so the claim can dismiss it when it succeeds.
         */
        AlertDialog dialog;

        public SignClickListener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            // Success and failure of the ad both lead to the claim, so an ad that fails to load
            // does not block the reward.
            AdManager.getInstance().showAd(appActivity, 6, "", new AdManager.AdCallback() {
                @Override
                public void onSuccess(ArrayMap<String, Object> map) {
                    claimRedEnvelope(dialog);
                }

                @Override
                public void onAdFailed() {
                    claimRedEnvelope(dialog);
                }
            });
        }
    }

    /**
     * 取消按钮点击
     */
    class CancelClickListener implements View.OnClickListener {
        /**
         * Only closes the pocket dialog; no request is made.
         */
        AlertDialog dialog;

        public CancelClickListener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    }

    /**
     * 关闭倒计时弹窗并释放弹窗标记
     */
    class ConfirmClickListener implements View.OnClickListener {
        /**
         * Used for both buttons of the countdown dialog.
         */
        AlertDialog dialog;

        public ConfirmClickListener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            this.dialog.dismiss();
            // Clearing the shared flag lets showCountdownDialog and showLottieDialog open again;
            // while it stays true, both return at once.
            AppConfig.dialogShowing = false;
        }
    }

    /**
     * requestBuilder and cpuManager are created in initListView, which runs only in list mode, so
     * loadCpuAd is only usable in that mode.
     */
    private CPUAdRequest.Builder requestBuilder;
    private NativeCPUManager cpuManager;
    private RefreshAndLoadMoreView refreshView;
    private ListView listView;
    private static final int PAGE_SIZE = 15;
    /**
     * 1-based page passed to loadAd; a channel switch sets it back to 1.
     */
    private int page = 1;
    /**
     * Backing data for the adapter; onAdLoaded fills it, and a dislike removes entries from it.
     */
    private final List<IBasicCPUData> items = new ArrayList<>();

    /**
     * 信息流渲染
     */
    private void loadCpuAd(int page) {
        // The request is rebuilt on each call, so the builder's settings are reapplied before
        // every load.
        requestBuilder.setDownloadAppConfirmPolicy(1);
        IdStore idStore = IdStore.getInstance();
        String pixelId = idStore.getString("outerId");
        // The user id is made once and stored under "outerId", so later loads and the web view
        // send the same id. A UUID has 32 hex digits without dashes, and the first 16 of them are
        // kept.
        if (TextUtils.isEmpty(pixelId)) {
            pixelId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            idStore.putString("outerId", pixelId);
        }
        requestBuilder.setCustomUserId(pixelId);
        requestBuilder.setLpDarkMode(false);
        requestBuilder.setSubChannelId("");
        cpuManager.setPageSize(PAGE_SIZE);
        cpuManager.setRequestParameter(requestBuilder.build());
        cpuManager.setRequestTimeoutMillis(5000);
        // The selected channel's "channel" value is the channel id; the results arrive in
        // cpuListener.onAdLoaded.
        cpuManager.loadAd(page, parseint(channels.get(selectedChannel).get("channel")), true);
    }

    /**
     * 初始化信息流列表
     */
    @SuppressLint("ResourceAsColor")
    private void initListView() {
        // Must run before loadCpuAd, because it creates requestBuilder and cpuManager;
        // loadChannels calls it before sending the channel request.
        refreshView = findViewById(R.id.refreshAndLoadMoreView);
        refreshView.setVisibility(View.VISIBLE);
        // Both pull-to-refresh and load-more request the next page number. A refresh still
        // replaces the list, because onAdLoaded clears items while refreshView reports refreshing.
        // For example, on page 1 a refresh loads page 2 and clears the old items.
        refreshView.setLoadAndRefreshListener(new RefreshAndLoadMoreView.LoadListener() {
            @Override
            public void onRefresh() {
                loadCpuAd(++page);
            }
            @Override
            public void onLoadMore() {
                loadCpuAd(++page);
            }
        });

        listView = refreshView.getListView();
        listView.setCacheColorHint(Color.WHITE);
        listView.setFadingEdgeLength(0);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_line_color)));
        listView.setDividerHeight(1);
        // The adapter only reads items, so it can be attached before any data is loaded.
        listView.setAdapter(adapter);
        requestBuilder = new CPUAdRequest.Builder();
        // cpuListener receives the feed results and the landing-page events for every loadAd on
        // this manager.
        cpuManager = new NativeCPUManager(mActivity, "", cpuListener);
    }

    /**
     * 开启转圈进度,设置完成监听器,任务到点触发任务
     */
    private void startReadProgress() {
        // Starts a timed round on the landing page's progress ring, but only when logged in, when
        // no round or reward is pending, and when today's task and the page limit still allow a
        // reward.
        if (!AppConfig.loggedIn) {
            return;
        }
        // For example, with singleNum 3 and readCount 3 this returns until a jump resets
        // readCount. taskStatus 1 means today's task is done, so it blocks until exit sets it back
        // to -1.
        if (pending || taskStatus == 1 || (singleNum > 0 && readCount >= singleNum)) {
            return;
        }
        if (appActivity == null || appActivity.isFinishing()) {
            return;
        }
        // The ring sits in the float layout attached to the landing page, so it is missing until
        // attachFloatView has run there.
        if (appActivity.findViewById(R.id.progressBar) == null) {
            return;
        }

        // pending is set before the ring starts, so jump and scroll events during the round do not
        // start it again.
        pending = true;
        CircularProgressView progressView = appActivity.findViewById(R.id.progressBar);
        progressView.setProgress(0);
        // The ring fills to 100 over readDuration × 1000 ms; for example, a "time" of 30 gives
        // 30000 ms.
        progressView.startProgress(100, readDuration * 1000, new CircularProgressView.ProgressEndListener() {
            @Override
            public void onEnd() {
                // coinRequesting is set before the request, so a second end event cannot send a
                // duplicate. The reward callbacks clear it.
                if (!coinRequesting) {
                    coinRequesting = true;
                    if (!mActivity.isFinishing()) {
                        requestCoinReward();
                    }
                }
            }
        });
    }

    /**
     * 领取福袋奖励
     */
    private void fetchPocketReward() {
        // Claims the pocket reward that opens when the pocket animation ends. Failure and error
        // clear AppConfig.dialogShowing, which showLottieDialog set.
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onFailure() {
                AppConfig.dialogShowing = false;
            }

            @Override
            public void onError(ArrayMap<String, Object> result, Context context) {
                super.onError(result, context);
                AppConfig.dialogShowing = false;
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // Shows the response's "coin" and "coupon" in RewardDialog; when that closes,
                // onResume reloads the profile and pocket state for the header.
                RewardDialog.getInstance().show(mActivity, 0, parseint(data.get("coin")), 0, Float.parseFloat(tostring(data.get("coupon"))), "", "开启福袋", new RewardDialog.Callback() {
                    @Override
                    public void onComplete() {
                        onResume();
                    }
                });
            }
        }).execute("https://api.news-coin.example/api/v2/reward/pocket", null);
    }

    /**
     * 待领取领取金币请求
     */
    private void claimRedEnvelope(final AlertDialog dialog) {
        // Claims the reward from the pocket dialog on the landing page; the request is bound to
        // appActivity, so it is skipped when that page is gone.
        if (appActivity == null || appActivity.isFinishing()) {
            return;
        }

        new HttpRequest(appActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The task state is applied first, so the float shows the new type and status
                // behind the reward dialog.
                updateTaskState(data);
                RewardDialog.getInstance().show(appActivity, 0, parseint(data.get("reward")), 0, Float.parseFloat(tostring(data.get("coupon"))), "", "", new RewardDialog.Callback() {
                    @Override
                    public void onComplete() {
                        onResume();
                    }
                });
                // Once this flag is stored, updateTaskState keeps pointTipIv hidden for type
                // values other than 1.
                PrefsHelper.getInstance(appActivity).putString("point_tip_first", "1");
            }
        }, "GET").execute("https://api.news-coin.example/api/v2/news/redenv", null);
    }

    /**
     * 第三方网页渲染
     */
    private void loadWebAd(int channel) {
        // Web-mode counterpart of loadCpuAd. It uses the same stored "outerId" user id, creating
        // and saving it when it is empty.
        String pixelId = "";
        IdStore idStore = IdStore.getInstance();
        String configPixel = idStore.getString("outerId");
        if (TextUtils.isEmpty(configPixel)) {
            pixelId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            idStore.putString("outerId", pixelId);
        } else {
            pixelId = configPixel;
        }

        CPUWebAdRequestParam.Builder builder = new CPUWebAdRequestParam.Builder();
        CPUWebAdRequestParam adRequestParam = builder.setLpFontSize(CpuLpFontSize.REGULAR)
                .setLpDarkMode(false)
                .setCustomUserId(pixelId)
                .build();
        // The listener below handles the page's landing-page events in the same way as
        // cpuListener, except for the case where no landing page is bound.
        CpuAdView cpuAdView = new CpuAdView(mActivity, "", channel, adRequestParam, new CpuAdView.CpuAdViewInternalStatusListener() {
            @Override
            public void onAdImpression(String s) {

            }

            @Override
            public void loadDataError(String s) {

            }

            @Override
            public void onLpContentStatus(Map<String, Object> map) {
                // A jump is counted only when logged in. If this page's limit was reached,
                // readCount is reset and the claim markers are hidden, so the next round is
                // allowed; for example, singleNum 3 and readCount 3 go back to readCount 0. The
                // progress then starts.
                if (tostring(map.get("act")).equals("jump")) {
                    if (appActivity != null) {
                        if (AppConfig.loggedIn) {
                            jumpCount++;
                        }
                        if (singleNum > 0 && readCount >= singleNum) {
                            readCount = 0;
                            appActivity.findViewById(R.id.receiveIv).setVisibility(View.GONE);
                            appActivity.findViewById(R.id.contentWrap).setVisibility(View.GONE);
                        }
                        startReadProgress();
                    }
                } else if (tostring(map.get("act")).equals("scroll")) {
                    // Scrolling only tries to start the progress; the guards in startReadProgress
                    // decide whether it runs.
                    startReadProgress();
                }
            }

            @Override
            public void onContentImpression(String s) {

            }

            @Override
            public void onContentClick() {

            }

            @Override
            public void onAdClick() {

            }

            @Override
            public void onExitLp() {
                // Resets every per-page field in the same way as cpuListener.onExitLp, and the two
                // must be kept alike. Clearing activityBound and appActivity lets the
                // still-running watcher bind the next landing page.
                readDuration = 0;
                ticket = "";
                pending = true;
                coinRequesting = false;
                taskStatus = -1;
                pocketType = 1;
                readCount = 0;
                singleNum = 0;
                todayCoin = "0";
                todayTotal = "0";
                activityBound = false;
                if (appActivity != null) {
                    // Resets the ring on the page being left, before the reference to that page is
                    // dropped.
                    CircularProgressView progressView = appActivity.findViewById(R.id.progressBar);
                    progressView.reset();
                }
                appActivity = null;
                // The count goes as the "v" query value. jumpCount is zeroed only on success, so a
                // failed report carries its count into the next exit's report.
                if (AppConfig.loggedIn && jumpCount > 0) {
                    new HttpRequest(mActivity, new HttpCallback() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> data) {
                            jumpCount = 0;
                        }
                    }, "GET").execute("https://api.news-coin.example/api/v2/news/count?v=" + jumpCount, null);
                }
            }
        });
        // Data is requested before the view is added; the container is emptied first, so a channel
        // switch replaces the previous page view.
        cpuAdView.requestData();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ((RelativeLayout) findViewById(R.id.listViewContainer)).removeAllViews();
        ((RelativeLayout) findViewById(R.id.listViewContainer)).addView(cpuAdView, layoutParams);
        findViewById(R.id.listViewContainer).setVisibility(View.VISIBLE);
        AppUtils.hideLoading();
    }

    /**
     * 适配器
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        // Created on the first getView call and then reused.
        LayoutInflater inflater;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public IBasicCPUData getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * view判断
         */
        @Override
        public int getItemViewType(int position) {
            // Maps each item to one of three layouts. Type 1 is video: a "video" item, or an "ad"
            // item with a non-empty video URL. Type 0 is three pictures: three or more small or
            // large image URLs. Type 2 is one picture. For example, an item with 1 small image and
            // 3 large images is type 0.
            IBasicCPUData item = getItem(position);
            String materialType = item.getType();
            List<String> imageUrls = item.getImageUrls();
            List<String> smallImageUrls = item.getSmallImageUrls();
            if (materialType.equals("video") || (materialType.equals("ad") && !TextUtils.isEmpty(item.getVUrl()))) {
                return 1;
            } else if ((smallImageUrls != null && smallImageUrls.size() >= 3) ||
                    (imageUrls != null && imageUrls.size() >= 3)) {
                return 0;
            } else if ((smallImageUrls != null && smallImageUrls.size() == 1) ||
                    (imageUrls != null && imageUrls.size() == 1)) {
                return 2;
            }
            // Items with no images or with exactly two images use the one-image layout, which
            // shows the first image or the thumbnail.
            return 2;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the three values returned by getItemViewType (0, 1 and 2), so that
            // ListView only passes back a recycled view of the same type.
            return 3;
        }

        /**
         * 渲染类型
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view already holds the holder for its type in its tag, so the cast in the
            // second switch matches the inflation in the first.
            View view = convertView;
            AbstractViewHolder viewHolder;
            if (inflater == null) {
                inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            }
            int type = getItemViewType(position);
            IBasicCPUData itemData = getItem(position);

            if (view == null) {
                switch (type) {
                    case 0:
                        view = inflater.inflate(R.layout.ad_item_n3, parent, false);
                        viewHolder = new ThreePicsViewHolder(view);
                        view.setTag(viewHolder);
                        break;
                    case 1:
                        view = inflater.inflate(R.layout.ad_item_video, parent, false);
                        viewHolder = new VideoViewHolder(view);
                        view.setTag(viewHolder);
                        break;
                    case 2:
                        view = inflater.inflate(R.layout.ad_item_n1, parent, false);
                        viewHolder = new OnePicViewHolder(view);
                        view.setTag(viewHolder);
                        break;
                    default:
                        throw new IllegalStateException("数据与布局不匹配");
                }
            } else {
                switch (type) {
                    case 0:
                        viewHolder = (ThreePicsViewHolder) view.getTag();
                        break;
                    case 1:
                        viewHolder = (VideoViewHolder) view.getTag();
                        break;
                    case 2:
                        viewHolder = (OnePicViewHolder) view.getTag();
                        break;
                    default:
                        throw new IllegalStateException("数据与布局不匹配");
                }
            }
            // Binding runs on every call, fresh or recycled, so a recycled row shows the current
            // item.
            viewHolder.bind(itemData, position);
            viewHolder.bindExtra(-1, AppConfig.placeholder);
            // Tapping a row tries to start the foreground watcher when no landing page is bound;
            // startActivityWatcher returns early while its timer already exists.
            viewHolder.setAction(new AbstractViewHolder.HolderAction() {
                @Override
                public void onAction() {
                    if (appActivity == null) {
                        startActivityWatcher();
                    }
                }
            });
            return view;
        }
    };

    /**
     * 信息流数据及落地页回调
     */
    private final NativeCPUManager.CPUAdListener cpuListener = new NativeCPUManager.CPUAdListener() {

        // Called through listView.post, so the selection is applied after the list has laid out
        // the new data.
        private void scrollToTop() {
            listView.setSelection(0);
        }

        @Override
        public void onAdLoaded(List<IBasicCPUData> cpuAdData) {
            // Page 1 or a refresh replaces the list instead of appending to it, and the list then
            // scrolls back to its top.
            if (page == 1 || refreshView.isRefreshing()) {
                items.clear();
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToTop();
                    }
                });
            }
            if (cpuAdData != null && cpuAdData.size() > 0) {
                // With hideVideo set, only items whose type is exactly "video" are dropped; "ad"
                // items that carry a video URL stay.
                if (AppConfig.hideVideo) {
                    for (IBasicCPUData data : cpuAdData) {
                        if (!data.getType().equals("video")) {
                            items.add(data);
                        }
                    }
                } else {
                    items.addAll(cpuAdData);
                }
                // The adapter is notified only when new items arrived, but loading and refresh
                // indicators are cleared in every case.
                adapter.notifyDataSetChanged();
            }
            AppUtils.hideLoading();
            refreshView.finishRefresh();
        }

        @Override
        public void onAdError(String error, int code) {
            AppUtils.hideLoading();
            refreshView.finishRefresh();
        }

        @Override
        public void onDisLikeAdClick(int positionId, String s) {
            // positionId is used directly as an index into items.
            items.remove(positionId);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onLpCustomEventCallBack(HashMap<String, Object> map, NativeCPUManager.DataPostBackListener dataPostBackListener) {
            // In list mode a jump with no bound landing page starts the watcher instead of
            // counting; otherwise it counts, resets at the limit and starts the progress, as the
            // web-mode listener does.
            if (tostring(map.get("act")).equals("jump")) {
                if (appActivity == null) {
                    startActivityWatcher();
                } else {
                    if (AppConfig.loggedIn) {
                        jumpCount++;
                    }
                    if (singleNum > 0 && readCount >= singleNum) {
                        readCount = 0;
                        appActivity.findViewById(R.id.receiveIv).setVisibility(View.GONE);
                        appActivity.findViewById(R.id.contentWrap).setVisibility(View.GONE);
                    }
                    startReadProgress();
                }
            } else if (tostring(map.get("act")).equals("scroll")) {
                // A scroll only tries to start the progress; the guards in startReadProgress
                // decide whether it runs.
                startReadProgress();
            }
        }

        @Override
        public void onVideoDownloadFailed() {

        }

        @Override
        public void onVideoDownloadSuccess() {

        }

        @Override
        public void onExitLp() {
            // Same reset as the web-mode onExitLp: it clears all per-page reward state and unbinds
            // the landing page so the watcher can bind the next one.
            readDuration = 0;
            ticket = "";
            pending = true;
            coinRequesting = false;
            taskStatus = -1;
            pocketType = 1;
            readCount = 0;
            singleNum = 0;
            todayCoin = "0";
            todayTotal = "0";
            activityBound = false;
            if (appActivity != null) {
                CircularProgressView progressView = appActivity.findViewById(R.id.progressBar);
                progressView.reset();
            }
            appActivity = null;
            // The accumulated jumps are reported on exit; the count is kept until the request
            // succeeds.
            if (AppConfig.loggedIn && jumpCount > 0) {
                new HttpRequest(mActivity, new HttpCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> data) {
                        jumpCount = 0;
                    }
                }, "GET").execute("https://api.news-coin.example/api/v2/news/count?v=" + jumpCount, null);
            }
        }
    };

    /**
     * 初始加载
     */
    @Override
    protected void onLoadContentView() {
        // The status bar is made fully transparent, so the statusBar spacer is set to its height
        // to keep the content below it.
        setContentView(R.layout.content_activity_home_sdk);
        setStatusBarFullTransparent(true);
        TextView statusBar = findViewById(R.id.statusBar);
        RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) statusBar.getLayoutParams();
        statusParams.height = getStatusBarHeight();
        statusBar.setLayoutParams(statusParams);
    }

    /**
     * 点击事件、频道、金币音效和浮标监听
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onLoad(Bundle savedInstanceState) {
        // Wires the header, loads the channels (which also starts the first feed load) and the
        // coin sound, and starts the watcher so the float can attach whenever a landing page
        // opens.
        findViewById(R.id.toggleIbtn).setOnClickListener(this::onToggleChannelBar);
        findViewById(R.id.channelPanel).setOnClickListener(this::onToggleChannelPanel);
        findViewById(R.id.closeIbtn).setOnClickListener(this::onCloseClick);
        findViewById(R.id.loginPromptTv).setOnClickListener(this::onLoginRequired);
        loadChannels();
        loadCoinSound();
        startActivityWatcher();
    }

    /**
     * 获取频道接口
     */
    private void loadChannels() {
        // The list view and its SDK objects are created before the request, so the success
        // callback can call loadCpuAd right away.
        if (AppConfig.useChannelTabs) {
            initListView();
        }

        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // The first load uses selectedChannel, which is 0 unless a channel was chosen
                // earlier.
                channels = (List<ArrayMap<String, Object>>) data.get("list");

                if (AppConfig.useChannelTabs) {
                    loadCpuAd(page);
                } else {
                    loadWebAd(parseint(channels.get(selectedChannel).get("channel")));
                }

                final LinearLayout channelBarLl = findViewById(R.id.channelBarLl);
                channelBarLl.removeAllViews();

                final LinearLayout rightContainerLl = findViewById(R.id.rightContainerLl);
                rightContainerLl.removeAllViews();

                // Each panel cell is a quarter of the screen width less 60 dp. For example, a 1080
                // px wide screen at density 3 gives 1080 − 180 = 900 and cells 225 px wide.
                int width = mActivity.getWindowManager().getDefaultDisplay().getWidth() - AppUtils.dp2px(mActivity, 60);
                int divider = width / 4;

                int layoutCount = 0;
                for (int i = 0; i < channels.size(); i++) {
                    View channelView = View.inflate(mActivity, R.layout.channel_item, null);
                    TextView channelTv = channelView.findViewById(R.id.channelTv);
                    channelTv.setText(tostring(channels.get(i).get("title")));
                    channelTv.setTextSize(i == selectedChannel ? 20 : 16);
                    channelTv.setTextColor(Color.parseColor(i == selectedChannel ? "#323232" : "#848484"));
                    channelView.findViewById(R.id.viewIv).setVisibility(i == selectedChannel ? View.VISIBLE : View.INVISIBLE);
                    channelView.setTag(i);
                    // Deselects the old bar and panel items, which are found by the old index tag,
                    // and then selects this one. The page is reset to 1, so onAdLoaded replaces
                    // the list, and the new channel is reloaded.
                    channelView.setOnClickListener(view -> {
                        channelBarLl.findViewWithTag(selectedChannel).findViewById(R.id.viewIv).setVisibility(View.INVISIBLE);
                        ((TextView) channelBarLl.findViewWithTag(selectedChannel).findViewById(R.id.channelTv)).setTextSize(16);
                        ((TextView) channelBarLl.findViewWithTag(selectedChannel).findViewById(R.id.channelTv)).setTextColor(Color.parseColor("#848484"));
                        rightContainerLl.findViewWithTag(selectedChannel).setBackgroundResource(R.drawable.rounded_white_little);
                        ((TextView) rightContainerLl.findViewWithTag(selectedChannel)).setTextColor(Color.parseColor("#313538"));
                        selectedChannel = parseint(view.getTag());
                        view.findViewById(R.id.viewIv).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.channelTv)).setTextSize(20);
                        ((TextView) view.findViewById(R.id.channelTv)).setTextColor(Color.parseColor("#323232"));
                        rightContainerLl.findViewWithTag(selectedChannel).setBackgroundResource(R.drawable.rounded_purple_little);
                        ((TextView) rightContainerLl.findViewWithTag(selectedChannel)).setTextColor(Color.parseColor("#ffffff"));
                        page = 1;
                        if (AppConfig.useChannelTabs) {
                            loadCpuAd(page);
                        } else {
                            loadWebAd(parseint(channels.get(selectedChannel).get("channel")));
                        }
                    });
                    // Both containers are emptied above, so a repeated channel response rebuilds
                    // the bar and panel instead of adding to them.
                    channelBarLl.addView(channelView);
                    LinearLayout rightLlItem;
                    // Every fourth channel opens a new panel row tagged "layout" + n; the others
                    // join the last row. For example, i = 5 finds layoutCount at 2 and adds to
                    // "layout1".
                    if (i % 4 == 0) {
                        rightLlItem = new LinearLayout(mActivity);
                        rightLlItem.setOrientation(LinearLayout.HORIZONTAL);
                        rightLlItem.setTag("layout" + layoutCount);
                        rightContainerLl.addView(rightLlItem, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        layoutCount++;
                    } else {
                        rightLlItem = (LinearLayout) rightContainerLl.findViewWithTag("layout" + (layoutCount - 1));
                    }
                    TextView channelTvItem = new TextView(mActivity);
                    channelTvItem.setText(tostring(channels.get(i).get("title")));
                    channelTvItem.setTextSize(14);
                    channelTvItem.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    channelTvItem.setTextColor(Color.parseColor(i == selectedChannel ? "#ffffff" : "#313538"));
                    channelTvItem.setBackgroundResource(i == selectedChannel ? R.drawable.rounded_purple_little : R.drawable.rounded_white_little);
                    channelTvItem.setGravity(Gravity.CENTER);
                    channelTvItem.setTag(i);
                    // A panel tap scrolls the bar so the matching item is visible, reuses the bar
                    // item's click for selection, and closes the panel.
                    channelTvItem.setOnClickListener(view -> {
                        View barItem = channelBarLl.findViewWithTag(view.getTag());
                        HorizontalScrollView hsView = findViewById(R.id.channelHsv);
                        // When the item's right edge is past the visible area, the bar scrolls by
                        // the overflow plus one item width. For example, a width of 1000, scrollX
                        // 0 and an item right edge of 1100 with width 150 scroll by 250.
                        if (hsView.getWidth() + hsView.getScrollX() < barItem.getRight()) {
                            hsView.smoothScrollBy(barItem.getRight() - (hsView.getWidth() + hsView.getScrollX()) + barItem.getWidth(), 0);
                        }
                        if (hsView.getScrollX() > barItem.getLeft()) {
                            // When the item's left edge is hidden on the left, the bar scrolls
                            // back past it by one item width.
                            hsView.smoothScrollBy(barItem.getLeft() - hsView.getScrollX() - barItem.getWidth(), 0);
                        }
                        channelBarLl.findViewWithTag(view.getTag()).performClick();

                        findViewById(R.id.channelPanel).setVisibility(View.GONE);
                    });
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(divider, AppUtils.dp2px(mActivity, 43));
                    params.leftMargin = AppUtils.dp2px(mActivity, 6);
                    params.rightMargin = AppUtils.dp2px(mActivity, 6);
                    params.topMargin = AppUtils.dp2px(mActivity, 6);
                    params.bottomMargin = AppUtils.dp2px(mActivity, 6);
                    rightLlItem.addView(channelTvItem, params);
                }
            }
        }, "GET").execute("https://api.news-coin.example/api/v2/news/channels/android?catid=2", null);
    }

    /**
     * 金币音效
     */
    private void loadCoinSound() {
        // The asset is set through its descriptor, offset and length, and prepared synchronously;
        // a failure is only logged.
        try {
            AssetFileDescriptor afd = getAssets().openFd("jinbi.wav");
            coinSound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            coinSound.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化抽屉
     */
    public void initFloatView(Activity activity) {
        // Must run before attachFloatView, which uses floatManager. Dragging starts off and is
        // turned on by refreshCoinInfo or onGuideDismiss once the guide is gone.
        try {
            if (activity.isFinishing()) {
                return;
            }

            floatManager = new FloatManager();
            floatManager.setLayout(R.layout.content_coin_floater);
            floatManager.setSize(AppUtils.dp2px(mActivity, 48));
            floatManager.setAutoAttach(true);
            floatManager.setDragEnabled(false);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT;

            // A stored top margin, saved here or by onMoved after a drag, places the float where
            // it was last left.
            String fViewTop = PrefsHelper.getInstance(activity).getString("news_fview_top");
            if (AppUtils.isEmpty(fViewTop)) {
                // The default float position centres it vertically, less fixed offsets. For
                // example, with a 2400 px high screen at density 3: (2400 − 378) / 2 − 81 = 930.
                // The result is stored, so later starts reuse it and `onMoved`
                // overwrites it after a drag.
                layoutParams.topMargin = (ScreenUtil.getScreenHeight(activity) - AppUtils.dp2px(mActivity, 126)) / 2 - AppUtils.dp2px(mActivity, 27);
                PrefsHelper.getInstance(activity).putString("news_fview_top", tostring(layoutParams.topMargin));
            } else {
                layoutParams.topMargin = parseint(fViewTop);
            }
            floatManager.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 浮标渲染
     */
    public void attachFloatView(Activity activity) {
        // Inflates the guide overlay into the landing page's float container, wires the guide and
        // the float, and shows the float.
        try {
            if (activity.isFinishing()) {
                return;
            }

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            floatLayout = inflater.inflate(R.layout.content_coin_tip, null, false);
            floatManager.getContainer(activity).addView(floatLayout);

            LinearLayout bubbleLl = floatLayout.findViewById(R.id.bubbleLl);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bubbleLl.getLayoutParams();
            // The guide bubble is centred vertically for a 115 dp block. For example, a 2400 px
            // screen at density 3 gives (2400 − 345) / 2 = 1027.
            params.topMargin = (ScreenUtil.getScreenHeight(activity) - AppUtils.dp2px(activity, 115)) / 2;
            bubbleLl.setLayoutParams(params);

            floatLayout.findViewById(R.id.bubbleIv).setOnClickListener(this::onBubbleClick);
            floatLayout.findViewById(R.id.bubbleLl).setOnClickListener(this::onCoinBubbleClick);
            floatLayout.findViewById(R.id.guideTipTv).setOnClickListener(this::onProgressClick);
            floatLayout.findViewById(R.id.confirmTv).setOnClickListener(view -> {
                onGuideDismiss(activity, view);
            });

            floatManager.show();
            // A float tap asks a logged-out user to log in; otherwise it shows the coin dialog
            // when pocketType is 1 and the pocket dialog for other values.
            floatManager.setListener(new FloatListener() {
                @Override
                public void onClick(FloatingMagnetView view) {
                    if (!AppConfig.loggedIn) {
                        startActivity(WxLoginActivity.class);
                        return;
                    }

                    if (pocketType != 1) {
                        showPocketDialog();
                    } else {
                        showCoinDialog();
                    }
                }

                @Override
                public void onMoved(int x, int y) {
                    // Saves the new top so the next initFloatView restores it.
                    PrefsHelper.getInstance(activity).putString("news_fview_top", tostring(y));
                }
            });

            floatingView = floatManager.getView();
            // These empty listeners make the two children clickable, so they take taps without
            // running another action.
            floatingView.findViewById(R.id.receiveIv).setOnClickListener(TabHomeSdkActivity::onNoopClickA);
            floatingView.findViewById(R.id.contentWrap).setOnClickListener(TabHomeSdkActivity::onNoopClickB);
            floatingView.findViewById(R.id.tipTv).setOnClickListener(this::onCoinLoginClick);

            // Logged-out users see the login prompt on the float; updateTaskState later changes
            // tipTv for logged-in users.
            if (!AppConfig.loggedIn) {
                ((TextView) floatingView.findViewById(R.id.tipTv)).setText("登录领金币");
                floatingView.findViewById(R.id.tipTv).setVisibility(View.VISIBLE);
                floatingView.findViewById(R.id.tipTv).setBackgroundColor(Color.TRANSPARENT);
                floatingView.findViewById(R.id.tipTv).setBackgroundResource(R.drawable.coin_float_start);
            }

            // The float's three animated images are loaded as GIFs into the landing page's views,
            // with their decoded resources cached on disk.
            Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.coin_chest).into((ImageView) floatingView.findViewById(R.id.coinIv));
            Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.ic_coin_claim).into((ImageView) floatingView.findViewById(R.id.receiveIv));
            Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.main_bottom_home).into((ImageView) floatingView.findViewById(R.id.pointTipIv));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null until a landing page has been bound and initFloatView has run.
     */
    public FloatManager getFloatManager() {
        return floatManager;
    }

    /**
     * 吞掉浮标内部控件的点击
     */
    static void onNoopClickA(View v) {
    }

    /**
     * Second empty click handler, used for contentWrap.
     */
    static void onNoopClickB(View v) {
    }

    /**
     * 刷新用户信息和福袋状态
     */
    @Override
    public void onResume() {
        // Runs on return to this screen and from the reward dialogs' completion, so the points and
        // the pocket header refresh after each reward.
        super.onResume();

        setProFile(AppConfig.userInfo);
        if (AppConfig.loggedIn) {
            checkPocket();
            updateuser();
        }
    }

    @Override
    protected void setProFile(ArrayMap<String, Object> data) {
        try {
            if (data == null) {
                setText(R.id.pointTv, "-");
                setText(R.id.checkInTv, "看资讯 开福袋");
                findViewById(R.id.checkInIv).setOnClickListener(this::onLoginPromptClick);
            } else {
                setText(R.id.pointTv, data.get("point"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 福袋查看
     */
    private void checkPocket() {
        // A status of 0 means today's pocket is used up. A positive "interval" is the number of
        // seconds until it opens: for example, 90 becomes 90000 ms for the countdown text and
        // dialog. Otherwise the button opens the pocket animation.
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                if (parseint(data.get("status")) == 0) {
                    setText(R.id.checkInTv, "明天再领");
                    findViewById(R.id.checkInIv).setOnClickListener(view -> {
                        AppUtils.showToast(mActivity, "明天再领");
                    });
                } else {
                    if (parseint(data.get("interval")) > 0) {
                        setText(R.id.checkInTv, "看资讯 " + AppUtils.formatCountdown(parseint(data.get("interval")) * 1000));
                        findViewById(R.id.checkInIv).setOnClickListener(view -> {
                            showCountdownDialog(AppUtils.formatCountdown(parseint(data.get("interval")) * 1000));
                        });
                    } else {
                        findViewById(R.id.checkInIv).setOnClickListener(view -> {
                            showLottieDialog();
                        });
                        setText(R.id.checkInTv, "点击开启福袋");
                    }
                }
            }
        }, "GET").execute("https://api.news-coin.example/api/v2/reward/pocket", null);
    }

    /**
     * 轮询前台页面，进入资讯落地页后挂载浮标
     */
    private void startActivityWatcher() {
        // At most one timer is created. It checks the foreground activity every 500 ms, after a
        // 500 ms delay, on its own thread until onDestroy cancels it.
        if (pollTimer != null) {
            return;
        }

        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = CustomApplication.getActivity();
                String name = activity.getLocalClassName();
                boolean isApp = name.contains("AppActivity");
                // activityBound is set before the UI work is posted, so later ticks do not bind
                // the same page again. Float setup, attachment and the first refresh must run in
                // this order on the page's UI thread.
                if (isApp && !activityBound) {
                    activityBound = true;
                    appActivity = activity;
                    activity.runOnUiThread(() -> {
                        initFloatView(activity);
                        attachFloatView(activity);
                        refreshCoinInfo(true);
                    });
                }
            }
        }, 500, 500);
    }

    /**
     * 根据任务数据刷新浮标状态
     */
    private void updateTaskState(ArrayMap<String, Object> data) {
        // Applies a task response to the float: "type" chooses the icon set and the dialog shown
        // on a float tap, and "status" chooses between the done state and the in-progress state.
        if (appActivity == null || appActivity.isFinishing()) {
            return;
        }

        pocketType = parseint(data.get("type"));
        if (parseint(data.get("type")) == 1) {
            appActivity.findViewById(R.id.coinIv).setVisibility(View.GONE);
            appActivity.findViewById(R.id.tipKnifeIv).setVisibility(View.VISIBLE);
            appActivity.findViewById(R.id.pointTipIv).setVisibility(View.INVISIBLE);
        } else {
            appActivity.findViewById(R.id.coinIv).setVisibility(View.VISIBLE);
            appActivity.findViewById(R.id.tipKnifeIv).setVisibility(View.GONE);
            appActivity.findViewById(R.id.pointTipIv).setVisibility(AppUtils.isEmpty(PrefsHelper.getInstance(appActivity).getString("point_tip_first")) ? View.VISIBLE : View.INVISIBLE);
        }

        // Status 1 means today's reading task is finished, and startReadProgress refuses to run
        // while it holds.
        taskStatus = parseint(data.get("status"));
        if (taskStatus == 1) {
            appActivity.findViewById(R.id.pendingClaimIv).setVisibility(View.INVISIBLE);
            ((TextView) appActivity.findViewById(R.id.tipTv)).setText("明天再领");
            appActivity.findViewById(R.id.tipTv).setBackgroundColor(Color.TRANSPARENT);
            appActivity.findViewById(R.id.tipTv).setBackgroundResource(R.drawable.coin_float_start);
            ((ImageView) appActivity.findViewById(R.id.tipKnifeIv)).setImageResource(R.drawable.news_reward_pick);
        } else {
            // "time" and "ticket" are only replaced when present, so a response without them keeps
            // the previous values.
            if (data.containsKey("time")) {
                readDuration = parseint(data.get("time"));
            }
            if (data.containsKey("ticket")) {
                ticket = tostring(data.get("ticket"));
            }
            if (taskStatus == 2) {
                appActivity.findViewById(R.id.pendingClaimIv).setVisibility(View.INVISIBLE);
            } else {
                // Shows progress toward the target as count/target, for example "2/5".
                setText(appActivity, R.id.currentReadTv, data.get("count") + "/" + data.get("target"));
                appActivity.findViewById(R.id.pendingClaimIv).setVisibility(View.VISIBLE);
            }
            ((TextView) appActivity.findViewById(R.id.tipTv)).setText("");
            appActivity.findViewById(R.id.tipTv).setBackgroundColor(Color.parseColor("#00000000"));
            appActivity.findViewById(R.id.tipTv).setBackgroundResource(0);
            ((ImageView) appActivity.findViewById(R.id.tipKnifeIv)).setImageResource(R.drawable.news_reward);
        }
    }

    /**
     * 金币奖励提示动画
     */
    private void showCoinTip() {
        // Replays the bubble animation on the reward label; requestCoinReward hides the label
        // again after 2 seconds.
        if (appActivity == null || appActivity.isFinishing()) {
            return;
        }

        View coinLabel = appActivity.findViewById(R.id.coinRewardTv);
        Animation animation = AnimationUtils.loadAnimation(appActivity, R.anim.bubble_anim);
        coinLabel.clearAnimation();
        coinLabel.startAnimation(animation);
        coinLabel.setVisibility(View.VISIBLE);
    }

    /**
     * 请求金币奖励
     */
    private void requestCoinReward() {
        // Sends the ticket to claim one round's coins. Failure and error clear both flags and
        // refresh with fromPoll false, so no new round starts until the next jump or scroll.
        if (appActivity == null || appActivity.isFinishing()) {
            return;
        }

        new HttpRequest(appActivity, new HttpCallback() {
            @Override
            public void onFailure() {
                coinRequesting = false;
                pending = false;
                refreshCoinInfo(false);
            }

            @Override
            public void onError(ArrayMap<String, Object> result, Context context) {
                super.onError(result, context);
                coinRequesting = false;
                pending = false;
                refreshCoinInfo(false);
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                if (appActivity == null || appActivity.isFinishing()) {
                    return;
                }

                // readCount grows with each reward and is compared with singleNum in
                // startReadProgress and after the delay below.
                readCount++;
                coinRequesting = false;
                todayCoin = tostring(data.get("today_news_coin"));
                todayTotal = tostring(data.get("today_news_total"));

                if (coinDialog != null && coinDialog.isShowing()) {
                    setText(coinDialog.getWindow(), R.id.totalCoinTv, todayTotal);
                    setText(coinDialog.getWindow(), R.id.todayCoinTv, "+" + todayCoin);
                }

                setText(appActivity, R.id.coinRewardTv, "金币+" + data.get("reward"));
                if (!coinSound.isPlaying()) {
                    coinSound.start();
                }
                showCoinTip();

                // pending stays true for these 2 seconds while the reward tip shows; only onFinish
                // is used, and the ticks do nothing.
                new CountDownTimer(2000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        if (appActivity == null || appActivity.isFinishing()) {
                            return;
                        }

                        appActivity.findViewById(R.id.coinRewardTv).setVisibility(View.INVISIBLE);
                        updateTaskState(data);
                        pending = false;

                        CircularProgressView progressView = appActivity.findViewById(R.id.progressBar);
                        progressView.setProgress(0);
                        // At the page limit, the claim markers appear and stay until a jump resets
                        // readCount. For example, with singleNum 3 they show after the third
                        // reward.
                        if (taskStatus != 1 && singleNum > 0 && readCount >= singleNum) {
                            appActivity.findViewById(R.id.receiveIv).setVisibility(View.VISIBLE);
                            appActivity.findViewById(R.id.contentWrap).setVisibility(View.VISIBLE);
                        }
                    }
                }.start();
            }
        }, "GET").execute("https://api.news-coin.example/api/v2/news/coin?ticket=" + ticket, null, "10000");
    }

    /**
     * 更新信息
     */
    public void refreshCoinInfo(boolean fromPoll) {
        // Fetches the coin task state for the bound landing page. Only the watcher passes true,
        // which starts a round as soon as the state is loaded.
        if (!AppConfig.loggedIn) {
            return;
        }
        if (appActivity == null || appActivity.isFinishing()) {
            return;
        }

        new HttpRequest(appActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                if (appActivity == null || appActivity.isFinishing()) {
                    return;
                }

                // A missing "single_num" becomes 0, which switches off the per-page limit.
                singleNum = data.containsKey("single_num") ? parseint(data.get("single_num")) : 0;

                todayCoin = tostring(data.get("today_news_coin"));
                todayTotal = tostring(data.get("today_news_total"));

                if (coinDialog != null && coinDialog.isShowing()) {
                    setText(coinDialog.getWindow(), R.id.totalCoinTv, todayTotal);
                    setText(coinDialog.getWindow(), R.id.todayCoinTv, "+" + todayCoin);
                }

                updateTaskState(data);
                // pending is cleared only after updateTaskState, so startReadProgress sees the new
                // taskStatus, time and ticket.
                pending = false;

                if (appActivity.findViewById(R.id.progressBar) != null) {
                    CircularProgressView progressView = appActivity.findViewById(R.id.progressBar);
                    progressView.setProgress(0);
                }

                if (floatLayout != null) {
                    setText(floatLayout, R.id.guideTipTv, data.get("tip"));
                }

                // Until the guide is dismissed once, the guide bubble shows and the float cannot
                // be dragged.
                if (AppUtils.isEmpty(PrefsHelper.getInstance(appActivity).getString("weblook_is_first"))) {
                    if (floatLayout != null) {
                        floatLayout.findViewById(R.id.bubbleLl).setVisibility(View.VISIBLE);
                        floatLayout.findViewById(R.id.bubbleIv).setVisibility(View.VISIBLE);
                    }
                    if (floatManager != null) {
                        floatManager.setDragEnabled(false);
                    }
                } else {
                    if (floatManager != null) {
                        floatManager.setDragEnabled(true);
                    }
                }

                if (fromPoll) {
                    startReadProgress();
                }
            }
        }, "GET").execute("https://api.news-coin.example/api/v2/news/coin", null);
    }

    /**
     * 待领取弹窗
     */
    private void showPocketDialog() {
        // The dialog is not cancelable, so only its sign or cancel button closes it. Its layout is
        // set on the window after show().
        try {
            if (appActivity == null || appActivity.isFinishing()) {
                return;
            }

            final AlertDialog dialog = new AlertDialog.Builder(appActivity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_transparent);
            dialog.setCancelable(false);
            ImageView imageView = (ImageView) window.findViewById(R.id.icon);
            imageView.setImageResource(R.drawable.hhxp);
            window.findViewById(R.id.signIcon).setOnClickListener(new SignClickListener(dialog));
            window.findViewById(R.id.cancelIcon).setOnClickListener(new CancelClickListener(dialog));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 领取金币弹窗
     */
    private void showCoinDialog() {
        try {
            if (appActivity == null || appActivity.isFinishing()) {
                return;
            }

            // Kept in coinDialog so reward and refresh responses can update the totals while it is
            // open; both buttons dismiss it and clear the field.
            coinDialog = new AlertDialog.Builder(appActivity).create();
            Window window = coinDialog.getWindow();
            coinDialog.show();
            coinDialog.setContentView(R.layout.coin_dialog);
            coinDialog.setCancelable(false);
            setText(window, R.id.title, "看资讯领金币");
            setText(window, R.id.totalCoinTv, todayTotal);
            setText(window, R.id.todayCoinTv, "+" + todayCoin);
            setText(window, R.id.message, "1.点击进入任意资讯或视频，<font color='#323232'>进度条即可转动</font>；<br/>2.当进度条转满一圈时，可自动领取奖励；<br/>3.当进度条停止转动时，<font color='#323232'>向上滑动页面或换一篇可继续转动。</font>");
            window.findViewById(R.id.cancelIcon).setOnClickListener(this::onCoinDialogClose);
            window.findViewById(R.id.confirmIcon).setOnClickListener(this::onCoinDialogConfirm);
            Animation animation = AnimationUtils.loadAnimation(appActivity, R.anim.scale_anim);
            animation.setInterpolator(new LinearInterpolator());
            window.findViewById(R.id.animView).startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭金币弹窗
     */
    private void onCoinDialogClose(View view) {
        if (coinDialog != null) {
            coinDialog.dismiss();
            coinDialog = null;
        }
    }

    /**
     * 确定金币弹窗
     */
    private void onCoinDialogConfirm(View view) {
        if (coinDialog != null) {
            coinDialog.dismiss();
            coinDialog = null;
        }
    }

    /**
     * Lottie弹窗
     */
    private void showLottieDialog() {
        try {
            // AppConfig.dialogShowing lets only one header dialog open at a time. The flag set
            // here is cleared on fetchPocketReward's failure and error paths.
            if (mActivity.isFinishing()) {
                return;
            }
            if (AppConfig.dialogShowing) {
                return;
            }
            AppConfig.dialogShowing = true;

            AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_lottie_open);
            dialog.setCancelable(false);
            LottieAnimationView lottieAnimationView = window.findViewById(R.id.bagLav);
            lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The reward request starts when the opening animation ends, and the dialog is
                    // then closed.
                    fetchPocketReward();
                    dialog.dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 倒计时弹窗
     */
    private void showCountdownDialog(String countdown) {
        try {
            // Shares the AppConfig.dialogShowing flag with showLottieDialog; both buttons clear it
            // through ConfirmClickListener.
            if (mActivity.isFinishing()) {
                return;
            }
            if (AppConfig.dialogShowing) {
                return;
            }
            AppConfig.dialogShowing = true;

            AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_countdown_open);
            dialog.setCancelable(false);
            setText(window, R.id.time, countdown);
            window.findViewById(R.id.confirmIcon).setOnClickListener(new ConfirmClickListener(dialog));
            window.findViewById(R.id.cancelIcon).setOnClickListener(new ConfirmClickListener(dialog));
            Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.scale_anim);
            animation.setInterpolator(new LinearInterpolator());
            window.findViewById(R.id.animView).startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束销毁
     */
    @Override
    public void onDestroy() {
        // Cancelling the timer stops polling the foreground activity; the coin sound is stopped
        // and released.
        super.onDestroy();
        try {
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer = null;
            }
            if (coinSound != null) {
                coinSound.stop();
                coinSound.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
