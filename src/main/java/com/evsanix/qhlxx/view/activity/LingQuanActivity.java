/*
 * Shows the reward-task list from the server and runs each task's claim flow, checking whether a
 * promoted app was installed and how long it was used. Every onResume reloads the list through
 * refreshList, which rebuilds the rows in buildTaskList and binds each row's tap by task id and
 * state. The download task (id 27) and the trial tasks (ids 30 and 31) each register a
 * package-added receiver while an ad plays, remember the installed package, and report tickets and
 * usage times to the server. The trial tasks keep their state in static fields so onPause,
 * onResume and checkUsageReward can finish a check after the user returns from the other app.
 * Every reward dialog's completion callback calls onResume again, so the list and the pending
 * checks run once more.
 */
package com.evsanix.qhlxx.view.activity;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.view.BaseActivity;
import com.evsanix.qhlxx.view.WxLoginActivity;
import com.evsanix.qhlxx.view.activity.bdnews.BdNewsCustomListActivity;
import com.evsanix.qhlxx.view.activity.bdnews.BdNewsListActivity;
import com.evsanix.qhlxx.view.dialog.QianDaoDialog;
import com.evsanix.qhlxx.view.dialog.RewardDialog;
import com.evsanix.qhlxx.view.tabactivity.TabHomeActivity;
import com.evsanix.qhlxx.view.tabactivity.TabHomeSdkActivity;
import com.evsanix.qhlxx.view.tabactivity.TabSVideoActivity;
import com.evsanix.qhlxx.view.tabactivity.TabSVideoSdkAcitivity;
import com.fendasz.moku.planet.entity.MokuOptions;
import com.fendasz.moku.planet.helper.MokuHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

import ad.AdManager;
import n7.AppConfig;
import s7.HttpCallback;
import s7.HttpRequest;
import v7.AppUtils;

public class LingQuanActivity extends BaseActivity {
    /**
     * Receiver for the download task (id 27), registered in startDownloadTask once the click
     * ticket arrives. It records the first package installed while the ad runs and reports the
     * download. It then unregisters itself, so only one install is captured per registration.
     */
    public class InstallBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The data string has the form "package:com.example.app", so taking index 1 of the
            // split on ':' yields "com.example.app".
            String packageName = intent.getDataString().split(":")[1];

            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                installedPackage = packageName;
                // 上报已下载
                new HttpRequest(mActivity, null, "GET").execute("https://api.server.example/api/v2/videodown2/down?id=27", null);
                if(installReceiver!=null) {
                    mActivity.unregisterReceiver(installReceiver);
                    installReceiver = null;
                }
            }
        }
    }

    /**
     * Receiver for the trial tasks (30 and 31), registered in startTimedTask before the ad is
     * shown. It captures the installed package and the baseline that later usage times are
     * measured from, then unregisters itself.
     */
    private class TaskInstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String packageName = intent.getDataString().split(":")[1];

            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                pendingPackage = packageName;
                // Task 31 measures wall-clock time, so the baseline is now. Task 30 measures the
                // package's foreground total from usage stats, so the baseline is the total so
                // far. Later checks subtract startTime from the same kind of reading.
                startTime = taskType == 31 ? System.currentTimeMillis() : queryForegroundTime(pendingPackage);
                if(taskReceiver !=null){
                    mActivity.unregisterReceiver(taskReceiver);
                    taskReceiver = null;
                }
            }
        }
    }

    /**
     * The "one more step" dialog of tasks 30/31. It is built once in showWaitDialog and updated
     * after that. A non-null value also tells onPause that a trial check is still open.
     */
    private AlertDialog rewardDialog;
    private InstallBroadcastReceiver installReceiver;
    private TaskInstallReceiver taskReceiver;
    /**
     * Set when the click ticket for task 27 arrives and consumed in onAdEnd, so a reward request
     * can only follow an ad that really started.
     */
    private boolean ticketReady = false; //领取广告下载奖励激活判断广告已完成
    /**
     * Package caught by installReceiver during the task 27 ad. launchAppAndReport opens it, and
     * getAppLabel names it in the dialogs. It is cleared once the reward is paid or the pending
     * dialog is closed.
     */
    private String installedPackage = "";
    private String ticket = "";
    /**
     * Set only after the installed app has been launched from a task 27 dialog. The next onResume
     * consumes it to ask the server for the launch result.
     */
    private boolean pendingInstallCheck = false;
    /**
     * Ticket from the "start" call of task 27. checkTicketReward sends it back and does nothing
     * while it is empty.
     */
    private String launchTicket = "";
    /**
     * Which trial task (30 or 31) is in progress. It picks the timing method, the ad slot and the
     * wait-dialog wording.
     */
    private int taskType = 0;
    /**
     * These trial-task fields are static, so they outlive this activity instance. They must be
     * reset together (ticket, package, startTime) whenever a trial ends or is abandoned.
     */
    private static String pendingTicket = "";
    private static String pendingPackage = "";
    private static long startTime;
    /**
     * Task 31 keeps the sum of usage across sessions here, because each relaunch restarts
     * startTime at the current time.
     */
    private static long totalUsedTime;
    /**
     * Tells onResume that the user left to use the trial app, so checkUsageReward should report
     * usage on return.
     */
    private static boolean awaitingReturn;
    /** The countdowns of the rows on screen; a new list or the page's end cancels them. */
    private final List<CountDownTimer> rowTimers = new ArrayList<>();

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_lingquan2);

        setStatusBarFullTransparent(true);
        TextView statusBar = findViewById(R.id.statusbar);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        params.height = getStatusBarHeight();
        statusBar.setLayoutParams(params);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        findViewById(R.id.btn_back).setOnClickListener(view -> finishActivity(view));
    }

    private void finishActivity(View view) {
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // With task 30, the user may open the app by hand while the wait dialog is up. Flagging on
        // pause makes the next onResume measure usage even without launchTargetApp.
        if(rewardDialog!=null && taskType==30) awaitingReturn = true; //暂停时记住是否等待返回应用状态
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is reloaded on every resume, including calls made by the reward dialogs'
        // completion callbacks.
        refreshList();

        if(pendingInstallCheck) {
            // The flag is cleared before the request, so a later resume does not report the same
            // launch again.
            pendingInstallCheck = false;
            checkTicketReward();
        }

        checkUsageReward(); // 检查激活任务返回标记 和 二次确认标记
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers unregister and null themselves once they fire, so only ones still waiting
        // are removed here. This keeps them from outliving the activity.
        if(installReceiver!=null) {
            mActivity.unregisterReceiver(installReceiver);
            installReceiver = null;
        }
        if(taskReceiver!=null) {
            mActivity.unregisterReceiver(taskReceiver);
            taskReceiver = null;
        }
        for (CountDownTimer timer : rowTimers) timer.cancel();
    }

    /**
     * 上报试玩时长 在 onResume 调用
     */
    private void checkUsageReward(){
        // Runs once per return. The flag is cleared first, so the chained onResume from the reward
        // dialog cannot report twice.
        if(!awaitingReturn) return;
        awaitingReturn = false;
        // Task 31 adds this session's wall-clock time to earlier sessions. For example, startTime
        // 1,000,000 and now 1,030,000 give 30,000. With 25,000 already stored the report is
        // 55,000, which is kept for the next round. Task 30 reports the usage-stats total minus
        // the baseline taken at install.
        long time = taskType==31 ? System.currentTimeMillis() : queryForegroundTime(pendingPackage);
        time -= startTime;
        if(taskType==31){
            time += totalUsedTime;
            totalUsedTime = time;
        }
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> res) {
                // A "time" key means the server wants more usage, so the wait dialog is shown or
                // updated. Any other reply pays out and clears the trial state.
                if(res.containsKey("time")) { //显示任务要求
                    showWaitDialog(parseint(res.get("time")));
                }else{//发放奖励 并结束
                    if(rewardDialog!=null){
                        rewardDialog.dismiss();
                        rewardDialog = null;
                    }
                    startTime = 0;
                    pendingTicket = "";
                    pendingPackage = "";
                    // The "coupon" value goes through tostring and Float.parseFloat, so a missing
                    // or non-numeric value throws here.
                    RewardDialog.getInstance().show(mActivity, 0, parseint(res.get("coin")), 0, Float.parseFloat(tostring(res.get("coupon"))), "", "", new RewardDialog.Callback() {
                        @Override
                        public void onComplete() {
                            onResume();
                        }
                    });
                }
            }
        }).execute("https://api.server.example/api/v3/videodown3/index?id=" + taskType + "&ticket=" + pendingTicket + "&t=" + time + String.format("%02d",new Random().nextInt(99)) + AppConfig.userInfo.get("uuid"), null);
    }

    /**
     * 打开下载的APP返回后 检查下载任务奖励
     */
    private void checkTicketReward() {
        // Nothing has been launched yet for task 27, so there is nothing to check.
        if (strempty(launchTicket)) {
            return;
        }
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> res) {
                // No budget in the reply means the reward is final. Otherwise the pending dialog
                // shows the budget and played time and offers to relaunch the app.
                if (!res.containsKey("budget_coin")) {
                    installedPackage = "";
                    RewardDialog.getInstance().show(mActivity, 0, parseint(res.get("coin")), 0, Float.parseFloat(tostring(res.get("coupon"))), "", "", new RewardDialog.Callback() {
                        @Override
                        public void onComplete() {
                            onResume();
                        }
                    });
                } else {
                    showPendingRewardDialog(parseint(res.get("budget_coin")), parseint(res.get("budget_coupon")), parseint(res.get("time")));
                }
            }
        }).execute("https://api.server.example/api/v2/videodown2/end", "id=27&ticket=" + launchTicket);
    }

    /**
     * Fetches the task list and the coupon summary in one request. buildTaskList and
     * bindCouponView then render them from the same response.
     */
    private void refreshList() {
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> res) {
                buildTaskList(res);
                bindCouponView(res);
            }
        }).execute("https://api.server.example/api/v2/zhuan/coupon", null);
    }

    /**
     * 刷新列表显示
     * @param res
     */
    private void buildTaskList(ArrayMap<String, Object> res) {
        // Clears the old rows and cancels their countdowns, then inflates one row per item except
        // items with st 3. The row's look and tap depend on the item's id and its st state (0
        // open, 1 timed, anything else done).
        ArrayList items = (ArrayList) res.get("items");
        LinearLayout content = (LinearLayout) findViewById(R.id.content);
        content.removeAllViews();
        // Old timers must be cancelled before the list is replaced. A live timer would keep
        // writing to a removed row, and its onFinish would trigger another refresh.
        for (CountDownTimer timer : rowTimers) timer.cancel();
        rowTimers.clear();

        for (int i = 0; i < items.size(); i++) {
            ArrayMap<String, Object> item = (ArrayMap<String, Object>) items.get(i);
            int st = parseint(item.get("st"));
            int id = parseint(item.get("id"));
            if (st == 3) continue; // 不显示 st 为 3 的任务
            View view = View.inflate(mActivity, R.layout.listitem_task_by, null);

            // i counts every item in the response, including skipped st 3 items. The connector
            // styles therefore follow the item's position in the response, not the position of the
            // visible row.
            if (i == 1) {
                view.findViewById(R.id.line_up).setBackgroundResource(R.drawable.shape_line_p);
            }else if(i == items.size()-1){
                view.findViewById(R.id.line).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.line_up).setBackgroundResource(R.drawable.shape_line_p2);
            }

            // Id 10 uses its own section of the row layout and opens either QianDaoDialog or
            // login, whatever its state.
            if (id == 10) {
                setText(view, R.id.title_downapp, item.get("title"));
                setText(view, R.id.content_downapp, item.get("desc"));
                view.setOnClickListener(view1 -> openQianDaoOrWx(view1));
                ImageView icon = view.findViewById(R.id.icon_downapp);
                icon.setImageResource(st == 0 ? R.drawable.ic_download_1 : R.drawable.ic_download_2);
                view.findViewById(R.id.group_downapp).setVisibility(View.VISIBLE);
            } else {
                setText(view, R.id.title, item.get("title"));
                setText(view, R.id.desc, item.get("desc"));

                // A whole-number coupon shows as "+n" and hides its badge when n is 0. Any other
                // text (for example "0.5") fails the parse and is shown as is, visible whenever it
                // is non-empty.
                try {
                    int coupon = Integer.parseInt(tostring(item.get("coupon")));
                    setText(view, R.id.coupon_text, "+" + coupon);
                    view.findViewById(R.id.coupon).setVisibility(coupon > 0 ? View.VISIBLE : View.GONE);
                } catch (Exception ex) {
                    setText(view, R.id.coupon_text, item.get("coupon"));
                    view.findViewById(R.id.coupon).setVisibility(!strempty(item.get("coupon")) ? View.VISIBLE : View.GONE);
                }
                view.findViewById(R.id.icon_freq).setVisibility(item.containsKey("high") && parseint(item.get("high") )==1 ? View.VISIBLE : View.INVISIBLE);
                view.findViewById(R.id.content_freq).setVisibility(item.containsKey("high") && parseint(item.get("high") )==1 ?  View.VISIBLE : View.INVISIBLE);
                try {
                    int jinbi = Integer.parseInt(tostring(item.get("jinbi")));
                    setText(view, R.id.jinbi, "+" + jinbi);
                    view.findViewById(R.id.jinbi2).setVisibility(jinbi > 0 ? View.VISIBLE : View.GONE);
                } catch (Exception ex) {
                    setText(view, R.id.jinbi, item.get("jinbi"));
                    view.findViewById(R.id.jinbi2).setVisibility(!strempty(item.get("jinbi")) ? View.VISIBLE : View.GONE);
                }

                // The rate string "done$total" drives the progress bar. For example, "3$10" shows
                // "3/10" with max 10 and progress 3. Id 23 formats both numbers with
                // AppUtils.formatCount.
                if (!strempty(item.get("rate")) && tostring(item.get("rate")).contains("$")) {//进度条
                    String[] rates = tostring(item.get("rate")).split("\\$");
                    setText(view, R.id.progress_txt, id == 23 ? AppUtils.formatCount(parseint(rates[0])) + "/" + AppUtils.formatCount(parseint(rates[1])) : rates[0] + "/" + rates[1]);
                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
                    progressBar.setMax(parseint(rates[1]));
                    progressBar.setProgress(parseint(rates[0]));
                    view.findViewById(R.id.group_progress).setVisibility(View.VISIBLE);
                }
                // Only st 0 rows get the task-specific start action from bindTaskClick.
                if (st == 0) {
                    setText(view, R.id.btn_action, tostring(item.get("text")));
                    view.findViewById(R.id.btn_action).setBackgroundResource(R.drawable.shape_corner3);
                    view.findViewById(R.id.btn_action).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.btn_time).setVisibility(View.GONE);
                    bindTaskClick(id, view);
                } else if (st == 1) { // 倒计时
                    int time = parseint(item.get("time"));
                    // While time is positive the row just counts down and has no tap handler. When
                    // the timer finishes the list is refetched, and the server then decides the
                    // new state.
                    if (time > 0) {
                        CountDownTimer mDownTimer = new CountDownTimer(time * 1000L, 1000) {
                            @Override
                            public void onTick(long millis) {
                                // Adds 1000 ms to the remaining time before formatting it for the
                                // button.
                                setText(view, R.id.btn_action, AppUtils.formatCountdown((int) (millis + 1000)));
                            }

                            @Override
                            public void onFinish() {
                                refreshList();
                            }
                        };
                        mDownTimer.start();
                        rowTimers.add(mDownTimer);
                        view.findViewById(R.id.btn_action).setBackgroundResource(R.drawable.shape_time);
                        view.findViewById(R.id.btn_action).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.btn_time).setVisibility(View.GONE);
                    } else {
                        // A timed row whose time has run out can be claimed straight away through
                        // zhuan2/done.
                        view.setOnClickListener(view1 -> claimTimedReward(id, view1));
                        setText(view, R.id.btn_action, "去领取");
                        view.findViewById(R.id.btn_time).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.btn_action).setVisibility(View.GONE);
                    }
                } else {
                    // Rows in any other state get bindDoneTaskClick, which handles only some ids.
                    // For the rest the row stays without a tap handler.
                    bindDoneTaskClick(id, view);
                    setText(view, R.id.btn_action, tostring(item.get("text")));
                    view.findViewById(R.id.btn_action).setBackgroundResource(R.drawable.shape_time);
                    view.findViewById(R.id.btn_action).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.btn_time).setVisibility(View.GONE);
                }
                view.findViewById(R.id.line_up).setVisibility(View.VISIBLE);
            }
            content.addView(view);
        }
    }

    /**
     * 计时任务 领取奖励
     * @param id
     * @param view
     */
    private void claimTimedReward(int id, View view) {
        claimTask(id);
    }

    /**
     * 根据 type 绑定奖励任务
     */
    private void bindTaskClick(int id, View view) {
        // When the user is not logged in, every open task leads to login, so the switch below
        // applies only to logged-in users.
        if (!AppConfig.loggedIn) {
            view.setOnClickListener(view1 -> openWxLogin(view1));
            return;
        }
        switch (id) {
            case 5:
                view.setOnClickListener(view1 -> {
                });
                break;
            case 7:
                view.setOnClickListener(view1 -> openTabSVideo(view1));
                break;
            case 8:
                view.setOnClickListener(view1 -> openTabHome(view1));
                break;
            case 9:
                view.setOnClickListener(view1 -> claimVideoReward(view1));
                break;
            case 11:
            // Ids 6, 11 and 13 share the video-download flow. claimDownloadReward later maps each
            // id to its own ad slot.
            case 6:
            case 13:
                view.setOnClickListener(view1 -> openVideoDown(id, view1));
                break;
            case 14:
                view.setOnClickListener(view1 -> openDouyin(view1));
                break;
            case 15://语音红包
                view.setOnClickListener(view1 -> requestVoiceAdClick(view1));
                break;
            case 16://支付宝
                view.setOnClickListener(view1 -> openAliTask(view1));
                break;
            case 17://外卖
                view.setOnClickListener(view1 -> openWaiMai(view1));
                break;
            case 18://美团
                view.setOnClickListener(view1 -> openMeituanTask(view1));
                break;
            case 21:
                view.setOnClickListener(view1 -> openKankanDetail(view1));
                break;
            case 22:
                view.setOnClickListener(view1 -> openVideoNoFinish(view1));
                break;
            case 24: // 百度文章
                view.setOnClickListener(view1 -> openBdNews(view1));
                break;
            case 25: // 截图任务
                view.setOnClickListener(view1 -> openScreenshotTask(view1));
                break;
            case 26: // 穿山阅读文章
                view.setOnClickListener(view1 -> openCsjNews(view1));
                break;
            case 27: // 下载APP
                view.setOnClickListener(view1 -> startAdTask(view1));
                break;
            case 30: // 试玩APP
                view.setOnClickListener(view1 -> startTask30(view1));
                break;
            case 31: // 下载APP
                view.setOnClickListener(view1 -> startTask31(view1));
                break;
        }
    }

    /**
     * 根据 type 绑定任务(检查完成)
     * @param id
     * @param view
     */
    private void bindDoneTaskClick(int id, View view) {
        switch (id) {
            case 21:
                view.setOnClickListener(view1 -> openKankanDetailDone(view1));
                break;
            case 7:
                view.setOnClickListener(view1 -> openTabSVideoDone(view1));
                break;
            case 8:
                view.setOnClickListener(view1 -> openTabHomeDone(view1));
                break;
            case 14:
                view.setOnClickListener(view1 -> openDouyinDone(view1));
                break;
            case 18:
                view.setOnClickListener(view1 -> openMeituanTaskDone(view1));
                break;
            case 16:
                view.setOnClickListener(view1 -> openAliTaskDone(view1));
                break;
            case 26: // 穿山阅读 文章
                view.setOnClickListener(view1 -> openCsjNewsDone(view1));
                break;
            case 24: // 百度文章
                view.setOnClickListener(view1 -> openBdNewsFinish(view1));
                break;
            case 22:
                view.setOnClickListener(view1 -> openVideoFinish(view1));
                break;
            case 25: // 截图任务
                view.setOnClickListener(view1 -> openScreenshotTaskDone(view1));
                break;
        }
    }

    private void openWxLogin(View view) {
        startActivity(WxLoginActivity.class);
    }

    private void openTabSVideo(View view) {
        startActivity(AppConfig.sdkMode ? TabSVideoSdkAcitivity.class : TabSVideoActivity.class);
    }

    private void openTabHome(View view) {
        startActivity(AppConfig.sdkMode ? TabHomeSdkActivity.class : TabHomeActivity.class);
    }

    /**
     * Asks the server for a ticket, then shows ad slot 9 with it. The ad's own success result
     * supplies the coin and coupon values for the reward dialog.
     */
    private void claimVideoReward(View view) {
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> res) {
                AdManager.getInstance().showAd(mContext, 9, tostring(res.get("ticket")), new AdManager.AdCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> ads) {
                        updateuser();
                        refreshList();
                        RewardDialog.getInstance().show(mContext, 0, parseint(ads.get("reward")), 0, Float.parseFloat(tostring(ads.get("coupon"))), "", "", new RewardDialog.Callback() {
                            @Override
                            public void onComplete() {
                                onResume();
                            }
                        });
                    }
                });
            }
        }).execute("https://api.server.example/api/v2/zhuan/video", "type=2");
    }

    /***
     * id 10 条目点击
     * @param view
     */
    private void openQianDaoOrWx(View view) {
        startActivity(AppConfig.loggedIn ? QianDaoDialog.class : WxLoginActivity.class);
    }

    // type 22 isfinsh 为 true
    private void openVideoFinish(View view) {
        Intent intent = new Intent(mActivity, VideoActivity.class);
        intent.putExtra("isfinsh", true);
        startActivity(intent);
    }

    // type 22 isfinsh 为 false
    private void openVideoNoFinish(View view) {
        Intent intent = new Intent(mActivity, VideoActivity.class);
        intent.putExtra("isfinsh", false);
        startActivity(intent);
    }

    // type 24 百度文章 isfinsh 为 true
    private void openBdNewsFinish(View view) {
        Intent intent = new Intent(mActivity, AppConfig.customNewsEnabled ? BdNewsCustomListActivity.class : BdNewsListActivity.class);
        intent.putExtra("isfinsh", true);
        startActivity(intent);
    }

    // type 24 百度文章 isfinsh 为 false
    private void openBdNews(View view) {
        Intent intent = new Intent(mActivity, AppConfig.customNewsEnabled ? BdNewsCustomListActivity.class : BdNewsListActivity.class);
        intent.putExtra("isfinsh", false);
        startActivity(intent);
    }

    // 截图任务
    private void openScreenshotTaskDone(View view) {
        startScreenshotSdk();
    }

    // 截图任务
    private void openScreenshotTask(View view) {
        startScreenshotSdk();
    }

    private void openCsjNewsDone(View view) {
        startActivity(CsjNewsActivity.class);
    }

    private void openCsjNews(View view) {
        startActivity(CsjNewsActivity.class);
    }

    private void startTask30(View view) {
        startTimedTask(30);
    }

    private void startTask31(View view) {
        startTimedTask(31);
    }

    /**
     * Launches MokuHelper.startSdk for the screenshot task. The user is identified by the uuid,
     * and oaid is sent when present, with imei used otherwise. Any exception from building the
     * options or starting the SDK is only printed, so the tap then does nothing visible.
     */
    private void startScreenshotSdk() {
        try {
            MokuOptions options = new MokuOptions();
            options.putString("userId", tostring(AppConfig.userInfo.get("uuid")));
            options.putString("appId", "");
            options.putString("appSecret", "");
            if (!strempty(AppConfig.oaid)) {
                options.putString("oaid", AppConfig.oaid);
            } else {
                options.putString("imei", AppConfig.imei);
            }
            options.putInteger("cutInType", 0);
            options.putString("titleText", "截图任务");// 自定义标题
            options.putString("titleColor", "#1B4CCD"); // 自定义标题背景色
            options.putString("statusBarColor", "#1B4CCD");// 自定义状态栏颜色
            options.putString("titleBackColor", "#ffffff"); // 自定义标题后退图标颜色
            options.putString("titleTextColor", "#ffffff");// 自定义标题文字颜色
            MokuHelper.startSdk(mActivity, options);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 下载APP任务
     */
    private void startAdTask(View view) {
        showDownloadTaskDialog();
    }

    private void openAliTaskDone(View view) {
        // Opens whatever URL the server returns with ACTION_VIEW. When no app can handle it,
        // startActivity throws and the catch shows the install hint.
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> res) {
                try {
                    Uri uri = Uri.parse(tostring(res.get("url")));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception ex) {
                    AppUtils.showToast(mActivity, "请先安装支付宝App");
                }
            }
        }, "GET").execute("https://api.server.example/api/v2/zhuan/aliaaa", null);
    }

    private void openMeituanTaskDone(View view) {
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> res) {
                try {
                    Uri uri = Uri.parse(tostring(res.get("url")));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception ex) {
                    AppUtils.showToast(mActivity, "请先安装美团App");
                }
            }
        }, "GET").execute("https://api.server.example/api/v2/zhuan/mt", null);
    }

    private void openKankanDetailDone(View view) {
        Intent intent = new Intent(mActivity, DetailActivity.class);
        intent.putExtra("act", "kankan");
        startActivity(intent);
    }

    private void openAliTask(View view) {
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> res) {
                try {
                    Uri uri = Uri.parse(tostring(res.get("url")));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception ex) {
                    AppUtils.showToast(mActivity, "请先安装支付宝App");
                }
            }
        }, "GET").execute("https://api.server.example/api/v2/zhuan/aliaaa", null);
    }

    private void openMeituanTask(View view) {
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> res) {
                try {
                    Uri uri = Uri.parse(tostring(res.get("url")));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception ex) {
                    AppUtils.showToast(mActivity, "请先安装美团App");
                }
            }
        }, "GET").execute("https://api.server.example/api/v2/zhuan/mt", null);
    }

    private void openKankanDetail(View view) {
        Intent intent = new Intent(mActivity, DetailActivity.class);
        intent.putExtra("act", "kankan");
        startActivity(intent);
    }

    private void openDouyinDone(View view) {
        startActivity(WebDouYinActivity.class);
    }

    private void openDouyin(View view) {
        startActivity(WebDouYinActivity.class);
    }

    /**
     * Fetches the reward amounts for ids 6, 11 and 13 before showing their task dialog.
     */
    private void openVideoDown(int id, View view) {
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> res) {
                showVideoRewardDialog(id, res);
            }
        }, "GET").execute("https://api.server.example/api/v2/videodown/index?id=" + id, null);
    }

    private void openTabSVideoDone(View view) {
        startActivity(AppConfig.sdkMode ? TabSVideoSdkAcitivity.class : TabSVideoActivity.class);
    }

    private void openTabHomeDone(View view) {
        startActivity(AppConfig.sdkMode ? TabHomeSdkActivity.class : TabHomeActivity.class);
    }

    private void openWaiMai(View view) {
        startActivity(WaiMaiActivity.class);
    }

    private void bindCouponView(ArrayMap<String, Object> res) {
        // The "coupon" entry of the list response must be a map, or the cast fails. Its "tip"
        // field only decides whether the second line is visible, and "rate" uses the same
        // "done$total" format as the task rows.
        ArrayMap<String, Object> coupon = (ArrayMap<String, Object>) res.get("coupon");
        setText(R.id.coupon_tip, coupon.get("desc"));
        findViewById(R.id.coupon_two).setVisibility(strempty(coupon.get("tip")) ? View.INVISIBLE : View.VISIBLE);
        if (!strempty(coupon.get("rate")) && tostring(coupon.get("rate")).contains("$")) {
            String[] rates = tostring(coupon.get("rate")).split("\\$");
            setText(R.id.coupon_rate, rates[0] + "/" + rates[1]);
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.coupon_progress);
            progressBar.setMax(parseint(rates[1]));
            progressBar.setProgress(parseint(rates[0]));
        }
    }

    /**
     * Starts task 27: it resets the previous attempt's ticket and package, then shows ad slot 25.
     * Starting the ad fetches a click ticket and begins watching for installs. Ending the ad sends
     * that ticket to claim, but only if the ticket actually arrived.
     */
    private void startDownloadTask(final AlertDialog dialog) {
        ticketReady = false;
        ticket = "";
        this.installedPackage = "";
        AdManager.getInstance().showAd(mActivity, 25, "", new AdManager.AdCallback() {
            @Override
            public void onAdStart() {
                // onAdStart can fire more than once, and the empty check keeps a second click
                // request from replacing the ticket.
                if (strempty(ticket)) {
                    new HttpRequest(mActivity, new HttpCallback() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> res) {
                            ticket = tostring(res.get("ticket"));
                            ticketReady = true;
                            // Only one install receiver is registered at a time, even when the ad
                            // restarts.
                            if (installReceiver == null) {
                                installReceiver = new InstallBroadcastReceiver();
                                IntentFilter filter = new IntentFilter();
                                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                                filter.addDataScheme("package");
                                mActivity.registerReceiver(installReceiver, filter);
                            }
                        }
                    }, "GET").execute("https://api.server.example/api/v2/videodown2/click?id=27", null);
                }
            }

            @Override
            public void onAdEnd() {
                if (ticketReady) { // 如果激活了广告才允许领取激活奖励
                    ticketReady = false; // 防止领取奖励点了多次
                    // Install watching stops at the end of the ad, so an install after this point
                    // is not captured.
                    if(installReceiver!=null) {
                        mActivity.unregisterReceiver(installReceiver);
                        installReceiver = null;
                    }
                    new HttpRequest(mActivity, new HttpCallback() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> res) { // 领取奖励
                            dialog.dismiss();
                            if (!res.containsKey("budget_coin")) {
                                installedPackage = "";
                                RewardDialog.getInstance().show(mActivity, 0, parseint(res.get("coin")), 0, Float.parseFloat(tostring(res.get("coupon"))), "", "", new RewardDialog.Callback() {
                                    @Override
                                    public void onComplete() {
                                        onResume();
                                    }
                                });
                            } else {
                                // A reply with a budget means part of the reward is held back
                                // until the installed app is used. showRewardDialog shows both the
                                // paid and the held amounts.
                                showRewardDialog(parseint(res.get("coin")), parseint(res.get("coupon")), parseint(res.get("budget_coin")), parseint(res.get("budget_coupon")), parseint(res.get("time")));
                            }
                        }
                    }).execute("https://api.server.example/api/v2/videodown2/index", "id=27&ticket=" + ticket); //激活任务
                    // Cleared right after the request is sent, so a repeated onAdEnd cannot claim
                    // with the same ticket.
                    ticket = "";
                } else {
                    AppUtils.showToast(mActivity, "请按要求完成任务");
                }
            }
        });
        // 激活上报任务
        new HttpRequest(mActivity, null, "GET").execute("https://api.server.example/api/v2/videodown2/index?id=27", null);
    }

    private void claimDownloadReward(int id, final AlertDialog rewardDialog, View view) {
        // Picks the ad slot by task id: 11 → 16, 13 → 20, any other id (here 6) → 11.
        AdManager.getInstance().showAd(mActivity, id == 11 ? 16 : (id == 13 ? 20 : 11), "", new AdManager.AdCallback() {
            // Ensures onAdEnd acts only once per ad, even if the SDK reports the end more than
            // once.
            private boolean started = false;

            @Override
            public void onAdEnd() {
                if (!started) {
                    started = true;
                    // The claim needs a non-empty AppConfig.ticket. It is cleared right after the
                    // request, so every ticket is used for one claim only.
                    if (!strempty(AppConfig.ticket)) {
                        new HttpRequest(mActivity, new HttpCallback() {
                            @Override
                            public void onSuccess(ArrayMap<String, Object> res) {
                                if (rewardDialog != null) {
                                    rewardDialog.dismiss();
                                }
                                refreshList();
                                RewardDialog.getInstance().show(mActivity, 0, parseint(res.get("coin")), 0, Float.parseFloat(tostring(res.get("coupon"))), "", "", new RewardDialog.Callback() {
                                    @Override
                                    public void onComplete() {
                                        onResume();
                                    }
                                });
                            }
                        }).execute("https://api.server.example/api/v2/videodown/index", "id=" + id + "&ticket=" + AppConfig.ticket);
                        AppConfig.ticket = "";
                    } else {
                        AppUtils.showToast(mActivity, "请按要求完成任务");
                    }
                }
            }
        });
    }

    /**
     * 下载APP任务 显示奖励弹框
     */
    private void showDownloadTaskDialog() {
        // Fetches the coin and coupon amounts for task 27 and shows them in a dialog that cannot
        // be cancelled. Its start button runs startDownloadTask with this dialog, which stays open
        // until the claim succeeds.
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> res) {
                AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
                Window window = dialog.getWindow();
                dialog.show();
                window.setContentView(R.layout.dialog_layout_reward);
                dialog.setCancelable(false);
                setText(window, R.id.coin_new, "+" + res.get("coin"));
                setText(window, R.id.coupon, "+" + res.get("coupon"));
                window.findViewById(R.id.btn_action).setOnClickListener(view -> onStartClick(dialog, view));
                window.findViewById(R.id.btn_cancel).setOnClickListener(view -> {
                    dialog.dismiss();
                });
                window.findViewById(R.id.btn_close).setOnClickListener(view -> {
                    dialog.dismiss();
                });
            }

            private void onStartClick(AlertDialog dialog, View view) {
                startDownloadTask(dialog);
            }
        }, "GET").execute("https://api.server.example/api/v2/videodown2/index?id=27", null); // 获取奖励金额信息
    }

    /**
     * 打开已下载的APP 并获取 ticket
     */
    private void launchAppAndReport(AlertDialog dialog) {
        // Any failure to launch installedPackage ends in the catch and the toast.
        // pendingInstallCheck and the start request only happen after a successful launch.
        try {
            startActivity(mActivity.getPackageManager().getLaunchIntentForPackage(this.installedPackage));
            pendingInstallCheck = true;
            new HttpRequest(mActivity, new HttpCallback() {
                @Override
                public void onSuccess(ArrayMap<String, Object> res) {
                    // Stores the launch ticket that checkTicketReward will send when the user
                    // comes back.
                    launchTicket = tostring(res.get("ticket"));
                    dialog.dismiss();
                }
            }, "GET").execute("https://api.server.example/api/v2/videodown2/start?id=27", null);
        } catch (Exception ex) {
            AppUtils.showToast(mActivity, "找不到该APP，请勿卸载");
        }
    }

    private void requestVoiceAdClick(View view) {

        requestVoiceAd();
    }

    /**
     * Starts the voice-ad chain: the server reply (with its ticket) goes to
     * VoiceAdRequestCallback, which loads the ad.
     */
    private void requestVoiceAd() {
        new HttpRequest(mActivity, new VoiceAdRequestCallback(this), "GET").execute("https://api.server.example/api/v2/voice/index", null);
    }

    /**
     * 下载任务 奖励弹框(带预算)
     * @param coin
     * @param coupon
     * @param budgetCoin
     * @param budgetCoupon
     * @param time
     */
    private void showRewardDialog(int coin, int coupon, int budgetCoin, int budgetCoupon, int time) {
        // Both buttons act on this dialog. The action button launches the installed app, and the
        // close button swaps in the pending dialog with the same budget values, so the held reward
        // stays visible.
        AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_layout_reward2);
        dialog.setCancelable(false);
        setText(window, R.id.jinbi2, "+" + coin);
        setText(window, R.id.coupon, "+" + coupon);
        setText(window, R.id.coin, "金币:" + budgetCoin);
        setText(window, R.id.coupon2, "提现券:" + budgetCoupon);
        setText(window, R.id.time, "已试玩" + time + "秒");
        setText(window, R.id.desc, "<b>领取说明：</b>点击下方按钮打开“<b><font color='#1B4CCD'>" + getAppLabel(this.installedPackage) + "</font></b>”<b>试玩60秒</b>以上，即可获得该奖励。");
        window.findViewById(R.id.btn_action).setOnClickListener(view -> launchFromRewardDialog(dialog, view));//领取奖励
        window.findViewById(R.id.btn_close).setOnClickListener(view -> claimPendingReward(dialog, budgetCoin, budgetCoupon, time, view));
    }

    /**
     * 下载任务 待领取奖励弹框
     * @param budgetCoin
     * @param budgetCoupon
     * @param time
     */
    private void showPendingRewardDialog(int budgetCoin, int budgetCoupon, int time) {
        // Reuses the reward2 layout but hides the instant-reward rows, leaving only the held
        // budget and the time played. Closing it clears installedPackage.
        AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_layout_reward2);
        dialog.setCancelable(false);
        window.findViewById(R.id.coin_new_group).setVisibility(View.GONE);
        window.findViewById(R.id.coupon_new_group).setVisibility(View.GONE);
        setText(window, R.id.title, "待领奖励");
        setText(window, R.id.coin, "金币:" + budgetCoin);
        setText(window, R.id.coupon2, "提现券:" + budgetCoupon);
        setText(window, R.id.time, "已试玩" + time + "秒");
        setText(window, R.id.desc, "<b>领取说明：</b>点击下方按钮打开“<b><font color='#1B4CCD'>" + getAppLabel(this.installedPackage) + "</font></b>”<b>试玩60秒</b>以上，即可获得该奖励。");
        window.findViewById(R.id.btn_action).setOnClickListener(view -> launchFromPendingDialog(dialog, view));//领取奖励
        window.findViewById(R.id.btn_close).setOnClickListener(view -> dismissPendingDialog(dialog, view));
    }

    private void claimPendingReward(AlertDialog rewardDialog, int budgetCoin, int budgetCoupon, int time, View view) {
        rewardDialog.dismiss();
        showPendingRewardDialog(budgetCoin, budgetCoupon, time);
    }

    private void launchFromRewardDialog(AlertDialog dialog, View view) {
        launchAppAndReport(dialog);
    }

    private void launchFromPendingDialog(AlertDialog rewardDialog, View view) {
        launchAppAndReport(rewardDialog);
    }

    private void dismissPendingDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
        this.installedPackage = "";
    }

    /**
     * 领取任务激活奖励
     * @param id
     */
    private void claimTask(int id) {
        // Claims a task through zhuan2/done and refreshes the list. The reply's "double", "redbag"
        // and "ticket" values go to RewardDialog.
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> res) {
                refreshList();
                RewardDialog.getInstance().show(mContext, parseint(res.get("double")), parseint(res.get("coin")), 0, Float.parseFloat(tostring(res.get("redbag"))), tostring(res.get("ticket")), "", new RewardDialog.Callback() {
                    @Override
                    public void onComplete() {
                        onResume();
                    }
                });
            }
        }).execute("https://api.server.example/api/v3/zhuan2/done", "id=" + id);
    }

    /**
     * 试玩APP 显示弹框
     * @param id 任务id
     * @param res 奖励信息
     */
    private void showVideoRewardDialog(int id, ArrayMap<String, Object> res) {
        try {
            // The reply can arrive after the page has started finishing. In that case no dialog is
            // built, since showing one would fail.
            if (mActivity.isFinishing()) {
                return;
            }
            AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_layout_usage);
            dialog.setCancelable(false);
            setText(window, R.id.coin_new, "+" + res.get("coin"));
            setText(window, R.id.coupon, "+" + res.get("coupon"));
            setText(window, R.id.task_title, "任务要求");
            setText(window, R.id.content, "点击下面按钮观看完整视频，并下载视频里面的APP试玩60秒，如果视频里不是APP则点进去体验60秒。");
            window.findViewById(R.id.btn_notice).setVisibility(View.VISIBLE);
            window.findViewById(R.id.btn_action).setOnClickListener(view -> claimDownloadReward(id, dialog, view));
            window.findViewById(R.id.btn_close).setOnClickListener(view -> closeVideoRewardDialog(dialog, view));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     *
     * 试玩APP任务 (type 30 / 31)
     *
     * @param type
     */
    private void startTimedTask(int type) {
        this.taskType = type;
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> res) {
                AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
                Window window = dialog.getWindow();
                dialog.show();
                window.setContentView(R.layout.dialog_layout_usage);
                dialog.setCancelable(false);
                setText(window, R.id.coin_new, "+" + res.get("coin"));
                setText(window, R.id.coupon, "+" + res.get("coupon"));
                setText(window, R.id.content, "点击下方按钮观看完整广告视频，再下载视频内推荐的APP并注册体验60秒以上，最后回到本页领取奖励。");
                setText(window, R.id.notice, "<font color='#FC0C0C'>注：</font>若无APP下载请重新开始任务");
                window.findViewById(R.id.notice).setVisibility(View.VISIBLE);
                window.findViewById(R.id.btn_notice).setVisibility(View.VISIBLE);
                window.findViewById(R.id.btn_action).setOnClickListener(view -> onStartClick(dialog, view));
                window.findViewById(R.id.btn_close).setOnClickListener(view -> onCancelClick(dialog, view));
            }

            private void onStartClick(AlertDialog dialog, View view) {
                // Task 30 reads foreground time from usage stats, so it needs usage access first.
                // Task 31 times with the clock and skips the check.
                if (taskType != 31 && !hasUsageAccess()) {
                    showPermissionDialog();//检测权限
                } else { // 观看激活广告
                    new HttpRequest(mActivity, new HttpCallback() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> res) {
                            pendingTicket = tostring(res.get("ticket"));
                            if (taskReceiver == null) {
                                taskReceiver = new TaskInstallReceiver();
                                IntentFilter filter = new IntentFilter();
                                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                                filter.addDataScheme("package");
                                mActivity.registerReceiver(taskReceiver, filter);
                            }
                            // Ad slot 30 is used for task 31 and 29 for task 30.
                            AdManager.getInstance().showAd(mActivity, taskType == 31 ? 30 : 29, "", new AdManager.AdCallback() {
                                @Override
                                public void onAdEnd() {
                                    if(taskReceiver !=null){
                                        mActivity.unregisterReceiver(taskReceiver);
                                        taskReceiver = null;
                                    }
                                    // An empty package means nothing was installed during the ad,
                                    // so no time can be reported.
                                    if (strempty(pendingPackage)) {
                                        AppUtils.showToast(mActivity, "请按要求完成任务");
                                    } else { // 上报试玩时长
                                        // Same measurement as checkUsageReward, but totalUsedTime
                                        // is overwritten instead of added to. Each new trial
                                        // therefore starts its running total from this first
                                        // reading.
                                        long time = taskType == 31 ? System.currentTimeMillis() : queryForegroundTime(pendingPackage);
                                        time -= startTime;
                                        totalUsedTime = time;
                                        new HttpRequest(mActivity, new HttpCallback() {
                                            @Override
                                            public void onSuccess(ArrayMap<String, Object> res) {
                                                dialog.dismiss();
                                                if(res.containsKey("time")) { //显示任务要求
                                                    showWaitDialog(parseint(res.get("time")));
                                                }else{//发放奖励
                                                    if(rewardDialog!=null){
                                                        rewardDialog.dismiss();
                                                        rewardDialog = null;
                                                    }
                                                    startTime = 0;
                                                    pendingTicket = "";
                                                    pendingPackage = "";
                                                    //发放奖励
                                                    RewardDialog.getInstance().show(mActivity, 0, parseint(res.get("coin")), 0, Float.parseFloat(tostring(res.get("coupon"))), "", "", new RewardDialog.Callback() {
                                                        @Override
                                                        public void onComplete() {
                                                            onResume();
                                                        }
                                                    });
                                                }
                                            }
                                        }).execute("https://api.server.example/api/v3/videodown3/index?id=" + taskType + "&ticket=" + pendingTicket + "&t=" + time + String.format("%02d",new Random().nextInt(99)) + AppConfig.userInfo.get("uuid"), null);
                                    }
                                }
                            });
                        }
                    }, "GET").execute("https://api.server.example/api/v3/videodown3/start?id=" + taskType, null);
                }
            }

            /**
             * 取消
             * @param dialog
             * @param view 这个控件
             */
            private void onCancelClick(AlertDialog dialog, View view) {
                // Cancelling drops the receiver and all static trial state, so a later onResume
                // has no package or ticket to report.
                dialog.dismiss();
                if(taskReceiver!=null){
                    mActivity.unregisterReceiver(taskReceiver);
                    taskReceiver = null;
                }
                startTime = 0;
                pendingTicket = "";
                pendingPackage = "";
            }
        }, "GET").execute("https://api.server.example/api/v3/videodown3/index?id=" + taskType, null);
    }

    private void openUsageSettings(AlertDialog dialog, View view) {
        startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)); // 跳转系统
        dialog.dismiss();
    }

    /**
     * 是否已开启使用情况访问权限
     * @return
     */
    private boolean hasUsageAccess() {
        AppOpsManager manager = (AppOpsManager) mActivity.getSystemService(Context.APP_OPS_SERVICE);

        // Up to KitKat usage access is treated as granted. On later versions only MODE_ALLOWED
        // counts, and MODE_DEFAULT, MODE_IGNORED and others return false.
        int mode = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT
                ? manager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), mActivity.getPackageName())
                : AppOpsManager.MODE_ALLOWED;
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    private void showPermissionDialog() {
        AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_layout_usage);
        dialog.setCancelable(false);

        setText(window, R.id.title, "开启系统权限");
        setText(window, R.id.btn_action, "立即开启");
        setText(window, R.id.usage_tip, "1、在列表中找到<b>“" + getString(R.string.app_name) + "”</b><br/>2、开启<b>允许查看使用情况</b>访问权限<br/>3、返回本APP完成任务");
        window.findViewById(R.id.usage_tip).setVisibility(View.VISIBLE);
        window.findViewById(R.id.btn_action).setOnClickListener(view -> openUsageSettings(dialog, view));
        window.findViewById(R.id.btn_cancel).setOnClickListener(view -> cancelPermissionDialog(dialog, view));
        window.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
        window.findViewById(R.id.btn_close).setOnClickListener(view -> closePermissionDialog(dialog, view));
    }

    /**
     * 查询当前包名前台停留时间
     * @param packageName
     * @return
     */
    private long queryForegroundTime(String packageName) {
        // Aggregates usage over the month before now and returns the total foreground milliseconds
        // of the package. A package with no entry gives 0, which is also the usual baseline for a
        // just-installed app.
        Calendar calendar = Calendar.getInstance();
        long endTime = calendar.getTimeInMillis(); // 当前时间
        calendar.add(Calendar.MONTH, -1);
        long beginTime = calendar.getTimeInMillis();// 一个月前时间
        UsageStatsManager manager = (UsageStatsManager) mActivity.getSystemService(Context.USAGE_STATS_SERVICE);
        Map<String, UsageStats> queryUsageStatsList = manager.queryAndAggregateUsageStats(beginTime, endTime);
        long time = 0;
        for (String key : queryUsageStatsList.keySet()) { // 遍历查询包名停留时间
            if (key.equals(packageName)) {
                UsageStats usageStats = queryUsageStatsList.get(key);
                if (usageStats != null) {
                    time = usageStats.getTotalTimeInForeground();
                }
            }
        }
        return time;
    }

    /**
     * 试玩时长不足时的提示弹框
     * @param time
     */
    private void showWaitDialog(int time) {
        // The fallback label stays when the package cannot be found.
        String title = "刚才下载的APP";
        try {
            PackageManager packageManager = mActivity.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pendingPackage, PackageManager.GET_META_DATA);
            title = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException ex) {
        }
        String desc;
        // 60 minus the server's "time" is the amount still required. For example, time 25 shows
        // "35秒". Task 30 asks the user to open the app themselves, while task 31 points to the
        // button.
        if (taskType == 30) {
            desc = "1、打开<b>“" + title + "”</b>并注册<br/>2、完成注册后体验<font color='#f32626'>" + (60 - time) + "秒</font>";
        } else {
            desc = "1、点击下方按钮打开<b>“" + title + "”</b><br/>2、完成注册后体验<font color='#f32626'>" + (60 - time) + "秒</font>";
        }
        // An open dialog is only updated, so repeated short reports reuse the same dialog instead
        // of stacking new ones.
        if(rewardDialog != null) {
            setText(rewardDialog.getWindow(), R.id.task_desc, desc);
        }else{
            rewardDialog = new AlertDialog.Builder(mActivity).create();
            Window window = rewardDialog.getWindow();
            rewardDialog.show();
            window.setContentView(R.layout.dialog_layout_usage);
            rewardDialog.setCancelable(false);
            setText(window, R.id.title, "还差一步◎即可领奖");
            setText(window, R.id.btn_action, "前往注册并体验");
            setText(window, R.id.btn_cancel, "放弃奖励");
            setText(window, R.id.task_desc, desc);
            window.findViewById(R.id.app_Icon).setVisibility(View.VISIBLE);
            window.findViewById(R.id.btn_action).setOnClickListener(view -> launchTargetApp(view));
            window.findViewById(R.id.btn_cancel).setOnClickListener(view -> giveUpReward(view));
            window.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
            window.findViewById(R.id.btn_close).setOnClickListener(view -> closeRewardDialog(view));
        }
    }

    /**
     * Drops the dialog and the static trial state. rewardDialog becomes null, so onPause no longer
     * flags a return.
     */
    private void giveUpReward(View view) {
        rewardDialog.dismiss();
        rewardDialog = null;
        startTime = 0;
        pendingTicket = "";
        pendingPackage = "";
    }

    private void closeRewardDialog(View view) {
        rewardDialog.dismiss();
        rewardDialog = null;
        startTime = 0;
        pendingTicket = "";
        pendingPackage = "";
    }

    private void launchTargetApp(View view) {
        // Set before launching, so the usage report runs when the user comes back. It is reset in
        // the catch if the launch fails.
        awaitingReturn = true; // 设置返回后已经下载app标志
        // Task 31 restarts its clock on every launch, and the finished session is then added to
        // totalUsedTime on return. Task 30 keeps the baseline taken at install.
        if(taskType == 31) {
            startTime = System.currentTimeMillis();
        }
        try {
            startActivity(mActivity.getPackageManager().getLaunchIntentForPackage(pendingPackage)); // 带包名跳转 并且计时
        } catch (Exception ex) {
            awaitingReturn = false;
            AppUtils.showToast(mActivity, "找不到该APP，请勿卸载");
        }
    }

    private static void closeVideoRewardDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    private static void cancelPermissionDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    private static void closePermissionDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * 根据包名获取应用名称
     * @param packageName
     * @return
     */
    public String getAppLabel(String packageName) {
        PackageManager packageManager = mActivity.getPackageManager();
        String appName = "刚才下载的APP";
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            appName = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return appName;
    }
}
