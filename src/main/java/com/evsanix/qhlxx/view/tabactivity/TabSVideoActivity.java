/*
 * Shows a video tab: a WebView loads the first channel returned by the server, next to a coin
 * count and a "lucky bag" reward button. loadVideoChannels supplies the start URL and a regex.
 * shouldOverrideUrlLoading uses that regex to keep matching links in the WebView and to open all
 * other web links in SVideoActivity. onResume refreshes the coin count and, when logged in, asks
 * for the pocket state, which sets the label and click action of signin_layout. Opening the pocket
 * plays a Lottie dialog and then claims the reward in showPocketReward. AppConfig.dialogShowing is
 * shared by all of these dialogs, so only one can show at a time.
 */
package com.evsanix.qhlxx.view.tabactivity;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.evsanix.qhlxx.view.BaseActivity;
import com.evsanix.qhlxx.view.WxLoginActivity;
import com.evsanix.qhlxx.view.activity.SVideoActivity;
import com.evsanix.qhlxx.view.dialog.RewardDialog;
import com.evsanix.qhlxx.R;

import java.util.List;
import java.util.regex.Pattern;

import n7.AppConfig;

import s7.HttpCallback;
import s7.HttpRequest;

import v7.AppUtils;
import v7.DownloadTask;

public class TabSVideoActivity extends BaseActivity {

	private WebView webView;

	/**
	 * Replaced by the "pattern" of the first channel when loadVideoChannels gets its response.
	 */
	private String urlPattern = "";

	@Override
	protected void onLoadContentView() {
		setContentView(R.layout.activity_video_tab);
		setStatusBarFullTransparent(true);
		TextView status_bar_view = findViewById(R.id.status_bar_view);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) status_bar_view.getLayoutParams();
		layoutParams.height = getStatusBarHeight();
		status_bar_view.setLayoutParams(layoutParams);
	}

	@Override
	protected void onLoad(Bundle savedInstanceState) {

		findViewById(R.id.back).setOnClickListener(this::onBackClick);

		webView = findViewById(R.id.webview);
		webView.setVisibility(View.VISIBLE);
		initWebView(webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
				// On any SSL error the load is cancelled instead of proceeding.
				sslErrorHandler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				String targetUrl = url + (url.contains("?") ? "&" : "?") + "preferscolortheme=light";
				// Non-web schemes go, as they are, to an external app if one resolves the intent.
				// true is returned either way, so the WebView never loads them itself.
				if (!(targetUrl.startsWith("http") || targetUrl.startsWith("https") || targetUrl.startsWith("ftp"))) {

					try {
						// The intent uses the original url, so the external app never sees the
						// added theme parameter.
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							return true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					return true;
				}
				// A matching link stays in the WebView. Below Android O it is reloaded on the UI
				// thread with targetUrl, and true is returned. On O and later it falls through to
				// the default handling, so the WebView loads the link itself.
				if (Pattern.compile(urlPattern).matcher(targetUrl).find()) {

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
						mActivity.runOnUiThread(() -> this.loadInWebView(targetUrl));
						return true;
					}

				} else {
					// A non-matching web link opens in SVideoActivity with the themed URL as
					// "ref", or the login screen if logged out. In both cases the WebView page is
					// left unchanged.
					if (AppConfig.loggedIn) {
						Intent intent = new Intent(mActivity, SVideoActivity.class);
						intent.putExtra("ref", targetUrl);
						startActivity(intent);
					} else
						startActivity(WxLoginActivity.class);
					return true;
				}
				return super.shouldOverrideUrlLoading(webView, targetUrl);
			}

			private void loadInWebView(String url) {
				webView.loadUrl(url);
			}
		});
		webView.setDownloadListener(this::startDownload);
		loadVideoChannels();
	}

	private void loadVideoChannels() {
		new HttpRequest(mActivity, new HttpCallback() {
			@Override
			public void onSuccess(ArrayMap<String, Object> data) {
				// Only the first entry of "list" is used, for both the regex and the start URL.
				List<ArrayMap<String, Object>> list = (List<ArrayMap<String, Object>>) data.get("list");

				urlPattern = tostring(list.get(0).get("pattern"));

				// The theme parameter is joined with "&", so the channel URL is expected to carry
				// a query string already.
				webView.loadUrl(tostring(list.get(0).get("url")) + "&preferscolortheme=light");
			}
		}, "GET").execute("https://app.example/api/v2/video/channels/android?catid=0", null);
	}

	private void onBackClick(View v) {
		finish();
	}

	private void startDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// Each download is named with the current time in milliseconds.
		new DownloadTask(mActivity, String.valueOf(System.currentTimeMillis()), url, null, false);
	}

	/**
	 * Logged out, this resets the coin count and label and makes signin_layout open login. Logged
	 * in, only the coin count is set here, and loadRewardPocket sets the label and click action.
	 */
	@Override
	protected void setProFile(ArrayMap<String, Object> map) {
		try {
			if (map == null) {
				setText(R.id.coin_count, "-");
				setText(R.id.sign_text, "看资讯 开福袋");
				findViewById(R.id.signin_layout).setOnClickListener(this::onLoginClick);
			} else {
				setText(R.id.coin_count, map.get("point"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onLoginClick(View v) {
		startActivity(WxLoginActivity.class);
	}

	/**
	 * Both dialog buttons clear dialogShowing, so a later reward or countdown dialog can open.
	 */
	private static void onDialogConfirmClick(AlertDialog dialog, View v) {
		dialog.dismiss();
		AppConfig.dialogShowing = false;
	}

	private static void onDialogCancelClick(AlertDialog dialog, View v) {
		dialog.dismiss();
		AppConfig.dialogShowing = false;
	}

	/**
	 * The pocket state chooses one of three paths. Status 0 means already claimed. Otherwise a
	 * positive interval, in seconds, shows a countdown; for example, interval 90 becomes 90000 ms
	 * for formatCountdown. Any other interval opens the pocket on click.
	 */
	private void loadRewardPocket() {
		new HttpRequest(mActivity, new HttpCallback() {
			@Override
			public void onSuccess(ArrayMap<String, Object> data) {
				if (parseint(data.get("status")) == 0) {        // 已领取
					setText(R.id.sign_text, "明天再领");
					findViewById(R.id.signin_layout).setOnClickListener(this::onTomorrowClaimClick);
				} else {
					if (parseint(data.get("interval")) > 0) {
						setText(R.id.sign_text, "看资讯 " + AppUtils.formatCountdown(parseint(data.get("interval")) * 1000));        // 还没到点
						// The dialog shows the interval from this response, not a live remaining
						// time.
						findViewById(R.id.signin_layout).setOnClickListener(v -> this.onCountdownClick(data, v));
					} else {
						findViewById(R.id.signin_layout).setOnClickListener(this::onOpenPocketClick);
						setText(R.id.sign_text, "点击开启福袋");
					}
				}
			}

			private void onCountdownClick(ArrayMap<String, Object> data, View v) {
				TabSVideoActivity.this.showCountdownDialog(AppUtils.formatCountdown(parseint(data.get("interval")) * 1000));
			}

			private void onOpenPocketClick(View v) {
				TabSVideoActivity.this.showRewardAnimation();
			}

			private void onTomorrowClaimClick(View v) {
				AppUtils.showToast(TabSVideoActivity.this.mActivity, "明天再领");
			}
		}, "GET").execute("https://app.example/api/v2/reward/pocket", null);
	}

	private void showRewardAnimation() {
		try {
			if (mActivity.isFinishing())
				return;
			// AppConfig.dialogShowing lets only one reward or countdown dialog show at a time.
			// Every path that opens a dialog must later clear it.
			if (AppConfig.dialogShowing)
				return;
			AppConfig.dialogShowing = true;
			final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
			Window window = dialog.getWindow();
			// The custom layout is set after show(), because AlertDialog installs its own content
			// when first shown and would replace a layout set earlier.
			dialog.show();
			window.setContentView(R.layout.dialog_reward_animation);
			// With cancel off, the dialog only closes when the animation ends.
			dialog.setCancelable(false);

			LottieAnimationView lottie_reward = window.findViewById(R.id.lottie_reward);

			lottie_reward.addAnimatorListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// The claim request starts as the animation finishes, and dialogShowing is
					// still true at this point.
					showPocketReward();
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

	private void showCountdownDialog(String text) {
		try {
			if (mActivity.isFinishing())
				return;
			if (AppConfig.dialogShowing)
				return;
			AppConfig.dialogShowing = true;
			final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
			Window window = dialog.getWindow();
			dialog.show();
			window.setContentView(R.layout.dialog_countdown);
			// Not cancelable, so only confirm or cancel can close it, and both clear
			// dialogShowing.
			dialog.setCancelable(false);

			setText(window, R.id.time, text);

			View confirm = window.findViewById(R.id.confirm);
			confirm.setOnClickListener(v -> onDialogConfirmClick(dialog, v));
			View cancel = window.findViewById(R.id.cancel);
			cancel.setOnClickListener(v -> onDialogCancelClick(dialog, v));

			Animation myAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.a_scale_reverse);
			LinearInterpolator linearInterpolator = new LinearInterpolator();
			myAnimation.setInterpolator(linearInterpolator);
			View coin = window.findViewById(R.id.coin);
			coin.startAnimation(myAnimation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The coin count is refreshed every time. The pocket state and user data are fetched only
		// when logged in.
		setProFile(AppConfig.userInfo);

		if (AppConfig.loggedIn) {
			loadRewardPocket();
			updateuser();
		}
	}

	/**
	 * Claims the pocket. On success, RewardDialog shows the coin and coupon amounts, and its
	 * completion reruns onResume, which redraws the count and fetches the new pocket state.
	 * dialogShowing is cleared in both onError and onFinish, which releases the flag that
	 * showRewardAnimation set.
	 */
	private void showPocketReward() {
		new HttpRequest(mActivity, new HttpCallback() {
			@Override
			public void onSuccess(ArrayMap<String, Object> data) {
				RewardDialog.getInstance().show(TabSVideoActivity.this.mActivity, 0, parseint(data.get("coin")), 0, Float.parseFloat(tostring(data.get("coupon"))), "", "开启福袋", new RewardDialog.Callback() {
					@Override
					public void onComplete() {
						// Calling onResume directly repeats super.onResume, setProFile,
						// loadRewardPocket and updateuser.
						TabSVideoActivity.this.onResume();
					}
				});
			}

			@Override
			public void onError(ArrayMap<String, Object> data, Context context) {
				super.onError(data, context);
				AppConfig.dialogShowing = false;
			}

			@Override
			public void onFinish() {
				AppConfig.dialogShowing = false;
			}
		}).execute("https://app.example/api/v2/reward/pocket", null);
	}
}
