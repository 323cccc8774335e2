/*
 * Drives a withdrawal screen: it loads a point list and a cash list of withdrawal amounts from the
 * server, lets the user pick one item per list, and submits the chosen amount to the same cash
 * endpoint. The flow runs onResume, then loadCashData, then renderPointList and renderCashList,
 * then selectPointItem or selectCashItem, then submitWithdraw, and a success or an ad reward
 * reloads the data. Before a withdrawal can be sent, a WeChat account must be bound through a
 * SendAuth request. The selected indexes, selectCount and the select-first flags are shared
 * between the click handlers and the reload, and a reload replays the remembered selection by
 * clicking the item views again.
 */
package com.evsanix.qhlxx.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.view.BaseActivity;
import com.evsanix.qhlxx.view.custom.CustomApplication;
import com.evsanix.qhlxx.view.dialog.QianDaoDialog;
import com.evsanix.qhlxx.view.dialog.RewardDialog;
import com.evsanix.qhlxx.view.tabactivity.TabTaskAcitivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import ad.AdManager;
import n7.AppConfig;
import s7.HttpCallback;
import s7.HttpRequest;

import v7.AppUtils;

import listener.ConfirmDialogListener;

/**
 * The result is set for the caller only when TabTaskAcitivity is open, so that screen can tell a
 * plain return from one that carries a "taskid".
 */
public class TiXianNewActivity extends BaseActivity {
    /**
     * Holds the "act" extra. When it equals "jinbi", the cash list is drawn into the "_1" layouts
     * and the first point item is selected on the next load; any other value uses the plain cash
     * layouts and preselects the first cash item.
     */
    private String type;
    /**
     * Set just before a WeChat auth request is sent, and cleared in onResume so the loading
     * indicator started for the bind is hidden when the user comes back.
     */
    private boolean bindPending = false;
    /**
     * Index of the selected item in cashItems and pointItems, or -1 when nothing is selected; each
     * index also matches the Integer tag of that item's view.
     */
    private int selectedCashIndex = -1, selectedPointIndex = -1;
    /**
     * Filled from "items_2" (cash) and "items_1" (points) on each load. Each map is read for
     * "jine", "badge", "num", "tip", "cond" and "cond_type".
     */
    private List<ArrayMap<String, Object>> cashItems = new ArrayList<>(), pointItems = new ArrayList<>();
    /**
     * One counter for both lists: each selection adds one, and a click on the item that is already
     * selected only clears it once the count has reached 3.
     */
    private int selectCount = 0;
    /**
     * When set, the next successful load selects index 0 of that list and then clears the flag; a
     * successful withdrawal sets the flag again for the list it used.
     */
    private boolean selectFirstCash = false, selectFirstPoint = false;
    private int signInDays = 0;
    /**
     * Cleared after the first successful load, so only that load starts selectCount at 2 instead
     * of 0.
     */
    private boolean firstLoad = true;

    public TiXianNewActivity() {
        // This default holds only until onLoad replaces it with the intent's "act" extra.
        type = "jinbi";
    }

    /**
     * Same exit as the toolbar back button in onBackClick.
     */
    @Override
    public void onBackPressed() {
        if (((CustomApplication) getApplicationContext()).isActivityOpen(TabTaskAcitivity.class)) {
            setResult(RESULT_CANCELED, new Intent());
        }
        finish();
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        findViewById(R.id.action_back).setOnClickListener(this::onBackClick);

        // "jinbi" selects the first point item on load; any other value selects the first cash
        // item.
        type = getIntent().getStringExtra("act");
        if (type.equals("jinbi")) {
            selectFirstPoint = true;
        } else {
            selectFirstCash = true;
        }

        findViewById(R.id.btn_detail).setOnClickListener(this::onDetailClick);
        findViewById(R.id.cash_withdraw_btn).setOnClickListener(this::onWithdrawCashClick);
        findViewById(R.id.cash_withdraw_btn1).setOnClickListener(this::onWithdrawCashAltClick);
        findViewById(R.id.point_withdraw_btn).setOnClickListener(this::onWithdrawPointClick);
        findViewById(R.id.bind_now).setOnClickListener(this::onBindWechatClick);
    }

    private void onBackClick(View view) {
        if (((CustomApplication) getApplicationContext()).isActivityOpen(TabTaskAcitivity.class)) {
            setResult(RESULT_CANCELED, new Intent());
        }
        finish();
    }

    /**
     * Opens DetailActivity with "act" set to "tixian".
     */
    private void onDetailClick(View view) {
        Intent intent = new Intent(mActivity, DetailActivity.class);
        intent.putExtra("act", "tixian");
        startActivity(intent);
    }

    /**
     * Cash withdrawal. Without a bound WeChat account (userInfo "has_wechat" not 1) it offers the
     * bind flow; otherwise it needs a selected cash item and submits pos 2 with that item's
     * "jine".
     */
    private void onWithdrawCashClick(View view) {
        if (parseint(AppConfig.userInfo.get("has_wechat")) != 1) {
            showTipsDialog("提示", "直接提现到您的微信钱包，请先绑定提现微信号", "去绑定", false, new ConfirmDialogListener() {
                @Override
                public void onConfirm(AlertDialog dialog) {
                    // If WeChat is not installed, the confirm dialog stays open and nothing is
                    // sent.
                    if (!AppUtils.ensureWechatInstalled(mContext, false, "绑定失败，请先安装微信")) {
                        return;
                    }
                    // Set before the request, because onResume uses the flag to hide the loading
                    // indicator when control comes back from WeChat.
                    bindPending = true;
                    AppUtils.showLoading(mContext);
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    // nextInt(899999999) returns 0 to 899999998, so adding 100000000 always gives
                    // a nine-digit number between 100000000 and 999999998. The same state is
                    // stored in AppConfig.wechatState.
                    req.state = AppConfig.wechatState = "qhlxx_bind_" + (new SecureRandom().nextInt(899999999) + 100000000);
                    AppUtils.getWxApi(mContext).sendReq(req);
                    dialog.dismiss();
                }

                @Override
                public void onCancel(AlertDialog dialog) {
                    dialog.dismiss();
                }
            });
        } else {
            // A cash item must be selected first; otherwise only a toast is shown.
            if (selectedCashIndex == -1) {
                showToast("请先选择提现金额");
            } else {
                submitWithdraw(2, tostring(cashItems.get(selectedCashIndex).get("jine")));
            }
        }
    }

    /**
     * The second cash button does the same as onWithdrawCashClick: it binds WeChat or submits pos
     * 2 for the selected cash item.
     */
    private void onWithdrawCashAltClick(View view) {
        if (parseint(AppConfig.userInfo.get("has_wechat")) != 1) {
            showTipsDialog("提示", "直接提现到您的微信钱包，请先绑定提现微信号", "去绑定", false, new ConfirmDialogListener() {
                @Override
                public void onConfirm(AlertDialog dialog) {
                    if (!AppUtils.ensureWechatInstalled(mContext, false, "绑定失败，请先安装微信")) {
                        return;
                    }
                    bindPending = true;
                    AppUtils.showLoading(mContext);
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = AppConfig.wechatState = "qhlxx_bind_" + (new SecureRandom().nextInt(899999999) + 100000000);
                    AppUtils.getWxApi(mContext).sendReq(req);
                    dialog.dismiss();
                }

                @Override
                public void onCancel(AlertDialog dialog) {
                    dialog.dismiss();
                }
            });
        } else {
            if (selectedCashIndex == -1) {
                showToast("请先选择提现金额");
            } else {
                submitWithdraw(2, tostring(cashItems.get(selectedCashIndex).get("jine")));
            }
        }
    }

    /**
     * Point withdrawal: it follows the same bind check as the cash buttons, but reads pointItems
     * and submits pos 1.
     */
    private void onWithdrawPointClick(View view) {
        if (parseint(AppConfig.userInfo.get("has_wechat")) != 1) {
            showTipsDialog("提示", "直接提现到您的微信钱包，请先绑定提现微信号", "去绑定", false, new ConfirmDialogListener() {
                @Override
                public void onConfirm(AlertDialog dialog) {
                    if (!AppUtils.ensureWechatInstalled(mContext, false, "绑定失败，请先安装微信")) {
                        return;
                    }
                    bindPending = true;
                    AppUtils.showLoading(mContext);
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = AppConfig.wechatState = "qhlxx_bind_" + (new SecureRandom().nextInt(899999999) + 100000000);
                    AppUtils.getWxApi(mContext).sendReq(req);
                    dialog.dismiss();
                }

                @Override
                public void onCancel(AlertDialog dialog) {
                    dialog.dismiss();
                }
            });
        } else {
            if (selectedPointIndex == -1) {
                showToast("请先选择提现金额");
            } else {
                submitWithdraw(1, tostring(pointItems.get(selectedPointIndex).get("jine")));
            }
        }
    }

    /**
     * Starts the WeChat bind directly with no confirm dialog. After loadCashData sees a bound
     * account, this button is given an empty handler instead.
     */
    private void onBindWechatClick(View view) {
        if (!AppUtils.ensureWechatInstalled(mContext, false, "绑定失败，请先安装微信")) {
            return;
        }
        bindPending = true;
        AppUtils.showLoading(mContext);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = AppConfig.wechatState = "qhlxx_bind_" + (new SecureRandom().nextInt(899999999) + 100000000);
        AppUtils.getWxApi(mContext).sendReq(req);
    }

    /**
     * Acts only when the user has not signed in today (signStatus 0). If QianDaoDialog is already
     * open under this screen, finishing returns to it; otherwise it is started.
     */
    private void onSignInRewardClick(int signStatus, View view) {
        if (signStatus == 0) {
            if (((CustomApplication) getApplicationContext()).isActivityOpen(QianDaoDialog.class)) {
                finish();
            } else {
                startActivity(QianDaoDialog.class);
            }
        }
    }

    /**
     * Each row of three items is followed by one task panel tagged "layout_task_" + index/3, and
     * this method fills that panel with the selected item's condition. For example, index 4 sits
     * in row 1 and uses "layout_task_1".
     */
    private void selectCashItem(LinearLayout container, ArrayMap<String, Object> item, float cashBalance,
                                int score, int signInDays, int signStatus, View clicked) {
        // The previous item is always cleared first, so at most one item and one panel show as
        // selected.
        if (selectedCashIndex > -1) {
            container.findViewWithTag("layout_task_" + selectedCashIndex / 3).setVisibility(View.GONE);
            container.findViewWithTag(selectedCashIndex).findViewById(R.id.item_checked).setVisibility(View.GONE);
            container.findViewWithTag(selectedCashIndex).findViewById(R.id.item_content).setBackgroundResource(R.drawable.bonus_default);
        }

        // It selects when a different item is clicked, or when the same item is clicked while
        // selectCount is under 3; otherwise it only clears the index. Example: after the first
        // load sets selectCount to 2, replaying a click on item 0 selects it and raises the count
        // to 3, and the user's next click on item 0 deselects it.
        if (selectedCashIndex != parseint(clicked.getTag()) || selectCount < 3) {
            selectCount = selectCount + 1;
            selectedCashIndex = parseint(clicked.getTag());
            clicked.findViewById(R.id.item_checked).setVisibility(View.VISIBLE);
            clicked.findViewById(R.id.item_content).setBackgroundResource(R.drawable.bonus_selected);

            // A panel is shown only for items with a "cond_type"; items without a condition show
            // no panel.
            if (!strempty(item.get("cond_type"))) {
                View taskLayout = container.findViewWithTag("layout_task_" + parseint(clicked.getTag()) / 3);
                // Measuring with unspecified specs (0) gives a measured width to use for the arrow
                // position.
                clicked.measure(0, 0);
                ImageView arrow = taskLayout.findViewById(R.id.arrow);
                LinearLayout.LayoutParams arrowLayoutParams = (LinearLayout.LayoutParams) arrow.getLayoutParams();
                // Centers the arrow under the clicked item, less diptopx(17). Example: an item
                // with left 300 and measured width 280 gives 300 + 140 - diptopx(17).
                arrowLayoutParams.leftMargin = clicked.getLeft() + clicked.getMeasuredWidth() / 2 - diptopx(17);
                arrow.setLayoutParams(arrowLayoutParams);

                ProgressBar progressBar = taskLayout.findViewById(R.id.progressBar);
                if ("jinbi".equals(item.get("cond_type"))) {
                    // ProgressBar takes only ints, so both amounts are multiplied by 100. Example:
                    // "jine" "0.3" gives max 30, and a balance of 0.12 gives progress 12.
                    progressBar.setMax((int) (Float.parseFloat(tostring(item.get("jine"))) * 100.0f));
                    progressBar.setProgress((int) (cashBalance * 100.0f));

                    setText(taskLayout, R.id.process, cashBalance + "/" + item.get("jine"));
                    setText(taskLayout, R.id.task_tips, "需<font color='#FC0C0C'>" + item.get("jine") +
                            "</font>元红包，当前有<font color='#FC0C0C'>" + cashBalance + "</font>元红包");
                    taskLayout.findViewById(R.id.check_sign_btn).setVisibility(View.GONE);
                } else if ("eliminate".equals(item.get("cond_type"))) {
                    // "eliminate" compares the score (from "eliminate_c") with "cond"; the
                    // remaining count is clamped at 0 so it never shows a negative number.
                    progressBar.setMax(parseint(item.get("cond")));
                    progressBar.setProgress(score);
                    setText(taskLayout, R.id.process, score + "/" + item.get("cond"));
                    setText(taskLayout, R.id.task_tips, "需过<font color='#FC0C0C'>" + item.get("cond") + "</font>关游戏并领取过关红包，还差" +
                            "<font color='#FC0C0C'>" + Math.max(parseint(item.get("cond")) - score, 0) + "</font>" + "关");
                    taskLayout.findViewById(R.id.check_sign_btn).setVisibility(View.GONE);
                } else {
                    // Any other cond_type is treated as a consecutive sign-in condition, and only
                    // this branch shows the sign-in button.
                    progressBar.setMax(parseint(item.get("cond")));
                    progressBar.setProgress(signInDays);
                    setText(taskLayout, R.id.process, signInDays + "/" + item.get("cond"));
                    setText(taskLayout, R.id.task_tips, "需连续签到<font color='#FC0C0C'>" + item.get("cond") + "天</font>，当前已连续签到<font color='#FC0C0C'>" + signInDays + "天</font>");
                    setText(taskLayout, R.id.check_sign_btn, signStatus == 0 ? "去签到" : "今日已签");
                    taskLayout.findViewById(R.id.check_sign_btn).setBackgroundResource(signStatus == 0 ? R.drawable.sign_btn_bg_to : R.drawable.sign_btn_bg_done);
                    // The listener captures the signStatus from the last load, so the button's
                    // action matches its label.
                    taskLayout.findViewById(R.id.check_sign_btn).setOnClickListener(v -> onSignInRewardClick(signStatus, v));
                    taskLayout.findViewById(R.id.check_sign_btn).setVisibility(View.VISIBLE);
                }
                taskLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // A repeated click after selectCount reaches 3 deselects the item; its view and panel
            // were already reset above.
            selectedCashIndex = -1;
        }
    }

    /**
     * Works like selectCashItem for the point list, but a panel is shown only for "jinbi"
     * conditions, which compare the point balance with "cond".
     */
    private void selectPointItem(LinearLayout container, ArrayMap<String, Object> item, int pointBalance, View clicked) {
        if (selectedPointIndex > -1) {
            container.findViewWithTag("layout_task_" + selectedPointIndex / 3).setVisibility(View.GONE);
            container.findViewWithTag(selectedPointIndex).findViewById(R.id.item_checked).setVisibility(View.GONE);
            container.findViewWithTag(selectedPointIndex).findViewById(R.id.item_content).setBackgroundResource(R.drawable.bonus_default);
        }

        if (selectedPointIndex != parseint(clicked.getTag()) || selectCount < 3) {
            selectCount = selectCount + 1;
            selectedPointIndex = parseint(clicked.getTag());
            clicked.findViewById(R.id.item_checked).setVisibility(View.VISIBLE);
            clicked.findViewById(R.id.item_content).setBackgroundResource(R.drawable.bonus_selected);

            // The strempty check comes before the "jinbi" comparison, so items with an empty or
            // missing cond_type never show a panel.
            if (!strempty(item.get("cond_type")) && "jinbi".equals(item.get("cond_type"))) {
                View taskLayout = container.findViewWithTag("layout_task_" + parseint(clicked.getTag()) / 3);
                clicked.measure(0, 0);
                ImageView arrow = taskLayout.findViewById(R.id.arrow);
                LinearLayout.LayoutParams arrowLayoutParams = (LinearLayout.LayoutParams) arrow.getLayoutParams();
                arrowLayoutParams.leftMargin = clicked.getLeft() + clicked.getMeasuredWidth() / 2 - diptopx(17);
                arrow.setLayoutParams(arrowLayoutParams);

                ProgressBar progressBar = taskLayout.findViewById(R.id.progressBar);
                progressBar.setMax(parseint(item.get("cond")));
                progressBar.setProgress(pointBalance);
                setText(taskLayout, R.id.process, pointBalance + "/" + item.get("cond"));
                setText(taskLayout, R.id.task_tips, "需<font color='#FC0C0C'>" + item.get("cond") +
                        "</font>金币，当前有<font color='#FC0C0C'>" + pointBalance + "</font>金币");
                taskLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Repeat click once selectCount has reached 3: the point item is deselected.
            selectedPointIndex = -1;
        }
    }

    private static void dismissDialog(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    /**
     * Close button of the result dialog. If closeOnly is true, it just dismisses. Otherwise it
     * fetches a ticket, shows an ad with that ticket, and on reward reloads the user and the lists
     * and then shows RewardDialog.
     */
    private void onRewardClick(boolean closeOnly, AlertDialog alertDialog, View view) {
        if (closeOnly) {
            alertDialog.dismiss();
        } else {
            // The ticket comes from a GET to the speed endpoint, and the dialog is dismissed only
            // after that call succeeds.
            new HttpRequest(mActivity, new HttpCallback() {
                @Override
                public void onSuccess(ArrayMap<String, Object> data) {
                    alertDialog.dismiss();
                    AdManager.getInstance().showAd(mActivity, 34, tostring(data.get("ticket")),
                            new AdManager.AdCallback() {
                                @Override
                                public void onSuccess(ArrayMap<String, Object> event) {
                                    // The profile and both lists are refreshed as soon as the ad
                                    // reports success, before the reward dialog is shown.
                                    updateuser();
                                    loadCashData();
                                    // The ad event's "reward" and "redbag" values are passed on;
                                    // if "redbag" does not parse as a float, Float.parseFloat
                                    // throws here.
                                    RewardDialog.getInstance().show(mActivity, 0,
                                            parseint(event.get("reward")), 0.0f,
                                            Float.parseFloat(tostring(event.get("redbag"))),
                                            "", "", new RewardDialog.Callback() {
                                                @Override
                                                public void onComplete() {
                                                    // Calls onResume directly, which reloads the user
                                                    // and the lists a second time after the dialog
                                                    // closes.
                                                    onResume();
                                                }
                                            });
                                }
                            });
                }
            }, "GET").execute("https://api.server.example/api/v3/speed/index", null);
        }
    }

    private static void closeDialog(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    /**
     * Rebuilds the cash list from cashItems. The container depends on type: for "jinbi" the list
     * goes into cash_item_list_1 inside cash_layout_1, otherwise into cash_item_list inside
     * cash_layout.
     */
    private void renderCashList(int signInDays, int signStatus, int score, float cashBalance) {
        LinearLayout altCashList;
        if (type.equals("jinbi")) {
            altCashList = findViewById(R.id.cash_item_list_1);
            findViewById(R.id.cash_layout_1).setVisibility(View.VISIBLE);
        } else {
            altCashList = findViewById(R.id.cash_item_list);
            findViewById(R.id.cash_layout).setVisibility(View.VISIBLE);
        }

        LinearLayout cashList = altCashList;
        // Removing the old views first lets a reload rebuild the rows and panels without
        // duplicates.
        cashList.removeAllViews();
        // Three items share the display width less diptopx(74). Example: if diptopx(74) is 222 on
        // a 1080-pixel display, each item is (1080 - 222) / 3 = 286 pixels wide.
        int itemWidth = (getWindowManager().getDefaultDisplay().getWidth() - diptopx(74)) / 3;

        for (int index = 0; index < cashItems.size(); index++) {
            View itemView = View.inflate(mContext, R.layout.listitem_bonus_item, null);
            // The Integer tag is the item's index; findViewWithTag and the selection code use it
            // to find this view again.
            itemView.setTag(Integer.valueOf(index));
            RelativeLayout itemContent = itemView.findViewById(R.id.item_content);
            RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) itemContent.getLayoutParams();
            contentLayoutParams.width = itemWidth;
            itemContent.setLayoutParams(contentLayoutParams);

            ArrayMap<String, Object> item = cashItems.get(index);
            setText(itemView, R.id.item_amount, item.get("jine") + "元");

            // Badge values: 3 shows the remaining count for today from "num", 4 shows "tip", 5
            // shows no text, 1 uses bintext_3, and any other positive value uses bintext_0. A
            // badge of 0 or less keeps the flag hidden.
            int badge = parseint(item.get("badge"));
            if (badge > 0) {
                if (badge == 3) {
                    setText(itemView, R.id.plan_process, "今日剩" + item.get("num") + "次");
                    ((ImageView) itemView.findViewById(R.id.item_flag)).setImageResource(R.drawable.bintext_1);
                } else if (badge == 4) {
                    setText(itemView, R.id.plan_process, item.get("tip"));
                    ((ImageView) itemView.findViewById(R.id.item_flag)).setImageResource(R.drawable.bintext_4);
                } else if (badge == 5) {
                    setText(itemView, R.id.plan_process, "");
                    ((ImageView) itemView.findViewById(R.id.item_flag)).setImageResource(R.drawable.bintext);
                } else {
                    setText(itemView, R.id.plan_process, "");
                    ((ImageView) itemView.findViewById(R.id.item_flag)).setImageResource(badge == 1 ? R.drawable.bintext_3 : R.drawable.bintext_0);
                }
                itemView.findViewById(R.id.item_flag_layout).setVisibility(View.VISIBLE);
            }

            setText(itemView, R.id.item_tips, item.get("tip"));

            LinearLayout rowLayout;
            // Every third item (index 0, 3, 6, ...) starts a new horizontal row tagged "layout_h_"
            // + index/3. That row's task panel is added straight after it, so each panel sits
            // below its own row.
            if (index % 3 == 0) {
                LinearLayout rowLayout2 = new LinearLayout(mContext);
                rowLayout2.setTag("layout_h_" + index / 3);
                rowLayout2.setOrientation(LinearLayout.HORIZONTAL);
                cashList.addView(rowLayout2, new LinearLayout.LayoutParams(-1, -2));

                View taskLayout = View.inflate(mContext, R.layout.listitem_target_layout, null);
                taskLayout.setVisibility(View.GONE);
                taskLayout.setTag("layout_task_" + index / 3);
                cashList.addView(taskLayout);
                rowLayout = rowLayout2;
            } else {
                // Items 1 and 2 of a row find the row created by that row's first item. The null
                // check below skips the add if the row cannot be found.
                rowLayout = cashList.findViewWithTag("layout_h_" + index / 3);
            }

            if (rowLayout != null) {
                rowLayout.addView(itemView);
            }

            // The click lambda captures the balances and counts from this load, so the selected
            // panel shows the values from the last fetch.
            itemView.setOnClickListener(v -> selectCashItem(cashList, item, cashBalance, score, signInDays, signStatus, v));
        }
    }

    /**
     * Rebuilds the point list with the same three-per-row layout and badge rules as
     * renderCashList, using pointItems and the point balance.
     */
    private void renderPointList(int pointBalance) {
        LinearLayout pointItemList = findViewById(R.id.point_item_list);
        pointItemList.removeAllViews();
        int itemWidth = (getWindowManager().getDefaultDisplay().getWidth() - diptopx(74)) / 3;

        for (int index = 0; index < pointItems.size(); index++) {
            View itemView = View.inflate(mContext, R.layout.listitem_bonus_item, null);
            itemView.setTag(Integer.valueOf(index));
            RelativeLayout itemContent = itemView.findViewById(R.id.item_content);
            RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) itemContent.getLayoutParams();
            contentLayoutParams.width = itemWidth;
            itemContent.setLayoutParams(contentLayoutParams);

            ArrayMap<String, Object> item = pointItems.get(index);
            setText(itemView, R.id.item_amount, item.get("jine") + "元");

            int badge = parseint(item.get("badge"));
            if (badge > 0) {
                if (badge == 3) {
                    setText(itemView, R.id.plan_process, "今日剩" + item.get("num") + "次");
                    ((ImageView) itemView.findViewById(R.id.item_flag)).setImageResource(R.drawable.bintext_1);
                } else if (badge == 4) {
                    setText(itemView, R.id.plan_process, item.get("tip"));
                    ((ImageView) itemView.findViewById(R.id.item_flag)).setImageResource(R.drawable.bintext_4);
                } else if (badge == 5) {
                    setText(itemView, R.id.plan_process, "");
                    ((ImageView) itemView.findViewById(R.id.item_flag)).setImageResource(R.drawable.bintext);
                } else {
                    setText(itemView, R.id.plan_process, "");
                    ((ImageView) itemView.findViewById(R.id.item_flag)).setImageResource(badge == 1 ? R.drawable.bintext_3 : R.drawable.bintext_0);
                }
                itemView.findViewById(R.id.item_flag_layout).setVisibility(View.VISIBLE);
            }

            LinearLayout rowLayout;
            // Same row and panel grouping as the cash list: item index/3 chooses the row and
            // "layout_task_" panel.
            if (index % 3 == 0) {
                LinearLayout rowLayout2 = new LinearLayout(mContext);
                rowLayout2.setTag("layout_h_" + index / 3);
                rowLayout2.setOrientation(LinearLayout.HORIZONTAL);
                pointItemList.addView(rowLayout2, new LinearLayout.LayoutParams(-1, -2));

                View taskLayout = View.inflate(mContext, R.layout.listitem_target_layout, null);
                taskLayout.setVisibility(View.GONE);
                taskLayout.setTag("layout_task_" + index / 3);
                pointItemList.addView(taskLayout);
                rowLayout = rowLayout2;
            } else {
                rowLayout = pointItemList.findViewWithTag("layout_h_" + index / 3);
            }

            if (rowLayout != null) {
                rowLayout.addView(itemView);
            }

            itemView.setOnClickListener(v -> selectPointItem(pointItemList, item, pointBalance, v));
        }
    }

    /**
     * Builds the success dialog. The type only picks the title (type 3 uses the sign-in title).
     * pos is the response "status": 1 means an estimate of about ten seconds, 2 means one to three
     * working days, and 3 means already paid, which also hides the time line. Other status values
     * get the 1-3 day texts.
     */
    private void showSuccessDialog(int type, String pointAmount, int pos) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        Window window = alertDialog.getWindow();
        // The content view is set after show(), on the dialog's window.
        alertDialog.show();
        window.setContentView(R.layout.dialog_cash_success);
        alertDialog.setCancelable(false);
        setText(window, R.id.item_amount, pointAmount);
        setText(window, R.id.title, type == 3 ? "恭喜获得签到红包" : "提现申请成功");
        // An empty amount shows the true_amount_desc note and hides the amount row; a non-empty
        // amount does the reverse.
        window.findViewById(R.id.true_amount_desc).setVisibility(strempty(pointAmount) ? View.VISIBLE : View.GONE);
        window.findViewById(R.id.point_amount_layout).setVisibility(strempty(pointAmount) ? View.GONE : View.VISIBLE);
        ((ImageView) window.findViewById(R.id.state_img)).setImageResource(pos == 3 ? R.drawable.cash_state_2 : pos == 1 ? R.drawable.cash_state_0 : R.drawable.cash_state_1);

        setText(window, R.id.time, pos == 1 ? "预计需10秒" : "预计需1-3个工作日");

        TextView timeView = window.findViewById(R.id.time);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) timeView.getLayoutParams();
        // The left margin depends on the status: diptopx(137) for status 1 and diptopx(125)
        // otherwise.
        layoutParams.leftMargin = diptopx(pos == 1 ? 137 : 125);
        timeView.setLayoutParams(layoutParams);
        window.findViewById(R.id.time).setVisibility(pos == 3 ? View.GONE : View.VISIBLE);

        setText(window, R.id.item_tips, pos == 1 ?
                "预计10秒内到账，请留意您的微信钱包" :
                pos == 2 ?
                        "我们将在1-3个工作日内审核并打款，请留意您的微信钱包" :
                        "已打款到您的微信钱包，请查看微信零钱明细");
        window.findViewById(R.id.ok_btn).setOnClickListener(v -> dismissDialog(alertDialog, v));
    }

    /**
     * Result dialog for error 40354. When closeOnly is false, the close button shows the speed-up
     * image and starts the ad flow in onRewardClick.
     */
    private void showResultDialog(String title, String body, boolean closeOnly) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        Window window = alertDialog.getWindow();
        alertDialog.show();
        window.setContentView(R.layout.dialog_cash_result);
        alertDialog.setCancelable(false);
        setText(window, R.id.title, title);
        setText(window, R.id.message, body);
        ((ImageView) window.findViewById(R.id.close_btn)).setImageResource(closeOnly ? R.drawable.no_speedvideo_img : R.drawable.cash_speedup_btn);
        // The close button goes through onRewardClick, so closeOnly decides between a plain
        // dismiss and the ad request.
        window.findViewById(R.id.close_btn).setOnClickListener(v -> onRewardClick(closeOnly, alertDialog, v));
        window.findViewById(R.id.ok_btn).setOnClickListener(v -> closeDialog(alertDialog, v));
    }

    /**
     * Sends pos (1 for points, 2 for cash) and the amount with the signed parameters. onError maps
     * known error codes to dialogs, and onSuccess resets the selection and reloads.
     */
    private void submitWithdraw(int type, String amount) {
        AppUtils.showLoading(mContext);
        new HttpRequest(mContext, new HttpCallback() {
            @Override
            public void onFinish() {
                AppUtils.hideLoading();
            }

            @Override
            public void onError(ArrayMap<String, Object> error, Context context) {
                try {
                    // A missing "code" becomes -1, which falls through to the default error
                    // handling.
                    int code = error.containsKey("code") ? parseint(error.get("code")) : -1;
                    // Code 40354 opens the result dialog. A "count" of 0, or a missing count,
                    // makes it close-only; any other count offers the ad speed-up.
                    if (code == 40354) {
                        int count = 0;
                        String title = "温馨提示";
                        if (error.containsKey("details")) {
                            // The unchecked cast assumes "details" is a map; a different type
                            // throws, and the catch below prints the exception.
                            ArrayMap<String, Object> details = (ArrayMap<String, Object>) error.get("details");
                            if (details.containsKey("count")) {
                                count = parseint(details.get("count"));
                            }
                            if (details.containsKey("title")) {
                                title = tostring(details.get("title"));
                            }
                        }
                        showResultDialog(title, tostring(error.get("message")), count == 0);
                    } else if (code == 40305) {
                        String title = "温馨提示";
                        if (error.containsKey("details")) {
                            ArrayMap<String, Object> details = (ArrayMap<String, Object>) error.get("details");
                            if (details.containsKey("title")) {
                                title = tostring(details.get("title"));
                            }
                        }
                        showTipsDialog(title, tostring(error.get("message")), "去签到", true, new ConfirmDialogListener() {
                            @Override
                            public void onAction() {
                                if (((CustomApplication) getApplicationContext()).isActivityOpen(QianDaoDialog.class)) {
                                    finish();
                                } else {
                                    startActivity(QianDaoDialog.class);
                                }
                            }
                        });
                    } else if (code == 40360) {
                        // Code 40360 shows a dialog only when "details" includes "vdown_id";
                        // without it, no dialog appears.
                        String title = "温馨提示";
                        if (error.containsKey("details")) {
                            ArrayMap<String, Object> details = (ArrayMap<String, Object>) error.get("details");
                            if (details.containsKey("title")) {
                                title = tostring(details.get("title"));
                            }
                            if (details.containsKey("vdown_id")) {
                                int taskid = parseint(details.get("vdown_id"));
                                showTipsDialog(title, tostring(error.get("message")), "去完成", true, new ConfirmDialogListener() {
                                    @Override
                                    public void onAction() {
                                        // When opened from TabTaskAcitivity, it returns the task
                                        // id as RESULT_OK to that screen; otherwise it starts a
                                        // new TabTaskAcitivity with the id. Both paths finish this
                                        // screen.
                                        if (((CustomApplication) getApplicationContext()).isActivityOpen(TabTaskAcitivity.class)) {
                                            Intent intent = new Intent();
                                            intent.putExtra("taskid", taskid);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        } else {
                                            Intent intent = new Intent(mActivity, TabTaskAcitivity.class);
                                            intent.putExtra("taskid", taskid);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                });
                            }
                        }
                    } else if (code == 40361) {
                        // Code 40361 sends the user back to the main screen through
                        // CustomApplication.returnToMain.
                        String title = "温馨提示";
                        if (error.containsKey("details")) {
                            ArrayMap<String, Object> details = (ArrayMap<String, Object>) error.get("details");
                            if (details.containsKey("title")) {
                                title = tostring(details.get("title"));
                            }
                        }
                        showTipsDialog(title, tostring(error.get("message")), "去完成", true, new ConfirmDialogListener() {
                            @Override
                            public void onAction() {
                                ((CustomApplication) getApplicationContext()).returnToMain();
                            }
                        });
                    } else if (code == 40306) {
                        // Code 40306 shows only an informational tip with no action.
                        String title = "温馨提示";
                        if (error.containsKey("details")) {
                            ArrayMap<String, Object> details = (ArrayMap<String, Object>) error.get("details");
                            if (details.containsKey("title")) {
                                title = tostring(details.get("title"));
                            }
                        }
                        showTipsDialog(title, tostring(error.get("message")), "好的", true, null);
                    } else {
                        super.onError(error, context);
                    }
                } catch (Exception e) {
                    // Errors raised while reading the error map, such as a failed cast or parse,
                    // are printed, and the loading indicator is still hidden below.
                    e.printStackTrace();
                }
                AppUtils.hideLoading();
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // Resetting the index and setting the select-first flag makes the reload after
                // this request select item 0 of the list that was used.
                if (type == 1) {
                    selectFirstPoint = true;
                    selectedPointIndex = -1;
                }
                if (type == 2) {
                    selectFirstCash = true;
                    selectedCashIndex = -1;
                }
                // "status" is passed as the dialog's pos, so the server's payout status chooses
                // the icon and the wait text.
                showSuccessDialog(type, tostring(data.get("amount")), parseint(data.get("status")));
                updateuser();
                loadCashData();
                AppUtils.hideLoading();
            }
        }).execute("https://api.server.example/api/v3/cash/union", "pos=" + type + "&amount=" + amount + "&" + AppUtils.signParams(mContext));
    }

    @Override
    protected void onLoadContentView() {
        // The status-bar spacer is resized to the real status bar height because the status bar is
        // made fully transparent.
        setContentView(R.layout.activity_tixian_new);
        setStatusBarFullTransparent(false);
        TextView statusBarSpace = findViewById(R.id.statusbar_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusBarSpace.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        statusBarSpace.setLayoutParams(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Control returns here after the WeChat auth screen, so a pending bind only has its
        // loading indicator hidden. The reload below then shows the new bind state.
        if (bindPending) {
            bindPending = false;
            AppUtils.hideLoading();
        }
        // The cached profile is shown at once, before updateuser and loadCashData fetch new data.
        if (AppConfig.userInfo != null) {
            setProFile(AppConfig.userInfo);
        }
        updateuser();
        loadCashData();
    }

    @Override
    protected void setProFile(ArrayMap<String, Object> userInfo) {
        // Both cash fields show "cash_balance", the points field shows "point", and "balance" is
        // shown as its approximate value in yuan. The maximum is a fixed text.
        if (userInfo != null) {
            setText(R.id.cash_balance, userInfo.get("cash_balance") + "元");
            setText(R.id.real_cash_balance, userInfo.get("cash_balance") + "元");
            setText(R.id.point_balance, userInfo.get("point"));
            setText(R.id.point_cash_balance, "≈" + userInfo.get("balance") + "元");
            setText(R.id.max_cash_balance, "1000元");
        }
    }

    private void loadCashData() {
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // Once the account is bound, the bind button gets an empty handler, the bind
                // prompt is hidden, and the WeChat nickname and avatar are shown.
                if (parseint(data.get("has_wechat")) == 1) {
                    findViewById(R.id.bind_now).setOnClickListener(v -> onWechatClick(v));
                    findViewById(R.id.action_set_wechat).setVisibility(View.GONE);
                    setText(R.id.wechat_name, data.get("nickname"));
                    RequestOptions wechatAvatarOptions = new RequestOptions();
                    wechatAvatarOptions.transform(new CircleCrop());
                    // Glide loads the avatar, cropped to a circle, only when the URL is not empty.
                    if (!strempty(tostring(data.get("avatar")))) {
                        Glide.with(mContext).load(tostring(data.get("avatar"))).apply(wechatAvatarOptions).into((ImageView) findViewById(R.id.wechat_head));
                    }
                    findViewById(R.id.user_layout).setVisibility(View.VISIBLE);
                }

                setText(R.id.careful_tips, data.get("caref_tip"));
                // The tip block is visible only when "caref_tip" is not empty.
                findViewById(R.id.careful_tips_layout).setVisibility(!strempty(data.get("caref_tip")) ? View.VISIBLE : View.GONE);

                signInDays = parseint(data.get("sign_in_days"));

                pointItems.clear();
                // Raw List casts: the items are taken to be maps, and a list of another type fails
                // only when an item is read.
                pointItems.addAll((List) data.get("items_1"));
                renderPointList(parseint(data.get("point")));

                cashItems.clear();
                cashItems.addAll((List) data.get("items_2"));
                // "cash_balance" is parsed with Float.parseFloat, so a missing or non-numeric
                // value throws inside this callback.
                renderCashList(signInDays, parseint(data.get("sign_in_status")), parseint(data.get("eliminate_c")), Float.parseFloat(tostring(data.get("cash_balance"))));

                // Flags set in onLoad or after a successful withdrawal turn into index 0 here. The
                // indexes kept from the last load are reused otherwise, so the index may point
                // past a shorter new list.
                if (selectFirstCash) {
                    selectFirstCash = false;
                    selectedCashIndex = 0;
                }
                if (selectFirstPoint) {
                    selectFirstPoint = false;
                    selectedPointIndex = 0;
                }
                // A repeated click only deselects an item once selectCount has reached 3,
                // so the programmatic re-selection below keeps the remembered items selected.
                selectCount = firstLoad ? 2 : 0;
                firstLoad = false;

                // The container must match the one chosen in renderCashList for this type.
                // performClick runs selectCashItem again, which redraws the check mark and task
                // panel on the new views.
                if (selectedCashIndex > -1) {
                    int tab = type.equals("jinbi") ? R.id.cash_layout_1 : R.id.cash_layout;
                    findViewById(tab).findViewWithTag(selectedCashIndex).performClick();
                }
                if (selectedPointIndex > -1) {
                    // Re-selects the remembered point item the same way, through its click
                    // listener and the tag search inside point_layout.
                    findViewById(R.id.point_layout).findViewWithTag(selectedPointIndex).performClick();
                }
            }

            // The WeChat account is already bound, so the bind entry does nothing.
            private void onWechatClick(View view) {
            }
        }, "GET").execute("https://api.server.example/api/v3/cash/union", null);
    }
}
