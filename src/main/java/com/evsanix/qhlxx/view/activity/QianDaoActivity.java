/*
 * Shows a daily sign-in screen built from one server response: a row of day cells with reward
 * markers, a list of milestone cards with progress bars, and a sign button. Tapping the sign
 * button either plays an ad, opens a task dialog or sends the sign request directly. onResume
 * reloads the page every time the activity comes back to the front, and the success handlers of
 * the sign and red-envelope requests call onResume themselves so the page redraws after a reward.
 * Claiming a milestone red envelope first checks the cached user info for a bound WeChat account,
 * and starts a WeChat auth request when there is none. After a pending payout the user can grant
 * calendar permissions, and server-sent reminders are then added to or removed from the device
 * calendar.
 */
package com.evsanix.qhlxx.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.view.BaseActivity;
import com.evsanix.qhlxx.view.dialog.RewardDialog;
import com.evsanix.qhlxx.view.dialog.ShareDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import ad.AdBannerHolder;
import ad.AdManager;

import n7.AppConfig;

import p7.PrefsHelper;

import s7.HttpCallback;
import s7.HttpRequest;

import v7.AppUtils;
import util.CalendarHelper;

import listener.ConfirmDialogListener;

/**
 * 签到页Activity
 */
public class QianDaoActivity extends BaseActivity {

    /**
     * Created and attached to the banner container in onLoad and released in onDestroy; the null
     * check there covers an instance whose onLoad never created it.
     */
    private AdBannerHolder adBanner;
    /**
     * The task dialog most recently built by showTaskDialog. onCancelClick, onTaskClick and
     * onSignClick all act on this field, so they rely on that dialog having been shown first.
     */
    private AlertDialog signDialog;
    /**
     * True when the launching intent carries "newstr" equal to "1". loadSignPage clears it the
     * first time it sees an unsigned state and then simulates a tap on the sign button, so the
     * automatic open happens at most once per activity instance rather than on every resume.
     */
    private boolean autoOpenSign = false;
    /**
     * Set just before the WeChat bind request is sent with the loading indicator showing. Nothing
     * in the bind flow here hides that indicator, so the next onResume clears this flag and hides
     * it.
     */
    private boolean bindPending = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adBanner != null) {
            adBanner.release();
        }
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_qiandao);
        setStatusBarFullTransparent(false);
        // This view is a spacer under the fully transparent status bar; giving it the status bar
        // height pushes the page content below the bar. Its layout params are cast to
        // RelativeLayout.LayoutParams, so the spacer must stay inside a RelativeLayout.
        TextView statusBarSpace = findViewById(R.id.qhlxx_view_1);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) statusBarSpace.getLayoutParams();
        lp.height = getStatusBarHeight();
        statusBarSpace.setLayoutParams(lp);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        adBanner = new AdBannerHolder(mContext);
        adBanner.attach((android.widget.LinearLayout) findViewById(R.id.ad_banner_container));
        findViewById(R.id.iv_back).setOnClickListener(this::onCloseClick);
        findViewById(R.id.iv_guize).setOnClickListener(this::showRules);
        // hasExtra covers the missing-key case before getStringExtra is called; the equals
        // comparison also needs the stored value to be non-null.
        autoOpenSign = getIntent().hasExtra("newstr") && getIntent().getStringExtra("newstr").equals("1");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here means that returning from an ad, the share screen, a task or WeChat also
        // refreshes the signed state, the day cells and the milestone progress.
        loadSignPage();
        updateuser();
        // Ends the loading indicator that was started in requestRedEnvelope before the WeChat bind
        // request went out.
        if (bindPending) {
            bindPending = false;
            AppUtils.hideLoading();
        }
    }

    private void onCloseClick(View v) {
        finish();
    }

    private void showRules(View v) {
        showTipsDialog("规则说明", "1.连续签到365天，领1000元现金红包，可提现；<br/>2.连续签到还能获得几个小红包，拆开直接到账您的微信钱包，部分被风控命中的用户会直接存入余额；<br/>3.需完成页面指定的小任务才能成功签到，禁止通过作弊等手段签到，一经发现则冻结收入并拉黑处理。", "好的", true, null);
    }

    /**
     * Fetches the sign page with GET, and onSuccess rebuilds every section from the response keys
     * days, state, items and ext_items. The same map also feeds onSignButtonClick through adv,
     * task_total, task and task_progress. Each container is emptied with removeAllViews first, so
     * repeated calls from onResume replace views instead of appending them.
     */
    private void loadSignPage() {
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                setText(R.id.tv_days_sign_msg, "已连续签到<font color='#E2431B'>" + data.get("days") + "</font>天");
                // The value is turned into text and passed to Boolean.parseBoolean, so only the
                // text "true", in any case, counts as signed; every other value reads as not
                // signed.
                boolean signed = Boolean.parseBoolean(QianDaoActivity.this.tostring(data.get("state")));
                if (signed) {
                    Glide.with(mActivity).load(R.drawable.qdycg).into((ImageView) findViewById(R.id.bt_sign));
                } else {
                    Glide.with(mActivity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.db).into((ImageView) findViewById(R.id.bt_sign));
                }
                // The listener captures this response's signed flag and map. A tap therefore acts
                // on the state from the latest load, which each onResume replaces.
                findViewById(R.id.bt_sign).setOnClickListener(v -> onSignButtonClick(signed, data, v));
                if (!signed && autoOpenSign) {
                    autoOpenSign = false;
                    // performClick runs the listener set just above, so the automatic open takes
                    // the ad, task-dialog or direct-sign path exactly as a real tap would.
                    findViewById(R.id.bt_sign).performClick();
                }

                ArrayList<ArrayMap<String, Object>> items = (ArrayList<ArrayMap<String, Object>>) data.get("items");
                LinearLayout list = findViewById(R.id.ll_list);
                list.removeAllViews();
                RelativeLayout skList = findViewById(R.id.rl_list_sk);
                skList.removeAllViews();
                // Cell width is the display width minus 48 dp, divided by the item count. Example:
                // a 1080 px display at density 3 gives (1080 − 144) / 7 = 133 px for seven items,
                // with integer division dropping the remainder. items must be non-empty, because
                // its size is the divisor.
                int w = (mActivity.getWindowManager().getDefaultDisplay().getWidth() - AppUtils.dp2px(mActivity, 48)) / items.size();
                for (int i = 0; i < items.size(); i++) {
                    View v = View.inflate(mActivity, R.layout.layout_item_qiandao, null);
                    String days = tostring(items.get(i).get("days"));
                    // The label "今天" (today) always gets the darker grey. Other days are light
                    // grey when their status parses as true, and darker grey otherwise.
                    if (days.equals("今天")) {
                        setText(v, R.id.tv, "<font color='#646566'>今天</font>");
                    } else if (Boolean.parseBoolean(tostring(items.get(i).get("status")))) {
                        setText(v, R.id.tv, "<font color='#999999'>" + days + "</font>");
                    } else {
                        setText(v, R.id.tv, "<font color='#646566'>" + days + "</font>");
                    }
                    v.findViewById(R.id.tv).setTag("txt" + i);
                    // Each cell shows at most one marker, checked in this order: fragment, then a
                    // positive re amount, then coin, and the first match wins. For every item that
                    // is not a fragment, re must be numeric text for Float.parseFloat to succeed.
                    if (Boolean.parseBoolean(tostring(items.get(i).get("fragment")))) {
                        ((ImageView) v.findViewById(R.id.iv_sp)).setImageResource(Boolean.parseBoolean(tostring(items.get(i).get("status"))) ? R.drawable.qd_img_dc_suipian_yj : R.drawable.qd_icon_choucard_suipian);
                        v.findViewById(R.id.iv_sp).setVisibility(View.VISIBLE);
                        ImageView img = new ImageView(mActivity);
                        img.setTag(i + "_suipian");
                        img.setImageResource(R.drawable.qd_img_suipian_tag);
                        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(AppUtils.dp2px(mActivity, 50), AppUtils.dp2px(mActivity, 18));
                        // Centres the 50 dp tag over cell i and then shifts it right by 10 dp.
                        // Example: w = 133 px at density 3 gives (133 − 150) / 2 = −8 and 30 px
                        // for 10 dp, so i = 2 lands at 266 − 8 + 30 = 288 px.
                        rl.leftMargin = i * w + (w - AppUtils.dp2px(mActivity, 50)) / 2 + AppUtils.dp2px(mActivity, 10);
                        skList.addView(img, rl);
                    } else if (Float.parseFloat(tostring(items.get(i).get("re"))) > 0.0F) {
                        v.findViewById(R.id.tv_re).setBackgroundResource(Boolean.parseBoolean(tostring(items.get(i).get("status"))) ? R.drawable.qd_hb_bg_yj : R.drawable.qd_hb_bg_zj);
                        // A claimed item shows the claimed background with empty text; an
                        // unclaimed one shows its re amount followed by "元".
                        setText(v, R.id.tv_re, Boolean.parseBoolean(tostring(items.get(i).get("status"))) ? "" : items.get(i).get("re") + "元");
                        v.findViewById(R.id.tv_re).setVisibility(View.VISIBLE);
                    } else if (Boolean.parseBoolean(tostring(items.get(i).get("coin")))) {
                        ((ImageView) v.findViewById(R.id.iv)).setImageResource(Boolean.parseBoolean(tostring(items.get(i).get("status"))) ? R.drawable.qd_img_dc_jinbi_yj : R.drawable.qb_ic2);
                        v.findViewById(R.id.iv).setVisibility(View.VISIBLE);
                        ImageView img = new ImageView(mActivity);
                        img.setTag(i + "_jinbi");
                        img.setImageResource(R.drawable.qd_img_jinbi_tag);
                        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(AppUtils.dp2px(mActivity, 50), AppUtils.dp2px(mActivity, 18));
                        rl.leftMargin = i * w + (w - AppUtils.dp2px(mActivity, 50)) / 2 + AppUtils.dp2px(mActivity, 10);
                        skList.addView(img, rl);
                    }
                    // Giving each cell the fixed width w keeps the day cells and the tags in
                    // rl_list_sk on the same horizontal grid.
                    list.addView(v,new LinearLayout.LayoutParams(w,LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                findViewById(R.id.ll_qd_rule_back).setVisibility(View.VISIBLE);
                ArrayList<ArrayMap<String, Object>> items_ex = (ArrayList<ArrayMap<String, Object>>) data.get("ext_items");
                LinearLayout ll_extlist = findViewById(R.id.ll_extlist);
                ll_extlist.removeAllViews();
                for (int i = 0; i < items_ex.size(); i++) {
                    View v = View.inflate(mActivity, R.layout.layout_item_qiandao_ex, null);
                    ArrayMap<String, Object> d = items_ex.get(i);
                    ProgressBar jd = v.findViewById(R.id.jindu);
                    // The bar's maximum is the milestone's day count and its progress is the
                    // current streak. Example: a streak of 12 against a 30-day card fills 12/30 of
                    // the bar and shows "12/30".
                    jd.setMax(parseint(d.get("days")));
                    jd.setProgress(parseint(data.get("days")));
                    setText(v, R.id.txt_jindu, data.get("days") + "/" + d.get("days"));
                    // The 365-day card uses fixed text and images and ignores the server's tip,
                    // title, desc and status. Tapping it shows the remaining days through
                    // showBonusTip.
                    if (parseint(d.get("days")) == 365) {
                        v.findViewById(R.id.img).setBackgroundResource(R.drawable.qd_bg_px_bg);
                        setText(v, R.id.img, "");
                        setText(v, R.id.tv_title, "需连续签到365天");
                        setText(v, R.id.desc, "微信到账1000元");
                        ((TextView) v.findViewById(R.id.desc)).setTextColor(Color.parseColor("#FF6F01"));
                        setText(v, R.id.tv_ok, "待提现");
                        v.findViewById(R.id.tv_ok).setBackgroundResource(R.drawable.qd_btn_bg_lj);
                        v.setOnClickListener(v1 -> showBonusTip(d, data, v1));
                    } else {
                        v.findViewById(R.id.img).setBackgroundResource(R.drawable.qd_img_kll);
                        setText(v, R.id.img, d.get("tip"));
                        setText(v, R.id.tv_title, d.get("title"));
                        setText(v, R.id.desc, d.get("desc"));
                        ((TextView) v.findViewById(R.id.desc)).setTextColor(Color.parseColor("#999999"));
                        // Status 3 shows the amount from key r with the "已提现" label. Status 2
                        // shows "点击提现", an animated GIF and a click that claims the envelope. Any
                        // other status shows "待提现" and a tap reports the remaining days.
                        if (parseint(d.get("status")) == 3) {
                            v.findViewById(R.id.iv_islq).setVisibility(View.GONE);
                            setText(v, R.id.img, d.get("r") + "元");
                            setText(v, R.id.tv_ok, "已提现");
                            v.findViewById(R.id.tv_ok).setBackgroundResource(R.drawable.qd_btn_bg_yitx);
                            v.findViewById(R.id.img).setBackgroundResource(R.drawable.qd_img_txz_bg);
                            v.setOnClickListener(v1 -> onWithdrawnClick(v1));
                        } else if (parseint(d.get("status")) == 2) {
                            setText(v, R.id.tv_ok, "点击提现");
                            v.findViewById(R.id.tv_ok).setBackgroundResource(R.drawable.qd_btn_bg_aqtx);
                            v.findViewById(R.id.img).setBackgroundResource(R.drawable.qd_img_kll);
                            v.setOnClickListener(v1 -> onRedEnvelopeClick(d, v1));
                            Glide.with(mActivity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.qd_img_phb).into((ImageView) v.findViewById(R.id.iv_sk));
                            v.findViewById(R.id.iv_sk).setVisibility(View.VISIBLE);
                        } else {
                            setText(v, R.id.tv_ok, "待提现");
                            v.findViewById(R.id.tv_ok).setBackgroundResource(R.drawable.qd_img_kll);
                            v.findViewById(R.id.tv_ok).setBackgroundResource(R.drawable.qd_btn_bg_lj);
                            v.setOnClickListener(v1 -> showNeedDaysTip(d, data, v1));
                        }
                    }
                    ll_extlist.addView(v);
                }
                ll_extlist.setVisibility(View.VISIBLE);
            }
        }, "GET").execute("https://app-server.example/api/v3/reward/sign", null);
    }

    /**
     * Remaining days are the milestone days minus the current streak; example: 365 − 12 gives 353.
     * The content is fixed to "1000", and the icon is shown.
     */
    private void showBonusTip(ArrayMap<String, Object> item, ArrayMap<String, Object> info, View v) {
        showMessageDialog("还需连续签到<font color='#FF6F01'>" + (parseint(item.get("days")) - parseint(info.get("days"))) + "天</font>", "1000", true);
    }

    private void showNeedDaysTip(ArrayMap<String, Object> item, ArrayMap<String, Object> info, View v) {
        // Uses the same subtraction as showBonusTip. A 30-day milestone reads "最高68元" (up to 68
        // yuan) and any other reads "随机金额" (random amount); the icon stays hidden.
        showMessageDialog("还需连续签到<font color='#FF6F01'>" + (parseint(item.get("days")) - parseint(info.get("days"))) + "天</font>", parseint(item.get("days")) == 30 ? "最高68元" : "随机金额", false);
    }

    /**
     * Does nothing when the day is already signed. If adv is 1, ad type 2 plays and the sign
     * request is sent whether the ad ends or fails. Otherwise a task_total of 0 signs at once, and
     * any other total opens the task dialog. containsKey lets a response without adv fall through
     * to the task check.
     */
    private void onSignButtonClick(boolean signed, ArrayMap<String, Object> info, View v) {
        if (!signed) {
            if (info.containsKey("adv") && parseint(info.get("adv")) == 1) {
                AdManager.getInstance().showAd(mContext, 2, "", new AdManager.AdCallback() {
                    @Override public void onAdEnd() { requestSignReward(null); }
                    @Override public void onAdFailed() { requestSignReward(null); }
                });
            } else {
                if (parseint(info.get("task_total")) == 0) {
                    requestSignReward(null);
                } else {
                    showTaskDialog((ArrayList<ArrayMap<String, Object>>) info.get("task"), parseint(info.get("task_total")), parseint(info.get("task_progress")));
                }
            }
        }
    }

    /**
     * Returns early if the activity is finishing. The layout is set on the window after show(),
     * and the dialog cannot be cancelled, so only the close icon, a task row or the sign button
     * ends it.
     */
    private void showTaskDialog(ArrayList<ArrayMap<String, Object>> ar, int total, int progress) {
        try {
            if (isFinishing()) {
                return;
            }
            signDialog = new AlertDialog.Builder(mActivity).create();
            Window window = signDialog.getWindow();
            signDialog.show();
            window.setContentView(R.layout.dialog_qiandao);
            signDialog.setCancelable(false);
            setText(window, R.id.ts, "(" + progress + "/" + total + ")");

            // Signing is enabled only when progress equals total exactly. Example: 2 of 3 tasks
            // shows "(2/3)" and the grey "完成上述任务并签到" button, which onSignClick ignores.
            setText(window, R.id.tv_ok, total == progress ? "立即签到" : "完成上述任务并签到");
            ((TextView) window.findViewById(R.id.tv_ok)).setTextColor(Color.parseColor(total == progress ? "#ffffff" : "#666666"));
            window.findViewById(R.id.tv_ok).setBackgroundResource(total == progress ? R.drawable.share_button_bg : R.drawable.share_button_gray_bg);
            window.findViewById(R.id.tv_ok).setOnClickListener(v -> onSignClick(total, progress, v));
            window.findViewById(R.id.iv_guanbi).setOnClickListener(v -> onCancelClick(v));

            LinearLayout list = window.findViewById(R.id.content);
            list.removeAllViews();
            for (int i = 0; i < ar.size(); i++) {
                ArrayMap<String, Object> item = ar.get(i);
                View v = View.inflate(mActivity, R.layout.qiandaotaskshow, null);
                int num = parseint(item.get("num"));
                int pg = parseint(item.get("progress"));
                int taskid = parseint(item.get("id"));
                setText(v, R.id.title, item.get("name"));
                setText(v, R.id.desc, item.get("note"));
                // The progress text is red once any progress exists and grey at zero. A row with
                // pg >= num reads "已完成" (done) and gets no click listener; unfinished rows pass
                // their task id to onTaskClick.
                setText(v, R.id.jindu, "<font color='" + (pg > 0 ? "#f93232" : "#999999") + "'>已完成" + pg + "/" + num + "</font>");
                if (pg >= num) {
                    setText(v, R.id.tv_ok, "已完成");
                    v.findViewById(R.id.tv_ok).setBackgroundResource(R.drawable.qd_progress_bg_sel);
                } else {
                    setText(v, R.id.tv_ok, "去完成");
                    v.findViewById(R.id.tv_ok).setBackgroundResource(R.drawable.qd_progress_bg);
                    v.setOnClickListener(v1 -> onTaskClick(taskid, v1));
                }
                // -1 is MATCH_PARENT for the width; each row is 60 dp high.
                list.addView(v, new LinearLayout.LayoutParams(-1,AppUtils.dp2px(mActivity,60)));
            }
        } catch (Exception e)  {
            e.printStackTrace();
        }
    }

    private void onCancelClick(View v) {
        signDialog.dismiss();
    }

    /**
     * Task id 1 plays ad type 5 with no callback and closes the dialog. Id 4 passes
     * ShareDialog.class to the base startActivity and closes the dialog. Any other id finishes
     * this activity.
     */
    private void onTaskClick(int type, View v) {
        switch (type) {
            case 1: AdManager.getInstance().showAd(mContext, 5, "", null); signDialog.dismiss(); break;
            case 4: startActivity(ShareDialog.class); signDialog.dismiss(); break;
            default: finish(); break;
        }
    }

    private void onSignClick(int total, int progress, View v) {
        // The same open dialog is passed on so that the sign request's success handler can close
        // it.
        if (total == progress) requestSignReward(signDialog);
    }

    /**
     * Sends the sign request without the "GET" argument that loadSignPage passes. On success the
     * page reloads, the task dialog is dismissed when one was given (null on the ad and no-task
     * paths), and RewardDialog opens. Closing the RewardDialog reloads the page again. fragment
     * and amount must be numeric text for Float.parseFloat.
     */
    private void requestSignReward(final AlertDialog dialog) {
        new HttpRequest(mActivity, new HttpCallback() {
            public void onSuccess(ArrayMap<String, Object> data) {
                QianDaoActivity.this.onResume();
                if (dialog != null) dialog.dismiss();
                RewardDialog.getInstance().show(mContext, parseint(data.get("double")), parseint(data.get("coin")), Float.parseFloat(tostring(data.get("fragment"))), Float.parseFloat(tostring(data.get("amount"))), tostring(data.get("ticket")), "签到成功", new RewardDialog.Callback() { public void onComplete() { QianDaoActivity.this.onResume(); } });
            }
        }).execute("https://app-server.example/api/v3/reward/sign", null);
    }

    private void onWithdrawnClick(View v) {}

    private void onRedEnvelopeClick(ArrayMap<String, Object> item, View v) {
        // Passes no dialog and isPending false, so a successful claim opens the win dialog rather
        // than the pending one.
        requestRedEnvelope(parseint(item.get("id")), null, false);
    }

    private void requestRedEnvelope(final int id, final AlertDialog dialog, final boolean isPending) {
        ArrayMap<String, Object> userInfo = AppConfig.userInfo;
        // Does nothing at all while AppConfig.userInfo is null.
        if (userInfo != null) {
            // When has_wechat is anything but 1, the user is asked to bind WeChat, and nothing
            // here retries the claim afterwards. If WeChat is not installed, ensureWechatInstalled
            // is given the failure text "绑定失败，请先安装微信", and the prompt stays open.
            if (parseint(userInfo.get("has_wechat")) != 1) {
                showTipsDialog("提示", "直接提现到您的微信钱包，请先绑定提现微信号", "去绑定", false, new ConfirmDialogListener() {
                    public void onCancel(AlertDialog d) { d.dismiss(); }
                    public void onConfirm(AlertDialog d) {
                        if (!AppUtils.ensureWechatInstalled(mContext, false, "绑定失败，请先安装微信")) return;
                        bindPending = true;
                        AppUtils.showLoading(mContext);
                        // The state suffix is in the range 100000000 to 999999999, so it is always
                        // nine digits. The same string is stored in AppConfig.wechatState and sent
                        // as req.state.
                        String state = "qhlxx_bind_" + (new SecureRandom().nextInt(899999999) + 100000000);
                        AppConfig.wechatState = state;
                        SendAuth.Req req = new SendAuth.Req();
                        // snsapi_userinfo is the WeChat auth scope for reading the user's profile.
                        req.scope = "snsapi_userinfo";
                        req.state = state;
                        AppUtils.getWxApi(mContext).sendReq(req);
                        d.dismiss();
                    }
                });
            } else {
                // The loading indicator is hidden in onFinish, in onError after the default error
                // handling, and in onSuccess, so it ends whichever callback runs. The request body
                // is the envelope id followed by the common parameters.
                AppUtils.showLoading(mContext);
                new HttpRequest(mContext, new HttpCallback() {
                    public void onFinish() { AppUtils.hideLoading(); }
                    public void onError(ArrayMap<String, Object> err, Context ctx) { super.onError(err, ctx); AppUtils.hideLoading(); }
                    public void onSuccess(ArrayMap<String, Object> data) {
                        AppUtils.hideLoading();
                        if (dialog != null) dialog.dismiss();
                        // The response's amount and status are passed to whichever dialog
                        // isPending selects, and the page then reloads.
                        if (isPending) showRedEnvelopePendingDialog(tostring(data.get("amount")), parseint(data.get("status")));
                        else showRedEnvelopeWinDialog(tostring(data.get("amount")), parseint(data.get("status")));
                        QianDaoActivity.this.onResume();
                    }
                }).execute("https://app-server.example/api/v2/reward/sign/red_envelope", "id=" + id + "&" + AppUtils.getCommonParams(mContext));
            }
        }
    }

    /**
     * Shared by both tip methods. Returns early while the activity is finishing. The title view
     * tv_ll also closes the dialog when tapped, and the dialog cannot be cancelled with back.
     */
    private void showMessageDialog(String title, String content, boolean showIcon) {
        try {
            if (isFinishing()) {
                return;
            }
            AlertDialog dialog = new AlertDialog.Builder(mContext).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_qiandao_kll);
            dialog.setCancelable(false);
            setText(window, R.id.tv_ll, title);
            setText(window, R.id.message, content);
            if (showIcon) window.findViewById(R.id.iv_td).setVisibility(View.VISIBLE);
            window.findViewById(R.id.tv_ll).setOnClickListener(v -> closeMessageDialog(dialog, v));
            window.findViewById(R.id.iv_guanbi).setOnClickListener(v -> closeMessageCancel(dialog, v));
        } catch (Exception e)  {
            e.printStackTrace();
        }
    }

    private static void closeMessageDialog(AlertDialog dialog, View v) { dialog.dismiss(); }
    private static void closeMessageCancel(AlertDialog dialog, View v) { dialog.dismiss(); }

    private void showRedEnvelopeWinDialog(String amount, int status) {
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_qiandao_sn);
        dialog.setCancelable(false);
        setText(window, R.id.title, "恭喜获得签到红包");
        window.findViewById(R.id.jdqm).setVisibility(View.GONE);
        window.findViewById(R.id.main).setVisibility(View.VISIBLE);
        setText(window, R.id.jd, amount);
        ((ImageView) window.findViewById(R.id.logo)).setImageResource(status == 3 ? R.drawable.img_phb_zc : (status == 1 ? R.drawable.ic_cg_caidai : R.drawable.ic_cg_xiaohuyou));
        setText(window, R.id.time, status == 1 ? "预计需10秒" : "预计需1-3个工作日");
        TextView timeView = (TextView) window.findViewById(R.id.time);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) timeView.getLayoutParams();
        // The time label's parent params are cast to LinearLayout.LayoutParams. Its left margin is
        // 137 dp for status 1 ("预计需10秒", about 10 seconds) and 125 dp for the "1-3个工作日" text, and
        // the label is hidden for status 3.
        lp.leftMargin = diptopx(status == 1 ? 137 : 125);
        timeView.setLayoutParams(lp);
        window.findViewById(R.id.time).setVisibility(status == 3 ? View.GONE : View.VISIBLE);
        // Status 1 promises arrival within 10 seconds, status 2 review and payment within 1–3
        // working days, and any other status says payment is already made.
        setText(window, R.id.ts, status == 1 ? "预计10秒内到账，请留意您的微信钱包" : (status == 2 ? "我们将在1-3个工作日内审核并打款，请留意您的微信钱包" : "已打款到您的微信钱包，请查看微信零钱明细"));
        window.findViewById(R.id.iv_guanbi).setOnClickListener(v -> closeRedEnvelopeWin(dialog, v));
    }

    private static void closeRedEnvelopeWin(AlertDialog dialog, View v) { dialog.dismiss(); }

    private void requestCalendarPermission(AlertDialog dialog, View v) {
        // On SDK 23 and below only a toast appears, and the dialog stays open.
        if (Build.VERSION.SDK_INT > 23) {
            // An empty "calendarpre" means the permission has not been marked as permanently
            // refused, so both calendar permissions are requested with code 1. Otherwise the app's
            // system settings page opens with request code 0, which onActivityResult handles.
            if (strempty(PrefsHelper.getInstance(mActivity).getString("calendarpre"))) {
                requestPermissions(new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"}, 1);
            } else {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 0);
            }
            dialog.dismiss();
        } else {
            AppUtils.showToast(mActivity, "您当前安卓版本较低，无法添加");
        }
    }

    /**
     * requestCode is not checked. When a permission is missing and no rationale will be shown for
     * the first one, "calendarpre" is saved so the next tap goes to settings. When both are
     * granted, reminders sync and a second request to the calendar endpoint is sent with no
     * callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (!hasCalendarPermission()) {
                // permissions[0] needs a non-empty array; if the array is empty, the exception is
                // caught below and only printed.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    PrefsHelper.getInstance(mActivity).putString("calendarpre", "1");
                }
            } else {
                syncCalendarReminders();
                new HttpRequest(mActivity, null).execute("https://app-server.example/api/v2/calendar/index", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRedEnvelopePendingDialog(String amount, int status) {
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        Window window = dialog.getWindow();
        dialog.show();
        // Shares the status-to-message mapping of the win dialog. Its confirm button starts the
        // calendar permission flow.
        window.setContentView(R.layout.hb_sh_dialog);
        dialog.setCancelable(false);
        setText(window, R.id.ts, status == 1 ? "预计10秒内到账，请留意您的微信钱包" : (status == 2 ? "我们将在1-3个工作日内审核并打款，请留意您的微信钱包" : "已打款到您的微信钱包，请查看微信零钱明细"));
        window.findViewById(R.id.tv_ok).setOnClickListener(v -> requestCalendarPermission(dialog, v));
        window.findViewById(R.id.iv_guanbi).setOnClickListener(v -> closeRedEnvelopePending(dialog, v));
    }

    private static void closeRedEnvelopePending(AlertDialog dialog, View v) { dialog.dismiss(); }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 is the return from the settings page opened in requestCalendarPermission.
        // resultCode is ignored, and the permissions are checked again directly.
        if (requestCode == 0 && hasCalendarPermission()) {
            syncCalendarReminders();
            new HttpRequest(mActivity, null).execute("https://app-server.example/api/v2/calendar/index", null);
        }
    }

    private void syncCalendarReminders() {
        // Runs only when AppConfig.calendarEnabled is set, both calendar permissions are granted
        // and the SDK is above 23.
        if (AppConfig.calendarEnabled && hasCalendarPermission() && Build.VERSION.SDK_INT > 23) {
            new HttpRequest(mActivity, new HttpCallback() {
                public void onSuccess(ArrayMap<String, Object> data) {
                    // Each entry under "data" is matched to a device event by its title. is_del 1
                    // deletes the event, and an entry with no existing event (query result 0) is
                    // added. remindertime and enddate are multiplied by 1000 before use; example:
                    // 86400 becomes 86400000.
                    List<ArrayMap<String, Object>> list = (List<ArrayMap<String, Object>>) data.get("data");
                    for (int i = 0; i < list.size(); i++) {
                        if (parseint(list.get(i).get("is_del")) == 1) {
                            CalendarHelper.deleteEvent(mActivity, tostring(list.get(i).get("title")));
                        } else {
                            long start = CalendarHelper.queryEventTime(mActivity, tostring(list.get(i).get("title")));
                            if (start == 0) {
                                CalendarHelper.addEvent(mActivity, tostring(list.get(i).get("title")), tostring(list.get(i).get("description")), Long.parseLong(tostring(list.get(i).get("remindertime"))) * 1000, Long.parseLong(tostring(list.get(i).get("enddate"))) * 1000, parseint(list.get(i).get("previousdate")), parseint(list.get(i).get("is_repeat")));
                            } else {
                                long remindertime = Long.parseLong(tostring(list.get(i).get("remindertime"))) * 1000;
                                if (parseint(list.get(i).get("is_repeat")) == 1) {
                                    // For repeating entries, the found start is moved forward by
                                    // this fixed offset before the comparison below.
                                    start = start + 1123200000;
                                }
                                // An entry whose event already exists is added again only when its
                                // reminder time is later than the possibly shifted start;
                                // otherwise the calendar is left unchanged.
                                if (remindertime > start) {
                                    CalendarHelper.addEvent(mActivity, tostring(list.get(i).get("title")), tostring(list.get(i).get("description")), Long.parseLong(tostring(list.get(i).get("remindertime"))) * 1000, Long.parseLong(tostring(list.get(i).get("enddate"))) * 1000, parseint(list.get(i).get("previousdate")), parseint(list.get(i).get("is_repeat")));
                                }
                            }
                        }
                    }
                }
            }, "GET").execute("https://app-server.example/api/v2/calendar/index", null);
        }
    }

    private boolean hasCalendarPermission() {
        // 0 is PackageManager.PERMISSION_GRANTED, and both read and write permissions must be
        // granted for this to return true.
        return ContextCompat.checkSelfPermission(mActivity, "android.permission.READ_CALENDAR") == 0 && ContextCompat.checkSelfPermission(mActivity, "android.permission.WRITE_CALENDAR") == 0;
    }
}
