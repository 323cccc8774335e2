/*
 * Shows a daily check-in page. On load it fetches the sign-in calendar with a GET request and
 * renders the streak text, the sign button state and a grid of day cells. A tap on the unsigned
 * button plays an ad, signs at once, or opens a task dialog that allows signing only when progress
 * equals total. The sign request uses the same endpoint; on success it opens either a red-envelope
 * dialog or RewardDialog, and its task-required error offers a jump to the task tab. Opening an
 * envelope needs a bound WeChat account; otherwise a WeChat auth request is sent, and bindPending
 * lets onResume hide the loading when the user returns.
 */
package com.evsanix.qhlxx.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evsanix.qhlxx.view.BaseActivity;
import com.evsanix.qhlxx.view.custom.CustomApplication;
import com.evsanix.qhlxx.view.tabactivity.TabTaskAcitivity;
import com.evsanix.qhlxx.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.security.SecureRandom;
import java.util.ArrayList;

import ad.AdManager;

import n7.AppConfig;

import s7.HttpCallback;
import s7.HttpRequest;

import v7.AppUtils;

import listener.ConfirmDialogListener;

/**
 * Back presses are ignored, so the page closes only through the exit button, a task jump, or a
 * task row whose id matches neither 1 nor 4.
 */
public class QianDaoDialog extends BaseActivity {

    /**
     * Task dialog built by showTaskDialog; it is null until that method first runs, and each call
     * replaces it. onSignButtonClick passes it to requestSign so a successful sign dismisses it.
     * onDialogClose and onTaskActionClick dismiss it directly.
     */
    private AlertDialog dialog;
    /**
     * Set just before the WeChat auth request goes out from the bind prompt, so the next onResume
     * knows the loading on screen belongs to that flow.
     */
    private boolean bindPending = false;

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_qiandao_dialog);
        setStatusBarFullTransparent(false);
        // The cover gets a black background at alpha 0x99 (153 of 255, about 60%). It stays
        // visible until a calendar or sign response sets it to GONE.
        findViewById(R.id.dialog_loading).setBackgroundColor(Color.parseColor("#99000000"));
    }

    @Override
    public void onResume() {

        // The base class runs first, before the flag check below.
        super.onResume();

        // This is the only place the loading shown in onConfirm is hidden. The flag is cleared
        // first, so later resumes leave any other loading alone.
        if (bindPending) {
            bindPending = false;
            AppUtils.hideLoading();
        }
    }

    @Override
    public void onBackPressed() {}

    @Override
    protected void onLoad(Bundle savedInstanceState) {

        findViewById(R.id.tuichu).setOnClickListener(this::exitPage);
        findViewById(R.id.guize).setOnClickListener(this::showRules);

        // The calendar is fetched once per creation. The sign success paths end by clicking the
        // exit button, so the grid is not redrawn after a sign.
        loadSignCalendar();

    }

    private void loadSignCalendar() {

        // Same URL as requestSign. This request passes "GET", while requestSign builds its
        // HttpRequest without a method argument.
        new HttpRequest(mActivity, new HttpCallback() {

            // Decides what a tap does, checked in order: when already signed it does nothing. When
            // adv is 1 an ad plays and the sign request follows whether the ad ends or fails. When
            // task_total is 0 it signs at once. Otherwise the task list opens. It reads the
            // response captured at load, so the task progress shown is from the last calendar
            // fetch.
            private void onSignClick(boolean isSigned, ArrayMap<String, Object> response, View v) {

                if (!isSigned) {

                    if (response.containsKey("adv") && parseint(response.get("adv")) == 1) {

                        AdManager.getInstance().showAd(mContext, 2, "", new AdManager.AdCallback() {
                            @Override
                            public void onAdFailed() {
                                // null because no task dialog is open on the ad path.
                                requestSign(null);
                            }
                            @Override
                            public void onAdEnd() {
                                requestSign(null);
                            }
                        });

                    } else if (parseint(response.get("task_total")) == 0) {
                        requestSign(null);
                    } else {

                        // "task" must hold a list of ArrayMap entries for this unchecked cast to
                        // succeed.
                        showTaskDialog((ArrayList<ArrayMap<String, Object>>) response.get("task")
                                , parseint(response.get("task_total")), parseint(response.get("task_progress")));

                    }

                }

            }

            @Override
            public void onSuccess(ArrayMap<String, Object> response) {

                // The loading cover is taken away once the calendar is in.
                findViewById(R.id.dialog_loading).setVisibility(View.GONE);
                // The streak count is wrapped in a font tag, so setText receives markup here and
                // in the day cells below.
                setText(R.id.fangshi, "已连续签到<font color='#E2431B'>" + response.get("days") + "</font>天,继续努力~");

                // Boolean.parseBoolean is true only for the text "true", in any case. Any other
                // text counts as not signed.
                boolean isSigned = Boolean.parseBoolean(tostring(response.get("state")));

                if (isSigned) {
                    // When signed, the button shows a static image. The GIF is set INVISIBLE
                    // rather than GONE, so its space in the layout is kept.
                    Glide.with(mActivity)
                            .load(R.drawable.qdycg)
                            .into((ImageView) findViewById(R.id.btn_qiandao));
                    findViewById(R.id.qiandao_anim).setVisibility(View.INVISIBLE);
                } else {

                    Glide.with(mActivity)
                            .load(R.drawable.db)
                            .into((ImageView) findViewById(R.id.btn_qiandao));

                    // The looping GIF is cached on disk as a decoded resource
                    // (DiskCacheStrategy.RESOURCE), so later loads skip decoding the source again.
                    Glide.with(mActivity)
                            .asGif()
                            .apply((new RequestOptions()).diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                            .load(R.drawable.main_bottom_home)
                            .into((ImageView) findViewById(R.id.qiandao_anim));

                    findViewById(R.id.qiandao_anim).setVisibility(View.VISIBLE);
                }

                // isSigned and response are captured from this load. A later fetch replaces the
                // listener with new values.
                findViewById(R.id.btn_qiandao).setOnClickListener(v ->
                        onSignClick(isSigned, response, v));

                ArrayList<ArrayMap<String, Object>> signHistory = (ArrayList<ArrayMap<String, Object>>) response.get("items");

                LinearLayout content = findViewById(R.id.content);
                // Clearing first keeps a repeated onSuccess from stacking a second set of rows.
                content.removeAllViews();

                // Each cell shows at most one reward badge, picked in this order: wx above 0, then
                // fragment true, then coin true, then re above 0. A day with wx 0.3 and coin true
                // shows only the wx badge.
                for (int i = 0; i < signHistory.size(); i++) {

                    View item = View.inflate(mActivity, R.layout.item_qiandao_day, null);

                    String days = tostring(signHistory.get(i).get("days"));
                    // A done day shows the grey signed label. Otherwise the label is the days
                    // text, prefixed with 第 unless it equals 今天.
                    boolean isDone = Boolean.parseBoolean(tostring(signHistory.get(i).get("status")));

                    if (isDone) {
                        setText(item, R.id.day, "<font color='#999999'>已签</font>");
                    } else {
                        setText(item, R.id.day, "<font color='#323233'>" + (days.equals("今天") ? "" : "第") + days + "</font>");
                    }

                    // wx must be numeric text; Float.parseFloat throws NumberFormatException on
                    // anything else, and so does re further down.
                    if (Float.parseFloat(tostring(signHistory.get(i).get("wx"))) > 0) {

                        // status is parsed again in each branch and gives the same value as
                        // isDone. Done days get the grey style, other days the colored one.
                        item.findViewById(R.id.bg).setBackgroundResource(
                                Boolean.parseBoolean(tostring(signHistory.get(i).get("status"))) ?
                                        R.drawable.qd_wx_bg_yj : R.drawable.qd_wx_bg_zj
                        );

                        ((TextView) item.findViewById(R.id.wx_amount)).setTextColor(
                                Boolean.parseBoolean(tostring(signHistory.get(i).get("status"))) ?
                                        Color.parseColor("#999999") : Color.parseColor("#02B557")
                        );

                        ((TextView) item.findViewById(R.id.wx_title)).setTextColor(
                                Boolean.parseBoolean(tostring(signHistory.get(i).get("status"))) ?
                                        Color.parseColor("#999999") : Color.parseColor("#02B557")
                        );

                        setText(item, R.id.wx_amount, signHistory.get(i).get("wx"));

                        item.findViewById(R.id.bg).setVisibility(View.VISIBLE);

                    } else if (Boolean.parseBoolean(tostring(signHistory.get(i).get("fragment")))) {

                        ((ImageView) item.findViewById(R.id.mahjong_icon)).setImageResource(
                                Boolean.parseBoolean(tostring(signHistory.get(i).get("status"))) ?
                                R.drawable.qd_img_dc_suipian_yj : R.drawable.qd_icon_choucard_suipian
                        );

                        item.findViewById(R.id.mahjong_icon).setVisibility(View.VISIBLE);

                    } else if (Boolean.parseBoolean(tostring(signHistory.get(i).get("coin")))) {

                        ((ImageView) item.findViewById(R.id.coin_icon)).setImageResource(
                                Boolean.parseBoolean(tostring(signHistory.get(i).get("status"))) ?
                                R.drawable.qd_img_dc_jinbi_yj : R.drawable.qb_ic2
                        );

                        item.findViewById(R.id.coin_icon).setVisibility(View.VISIBLE);

                    } else if (Float.parseFloat(tostring(signHistory.get(i).get("re"))) > 0) {

                        item.findViewById(R.id.red_envelope).setBackgroundResource(
                                Boolean.parseBoolean(tostring(signHistory.get(i).get("status"))) ?
                                R.drawable.qd_hb_bg_yj : R.drawable.qd_hb_bg_zj
                        );
                        // Done days show an empty envelope. Others show the re amount plus a 元
                        // suffix, so re 0.5 shows "0.5元".
                        setText(item, R.id.red_envelope, Boolean.parseBoolean(tostring(signHistory.get(i).get("status"))) ?
                                "" : signHistory.get(i).get("re") + "元");
                        item.findViewById(R.id.red_envelope).setVisibility(View.VISIBLE);

                    }

                    // Days are laid out in rows of five, each row tagged by its index
                    LinearLayout layout;

                    // Cell i goes into row i / 5. Index 0 creates row tag "layout_0", indexes 1 to
                    // 4 look it up, and index 5 starts "layout_1". Seven days give rows of 5 and
                    // 2. Tags stay unique because content was cleared above.
                    if (i % 5 == 0) {
                        layout = new LinearLayout(mContext);
                        layout.setTag("layout_" + i / 5);
                        layout.setOrientation(LinearLayout.HORIZONTAL);

                        content.addView(layout, new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT
                                , LinearLayout.LayoutParams.WRAP_CONTENT));

                    } else {
                        layout = content.findViewWithTag("layout_" + i / 5);
                    }

                    layout.addView(item);

                    // After the last day a trophy cell joins the same row. With 5 days that row
                    // holds 6 cells; with 7 days the second row holds 3.
                    if (i == signHistory.size() - 1) {

                        View v = View.inflate(mActivity, R.layout.item_qiandao_day, null);
                        v.findViewById(R.id.cup_icon).setVisibility(View.VISIBLE);
                        // The trophy label is fixed text and does not depend on the response.
                        setText(v, R.id.day, "<font color='#323233'>第365天</font>");

                        layout.addView(v);
                    }

                }

            }
        }, "GET").execute("https://api.example/api/v3/reward/sign", null);

    }

    private void exitPage(View v) {

        // RESULT_CANCELED is set only when CustomApplication reports the task tab activity as
        // open. Otherwise no result is set before finishing.
        if (((CustomApplication) getApplicationContext()).isActivityOpen(TabTaskAcitivity.class)) {
            setResult(Activity.RESULT_CANCELED, new Intent());
        }

        finish();
        // Passing 0, 0 removes the exit transition animation.
        overridePendingTransition(0, 0);
    }

    private void showRules(View v) {

        // The rules text uses <br/> between items. The null listener means confirming has no extra
        // action here.
        showTipsDialog("规则说明", "1.连续签到365天，领1000元现金红包，可提现；<br/>" +
                "2.连续签到还能获得几个小红包，拆开直接到账您的微信钱包，部分被风控命中的用户会直接存入余额；<br/>" +
                "3.需完成页面指定的小任务才能成功签到，禁止通过作弊等手段签到，一经发现则冻结收入并拉黑处理。"
                , "好的", true, null
        );
    }

    /**
     * lotteryDialog is the task dialog, or null from the direct and ad paths. It is dismissed only
     * on success, so after an error it stays on screen.
     */
    private void requestSign(AlertDialog lotteryDialog) {

        new HttpRequest(mActivity, new HttpCallback() {

            @Override
            public void onError(ArrayMap<String, Object> response, Context context) {

                // -1 when "code" is absent, so such errors fall through to the default handler.
                int code = -1;

                if (response.containsKey("code")) {
                    code = parseint(response.get("code"));
                }

                // 40360: a task has to be finished before signing in
                if (code == 40360) {

                    // For 40360 without "details" or "vdown_id", nothing is shown at all. The
                    // default onError handling is skipped too.
                    if (response.containsKey("details")) {

                        // "details" must be an ArrayMap for this cast to succeed.
                        ArrayMap<String, Object> details = (ArrayMap<String, Object>) response.get("details");

                        // A missing title falls back to the generic tips title. The body text
                        // comes from the top-level "message".
                        String title = details.containsKey("title") ?
                                tostring(details.get("title")) : "温馨提示";

                        if (details.containsKey("vdown_id")) {

                            // vdown_id travels on as the int extra "taskid" in both branches
                            // below.
                            int taskId = parseint(details.get("vdown_id"));

                            showTipsDialog(title, tostring(response.get("message")), "去完成", true, new ConfirmDialogListener() {
                                @Override
                                public void onAction() {

                                    // When the task tab is open, the id goes back as a RESULT_OK
                                    // extra. Otherwise the task tab is started with the same
                                    // extra. Either way this page then closes without animation.
                                    if (((CustomApplication) getApplicationContext()).isActivityOpen(TabTaskAcitivity.class)) {

                                        Intent intent = new Intent();
                                        intent.putExtra("taskid", taskId);
                                        setResult(Activity.RESULT_OK, intent);

                                    } else {

                                        Intent intent = new Intent(mActivity, TabTaskAcitivity.class);
                                        intent.putExtra("taskid", taskId);
                                        startActivity(intent);
                                    }

                                    finish();
                                    overridePendingTransition(0, 0);
                                }
                            });

                        }

                    }

                } else {
                    // Any code other than 40360 gets the default error handling from HttpCallback.
                    super.onError(response, context);
                }

            }

            @Override
            public void onSuccess(ArrayMap<String, Object> response) {

                // Closes the task dialog before any reward dialog opens on top.
                if (lotteryDialog != null) {
                    lotteryDialog.dismiss();
                }

                findViewById(R.id.dialog_loading).setVisibility(View.GONE);

                // The envelope path needs both rid and amount_re. Otherwise RewardDialog opens
                // directly, and fragment and amount must be numeric text for Float.parseFloat.
                if (response.containsKey("rid") && response.containsKey("amount_re")) {

                    // The whole sign response is passed along, so the RewardDialog shown after the
                    // envelope uses these same reward fields.
                    showRedEnvelopeDialog(tostring(response.get("amount_re")), parseint(response.get("rid")), response);

                } else {

                    RewardDialog.getInstance()
                            .show(mContext, parseint(response.get("double")), parseint(response.get("coin"))
                                    , Float.parseFloat(tostring(response.get("fragment"))), Float.parseFloat(tostring(response.get("amount"))), tostring(response.get("ticket")), "签到成功", new RewardDialog.Callback() {
                                        @Override
                                        public void onComplete() {
                                            // Clicking the exit button reuses exitPage, so its
                                            // result-code rule also applies here.
                                            findViewById(R.id.tuichu).performClick();
                                        }
                                    });

                }

            }
        }).execute("https://api.example/api/v3/reward/sign", null);

    }

    private void showTaskDialog(ArrayList<ArrayMap<String, Object>> tasks, int total, int progress) {

        try {

            // Showing a dialog from a finishing activity can fail because its window is going
            // away, so nothing is built.
            if (isFinishing()) {
                return;
            }

            dialog = new AlertDialog.Builder(mActivity).create();
            Window window = dialog.getWindow();
            // show() comes before setContentView: AlertDialog installs its own layout while
            // showing, which would replace content set earlier.
            dialog.show();
            window.setContentView(R.layout.dialog_qiandao_task);
            dialog.setCancelable(false);

            // Shows progress over total, e.g. "(2/3)".
            this.setText(window, R.id.lottery_times, "(" + progress + "/" + total + ")");

            // The button is active only when progress equals total. For 2/3 it gets the grey text
            // and background, and onSignButtonClick ignores taps.
            this.setText(window, R.id.confirm_btn, total == progress ? "立即签到" : "完成上述任务并签到");

            ((TextView) window.findViewById(R.id.confirm_btn)).setTextColor(Color.parseColor(total == progress ? "#ffffff" : "#666666"));

            window.findViewById(R.id.confirm_btn).setBackgroundResource(
                    total == progress ? R.drawable.share_button_bg : R.drawable.share_button_gray_bg
            );

            // total and progress are captured now. The dialog is not refreshed, so the button
            // state holds until it is rebuilt.
            window.findViewById(R.id.confirm_btn).setOnClickListener(v -> onSignButtonClick(total, progress, v));

            window.findViewById(R.id.close_icon).setOnClickListener(this::onDialogClose);

            LinearLayout content = window.findViewById(R.id.content);
            content.removeAllViews();

            for (int i = 0; i < tasks.size(); i++) {

                ArrayMap<String, Object> task = tasks.get(i);
                View v = View.inflate(mActivity, R.layout.item_qiandao_task, null);

                int taskTotal = parseint(task.get("num"));
                int taskProgress = parseint(task.get("progress"));
                int id = parseint(task.get("id"));

                setText(v, R.id.title, task.get("name"));
                setText(v, R.id.desc, task.get("note"));
                // Progress shows red once it is above zero, grey at zero. Example: "已完成1/3" in
                // red.
                setText(v, R.id.group_progress, "<font color='" + (taskProgress > 0 ? "#f93232" : "#999999") + "'>已完成" + taskProgress + "/" + taskTotal + "</font>");

                // A task counts as done when progress is at least num. Only unfinished rows get a
                // click listener, and it covers the whole row, passing the task id.
                if (taskProgress >= taskTotal) {
                    setText(v, R.id.confirm_btn, "已完成");
                    v.findViewById(R.id.confirm_btn).setBackgroundResource(R.drawable.qd_progress_bg_sel);
                } else {
                    setText(v, R.id.confirm_btn, "去完成");
                    v.findViewById(R.id.confirm_btn).setBackgroundResource(R.drawable.qd_progress_bg);
                    v.setOnClickListener(v1 -> onTaskActionClick(id, v1));
                }

                // Each task row has a fixed height of 60dp, converted to pixels for this screen.
                content.addView(v, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT
                        , AppUtils.dp2px(mActivity, 60)
                ));

            }

        } catch (Exception e) {
            // Any failure while building is only printed, and the caller gets no signal.
            e.printStackTrace();
        }
    }

    private void onSignButtonClick(int total, int progress, View v) {

        // Taps do nothing until every task is done. The dialog field is passed so a successful
        // sign dismisses it.
        if (total == progress) {
            requestSign(dialog);
        }

    }

    private void onDialogClose(View v) {
        // Dismisses whatever dialog the field holds, which is the task dialog last shown.
        dialog.dismiss();
    }

    /**
     * taskType is the task's "id". For 1 an ad of kind 5 plays with no callback and the task
     * dialog closes. For 4 the ShareDialog screen starts and the task dialog closes. Any other id
     * closes this page.
     */
    private void onTaskActionClick(int taskType, View v) {

        if (taskType == 1) {

            AdManager.getInstance().showAd(mContext, 5, "", null);

            dialog.dismiss();

        } else if (taskType == 4) {

            startActivity(ShareDialog.class);

            dialog.dismiss();

        } else {
            finish();
            overridePendingTransition(0, 0);
        }

    }

    /**
     * The local dialog hides the field of the same name, so the task dialog reference is left
     * alone. The dialog cannot be cancelled: the open button opens the envelope, and the close
     * icon skips to RewardDialog.
     */
    private void showRedEnvelopeDialog(String amount, int rid, ArrayMap<String, Object> data) {

        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_qiandao_open);
        // Dim of 0.8 darkens the screen behind the envelope more than the default dim.
        window.setDimAmount(0.8f);
        dialog.setCancelable(false);

        this.setText(window, R.id.amount, amount);

        window.findViewById(R.id.confirm_btn).setOnClickListener(v ->
                openRedEnvelope(rid, dialog, data));

        window.findViewById(R.id.close_icon).setOnClickListener(v ->
                onRewardConfirm(dialog, data, v));

        // The open button is an ImageView that plays a GIF, using the same disk cache choice as
        // the calendar animation.
        Glide.with(mActivity)
                .asGif()
                .apply((new RequestOptions()).diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .load(R.drawable.qd_open_btn)
                .into(((ImageView) window.findViewById(R.id.confirm_btn)));

        Glide.with(mActivity)
                .asGif()
                .apply((new RequestOptions()).diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .load(R.drawable.main_bottom_home)
                .into((ImageView) window.findViewById(R.id.qiandao_anim));

        window.findViewById(R.id.qiandao_anim).setVisibility(View.VISIBLE);
    }

    /**
     * Needs AppConfig.userInfo. When it is null the method returns silently and the envelope
     * dialog stays open.
     */
    private void openRedEnvelope(int id, AlertDialog dialog, ArrayMap<String, Object> data) {

        ArrayMap<String, Object> userinfo = AppConfig.userInfo;

        if (userinfo == null) {
            return;
        }

        // has_wechat 1 means an account is bound and the claim request is sent. Any other value
        // opens the bind prompt instead.
        if (parseint(userinfo.get("has_wechat")) == 1) {

            // The loading is hidden in onFinish, onError and onSuccess, so whichever callback runs
            // clears it.
            AppUtils.showLoading(mContext);

            new HttpRequest(mContext, new HttpCallback() {

                @Override
                public void onFinish() {
                    AppUtils.hideLoading();
                }

                @Override
                public void onError(ArrayMap<String, Object> response, Context context) {
                    super.onError(response, context);
                    AppUtils.hideLoading();
                }

                @Override
                public void onSuccess(ArrayMap<String, Object> response) {

                    AppUtils.hideLoading();

                    // The envelope dialog closes only on success. After an error it stays, so the
                    // user can tap open again.
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    // The empty message selects the "withdrawal submitted" layout. data is the
                    // earlier sign response, not this one, so the later RewardDialog shows the
                    // sign rewards.
                    showWithdrawResultDialog("", parseint(response.get("status")), data);

                }
            }).execute("https://api.example/api/v2/reward/sign/red_envelope/done", "id=" + id + "&" + AppUtils.getCommonParams(mContext));

        } else {

            // The last argument supplies both cancel and confirm handlers. Cancel only closes the
            // prompt.
            showTipsDialog("提示"
                    , "直接提现到您的微信钱包，请先绑定提现微信号"
                    , "去绑定"
                    , false
                    , new ConfirmDialogListener() {
                        @Override
                        public void onCancel(AlertDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm(AlertDialog dialog) {

                            // When WeChat is missing it returns before setting the flag or showing
                            // loading, and the prompt stays open.
                            if (!AppUtils.ensureWechatInstalled(mContext, false, "绑定失败，请先安装微信")) {
                                return;
                            }

                            // Set before the request so the return to this activity triggers the
                            // hide in onResume.
                            bindPending = true;

                            AppUtils.showLoading(mContext);

                            // nextInt(899999999) gives 0…899999998. Adding 100000000 gives a
                            // nine-digit number from 100000000 to 999999998. The state is kept in
                            // AppConfig.wechatState so it can be compared with the state WeChat
                            // returns.
                            String state = AppConfig.wechatState = "qhlxx_bind_" + (new SecureRandom().nextInt(899999999) + 100000000);

                            SendAuth.Req req = new SendAuth.Req();
                            // snsapi_userinfo is the WeChat login scope that asks for the user's
                            // profile.
                            req.scope = "snsapi_userinfo";
                            req.state = state;
                            AppUtils.getWxApi(mContext).sendReq(req);

                            // Only the prompt closes. The envelope dialog behind it stays open.
                            dialog.dismiss();
                        }
                    });

        }
    }

    /**
     * Closing the envelope without opening it still shows RewardDialog with the sign response
     * fields, then leaves the page.
     */
    private void onRewardConfirm(AlertDialog dialog, ArrayMap<String, Object> response, View v) {

        dialog.dismiss();

        RewardDialog.getInstance()
                .show(mContext, parseint(response.get("double")), parseint(response.get("coin"))
                        , Float.parseFloat(tostring(response.get("fragment")))
                        , Float.parseFloat(tostring(response.get("amount")))
                        , tostring(response.get("ticket"))
                        , "签到成功"
                        , new RewardDialog.Callback() {
                            @Override
                            public void onComplete() {
                                findViewById(R.id.tuichu).performClick();
                            }
                        });

    }

    /**
     * message chooses the layout: empty shows the "no envelope" section with the withdrawal title,
     * anything else shows the envelope section and the message. statusCode chooses the icon,
     * estimate, margin and footer text. 3 picks one icon and hides the estimate, 1 another icon
     * and the short estimate, any other value a third icon and the long estimate.
     */
    private void showWithdrawResultDialog(String message, int statusCode, ArrayMap<String, Object> response) {

        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_qiandao_result);
        dialog.setCancelable(false);

        // The only caller here passes "", so this branch is the one taken.
        if (strempty(message)) {

            this.setText(window, R.id.title, "提现申请成功");
            window.findViewById(R.id.no_red_envelope).setVisibility(View.VISIBLE);
            window.findViewById(R.id.has_red_envelope).setVisibility(View.GONE);

        } else {

            this.setText(window, R.id.title, "恭喜获得签到红包");
            window.findViewById(R.id.no_red_envelope).setVisibility(View.GONE);
            window.findViewById(R.id.has_red_envelope).setVisibility(View.VISIBLE);

            this.setText(window, R.id.envelope_message, message);

        }

        ((ImageView) window.findViewById(R.id.status_icon))
                .setImageResource(statusCode == 3 ? R.drawable.img_phb_zc : (statusCode == 1 ? R.drawable.ic_cg_caidai : R.drawable.ic_cg_xiaohuyou));

        // Status 1 shows the 10-second estimate. Any other status shows the working-days estimate.
        this.setText(window, R.id.time, statusCode == 1 ? "预计需10秒" : "预计需1-3个工作日");

        TextView timeView = window.findViewById(R.id.time);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) timeView.getLayoutParams();
        // The left margin follows the estimate length: 137dp for status 1, 125dp otherwise,
        // converted with diptopx.
        params.leftMargin = diptopx(statusCode == 1 ? 137 : 125);
        timeView.setLayoutParams(params);

        // Status 3 hides the estimate row even after its text and margin were set.
        window.findViewById(R.id.time).setVisibility(statusCode == 3 ? View.GONE : View.VISIBLE);

        // Footer text: 1 gives the 10-second notice, 2 the review notice, and any other status the
        // paid notice.
        this.setText(window, R.id.lottery_times, statusCode == 1 ? "预计10秒内到账，请留意您的微信钱包" : (statusCode == 2 ? "我们将在1-3个工作日内审核并打款，请留意您的微信钱包" : "已打款到您的微信钱包，请查看微信零钱明细"));

        // The dialog cannot be cancelled, so this close icon is its only way out.
        window.findViewById(R.id.close_icon).setOnClickListener(v ->
                onResultConfirm(dialog, response, v));
    }

    /**
     * Same ending as onRewardConfirm: RewardDialog shows the sign rewards, and its completion
     * clicks the exit button.
     */
    private void onResultConfirm(AlertDialog dialog, ArrayMap<String, Object> resultData, View view) {

        dialog.dismiss();

        RewardDialog.getInstance().show(mContext, parseint(resultData.get("double")), parseint(resultData.get("coin"))
                , Float.parseFloat(tostring(resultData.get("fragment")))
                , Float.parseFloat(tostring(resultData.get("amount")))
                , tostring(resultData.get("ticket")), "签到成功"
                , new RewardDialog.Callback() {
                    @Override
                    public void onComplete() {
                        findViewById(R.id.tuichu).performClick();
                    }
                });

    }

}
