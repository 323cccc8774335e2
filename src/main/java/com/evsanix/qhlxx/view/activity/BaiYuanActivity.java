/*
 * Runs a cash-reward campaign screen: a progress bar toward a cash target with an expiry
 * countdown, login and other task lists, a paged reward log, and auto-scrolling withdrawal
 * marquees. loadRewardInfo is the central fetch; on success it starts loadLogs(true) and
 * loadWithdrawRecords, renders both task lists and restarts the countdown. Claiming a task or
 * ticket, the countdown ending and the expired dialog's buttons all call loadRewardInfo again, so
 * every refresh also reloads the log from page 1. The log ListView sits inside a CustomScrollView,
 * and its scroll listener and touch listener share listScrollOffset and listScrolled to decide
 * whether the outer container may intercept touches. The flags ticketRequesting and taskRequesting
 * are -1 when idle and 0 while a request is in flight, which blocks repeated taps, and onDestroy
 * cancels the three timers.
 */
package com.evsanix.qhlxx.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.view.BaseActivity;
import com.evsanix.qhlxx.view.custom.CustomScrollView;
import com.evsanix.qhlxx.view.dialog.ShareDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ad.AdManager;

import s7.HttpCallback;
import s7.HttpRequest;

import v7.AppUtils;

/**
 * The content view comes from onLoadContentView and all widgets are wired in onLoad; both override
 * hooks of BaseActivity.
 */
public class BaiYuanActivity extends BaseActivity {
    private ListView logList;
    private View footerView;
    private CustomScrollView scrollContainer;

    /**
     * Starts at 1 and is reset to 1 by loadLogs(true); onScrollStateChanged only advances it when
     * the previous load did not fail, so a failed page is requested again with the same number.
     */
    private int page = 1;//页码
    private int pageSize = 15;//每页size
    /**
     * Set from whether the last page came back full: with pageSize 15, a page of 15 rows gives
     * true and a page of 9 gives false, which stops further paging.
     */
    private boolean hasMore = false;//是否有更多
    private boolean loadFailed = false;//是否加载失败
    /**
     * Prevents overlapping page requests; both the success and the error callback of loadLogs
     * clear it.
     */
    private boolean loadingMore = false;//是否正在加载更多

    private float touchDownY = 0f;//容器滑动参数：按下的Y坐标
    private float touchMoveY = 0f;//容器滑动参数：移动的Y坐标
    /**
     * Pixels the log list has scrolled past its top, recomputed on every onScroll; 0 means the
     * list is at its top.
     */
    private int listScrollOffset = 0;//容器滑动参数：列表应该偏移的像素
    /**
     * Stays true after the list has moved, so that the next touch at offset 0 hands interception
     * back to the outer container.
     */
    private boolean listScrolled = false;//容器滑动参数：列表是否已经滑动了一部分

    /**
     * Rows of the reward log; getView reads the title, category and coin keys from each map.
     */
    private List<ArrayMap<String, Object>> logData = new ArrayList<>();//读取的列表数据
    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return logData.size();
        }

        @Override
        public Object getItem(int position) {
            // Neither getItem nor getItemId is used anywhere in this activity; getView reads rows
            // straight from logData.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("CheckResult")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; a new row is inflated only when convertView is null.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_baiyuan_log, null);
            }
            // An empty logData returns the blank row without indexing into the list.
            if (logData.size() == 0) { return convertView; }

            ArrayMap<String, Object> item = logData.get(position);
            setText(convertView, R.id.title, item.get("title"));
            setText(convertView, R.id.sub_title, item.get("category"));
            setText(convertView, R.id.coin, item.get("coin") + "元");

            return convertView;
        }
    };//数据适配器

    /**
     * Stays -1 until the first reward response; only 0 (request a ticket) and 2 (show a toast)
     * react in onRewardButtonClick, and any other value makes the button do nothing.
     */
    private int rewardButtonState = -1;//顶部提现按钮，0领取福利券，2明/后天再来
    private int ticketRequesting = -1;//领取福利券请求状态，-1未请求，0请求中

    /**
     * One list feeds both the middle marquee adapter and the coin dialog adapter;
     * loadWithdrawRecords replaces its contents wholesale.
     */
    private List<ArrayMap<String, Object>> marqueeData = new ArrayList<>();//中间、弹窗提现列表
    private Timer marqueeTimer;//中间提现列表滚动
    private Timer dialogMarqueeTimer;//弹窗提现列表滚动
    private ListView marqueeList;//轮播列表
    private ListView dialogList;//弹窗列表

    /**
     * At most one countdown runs, because startCountDown cancels the previous one before creating
     * another.
     */
    private CountDownTimer countDownTimer;//顶部倒计时

    /**
     * Shared by onTaskItemClick and onLoginTaskClick, so only one task claim of either kind can be
     * in flight at a time.
     */
    private int taskRequesting = -1;//领取任务奖励请求状态，-1未请求，0请求中

    //主体渲染
    @Override
    protected void onLoad(Bundle savedInstanceState) {
        // The placeholder is given the status bar's height so that content starts below the
        // transparent status bar.
        setStatusBarFullTransparent(false);
        TextView placeholder = findViewById(R.id.status_height_placeholder);//沉浸式占位符
        RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) placeholder.getLayoutParams();
        pp.height = getStatusBarHeight();
        placeholder.setLayoutParams(pp);

        findViewById(R.id.btn_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.btn_rules).setOnClickListener(this::showRulesDialog);
        this.scrollContainer = findViewById(R.id.scroll_container);

        logList = findViewById(R.id.list);
        logList.setVerticalFadingEdgeEnabled(false);
        logList.setVerticalScrollBarEnabled(false);
        logList.setSelector(new ColorDrawable(Color.TRANSPARENT));

        //底部加载状态
        footerView = View.inflate(mContext, R.layout.item_baiyuan_log_footer, null);
        // The footer stays hidden until the first log response or error, which then sets its state
        // text.
        footerView.setVisibility(View.GONE);
        logList.addFooterView(footerView);

        logList.setAdapter(listAdapter);
        //滚动监听
        logList.setOnScrollListener(new ListView.OnScrollListener() {
            // Height and top of the row at one adapter position, cached whenever that row is the
            // first visible one.
            class ItemInfo {
                int height = 0;
                int top = 0;
            }

            // Keyed by adapter position; only positions that have been first visible get an entry.
            private SparseArray itemInfos = new SparseArray<ItemInfo>(0);
            private int firstVisibleItem = 0;

            //计算滚动偏移
            private int computeScrollOffset() {
                // Sums the heights of all recorded rows above the first visible one, then
                // subtracts that row's top, which is negative while it is partly scrolled off.
                // Example: rows 0 and 1 recorded at 70px each, with row 2 first visible at top
                // -20, give 140 - (-20) = 160. Rows never recorded count as 0.
                int height = 0;
                for (int i = 0; i < firstVisibleItem; i++) {
                    ItemInfo info = (ItemInfo) itemInfos.get(i);
                    height += info != null ? info.height : 0;
                }
                ItemInfo info = (ItemInfo) itemInfos.get(firstVisibleItem);
                if (info == null) { info = new ItemInfo(); }
                height -= info.top;
                return height;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.firstVisibleItem = firstVisibleItem;
                // Child 0 is the first visible row; it is null while the list has no children yet,
                // and then nothing is measured.
                View scrollView = view.getChildAt(0);
                if(scrollView == null) return;
                ItemInfo info = (ItemInfo) itemInfos.get(firstVisibleItem);
                if (info == null) { info = new ItemInfo(); }
                info.height = scrollView.getHeight();
                info.top = scrollView.getTop();
                // append replaces an existing entry under the same key, so each position keeps its
                // latest size and top.
                itemInfos.append(firstVisibleItem, info);
                listScrollOffset = computeScrollOffset();
                if (listScrollOffset > 0) {
                    //列表已经滚动了，后面让外层的滚动禁束
                    listScrolled = true;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is requested only when scrolling has stopped, no load is running,
                // the server reported more rows, and the last position is visible. getCount
                // includes the footer, so in practice the footer has to be on screen.
                if (scrollState == SCROLL_STATE_IDLE &&
                        !loadingMore &&
                        hasMore &&
                        view.getLastVisiblePosition() == view.getCount() - 1) {
                    loadingMore = true;
                    // After a failure the page number is kept, so this call retries the same page.
                    if (!loadFailed) {
                        page++;
                    }
                    loadLogs(false);
                }
            }
        });
        // The touch listener runs alongside the scroll listener and uses the offset that the
        // scroll listener computed.
        logList.setOnTouchListener(this::onScrollTouch);

        //领取福利券点击
        findViewById(R.id.btn_get_ticket).setOnClickListener(this::onRewardButtonClick);

        AppUtils.initStatusBar(mContext);

        // The marquee is set up before any records arrive; its adapter reports 0 rows until
        // loadWithdrawRecords fills marqueeData.
        initMarquee();
        loadRewardInfo();
    }

    //#region 数据请求

    //福利券
    private void loadRewardInfo() {
        new HttpRequest(mContext, new HttpCallback() {
            //loadRewardInfo
            @Override
            public void onSuccess(ArrayMap<String, Object> responseData) {
                // Logs and withdrawal records are requested only after reward info succeeds, so
                // every refresh also reloads the log from page 1.
                loadLogs(true);
                loadWithdrawRecords();
                // The listener captures this response, so the progress dialog always shows the
                // values from the latest refresh.
                findViewById(R.id.btn_progress).setOnClickListener(v -> onCoinClick(responseData, v));
                findViewById(R.id.btn_progress).setVisibility(View.VISIBLE);
                setText(R.id.coin, responseData.get("coin"));
                setText(R.id.next_tip, "仅差" + responseData.get("diff_coin") + "可提现");
                ProgressBar pb = findViewById(R.id.progress);
                // With a max of 10000 and progress set to coin×100, a coin value of 100 fills the
                // bar; for example, coin 37.5 gives 3750 of 10000.
                pb.setMax(10000);
                pb.setProgress((int) (Double.parseDouble(tostring(responseData.get("coin"))) * 100));
                TextView nextTip = findViewById(R.id.next_tip);
                LinearLayout.LayoutParams nextTipPP = (LinearLayout.LayoutParams) nextTip.getLayoutParams();
                // Moves the tip along a 186dp track in proportion to coin out of 100; for example,
                // coin 50 gives a margin of 93dp.
                nextTipPP.leftMargin = (int) (diptopx(186) * (Double.parseDouble(tostring(responseData.get("coin"))) / 100));
                nextTip.setLayoutParams(nextTipPP);

                rewardButtonState = parseint(responseData.get("btn_st"));
                // The button shows the num value only in state 0; otherwise the text is cleared
                // and the other background is used.
                setText(R.id.btn_get_ticket, rewardButtonState == 0 ? responseData.get("num") : "");
                findViewById(R.id.btn_get_ticket).setBackgroundResource(
                        rewardButtonState == 0 ? R.drawable.baiyuan_get_ticket : R.drawable.baiyuan_ok);
                // Status 0 or 1 means the countdown is running, with time given in seconds, and
                // status 1 also opens the full-amount dialog; any other status is treated as
                // expired.
                int timeSt = parseint(responseData.get("status"));
                if (timeSt == 0 || timeSt == 1) {
                    //剩余时间
                    setText(R.id.time, AppUtils.formatCountdown(parseint(responseData.get("time")) * 1000) + "后现金失效");
                    startCountDown(parseint(responseData.get("time")));
                    if (timeSt == 1) {
                        //满额提示弹窗
                        showCoinDialog(tostring(responseData.get("coin")));
                    }
                } else {
                    //提现失效
                    setText(R.id.time, "现金失效");
                    showExpiredDialog();
                }
                //登录任务
                renderLoginTasks((List<ArrayMap<String, Object>>) responseData.get("task_login"));
                //task_zhuan 任务
                renderZhuanTasks((List<ArrayMap<String, Object>>) responseData.get("task_zhuan"));
                // The loading indicator is hidden on the success, failure and error paths alike.
                AppUtils.hideLoading();
            }

            @Override
            public void onFailure() {
                AppUtils.hideLoading();
            }

            @Override
            public void onError(ArrayMap<String, Object> data, Context httpContext) {
                super.onError(data, httpContext);
                AppUtils.hideLoading();
            }

            private void onCoinClick(ArrayMap<String, Object> responseData, View view) {
                // Parses the same coin values that the main bar used, so the dialog's bar matches
                // the page.
                showProgressDialog(
                        tostring(responseData.get("coin")),
                        tostring(responseData.get("diff_coin"))
                );
            }
        }, "GET").execute("https://app-server.example/api/v2/reward/help2/index", null);
    }

    //提现列表
    private void loadWithdrawRecords() {
        new HttpRequest(mContext, new HttpCallback() {
            //loadWithdrawRecords
            @Override
            public void onSuccess(ArrayMap<String, Object> responseData) {
                // Records replace those in the list shared by the middle marquee and the coin
                // dialog, so both adapters are refreshed.
                marqueeData.clear();
                // The server list under data replaces the previous records rather than adding to
                // them.
                marqueeData.addAll((List<ArrayMap<String, Object>>) responseData.get("data"));
                // dialogList stays null until showCoinDialog has run once, so the dialog adapter
                // is refreshed only if that dialog was built.
                if (dialogList != null) {
                    ((BaseAdapter) dialogList.getAdapter()).notifyDataSetChanged();
                }
                if (marqueeList != null) {
                    ((BaseAdapter) marqueeList.getAdapter()).notifyDataSetChanged();
                    // The marquee becomes visible only once records have arrived.
                    marqueeList.setVisibility(View.VISIBLE);
                }
            }
        }, "GET").execute("https://app-server.example/api/v2/reward/help2/tx", null);
    }

    //记录
    private void loadLogs(boolean freshing) {
        // page also drives the URL and the first-page check in onSuccess, so resetting it here
        // makes this a full reload.
        if (freshing) { this.page = 1; }
        new HttpRequest(mContext, new HttpCallback() {
            //loadLogs
            @Override
            public void onSuccess(ArrayMap<String, Object> responseData) {
                loadFailed = false;
                // The first page scrolls to the top, clears old rows and re-enables paging; later
                // pages are only appended.
                if (page == 1) {
                    logList.setSelection(0);
                    logData.clear();
                    BaiYuanActivity.this.hasMore = true;
                }
                List<ArrayMap<String, Object>> listData = (List<ArrayMap<String, Object>>) responseData.get("data");
                logData.addAll(listData);
                // A short final page ends paging; an exact multiple of 15 needs one more, empty
                // request before hasMore turns false.
                BaiYuanActivity.this.hasMore = listData.size() == pageSize;
                // The footer reports an empty list, more rows to come, or the end of the list.
                if (logData.size() == 0) {
                    setText(footerView, R.id.state_text, "暂无数据");
                } else {
                    setText(footerView, R.id.state_text, hasMore ? "加载中..." : "已无更多数据");
                }
                footerView.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams logListPP = (LinearLayout.LayoutParams) logList.getLayoutParams();
                // Sizes the list to its content: 60dp for the footer plus 70dp per row, capped at
                // 500dp. For example, 3 rows give 270dp, while 7 rows give 550dp, capped to 500dp;
                // only past the cap does the list scroll inside the outer container.
                logListPP.height = Math.min(diptopx(60) + logData.size() * diptopx(70), diptopx(500));
                logList.setLayoutParams(logListPP);
                listAdapter.notifyDataSetChanged();
                // Cleared last, after the rows and footer are updated, so the next idle scroll may
                // page again.
                loadingMore = false;
            }

            @Override
            public void onError(ArrayMap<String, Object> data, Context httpContext) {
                super.onError(data, httpContext);
                // Marks the failure so that the next paging attempt keeps the current page number.
                loadFailed = true;
                setText(footerView, R.id.state_text, "加载失败");
                footerView.setVisibility(View.VISIBLE);
                listAdapter.notifyDataSetChanged();
                loadingMore = false;
            }
        }, "GET").execute("https://app-server.example/api/v2/reward/help2/logs?page=" + page + "&per_page=" + pageSize, null);
    }

    //任务项点击：去完成或领取奖励
    private void onTaskItemClick(int taskSt, int taskId, View view) {
        // Only state 0, which closes the activity, and state 2, which claims the reward, act; any
        // other state is ignored.
        switch (taskSt) {
            case 0://去完成
                finish();
                break;
            case 2://领取
                // A claim already in flight makes further taps return without a request.
                if (taskRequesting != -1) { return; }
                taskRequesting = 0;
                claimTask(taskId);
                break;
        }
    }

    //领取登录任务奖励
    private void onLoginTaskClick(ArrayMap<String, Object> item, View view) {
        // Uses the same guard as onTaskItemClick, so login and other task claims cannot overlap.
        if (taskRequesting != -1) { return; }
        taskRequesting = 0;
        claimTask(parseint(item.get("id")));
    }

    private void claimTask(int id) {
        // Success resets the flag, shows the reward dialog and refreshes the whole page; failure
        // and error only reset the flag.
        new HttpRequest(mContext, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> responseData) {
                taskRequesting = -1;
                showRewardDialog(
                        tostring(responseData.get("coin")),
                        tostring(responseData.get("diff_coin")),
                        tostring(responseData.get("sum_coin"))
                );
                loadRewardInfo();
            }

            @Override
            public void onFailure() {
                taskRequesting = -1;
            }

            @Override
            public void onError(ArrayMap<String, Object> data, Context httpContext) {
                super.onError(data, httpContext);
                taskRequesting = -1;
            }
        }, "GET").execute("https://app-server.example/api/v2/reward/help2/task?id=" + id, null);
    }
    //#endregion

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each Timer keeps running on its own thread until cancelled, so all three are stopped and
        // cleared here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (marqueeTimer != null) {
            marqueeTimer.cancel();
            marqueeTimer = null;
        }
        if (dialogMarqueeTimer != null) {
            dialogMarqueeTimer.cancel();
            dialogMarqueeTimer = null;
        }
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_baiyuan);
    }

    //关闭当前页面
    private void onBackClick(View view) {
        finish();
    }

    //提醒
    private void showRulesDialog(View btn) {
        // Opens a rules dialog through BaseActivity's showTipsDialog with a title, the rule text
        // and a single confirm label.
        showTipsDialog(
                "规则说明",
                "1.活动金额跟“我的金币”账户无关，累计到100元即可提现到微信钱包；<br/>" +
                        "2.用户在活动中可通过看视频、每天登录、做任务等方式获得金额；<br/>" +
                        "3.需要在页面规定时间内积累到100元，否则所积累的现金会失效并重新开始；<br/>" +
                        "4.禁止使用作弊或其它不正当手段刷取金额，一经发现收回已发现金，并追究相关责任。",
                "好的", true, null
        );
    }

    //禁止超出区域滚动列表
    @SuppressLint("ClickableViewAccessibility")
    private boolean onScrollTouch(View v, MotionEvent event) {
        // Records where the gesture started and where it currently is; their difference gives the
        // drag direction used below.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //按下
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                //滑动
                touchMoveY = event.getY();
                break;
            default:
                //离开
                break;
        }
        // The list is at its top, so the outer container may need to take the gesture back.
        if(this.listScrollOffset == 0){
            // The list has just returned to its top: the flag is cleared and the container may
            // intercept again.
            if(this.listScrolled){
                this.listScrolled = false;
                this.scrollContainer.requestDisallowInterceptTouchEvent(false);
            } else {
                //列表自己没有滚动
                if(this.scrollContainer.getScrollY() + this.scrollContainer.getHeight() == this.scrollContainer.getChildAt(0).getMeasuredHeight()){
                    this.scrollContainer.requestDisallowInterceptTouchEvent((touchMoveY - touchDownY) <= 0f);
                }
            }
        } else {
            //我有列表滚动
            this.listScrolled = true;
            this.scrollContainer.requestDisallowInterceptTouchEvent(true);
        }
        // Returning false leaves the event to the ListView's own scrolling.
        return false;
    }

    //渲染登录任务
    private void renderLoginTasks(List<ArrayMap<String, Object>> list) {
        LinearLayout taskEl = findViewById(R.id.task_login);
        taskEl.removeAllViews();
        // Splits the container width, minus 22dp, into five equal cells; for example, 362dp gives
        // (362 - 22) / 5 = 68dp each, in pixels.
        int width = (taskEl.getWidth() - diptopx(20 + 2)) / 5;
        for (ArrayMap<String, Object> item : list) {
            View dayView = View.inflate(this, R.layout.item_baiyuan_login_task, null);
            setText(dayView, R.id.money, item.get("jine"));
            setText(dayView, R.id.task_tip, item.get("txt"));
            // States 1 and 2 use the lighter colour and background. Any state above 0 swaps the
            // tip text for an icon: done for 1, open for 2, lock otherwise. Only state 3 gets a
            // click listener that claims the reward.
            int taskSt = parseint(item.get("st"));
            ((TextView) dayView.findViewById(R.id.money)).setTextColor(Color.parseColor((taskSt == 1 || taskSt == 2) ? "#FFD1B1" : "#FFD500"));
            ((TextView) dayView.findViewById(R.id.name)).setTextColor(Color.parseColor((taskSt == 1 || taskSt == 2) ? "#FFD1B1" : "#FFD500"));
            ((ImageView) dayView.findViewById(R.id.img_bg)).setImageResource(
                    (taskSt == 1 || taskSt == 2) ? R.drawable.baiyuan_login_read : R.drawable.baiyuan_login_default
            );
            if (taskSt > 0) {
                ((ImageView) dayView.findViewById(R.id.task_state)).setImageResource(
                        taskSt == 1 ? R.drawable.baiyuan_login_done :
                                (taskSt == 2 ? R.drawable.baiyuan_login_open : R.drawable.baiyuan_login_lock)
                );
                dayView.findViewById(R.id.task_tip).setVisibility(View.GONE);
                dayView.findViewById(R.id.task_state).setVisibility(View.VISIBLE);
                if (taskSt == 3) {
                    dayView.setOnClickListener(v -> onLoginTaskClick(item, v));
                }
            }
            taskEl.addView(dayView, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    //渲染 task_zhuan 任务
    private void renderZhuanTasks(List<ArrayMap<String, Object>> list) {
        LinearLayout taskEl = findViewById(R.id.task_zhuan);
        taskEl.removeAllViews();
        // Rows are stacked full width, and the first row hides its divider line.
        for (int i = 0; i < list.size(); i++) {
            ArrayMap<String, Object> item = list.get(i);
            View dayView = View.inflate(this, R.layout.item_baiyuan_zhuan_task, null);
            if (i == 0) {
                dayView.findViewById(R.id.line).setVisibility(View.GONE);
            }
            setText(dayView, R.id.title, item.get("title"));
            setText(dayView, R.id.desc, item.get("desc"));
            int taskSt = parseint(item.get("st"));
            int taskId = parseint(item.get("id"));
            // The task with id 8 always shows the wait icon and opens sharing. The others pick an
            // icon from st (0 go, 1 done, otherwise claim) and pass the captured state and id to
            // onTaskItemClick.
            if (taskId == 8) {
                ((ImageView) dayView.findViewById(R.id.task_state)).setImageResource(R.drawable.baiyuan_task_wait);
                dayView.setOnClickListener(this::openShare);
            } else {
                ((ImageView) dayView.findViewById(R.id.task_state)).setImageResource(
                        taskSt == 0 ? R.drawable.baiyuan_task_go :
                                (taskSt == 1 ? R.drawable.baiyuan_task_done : R.drawable.baiyuan_task_claim)
                );
                dayView.setOnClickListener(v -> onTaskItemClick(taskSt, taskId, v));
            }
            taskEl.addView(dayView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    //领取福利券
    private void onRewardButtonClick(View view) {
        // State 0 requests a ticket and state 2 shows a toast; the initial -1 and any other value
        // do nothing.
        if (rewardButtonState == 0) {
            requestTicketClick();
        } else if (rewardButtonState == 2) {
            showToast("明天继续");
        }
    }

    //请求领取福利券
    private void requestTicketClick() {
        // Works in two stages: the server returns a ticket, then AdManager shows an ad with it.
        // Only the ad callbacks, or a failed or erroring request, reset the flag.
        if (ticketRequesting != -1) { return; }
        ticketRequesting = 0;
        new HttpRequest(mContext, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> responseData) {
                AdManager.getInstance().showAd(mContext, 12, tostring(responseData.get("ticket")), new AdManager.AdCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> reportData) {
                        ticketRequesting = -1;
                        ArrayMap<String, Object> help2 = (ArrayMap<String, Object>) reportData.get("help2");
                        // The new button state is stored before showRewardDialog, because that
                        // dialog picks its action icon from rewardButtonState.
                        rewardButtonState = parseint(help2.get("btn_st"));
                        showRewardDialog(tostring(help2.get("coin")), tostring(help2.get("diff_coin")), tostring(help2.get("sum_coin")));
                        loadRewardInfo();
                    }

                    @Override
                    public void onAdEnd() {
                        ticketRequesting = -1;
                    }
                });
            }

            @Override
            public void onFailure() {
                ticketRequesting = -1;
            }

            @Override
            public void onError(ArrayMap<String, Object> data, Context httpContext) {
                super.onError(data, httpContext);
                ticketRequesting = -1;
            }
        }, "GET").execute("https://app-server.example/api/v2/reward/help2/click", null);
    }

    //分享
    private void openShare(View v) {
        // ShareDialog is started as an activity through an explicit Intent.
        Intent shareIntent = new Intent(mActivity, ShareDialog.class);
        startActivity(shareIntent);
    }

    //====弹窗们
    //初始化提现轮播
    @SuppressLint("ClickableViewAccessibility")
    private void initMarquee() {
        marqueeList = findViewById(R.id.marquee);
        marqueeList.setVerticalFadingEdgeEnabled(false);
        marqueeList.setVerticalScrollBarEnabled(false);
        marqueeList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        marqueeList.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Reporting Integer.MAX_VALUE rows makes the list look endless, and getView wraps
                // positions by modulo; for example, with 4 records, position 9 shows record 1.
                // Returning 0 for empty data keeps getView from taking a modulo by zero.
                return marqueeData.size() > 0 ? Integer.MAX_VALUE : 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_baiyuan_marquee, null);
                }
                ArrayMap<String, Object> item = marqueeData.get(position % marqueeData.size());
                setText(convertView, R.id.title,
                        "" + item.get("username") + item.get("title1") + "<font color='#fbe20f'>" + item.get("jine") + "元</font>");
                setText(convertView, R.id.item_time, item.get("time"));
                ImageView thumb = convertView.findViewById(R.id.thumb);
                RequestOptions thumbOptions = new RequestOptions();
                thumbOptions.transform(new CircleCrop());
                // The avatar load is skipped once the activity is finishing.
                if (!BaiYuanActivity.this.mActivity.isFinishing()) { Glide.with(mContext).load(item.get("avatar")).apply(thumbOptions).into(thumb); }
                return convertView;
            }
        });
        // Every touch is consumed, so the marquee moves only under the timer.
        marqueeList.setOnTouchListener((v, e) -> consumeTouch(v, e));
        //中间文本上下滑动
        marqueeTimer = new Timer();
        marqueeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(this::scrollStep);
            }

            private void scrollStep() {
                marqueeList.smoothScrollBy(diptopx(21), 500);
            }
        }, 0, 2000);
    }

    //显示滚动提示弹窗
    @SuppressWarnings("unchecked")
    @SuppressLint("ClickableViewAccessibility")
    private void showCoinDialog(String coin) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        Window window = dialog.getWindow();
        // setContentView on the window comes after show(), because AlertDialog installs its own
        // layout when first shown and would otherwise replace it.
        dialog.show();
        window.setContentView(R.layout.dialog_coin_full);
        // Not cancelable, so only the two buttons close it, and both stop the dialog timer.
        dialog.setCancelable(false);
        window.findViewById(R.id.btn_close).setOnClickListener(v -> onCoinDialogClose(dialog, v));
        setText(window, R.id.coin, coin);
        window.findViewById(R.id.btn_action).setOnClickListener(v -> onCoinDialogCancel(dialog, v));

        //弹窗列表
        dialogList = window.findViewById(R.id.list);
        dialogList.setVerticalFadingEdgeEnabled(false);
        dialogList.setVerticalScrollBarEnabled(false);
        dialogList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        dialogList.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Uses the same endless-count trick as the middle marquee, but reads the title and
                // done_date keys.
                return marqueeData.size() > 0 ? Integer.MAX_VALUE : 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_baiyuan_marquee2, null);
                }
                ArrayMap<String, Object> item = marqueeData.get(position % marqueeData.size());
                setText(convertView, R.id.title, item.get("title"));
                setText(convertView, R.id.item_time, item.get("done_date"));
                ImageView thumb = convertView.findViewById(R.id.thumb);
                RequestOptions thumbOptions = new RequestOptions();
                thumbOptions.transform(new CircleCrop());
                if (!BaiYuanActivity.this.mActivity.isFinishing()) {Glide.with(mContext).load(item.get("avatar")).apply(thumbOptions).into(thumb); }
                return convertView;
            }
        });
        dialogList.setOnTouchListener((v, e) -> consumeDialogTouch(v, e));
        //弹窗列表上下滑动
        if (dialogMarqueeTimer != null) dialogMarqueeTimer.cancel();
        dialogMarqueeTimer = new Timer();
        dialogMarqueeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(this::scrollStep);
            }

            private void scrollStep() {
                // Advances 80dp every 2000ms, on the same schedule as the middle marquee.
                dialogList.smoothScrollBy(diptopx(80), 500);
            }
        }, 0, 2000);
    }

    //关闭弹窗
    private void onCoinDialogClose(AlertDialog dialog, View v) {
        // Close and the action button behave the same: dismiss the dialog and stop the dialog
        // timer.
        dialog.dismiss();
        if (dialogMarqueeTimer != null) {
            dialogMarqueeTimer.cancel();
            dialogMarqueeTimer = null;
        }
    }

    //取消弹窗
    private void onCoinDialogCancel(AlertDialog dialog, View v) {
        dialog.dismiss();
        if (dialogMarqueeTimer != null) {
            dialogMarqueeTimer.cancel();
            dialogMarqueeTimer = null;
        }
    }

    //显示领取金币得福利提示弹窗
    private void showRewardDialog(String coin, String diffCoin, String sumCoin) {
        // Shows the coin just gained, the amount still missing and the total, with the same
        // show-then-setContentView order as the other dialogs.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_coin);
        dialog.setCancelable(false);
        window.findViewById(R.id.btn_close).setOnClickListener(v -> dismissRewardDialog(dialog, v));
        setText(window, R.id.coin, "恭喜获得" + coin + "元");
        setText(window, R.id.next_tip, "仅差<font color='#e22d1e'>" + diffCoin + "</font>元可提现");
        setText(window, R.id.total, sumCoin);
        ((ImageView) window.findViewById(R.id.btn_action)).setImageResource(
                rewardButtonState == 0 ? R.drawable.baiyuan_get_ticket_btn : R.drawable.baiyuan_ok
        );
        window.findViewById(R.id.btn_action).setOnClickListener(v -> onRewardDialogAction(dialog, v));
    }

    //关闭领取福利券得福利提示弹窗
    private static void dismissRewardDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    //显示现金到期提示弹窗
    private void showExpiredDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_coin_expire);
        dialog.setCancelable(false);
        window.findViewById(R.id.btn_close).setOnClickListener(v -> onExpiredDialogClose(dialog, v));
        window.findViewById(R.id.btn_action).setOnClickListener(v -> onExpiredDialogRetry(dialog, v));
    }

    //关闭金额失败查询最新数据
    private void onExpiredDialogClose(AlertDialog dialog, View v) {
        // Both buttons reload reward info; if the status is still expired, that reload opens this
        // dialog again.
        dialog.dismiss();
        loadRewardInfo();
    }

    //关闭金额失败重试
    private void onExpiredDialogRetry(AlertDialog dialog, View v) {
        dialog.dismiss();
        loadRewardInfo();
    }

    //显示领取进度弹窗
    private void showProgressDialog(String coin, String diffCoin) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_baiyuan_progress);
        dialog.setCancelable(false);
        window.findViewById(R.id.btn_close).setOnClickListener(v -> dismissProgressDialog(dialog, v));
        setText(window, R.id.next_tip, "仅差" + diffCoin + "可提现");
        ProgressBar pb = window.findViewById(R.id.progress);
        pb.setMax(10000);
        // Uses the same mapping as the main bar: coin×100 out of 10000.
        pb.setProgress((int) (Double.parseDouble(coin) * 100));
        TextView nextTip = window.findViewById(R.id.next_tip);
        RelativeLayout.LayoutParams nextTipPP = (RelativeLayout.LayoutParams) nextTip.getLayoutParams();
        // Adds a fixed 55dp offset to the proportional margin; for example, coin 50 gives 55 + 93
        // = 148dp.
        nextTipPP.leftMargin = diptopx(55) + (int) (diptopx(186) * (Double.parseDouble(coin) / 100));
        nextTip.setLayoutParams(nextTipPP);
        ((ImageView) window.findViewById(R.id.btn_action)).setImageResource(
                rewardButtonState == 0 ? R.drawable.baiyuan_get_ticket_btn : R.drawable.baiyuan_ok
        );
        window.findViewById(R.id.btn_action).setOnClickListener(v -> onProgressDialogAction(dialog, v));
    }

    //领取奖励得福利之后
    private void onRewardDialogAction(AlertDialog dialog, View v) {
        dialog.dismiss();
        // Only state 0 goes on to a ticket request; otherwise the button just closes the dialog.
        if (rewardButtonState == 0) {
            requestTicketClick();
        }
    }

    //领取福利券
    private void onProgressDialogAction(AlertDialog dialog, View v) {
        dialog.dismiss();
        if (rewardButtonState == 0) {
            requestTicketClick();
        }
    }

    //关闭领取进度弹窗
    private void dismissProgressDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    //消费触摸事件，禁止手动滑动
    private static boolean consumeTouch(View v, MotionEvent e) {
        // The action is examined but never changes the result; the method returns true, so every
        // touch is swallowed.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //按下
                break;
            case MotionEvent.ACTION_MOVE:
                //滑动
                break;
            default:
                //离开
                break;
        }
        return true;
    }

    private static boolean consumeDialogTouch(View v, MotionEvent e) {
        // Same as consumeTouch, used for the dialog list.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //按下
                break;
            case MotionEvent.ACTION_MOVE:
                //滑动
                break;
            default:
                //离开
                break;
        }
        return true;
    }

    //开始倒计时
    private void startCountDown(int timeSeconds) {
        // Any running countdown is cancelled first, so repeated refreshes never stack timers.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Ticks once a second for timeSeconds; onFinish calls loadRewardInfo, which either
        // restarts the countdown or shows the expired state.
        this.countDownTimer = new CountDownTimer(timeSeconds * 1000L, 1000) {
            @Override
            public void onTick(long untilMillis) {
                // Remaining milliseconds are shifted up by 1000 before formatting; for example,
                // 59,990ms left is formatted as 60,990.
                setText(R.id.time, AppUtils.formatCountdown((int) (untilMillis + 1000)) + "后现金失效");
            }

            @Override
            public void onFinish() {
                loadRewardInfo();
            }
        }.start();
    }
}
