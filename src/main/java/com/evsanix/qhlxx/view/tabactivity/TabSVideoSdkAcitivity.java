/*
 * Hosts a Baidu CPU content feed and runs a watch-to-earn coin ring over whichever activity
 * becomes current with "AppActivity" in its class name. A 500 ms timer finds that activity and
 * attaches a floating widget to it, then `refreshUserState` fetches the ring duration, ticket and
 * limits. Scroll and jump events from the feed start the ring. When the ring fills,
 * `requestCoinReward` sends the ticket and updates the widget from the same response. Shared
 * fields keep the ring and requests from overlapping: `progressRunning`, `rewardRequesting`,
 * `redeeming`, `rewardStatus` and `watchCount`/`watchLimit`. Leaving the feed resets them through
 * `onExitLp`.
 */
package com.evsanix.qhlxx.view.tabactivity;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.mobads.sdk.api.CPUWebAdRequestParam;
import com.baidu.mobads.sdk.api.CpuAdView;
import com.baidu.mobads.sdk.api.CpuChannelListManager;
import com.baidu.mobads.sdk.api.CpuChannelResponse;
import com.baidu.mobads.sdk.api.CpuLpFontSize;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evsanix.qhlxx.fview.FloatingMagnetView;
import com.evsanix.qhlxx.view.BaseActivity;
import com.evsanix.qhlxx.view.WxLoginActivity;
import com.evsanix.qhlxx.view.custom.CircularProgressView;
import com.evsanix.qhlxx.view.custom.CustomApplication;
import com.evsanix.qhlxx.view.dialog.RewardDialog;
import com.evsanix.qhlxx.R;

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

public class TabSVideoSdkAcitivity extends BaseActivity {
    /**
     * Seconds the ring takes to fill, taken from the server's "time" key; `startProgress`
     * multiplies it by 1000.
     */
    private int rewardWaitSeconds = 0;
    /**
     * Sent as the query value of the coin request; replaced whenever a state response carries
     * "ticket".
     */
    private String ticket = "";
    /**
     * Starts true so the ring cannot spin until `refreshUserState` has loaded state and cleared
     * it; true while the ring runs or a reward is in flight.
     */
    private boolean progressRunning = true;
    /**
     * Set in the ring's end listener before requesting, so a second end event cannot send a
     * duplicate coin request until a response clears it.
     */
    private boolean rewardRequesting = false;
    /**
     * -1 until state arrives; 1 means today's rewards are done and `startProgress` refuses; 2 only
     * hides the pending-claim icon.
     */
    private int rewardStatus = -1;
    /**
     * 1 selects the coin dialog and knife tip on widget click; any other value selects the chest
     * icon and the redeem prompt.
     */
    private int rewardType = 1;
    /**
     * True while the redeem ad is showing, which blocks `startProgress`.
     */
    private boolean redeeming = false;
    /**
     * Alternates 0 and 1 across rewards: from 0 the ring restarts at once, from 1 it stays stopped
     * until the next scroll or jump.
     */
    private int pocketPhase = 0;
    /**
     * Counts jumps made while logged in; reported and cleared when the feed is left.
     */
    private int jumpCount = 0;
    /**
     * Rewards earned since the last limit reset; compared against `watchLimit` ("single_num"),
     * where 0 means no limit.
     */
    private int watchCount = 0;
    private int watchLimit = 0;
    private String todayCoin = "0";
    private String todayTotal = "0";
    /**
     * Prepared from an asset in `loadCoinSound` and released in `onDestroy`.
     */
    private MediaPlayer coinSoundPlayer = new MediaPlayer();
    private View floatLayoutView;
    private AlertDialog coinDialog;
    private FloatManager floatManager;
    private FloatingMagnetView floatView;
    private Timer refreshTimer;
    /**
     * Set by the timer thread once it attaches to an activity, so each watch attaches only once
     * until `onExitLp` clears it.
     */
    private boolean activityAttached = false;
    /**
     * The attached foreign activity whose views hold the ring and widget; null before attach and
     * after leaving the feed.
     */
    private Activity currentActivity;

    /**
     * Clears any running animation first, so back-to-back rewards replay the bubble from its
     * start.
     */
    private void showCoinAnimation() {
        if (currentActivity == null || currentActivity.isFinishing()) return;
        View coinLabel = currentActivity.findViewById(R.id.coinRewardTv);
        Animation fallAnimation = AnimationUtils.loadAnimation(currentActivity, R.anim.bubble_anim);
        coinLabel.clearAnimation();
        coinLabel.startAnimation(fallAnimation);
        coinLabel.setVisibility(View.VISIBLE);
    }

    /**
     * On success, counts the reward, refreshes an open coin dialog, and shows "金币+reward" with a
     * sound that is started only if not already playing. After 2 s it hides the label, applies the
     * same response to the widget, and resets the ring. Failure and error clear both flags and
     * call `refreshUserState`, which fetches a fresh ticket and restarts the ring.
     */
    private void requestCoinReward() {
        if (currentActivity == null || currentActivity.isFinishing()) return;
        new HttpRequest(currentActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                // The response can arrive after the attached activity finished or after `onExitLp`
                // nulled it.
                if (currentActivity == null || currentActivity.isFinishing()) return;
                watchCount++;
                rewardRequesting = false;
                todayCoin = TabSVideoSdkAcitivity.this.tostring(result.get("today_video_coin"));
                todayTotal = TabSVideoSdkAcitivity.this.tostring(result.get("today_video_total"));
                if (coinDialog != null && coinDialog.isShowing()) {
                    setText(coinDialog.getWindow(), R.id.totalCoinTv, todayTotal);
                    setText(coinDialog.getWindow(), R.id.todayCoinTv, "+" + todayCoin);
                }
                setText(currentActivity, R.id.coinRewardTv, "金币+" + result.get("reward"));
                if (!coinSoundPlayer.isPlaying()) {
                    coinSoundPlayer.start();
                }
                showCoinAnimation();
                // Only `onFinish` does work; the 2000 ms keeps the reward label visible for two
                // seconds.
                new CountDownTimer(2000, 1000) {
                    public void onTick(long ms) {
                    }

                    public void onFinish() {
                        if (currentActivity == null || currentActivity.isFinishing()) return;
                        currentActivity.findViewById(R.id.coinRewardTv).setVisibility(View.INVISIBLE);
                        updateFloatState(result);
                        // Cleared before `startProgress` so its `progressRunning` guard lets the
                        // ring restart.
                        progressRunning = false;
                        CircularProgressView progressView = currentActivity.findViewById(R.id.progressBar);
                        progressView.setProgress(0);
                        // Phase trace: first reward 0→1 and the ring restarts; second reward 1→0
                        // and the ring waits for a scroll or jump.
                        if (pocketPhase == 0) {
                            pocketPhase++;
                            startProgress();
                        } else {
                            pocketPhase = 0;
                        }
                        // With `watchLimit` 3, the third reward makes `watchCount` 3; the receive
                        // icons appear and `startProgress` refuses until a jump resets the count.
                        if (rewardStatus != 1 && watchLimit > 0 && watchCount >= watchLimit) {
                            currentActivity.findViewById(R.id.receiveIv).setVisibility(View.VISIBLE);
                            currentActivity.findViewById(R.id.contentWrap).setVisibility(View.VISIBLE);
                        }
                    }
                }.start();
            }

            @Override
            public void onFailure() {
                rewardRequesting = false;
                progressRunning = false;
                refreshUserState();
            }

            @Override
            public void onError(ArrayMap<String, Object> result, Context context) {
                super.onError(result, context);
                rewardRequesting = false;
                progressRunning = false;
                refreshUserState();
            }
        }, "GET").execute("https://api.example/api/v2/video/coin?ticket=" + ticket, null);
    }

    /**
     * Picks one of three check-in states from the pocket response: status 0 means come back
     * tomorrow, a positive "interval" shows a countdown label and dialog, and otherwise clicking
     * opens the pocket. Works on this activity's own views, not the attached one.
     */
    private void refreshPocketState() {
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                final View pocketOverlay;
                int status = parseint(result.get("status"));
                if (status == 0) {
                    setText(R.id.checkInTv, "明天再领");
                    pocketOverlay = findViewById(R.id.checkInIv);
                    pocketOverlay.setOnClickListener(v -> AppUtils.showToast(mActivity, "明天再领"));
                } else if (parseint(result.get("interval")) > 0) {
                    // "interval" is in seconds; it is scaled to milliseconds for
                    // `formatCountdown`, e.g. 90 becomes 90000.
                    setText(R.id.checkInTv, "看资讯 " + AppUtils.formatCountdown(parseint(result.get("interval")) * 1000));
                    pocketOverlay = findViewById(R.id.checkInIv);
                    pocketOverlay.setOnClickListener(v -> showCountdownDialog(AppUtils.formatCountdown(parseint(result.get("interval")) * 1000)));
                } else {
                    pocketOverlay = findViewById(R.id.checkInIv);
                    pocketOverlay.setOnClickListener(v -> showPocketDialog());
                    setText(R.id.checkInTv, "点击开启福袋");
                }
            }
        }, "GET").execute("https://api.example/api/v2/reward/pocket", null);
    }

    /**
     * Only the first returned channel is loaded; an empty list or an error leaves the feed empty.
     */
    private void loadCpuChannels() {
        CpuChannelListManager channelListManager = new CpuChannelListManager(mActivity, new CpuChannelListManager.CpuChannelListListener() {
            @Override
            public void onChannelListLoaded(List<CpuChannelResponse> channels) {
                if (channels != null && channels.size() > 0) {
                    loadCpuAd(channels.get(0).getChannelId());
                }
            }

            @Override
            public void onChannelListError(String errorMsg, int errorCode) {
            }
        });
        // Uses empty arguments for `loadChannelList`.
        channelListManager.loadChannelList("", "");
    }

    /**
     * Any exception while opening or preparing the asset is printed and swallowed.
     */
    private void loadCoinSound() {
        try {
            AssetFileDescriptor afd = getAssets().openFd("jinbi.wav");
            coinSoundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            coinSoundPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the two click handlers below, any tap on the guide bubble only tries to start the ring.
     */
    private void onTipCloseClick(View view) {
        startProgress();
    }

    private void onTipClick(View view) {
        startProgress();
    }

    private void onTipMessageClick(View view) {
        startProgress();
    }

    /**
     * Dismisses the first-run guide for good: the stored "weblook_is_first" flag stops
     * `refreshUserState` from showing it again and dragging is unlocked.
     */
    private void onHideTipClick(Activity activity, View view) {
        startProgress();
        floatLayoutView.findViewById(R.id.bubbleLl).setVisibility(View.GONE);
        floatLayoutView.findViewById(R.id.bubbleIv).setVisibility(View.GONE);
        PrefsHelper.getInstance(activity).putString("weblook_is_first", "1");
        floatManager.setDragEnabled(true);
    }

    private void onLoginClick(View view) {
        // The tip label doubles as a login button only while logged out.
        if (!AppConfig.loggedIn) {
            startActivity(WxLoginActivity.class);
        }
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void onPocketLoginClick(View view) {
        startActivity(WxLoginActivity.class);
    }

    /**
     * Clears the shared `dialogShowing` flag along with dismissing, so pocket and countdown
     * dialogs can open again; `dismissDialogResetFlag` does the same.
     */
    private static void dismissDialogClearing(AlertDialog dialog, View view) {
        dialog.dismiss();
        AppConfig.dialogShowing = false;
    }

    private static void dismissDialogResetFlag(AlertDialog dialog, View view) {
        dialog.dismiss();
        AppConfig.dialogShowing = false;
    }

    /**
     * Holds `redeeming` while the ad plays so the ring stays stopped. The end and failure paths
     * are identical: clear the flag, try the ring, and request the red envelope. The 7 is passed
     * to `AdManager` as given.
     */
    private void onRedeemClick(AlertDialog dialog, View view) {
        redeeming = true;
        AdManager.getInstance().showAd(currentActivity, 7, "", new AdManager.AdCallback() {
            public void onAdEnd() {
                redeeming = false;
                startProgress();
                requestRedEnvelope(dialog);
            }

            public void onAdFailed() {
                redeeming = false;
                startProgress();
                requestRedEnvelope(dialog);
            }
        });
    }

    /**
     * Does not touch `dialogShowing`, matching the redeem prompt, which never sets it.
     */
    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Both coin dialog buttons just dismiss; the field keeps the last dialog.
     */
    private void onDismissCoinDialog(View view) {
        if (coinDialog != null) {
            coinDialog.dismiss();
        }
    }

    private void onCloseCoinDialog(View view) {
        if (coinDialog != null) {
            coinDialog.dismiss();
        }
    }

    private void startProgress() {
        // Refuses when logged out, already running, done for today or redeeming; the next line
        // also refuses once the per-session limit is reached.
        if (!AppConfig.loggedIn || progressRunning || rewardStatus == 1 || redeeming) return;
        if (watchLimit > 0 && watchCount >= watchLimit) return;
        // The ring lives in the attached activity's layout, so nothing starts until that activity
        // exists and contains it.
        if (currentActivity == null || currentActivity.isFinishing() || currentActivity.findViewById(R.id.progressBar) == null)
            return;
        progressRunning = true;
        CircularProgressView progressView = currentActivity.findViewById(R.id.progressBar);
        progressView.setProgress(0);
        // Fills to 100 over `rewardWaitSeconds` seconds, e.g. "time" 15 gives 15000 ms.
        progressView.startProgress(100, rewardWaitSeconds * 1000, new CircularProgressView.ProgressEndListener() {
            @Override
            public void onEnd() {
                if (!rewardRequesting) {
                    rewardRequesting = true;
                    if (!mActivity.isFinishing()) {
                        requestCoinReward();
                    }
                }
            }
        });
    }

    /**
     * Opens the pocket on the server and shows the coin and coupon it returns. Completing the
     * reward dialog calls `onResume`, which re-reads the pocket state and user. Failure or error
     * clears `dialogShowing` so the pocket button works again.
     */
    private void showPocketOpenDialog() {
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                RewardDialog.getInstance().show(mActivity, 0, parseint(result.get("coin")), 0.0f, Float.parseFloat(tostring(result.get("coupon"))), "", "开启福袋", new RewardDialog.Callback() {
                    @Override
                    public void onComplete() {
                        onResume();
                    }
                });
            }

            @Override
            public void onFailure() {
                AppConfig.dialogShowing = false;
            }

            @Override
            public void onError(ArrayMap<String, Object> result, Context context) {
                super.onError(result, context);
                AppConfig.dialogShowing = false;
            }
        }).execute("https://api.example/api/v2/reward/pocket", null);
    }

    /**
     * After the redeem ad, dismisses the prompt and applies the response's type and status to the
     * widget before showing the reward. It then records "point_tip_first" so `updateFloatState`
     * keeps the point tip hidden from now on.
     */
    private void requestRedEnvelope(AlertDialog redeemDialog) {
        if (currentActivity == null || currentActivity.isFinishing()) return;
        new HttpRequest(currentActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                if (redeemDialog != null) {
                    redeemDialog.dismiss();
                }
                updateFloatState(result);
                RewardDialog.getInstance().show(currentActivity, 0, parseint(result.get("reward")), 0.0f, Float.parseFloat(tostring(result.get("coupon"))), "", "", new RewardDialog.Callback() {
                    @Override
                    public void onComplete() {
                        onResume();
                    }
                });
                PrefsHelper.getInstance(currentActivity).putString("point_tip_first", "1");
            }
        }, "GET").execute("https://api.example/api/v2/video/redenv", null);
    }

    /**
     * Builds and adds the feed view for one channel, reporting a persistent custom user id.
     */
    private void loadCpuAd(int channelId) {
        IdStore store = IdStore.getInstance();
        String outerId = store.getString("outerId");
        if (TextUtils.isEmpty(outerId)) {
            // A random UUID without dashes has 32 hex characters; the first 16 are kept and
            // stored, so later launches reuse the same id.
            outerId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            store.putString("outerId", outerId);
        }
        CPUWebAdRequestParam requestParam = new CPUWebAdRequestParam.Builder().setLpFontSize(CpuLpFontSize.REGULAR).setLpDarkMode(false).setCustomUserId(outerId).setSubChannelId("").build();
        CpuAdView cpuAdView = new CpuAdView(mActivity, "", channelId, requestParam, new CpuAdView.CpuAdViewInternalStatusListener() {

            @Override
            public void onExitLp() {
                rewardWaitSeconds = 0;
                ticket = "";
                progressRunning = true;
                rewardRequesting = false;
                rewardStatus = -1;
                rewardType = 1;
                redeeming = false;
                pocketPhase = 0;
                watchCount = 0;
                watchLimit = 0;
                todayCoin = "0";
                todayTotal = "0";
                activityAttached = false;
                if (currentActivity != null) {
                    CircularProgressView progressView = currentActivity.findViewById(R.id.progressBar);
                    progressView.reset();
                }
                currentActivity = null;
                // The jump count is cleared only on a successful report, so an unsent count
                // carries into the next exit.
                if (AppConfig.loggedIn && jumpCount > 0) {
                    new HttpRequest(mActivity, new HttpCallback() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> result) {
                            jumpCount = 0;
                        }
                    }, "GET").execute("https://api.example/api/v2/video/count?v=" + jumpCount, null);
                }
            }

            @Override
            public void onContentClick() {
            }

            @Override
            public void onContentImpression(String contentTitle) {
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdImpression(String adTitle) {
            }

            @Override
            public void loadDataError(String errorMsg) {
            }

            // Content events drive the ring. A "jump" to another item counts the jump and, once
            // the limit is reached, resets `watchCount` and hides the receive icons so the ring
            // may start again. A "scroll" only tries to start the ring.
            @Override
            public void onLpContentStatus(Map<String, Object> infoMap) {
                if (tostring(infoMap.get("act")).equals("jump")) {
                    if (currentActivity == null) return;
                    if (AppConfig.loggedIn) {
                        jumpCount++;
                    }
                    if (watchLimit > 0 && watchCount >= watchLimit) {
                        watchCount = 0;
                        currentActivity.findViewById(R.id.receiveIv).setVisibility(View.GONE);
                        currentActivity.findViewById(R.id.contentWrap).setVisibility(View.GONE);
                    }
                    startProgress();
                } else if (tostring(infoMap.get("act")).equals("scroll")) {
                    startProgress();
                }
            }
        });
        cpuAdView.requestData();
        RelativeLayout layout = findViewById(R.id.listViewContainer);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(cpuAdView, layoutParams);
        findViewById(R.id.listViewContainer).setVisibility(View.VISIBLE);
        AppUtils.onCpuAdLoaded();
    }

    /**
     * The shared `dialogShowing` flag stops pocket dialogs from stacking. The window content is
     * set after `show()`, and the dialog cannot be cancelled, so only the animation's end closes
     * it, which also sends the open request.
     */
    private void showPocketDialog() {
        try {
            if (mActivity.isFinishing()) return;
            if (AppConfig.dialogShowing) return;
            AppConfig.dialogShowing = true;
            final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
            final Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_lottie_open);
            dialog.setCancelable(false);
            LottieAnimationView animationView = window.findViewById(R.id.bagLav);
            animationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    showPocketOpenDialog();
                    dialog.dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the remaining pocket wait time; both buttons dismiss and clear `dialogShowing`.
     */
    private void showCountdownDialog(String time) {
        try {
            if (mActivity.isFinishing()) return;
            if (AppConfig.dialogShowing) return;
            AppConfig.dialogShowing = true;
            final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
            final Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_countdown_open);
            dialog.setCancelable(false);
            setText(window, R.id.time, time);
            window.findViewById(R.id.confirmIcon).setOnClickListener(view -> dismissDialogClearing(dialog, view));
            window.findViewById(R.id.cancelIcon).setOnClickListener(view -> dismissDialogResetFlag(dialog, view));
            Animation scaleAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.scale_anim);
            scaleAnimation.setInterpolator(new LinearInterpolator());
            window.findViewById(R.id.animView).startAnimation(scaleAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirming starts the redeem ad through `onRedeemClick`; cancelling only dismisses.
     */
    private void showRedeemPromptDialog() {
        try {
            if (currentActivity == null || currentActivity.isFinishing()) return;
            final AlertDialog dialog = new AlertDialog.Builder(currentActivity).create();
            final Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_transparent);
            dialog.setCancelable(false);
            ((ImageView) window.findViewById(R.id.icon)).setImageResource(R.drawable.hhxp);
            window.findViewById(R.id.signIcon).setOnClickListener(view -> onRedeemClick(dialog, view));
            window.findViewById(R.id.cancelIcon).setOnClickListener(view -> dismissDialog(dialog, view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept in `coinDialog` so coin and state responses can update its totals while it is open.
     */
    private void showCoinDialog() {
        try {
            if (currentActivity == null || currentActivity.isFinishing()) return;
            coinDialog = new AlertDialog.Builder(currentActivity).create();
            Window window = coinDialog.getWindow();
            coinDialog.show();
            coinDialog.setContentView(R.layout.coin_dialog);
            coinDialog.setCancelable(false);
            setText(window, R.id.title, "刷视频领金币");
            setText(window, R.id.totalCoinTv, todayTotal);
            setText(window, R.id.todayCoinTv, "+" + todayCoin);
            setText(window, R.id.message, "1.点击进入任意资讯或视频，<font color='#323232'>进度条即可转动</font>；<br/>2.当进度条转满一圈时，可自动领取奖励；<br/>3.当进度条停止转动时，<font color='#323232'>向上滑动页面或换一篇可继续转动。</font>");
            window.findViewById(R.id.cancelIcon).setOnClickListener(view -> onDismissCoinDialog(view));
            window.findViewById(R.id.confirmIcon).setOnClickListener(view -> onCloseCoinDialog(view));
            Animation scaleAnimation = AnimationUtils.loadAnimation(currentActivity, R.anim.scale_anim);
            scaleAnimation.setInterpolator(new LinearInterpolator());
            window.findViewById(R.id.animView).startAnimation(scaleAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls every 500 ms after a 500 ms delay on a `Timer` thread, and does nothing if already
     * scheduled or attached. When the current activity's class name contains "AppActivity", it
     * attaches once and runs setup on that activity's UI thread. The float manager must be created
     * before `attachFloatView` uses its container.
     */
    private void scheduleActivityWatch() {
        if (refreshTimer != null || currentActivity != null) return;
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = CustomApplication.getActivity();
                if (!activity.getLocalClassName().contains("AppActivity") || activityAttached)
                    return;
                activityAttached = true;
                currentActivity = activity;
                activity.runOnUiThread(() -> {
                    initFloatManager(activity);
                    attachFloatView(activity);
                    refreshUserState();
                });
            }
        }, 500, 500);
    }

    /**
     * The response's "type" and "status" pick the widget's icons and tip. For example, type 2 with
     * status 0 shows the chest, the "count/target" label such as "2/5", and the pending-claim
     * icon; status 1 shows "明天再领" instead.
     */
    private void updateFloatState(ArrayMap<String, Object> result) {
        if (currentActivity == null || currentActivity.isFinishing()) return;
        rewardType = parseint(result.get("type"));
        if (rewardType == 1) {
            currentActivity.findViewById(R.id.coinIv).setVisibility(View.GONE);
            currentActivity.findViewById(R.id.tipKnifeIv).setVisibility(View.VISIBLE);
            currentActivity.findViewById(R.id.pointTipIv).setVisibility(View.INVISIBLE);
        } else {
            currentActivity.findViewById(R.id.coinIv).setVisibility(View.VISIBLE);
            currentActivity.findViewById(R.id.tipKnifeIv).setVisibility(View.GONE);
            // The point tip shows only until "point_tip_first" has been stored by a red-envelope
            // reward.
            currentActivity.findViewById(R.id.pointTipIv).setVisibility(AppUtils.isEmpty(PrefsHelper.getInstance(currentActivity).getString("point_tip_first")) ? View.VISIBLE : View.INVISIBLE);
        }
        rewardStatus = parseint(result.get("status"));
        if (rewardStatus == 1) {
            currentActivity.findViewById(R.id.pendingClaimIv).setVisibility(View.INVISIBLE);
            ((TextView) currentActivity.findViewById(R.id.tipTv)).setText("明天再领");
            currentActivity.findViewById(R.id.tipTv).setBackgroundColor(Color.TRANSPARENT);
            currentActivity.findViewById(R.id.tipTv).setBackgroundResource(R.drawable.coin_float_start);
            ((ImageView) currentActivity.findViewById(R.id.tipKnifeIv)).setImageResource(R.drawable.news_reward_pick);
        } else {
            // Ring duration and ticket change only when the keys are present; otherwise earlier
            // values stay.
            if (result.containsKey("time")) {
                rewardWaitSeconds = parseint(result.get("time"));
            }
            if (result.containsKey("ticket")) {
                ticket = tostring(result.get("ticket"));
            }
            if (rewardStatus == 2) {
                currentActivity.findViewById(R.id.pendingClaimIv).setVisibility(View.INVISIBLE);
            } else {
                setText(currentActivity, R.id.currentReadTv, result.get("count") + "/" + result.get("target"));
                currentActivity.findViewById(R.id.pendingClaimIv).setVisibility(View.VISIBLE);
            }
            ((TextView) currentActivity.findViewById(R.id.tipTv)).setText("");
            currentActivity.findViewById(R.id.tipTv).setBackgroundColor(Color.parseColor("#00000000"));
            currentActivity.findViewById(R.id.tipTv).setBackgroundResource(0);
            ((ImageView) currentActivity.findViewById(R.id.tipKnifeIv)).setImageResource(R.drawable.news_reward);
        }
    }

    /**
     * Adds the first-run guide bubble to the float container and wires the floating widget. Widget
     * clicks send logged-out users to login, `rewardType` other than 1 to the redeem prompt, and
     * otherwise to the coin dialog. Drag positions are saved for the next `initFloatManager`.
     */
    public void attachFloatView(final Activity activity) {
        try {
            if (activity.isFinishing()) return;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            floatLayoutView = inflater.inflate(R.layout.content_coin_tip, null, false);
            floatManager.getContainer(activity).addView(floatLayoutView);
            LinearLayout maskLayout = floatLayoutView.findViewById(R.id.bubbleLl);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) maskLayout.getLayoutParams();
            // Centres a 115 dp bubble vertically, e.g. a 2000 px screen at density 3 gives (2000 −
            // 345) / 2 = 827 px.
            layoutParams.topMargin = (ScreenUtil.getScreenHeight(activity) - AppUtils.dp2px(activity, 115)) / 2;
            maskLayout.setLayoutParams(layoutParams);
            floatLayoutView.findViewById(R.id.bubbleIv).setOnClickListener(view -> onTipCloseClick(view));
            floatLayoutView.findViewById(R.id.bubbleLl).setOnClickListener(view -> onTipClick(view));
            floatLayoutView.findViewById(R.id.guideTipTv).setOnClickListener(view -> onTipMessageClick(view));
            floatLayoutView.findViewById(R.id.confirmTv).setOnClickListener(view -> onHideTipClick(activity, view));
            floatManager.show();
            floatManager.setListener(new FloatListener() {
                @Override
                public void onClick(FloatingMagnetView floatingMagnetView) {
                    if (!AppConfig.loggedIn) {
                        startActivity(WxLoginActivity.class);
                    } else if (rewardType != 1) {
                        showRedeemPromptDialog();
                    } else {
                        showCoinDialog();
                    }
                }

                @Override
                public void onMoved(int x, int y) {
                    PrefsHelper.getInstance(activity).putString("video_fview_top", tostring(y));
                }
            });
            floatView = floatManager.getView();
            floatView.findViewById(R.id.receiveIv).setOnClickListener(view -> onVideoCoinIconClick(view));
            floatView.findViewById(R.id.contentWrap).setOnClickListener(view -> onPocketIconClick(view));
            floatView.findViewById(R.id.tipTv).setOnClickListener(view -> onLoginClick(view));
            if (!AppConfig.loggedIn) {
                ((TextView) floatView.findViewById(R.id.tipTv)).setText("登录领金币");
                floatView.findViewById(R.id.tipTv).setVisibility(View.VISIBLE);
                floatView.findViewById(R.id.tipTv).setBackgroundColor(Color.TRANSPARENT);
                floatView.findViewById(R.id.tipTv).setBackgroundResource(R.drawable.coin_float_start);
            }
            Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.coin_chest).into((ImageView) floatView.findViewById(R.id.coinIv));
            Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.ic_coin_claim).into((ImageView) floatView.findViewById(R.id.receiveIv));
            Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.main_bottom_home).into((ImageView) floatView.findViewById(R.id.pointTipIv));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Intentionally does nothing.
    private static void onVideoCoinIconClick(View view) {
    }

    // Intentionally does nothing.
    private static void onPocketIconClick(View view) {
    }

    /**
     * Null until `initFloatManager` runs on the attached activity.
     */
    public FloatManager getFloatManager() {
        return floatManager;
    }

    /**
     * Configures a 48 dp right-aligned widget that snaps to the edge, with dragging off until the
     * first-run guide is dismissed. The top margin comes from "video_fview_top", which drags
     * overwrite. If it is unset, it is computed and stored: at density 3 on a 2000 px screen,
     * (2000 − 378) / 2 − 81 = 730 px.
     */
    public void initFloatManager(Activity activity) {
        try {
            if (activity.isFinishing()) return;
            floatManager = new FloatManager();
            floatManager.setLayout(R.layout.content_coin_floater);
            floatManager.setSize(AppUtils.dp2px(mActivity, 48));
            floatManager.setAutoAttach(true);
            floatManager.setDragEnabled(false);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT;
            String topFromPrefs = PrefsHelper.getInstance(activity).getString("video_fview_top");
            if (AppUtils.isEmpty(topFromPrefs)) {
                layoutParams.topMargin = ((ScreenUtil.getScreenHeight(activity) - AppUtils.dp2px(mActivity, 126)) / 2) - AppUtils.dp2px(mActivity, 27);
                PrefsHelper.getInstance(activity).putString("video_fview_top", tostring(layoutParams.topMargin));
            } else {
                layoutParams.topMargin = parseint(topFromPrefs);
            }
            floatManager.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling the timer stops polling for an activity to attach to.
     */
    public void onDestroy() {
        super.onDestroy();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (coinSoundPlayer != null) {
            coinSoundPlayer.stop();
            coinSoundPlayer.release();
        }
    }

    /**
     * Order: the close button, then the feed, the coin sound, and finally the watcher that
     * attaches the widget.
     */
    protected void onLoad(Bundle intentData) {
        findViewById(R.id.btn_close).setOnClickListener(this::onCloseClick);
        loadCpuChannels();
        loadCoinSound();
        scheduleActivityWatch();
    }

    protected void onLoadContentView() {
        setContentView(R.layout.activity_svideo_sdk);
        setStatusBarFullTransparent(true);
        TextView statusBarPlaceholder = findViewById(R.id.statusbar);
        RelativeLayout.LayoutParams statusBarParams = (RelativeLayout.LayoutParams) statusBarPlaceholder.getLayoutParams();
        // Sizes the placeholder to the status bar height, because the status bar is made fully
        // transparent above the layout.
        statusBarParams.height = getStatusBarHeight();
        statusBarPlaceholder.setLayoutParams(statusBarParams);
    }

    /**
     * Also called from the reward dialogs' completion callbacks to refresh the profile and pocket
     * state.
     */
    public void onResume() {
        super.onResume();
        setProFile(AppConfig.userInfo);
        if (AppConfig.loggedIn) {
            refreshPocketState();
            updateuser();
        }
    }

    protected void setProFile(ArrayMap<String, Object> userInfo) {
        try {
            // With no user info, the point label shows "-" and the pocket button leads to login.
            if (userInfo == null) {
                setText(R.id.jinbi2, "-");
                setText(R.id.checkInTv, "看资讯 开福袋");
                findViewById(R.id.checkInIv).setOnClickListener(this::onPocketLoginClick);
            } else {
                setText(R.id.jinbi2, userInfo.get("point"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches state without a ticket. `watchLimit` becomes "single_num", or 0 if absent; the
     * dialog totals are updated and the response goes through `updateFloatState`, which supplies
     * the ticket and duration. The ring is then reset and restarted. The guide bubble appears,
     * with dragging locked, until "weblook_is_first" is stored.
     */
    public void refreshUserState() {
        if (!AppConfig.loggedIn || currentActivity == null || currentActivity.isFinishing()) return;
        new HttpRequest(currentActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                if (currentActivity == null || currentActivity.isFinishing()) return;
                watchLimit = result.containsKey("single_num") ? parseint(result.get("single_num")) : 0;
                todayCoin = tostring(result.get("today_video_coin"));
                todayTotal = tostring(result.get("today_video_total"));
                if (coinDialog != null && coinDialog.isShowing()) {
                    setText(coinDialog.getWindow(), R.id.totalCoinTv, todayTotal);
                    setText(coinDialog.getWindow(), R.id.todayCoinTv, "+" + todayCoin);
                }
                updateFloatState(result);
                progressRunning = false;
                if (currentActivity.findViewById(R.id.progressBar) != null) {
                    CircularProgressView progressView = currentActivity.findViewById(R.id.progressBar);
                    progressView.setProgress(0);
                }
                startProgress();
                if (floatLayoutView != null) {
                    setText(floatLayoutView, R.id.guideTipTv, result.get("tip"));
                }
                if (AppUtils.isEmpty(PrefsHelper.getInstance(currentActivity).getString("weblook_is_first"))) {
                    if (floatLayoutView != null) {
                        floatLayoutView.findViewById(R.id.bubbleLl).setVisibility(View.VISIBLE);
                        floatLayoutView.findViewById(R.id.bubbleIv).setVisibility(View.VISIBLE);
                    }
                    if (floatManager != null) {
                        floatManager.setDragEnabled(false);
                    }
                } else if (floatManager != null) {
                    floatManager.setDragEnabled(true);
                }
            }
        }, "GET").execute("https://api.example/api/v2/video/coin", null);
    }
}
