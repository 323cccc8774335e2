/*
 * Shows a reward popup that lists coin, cash and fragment gains, picks a box image from which of
 * them are positive, and then loads the user's progress toward a fragment or coin exchange. One
 * shared instance holds the current AlertDialog and its window, and each show call replaces both,
 * so findView and setTextOf always act on the latest popup. AppConfig.dialogShowing is set when
 * show starts. It is cleared by the close button, by either exchange image, or by a failure during
 * setup. The close button becomes usable only after a three-second countdown, and the three click
 * paths then call the callback's onComplete.
 */
package com.evsanix.qhlxx.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.view.activity.DetailActivity;
import com.evsanix.qhlxx.view.activity.TiXianNewActivity;

import java.math.BigDecimal;

import ad.AdBannerHolder;
import ad.AdManager;
import ad.AdvRequestManager;

import n7.AppConfig;

import s7.HttpCallback;

import user.UserInfoLoader;

import v7.AppUtils;

public class RewardDialog {
    /**
     * Created lazily by getInstance and reused for every popup.
     */
    private static RewardDialog instance;
    /**
     * Replaced on each show. findView and setTextOf need show to have run first, because window is
     * null until then.
     */
    private AlertDialog dialog;
    private Window window;

    private <T extends View> T findView(int id) {
        return window.findViewById(id);
    }

    /**
     * Checks for null, locks on the class, and checks again, so two racing callers still get the
     * same object.
     */
    public static RewardDialog getInstance() {
        if (instance == null) {
            synchronized (RewardDialog.class) {
                if (instance == null) {
                    instance = new RewardDialog();
                }
            }
        }
        return instance;
    }
    /**
     * After the reward video succeeds, this dialog closes and reopens with the server's reward and
     * redbag amounts. The redbag value goes into the money slot, and canDouble 0 keeps the claim
     * button hidden on the second dialog.
     */
    private void claimReward(Context context, String ticket, Callback callback, View view) {
        // On success the current dialog is dismissed and show runs again with the same callback,
        // so onComplete fires only when that second popup is closed. "reward" must print as
        // integer text such as "20", because a value printed as "20.0" makes Integer.parseInt
        // throw after the dismiss.
        AdManager.getInstance().showAd(context, 1, ticket, new AdManager.AdCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                dialog.dismiss();
                show(context, 0, Integer.parseInt(String.valueOf(data.get("reward"))),
                        0, Float.parseFloat(String.valueOf(data.get("redbag"))),
                        "","", callback);
            }
        });
    }

    /**
     * Goes through String.valueOf so a float keeps its printed digits, e.g. 0.50f gives "0.5",
     * 1.0f gives "1", and 10.0f strips to 1E+1, which toPlainString prints as "10".
     */
    protected String formatNumber(Object number) {
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(number));
        return bigDecimal.stripTrailingZeros().toPlainString();
    }

    /**
     * The value is stringified and parsed as HTML, so tags in server text render as styling.
     */
    protected void setTextOf(int id, Object text) {
        ((TextView) window.findViewById(id)).setText(Html.fromHtml(String.valueOf(text)));
    }

    /**
     * coin, money and fragment are each shown only when greater than zero, and a positive
     * canDouble adds the reward-video claim button.
     */
    public void show(Context context, int canDouble, int coin, float fragment, float money, String ticket, String tip, Callback callback) {
        AppConfig.dialogShowing = true;
        // Any earlier popup from this shared instance is closed before a new one is built.
        if (dialog != null) dialog.dismiss();
        dialog = null;
        dialog = new AlertDialog.Builder(context).create();
        window = dialog.getWindow();
        // The dialog is shown before setContentView because AlertDialog installs its own layout
        // while it is being shown, which would replace a layout set earlier.
        dialog.show();
        try {
            window.setContentView(R.layout.reward_dialog_activity);
            // Back and outside taps cannot dismiss the popup, so the popup ends only through the
            // clicks wired below or the failure path.
            dialog.setCancelable(false);
            AdBannerHolder adBannerHolder = new AdBannerHolder(context);
            adBannerHolder.attach(window.findViewById(R.id.ad_banner));
            if (canDouble > 0) {
                // The ticket is passed on to the reward video.
                findView(R.id.claim_reward).setOnClickListener(v -> claimReward(context, ticket, callback, v));
                setTextOf(R.id.claim_reward_text, AppConfig.rewardAdButtonText);
                findView(R.id.claim_reward).setVisibility(View.VISIBLE);
            }
            // Counts how many reward kinds are positive. Together with which kinds they are, this
            // picks the box image.
            int rewardCount = 0;
            if (coin > 0) {
                setTextOf(R.id.gold_reward_text, "+" + coin);
                findView(R.id.coin_reward_box).setVisibility(View.VISIBLE);
                rewardCount ++;
            }
            if (money > 0) {
                setTextOf(R.id.cash_reward_text, "+" + formatNumber(money) + "元");
                findView(R.id.money_reward_box).setVisibility(View.VISIBLE);
                rewardCount ++;
            }
            if (fragment > 0) {
                setTextOf(R.id.fragment_reward_text, "+" + formatNumber(fragment));
                findView(R.id.fragment_reward_box).setVisibility(View.VISIBLE);
                rewardCount ++;
            }
            ImageView rewardBox = ((ImageView) findView(R.id.reward_box));
            // Example: coin 20, money 0.3, fragment 0 gives rewardCount 2 and matches only the
            // coin-and-money line, so box6 is used. With no positive reward, no line matches and
            // the layout's default image stays.
            if (rewardCount == 1 && coin > 0) rewardBox.setImageResource(R.drawable.box2);
            if (rewardCount == 1 && fragment > 0) rewardBox.setImageResource(R.drawable.box5);
            if (rewardCount == 1 && money > 0) rewardBox.setImageResource(R.drawable.box8);
            if (rewardCount == 2 && coin > 0 && fragment > 0) rewardBox.setImageResource(R.drawable.box3);
            if (rewardCount == 2 && coin > 0 && money > 0) rewardBox.setImageResource(R.drawable.box6);
            if (rewardCount == 2 && fragment > 0 && money > 0) rewardBox.setImageResource(R.drawable.box9);
            if (rewardCount == 3) rewardBox.setImageResource(R.drawable.box4);

            // With an empty tip the layout's default text is left in place.
            if (!AppUtils.isEmpty(tip)) {
                setTextOf(R.id.reward_tip, tip);
            }

            // The callback runs after update() completes. It branches on this call's fragment
            // argument, not on anything in the server data.
            UserInfoLoader userInfoLoader = new UserInfoLoader(context, new HttpCallback() {
                @Override
                public void onSuccess(ArrayMap<String, Object> data) {
                    ProgressBar progressBar = findView(R.id.exchange_progress);
                    if (fragment > 0) { //手机碎片进度
                        progressBar.setProgressDrawable(context.getDrawable(R.drawable.shape_jinbi_exchange_progress));
                        // Fragment amounts can be fractional, so both values are scaled by 10000
                        // into ProgressBar's integer range. For example, 2.5 of a quota of 10
                        // gives 25000 of 100000, which is 25%. Digits beyond four decimals are
                        // truncated by the cast.
                        progressBar.setMax((int) (Double.parseDouble(String.valueOf(data.get("fragment_quota"))) * 10000D));
                    progressBar.setProgress((int) (Double.parseDouble(String.valueOf(data.get("fragment"))) * 10000D));
                        setTextOf(R.id.exchange_progress_title, data.get("fragment") + "/" + data.get("fragment_quota"));
                        findView(R.id.lottery_progress).setVisibility(View.VISIBLE);
                        ((ImageView) findView(R.id.exchange_iphone)).setImageResource(R.drawable.iphone);
                        // Opens the fragment exchange screen, then closes the popup the same way
                        // the close button does.
                        findView(R.id.exchange_iphone).setOnClickListener(v -> {
                            Intent intent = new Intent(context, DetailActivity.class);
                            intent.putExtra("act", "suipian");
                            context.startActivity(intent);
                            dialog.dismiss();
                            AppConfig.dialogShowing = false;
                            if (callback != null) callback.onComplete();
                        });
                        setTextOf(R.id.exchange_tip, "集齐" + data.get("fragment_quota") + "枚手机碎片，免费兑换手机");
                        findView(R.id.exchange_tip).setVisibility(View.VISIBLE);
                    } else { //金币提现进度
                        progressBar.setProgressDrawable(context.getDrawable(R.drawable.shape_jinbi_exchange_progress));
                        // In coin mode, point and exchange_need are used directly as the integer
                        // progress and maximum.
                        progressBar.setMax(Integer.parseInt(String.valueOf(data.get("exchange_need"))));
                        progressBar.setProgress(Integer.parseInt(String.valueOf(data.get("point"))));
                        setTextOf(R.id.exchange_progress_title, data.get("point") + "/" + data.get("exchange_need"));
                        findView(R.id.lottery_progress).setVisibility(View.VISIBLE);
                        String exchange_need_desc = String.valueOf(data.get("exchange_need_desc"));
                        ((ImageView) findView(R.id.exchange_iphone)).setImageResource(exchange_need_desc.equals("1元") ? R.drawable.redbag1 : R.drawable.redbag5);
                        findView(R.id.exchange_iphone).setOnClickListener(v -> {
                            Intent intent = new Intent(context, TiXianNewActivity.class);
                            intent.putExtra("act", "jinbi");
                            context.startActivity(intent);
                            dialog.dismiss();
                            AppConfig.dialogShowing = false;
                            if (callback != null) callback.onComplete();
                        });
                        // The gap is clamped at zero, so a user already past the threshold sees 0.
                        // For example, need 3000 and point 3500 give -500, which is shown as 0.
                        int distance = Integer.parseInt(String.valueOf(data.get("exchange_need"))) - Integer.parseInt(String.valueOf(data.get("point")));
                        setTextOf(R.id.exchange_tip, "还差" + Math.max(distance, 0) + "金币即可提现" + data.get("exchange_need_desc"));
                        findView(R.id.exchange_tip).setVisibility(View.VISIBLE);
                    }
                }
            });
            userInfoLoader.update();
            // Runs 3 seconds with a tick every second. Until onFinish, the close button has no
            // click listener.
            CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Adding 1000 before dividing rounds the remaining time up. Ticks near 2999,
                    // 1998 and 997 ms show "3s", "2s" and "1s".
                    setTextOf(R.id.close_btn, ((millisUntilFinished + 1000) / 1000) + "s");
                }
                @Override
                public void onFinish() {
                    TextView completeButton = findView(R.id.close_btn);
                    completeButton.setText("");
                    completeButton.setBackgroundResource(R.drawable.ic_completed);
                    completeButton.setOnClickListener(v -> {
                        // Requests ad type 18, and both outcomes are ignored. The popup closes at
                        // once without waiting for the result.
                        AdvRequestManager.getInstance().requestAdv(context,18, new AdvRequestManager.ApiRequestAdvCallback() {
                            @Override
                            public void onSuccess() {

                            }
                            @Override
                            public void onFailure() {

                            }
                        });
                        dialog.dismiss();
                        AppConfig.dialogShowing = false;
                        if (callback != null) callback.onComplete();
                    });
                }
            };
            countDownTimer.start();
            // A linear interpolator keeps the ring spinning at a steady speed instead of easing in
            // and out.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_h);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            window.findViewById(R.id.reward_ring).startAnimation(animation);
        } catch (Exception e) {
            AppConfig.dialogShowing = false;
            dialog.dismiss();
        }
    }

    /**
     * Passed to show and carried through claimReward, so it fires when the final popup in the
     * chain is closed.
     */
    public static abstract class Callback {
        public abstract void onComplete();
    }
}
