/*
 * Hosts a news WebView whose channels come from a channel API. It builds a horizontal primary tab
 * strip and a fold-out panel with four channel buttons per row, and selecting either kind of
 * button loads that channel's URL. Intercepted links go to external apps when they use a non-web
 * scheme, stay in the WebView when they match the current channel's "pattern", and otherwise open
 * NewsActivity (or the login screen when logged out). On each resume the activity refreshes the
 * profile and the reward-pocket button. The pocket button leads to a countdown popup, or to an
 * opening animation followed by a reward claim. All these popups share the process-wide
 * AppConfig.dialogShowing flag, which the dialog handlers and the claim callbacks must clear.
 */
package com.evsanix.qhlxx.view.tabactivity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.evsanix.qhlxx.view.BaseActivity;
import com.evsanix.qhlxx.view.WxLoginActivity;
import com.evsanix.qhlxx.view.activity.NewsActivity;
import com.evsanix.qhlxx.view.dialog.RewardDialog;
import com.evsanix.qhlxx.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import n7.AppConfig;
import s7.HttpCallback;
import s7.HttpRequest;

import v7.AppUtils;
import v7.DownloadTask;

/*
 * 资讯首页
 */
@SuppressLint("ValidFragment")
public class TabHomeActivity extends BaseActivity {
    private WebView webView;
    /**
     * Set only by loadChannels' success callback. Each entry is read for "url", "title" and
     * "pattern", indexed by selectedIndex.
     */
    private List<ArrayMap<String,Object>> channels;
    /**
     * Index into channels. It is also the Integer tag of the matching primary tab and panel
     * button, which is how the views are found again. It starts at 0, so the first channel loads
     * first.
     */
    private int selectedIndex = 0;

    @Override
    protected void onLoadContentView() {
        // Sizes the statusbar spacer view to the status bar height so the page content starts
        // below the bar.
        setContentView(R.layout.activity_tab_home);
        setStatusBarFullTransparent(false);
        TextView statusbar = findViewById(R.id.statusbar);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)statusbar.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        statusbar.setLayoutParams(layoutParams);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onLoad(Bundle savedInstanceState) {
        // Switches to a fully transparent status bar and sizes the spacer again to match.
        setStatusBarFullTransparent(true);
        TextView statusbar = findViewById(R.id.statusbar);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)statusbar.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        statusbar.setLayoutParams(layoutParams);

        findViewById(R.id.back).setOnClickListener(v -> closeActivity(v));
        findViewById(R.id.open_right).setOnClickListener(v -> onRequireLoginClick(v));
        // Both the panel toggle button and a tap on the panel container itself flip the panel open
        // or closed.
        findViewById(R.id.open_or_close).setOnClickListener(v -> toggleChannelPanel(v));
        findViewById(R.id.channel_container).setOnClickListener(v -> onPanelToggleClick(v));

        webView = findViewById(R.id.webview);
        webView.setVisibility(View.VISIBLE);
        initWebView(webView);
        // Routes every link the page navigates to, using the order explained inside.
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String originalUrl)
            {
                // Every intercepted web link gets the light-theme query flag, joined with '&' to a
                // query string it already has and with '?' otherwise.
                String url = originalUrl + (originalUrl.contains("?") ? "&" : "?") + "preferscolortheme=light";
                // Non-web schemes are handed to an external app through ACTION_VIEW using the
                // unmodified originalUrl. They are consumed (true) whether or not an app accepts
                // them, so the WebView never tries to load them.
                if(!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")){
                    try{
                        Uri uri = Uri.parse(originalUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // The app is launched only when at least one activity resolves the intent,
                        // so a scheme nothing handles does nothing. NEW_TASK starts it in its own
                        // task.
                        if(getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY).size() > 0){
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            return true;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;
                }
                // find() searches for the selected channel's "pattern" regex anywhere in the
                // flagged url, not as a full match. Matching links are kept inside this WebView.
                Matcher matcher = Pattern.compile(tostring(channels.get(selectedIndex).get("pattern"))).matcher(url);
                if (matcher.find()) {
                    // Below Android O (API 26) the flagged url is loaded explicitly on the UI
                    // thread and the event consumed. From O on, the default client's result lets
                    // the WebView continue with the request it was given.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        mActivity.runOnUiThread(()-> loadInWebView(url));
                        return true;
                    } else{
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
                // Links outside the channel pattern never load here. They open in NewsActivity
                // with the url as the "ref" extra, or send a logged-out user to login.
                if(AppConfig.loggedIn){
                    Intent intent = new Intent(mActivity, NewsActivity.class);
                    intent.putExtra("ref",url);
                    startActivity(intent);
                }else{
                    startActivity(WxLoginActivity.class);
                }
                return true;
            }
            private void loadInWebView(String url) {
                webView.loadUrl(url);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling makes pages with certificate errors fail to load instead of
                // proceeding.
                sslErrorHandler.cancel();
            }
        });
        // Downloads started by the page are handed to startDownload instead of being handled by
        // the WebView.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            startDownload(url, userAgent, contentDisposition, mimetype,contentLength);
        });

        //加载频道
        loadChannels();
    }

    @Override
    protected void setProFile(ArrayMap<String,Object> userInfo) {
        try{
            if(userInfo == null){
                setText(R.id.money,"-");
                setText(R.id.statistics_0,"看资讯 开福袋");
                findViewById(R.id.current_store).setOnClickListener(v -> openLoginScreen(v));
            }else{
                setText(R.id.money, userInfo.get("point"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void startDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength){
        // Starts a DownloadTask for the url, named after the current time in milliseconds.
        new DownloadTask(mActivity,String.valueOf(System.currentTimeMillis()),url,null,false);
    }

    private void openLoginScreen(View view) {
        startActivity(WxLoginActivity.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        setProFile(AppConfig.userInfo);
        if(AppConfig.loggedIn){
            refreshPocketButton();
            updateuser();
        }
    }

    /**
     * Both countdown-dialog buttons dismiss the dialog and clear the shared popup flag, so the
     * next popup is allowed to show.
     */
    private static void onDialogConfirmClick(AlertDialog dialog, View v) {
        dialog.dismiss();
        AppConfig.dialogShowing = false;
    }
    private static void onDialogDismissClick(AlertDialog dialog, View v) {
        dialog.dismiss();
        AppConfig.dialogShowing = false;
    }

    /**
     * 领取福袋奖励
     */
    private void claimPocketReward() {
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onFinish() {
                AppConfig.dialogShowing = false;
            }
            @Override
            public void onError(ArrayMap<String, Object> result, Context mContext) {
                super.onError(result, mContext);
                AppConfig.dialogShowing = false;
            }
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                RewardDialog.getInstance().show(mActivity, 0, parseint(result.get("coin")), 0, Float.parseFloat(tostring(result.get("coupon"))),"","开启福袋", new RewardDialog.Callback() {
                    @Override
                    public void onComplete() {
                        onResume();
                    }
                });
            }
        }).execute("https://news-app.example/api/v2/reward/pocket", null);
    }

    /**
     * Returns early if the activity is finishing or another popup is up. Otherwise it takes the
     * popup flag and plays the non-cancelable pocket animation. The flag is not released here: the
     * claim callbacks release it.
     */
    private void showOpenPocketAnimation() {
        try {
            if(mActivity.isFinishing()){
                return;
            }
            // AppConfig.dialogShowing is a process-wide guard that allows only one popup at a
            // time.
            if(AppConfig.dialogShowing){
                return;
            }
            AppConfig.dialogShowing = true;
            AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
            Window window = dialog.getWindow();
            // show() comes before setContentView because AlertDialog builds its own content when
            // first shown, which would replace a layout set earlier.
            dialog.show();
            window.setContentView(R.layout.layout_box_animation);
            dialog.setCancelable(false);
            LottieAnimationView lottieAnimationView = window.findViewById(R.id.lottie);
            lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    claimPocketReward();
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
     * Uses the same finishing check and popup flag as the opening animation, but shows the
     * remaining time with a rotating ripple. Only its confirm and close buttons release the flag,
     * since the dialog cannot be cancelled.
     */
    private void showCountdownDialog(String time) {
        try {
            if(mActivity.isFinishing()){
                return;
            }
            if(AppConfig.dialogShowing){
                return;
            }
            AppConfig.dialogShowing = true;
            AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.layout_box_animation_textview);
            dialog.setCancelable(false);
            setText(window,R.id.time,time);
            window.findViewById(R.id.confirm).setOnClickListener(v -> onDialogConfirmClick(dialog,v));
            window.findViewById(R.id.close).setOnClickListener(v -> onDialogDismissClick(dialog,v));
            Animation rotateAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.animation_rotate);
            // LinearInterpolator keeps the rotation at constant speed instead of easing at each
            // turn.
            rotateAnimation.setInterpolator(new LinearInterpolator());
            window.findViewById(R.id.ripple).startAnimation(rotateAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches pocket status with GET and puts the current_store button into one of three states.
     * Each call replaces the previous click listener.
     */
    private void refreshPocketButton() {
        new HttpRequest(mActivity, new HttpCallback() {
            private void onOpenPocketClick(View v) {
                showOpenPocketAnimation();
            }

            private void onCountdownClick(ArrayMap<String,Object> result, View v) {
                // "interval" is in seconds and formatCountdown takes milliseconds. For example, 90
                // becomes 90000.
                showCountdownDialog(AppUtils.formatCountdown(parseint(result.get("interval")) * 1000));
            }

            private void onClaimLaterClick(View v) {
                AppUtils.showToast(mActivity, "明天再领");
            }
            /**
             * API返回数据
             */
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                // A status of 0 is checked first: the button then only shows a toast, whatever the
                // interval says. Next, a positive interval shows a countdown, and otherwise the
                // pocket can be opened.
                if (parseint(result.get("status")) == 0) {
                    setText(R.id.statistics_0, "明天再领");
                    findViewById(R.id.current_store).setOnClickListener(v -> onClaimLaterClick(v));
                } else if (parseint(result.get("interval")) > 0) {
                    // The label is fixed at the moment of the response and does not tick. It is
                    // refreshed on each onResume.
                    setText(R.id.statistics_0,"看资讯 "+AppUtils.formatCountdown(parseint(result.get("interval")) * 1000));
                    findViewById(R.id.current_store).setOnClickListener(v -> onCountdownClick(  result, v));
                } else {
                    findViewById(R.id.current_store).setOnClickListener(v -> onOpenPocketClick(v));
                    setText(R.id.statistics_0, "点击开启福袋");
                }
            }
        }, "GET").execute("https://news-app.example/api/v2/reward/pocket", null);
    }

    /**
     * Loads the channel list with GET, loads the selected channel, then rebuilds the primary tab
     * strip and the four-per-row panel from the same list.
     */
    private void loadChannels() {
        new HttpRequest(mActivity, new HttpCallback() {
            // Un-highlights the views tagged with the old selectedIndex in both containers, then
            // takes the new index from the clicked tab's tag and highlights it. The panel rows
            // carry String tags ("layoutN"), so Integer tag lookups never hit a row.
            private void selectChannelTab(LinearLayout mainTab, LinearLayout secondaryTab, View v) {
                //主分类unselected
                View unselectedIndicator = mainTab.findViewWithTag(selectedIndex).findViewById(R.id.indicator);
                unselectedIndicator.setVisibility(View.INVISIBLE);
                TextView unselectedCenterView = mainTab.findViewWithTag(selectedIndex).findViewById(R.id.center);
                unselectedCenterView.setTextSize(16);
                unselectedCenterView.setTextColor(Color.parseColor("#848484"));


                //二级
                View unSecondaryIndicator = secondaryTab.findViewWithTag(selectedIndex);
                unSecondaryIndicator.setBackgroundResource(R.drawable.button_shape);
                TextView secondaryUnCenterView = (TextView) secondaryTab.findViewWithTag(selectedIndex);
                secondaryUnCenterView.setTextColor(Color.parseColor("#313538"));
                //重新定义状态值
                selectedIndex = parseint(v.getTag());
                v.findViewById(R.id.indicator).setVisibility(View.VISIBLE);
                TextView centerView = v.findViewById(R.id.center);
                centerView.setTextSize(20);
                centerView.setTextColor(Color.parseColor("#323232"));

                //二级
                View secondaryIndicator = secondaryTab.findViewWithTag(selectedIndex);
                secondaryIndicator.setBackgroundResource(R.drawable.button_shape_selected);
                TextView secondaryCenterView = (TextView) secondaryTab.findViewWithTag(selectedIndex);
                secondaryCenterView.setTextColor(Color.parseColor("#ffffff"));

                // Appending "&preferscolortheme=light" assumes each channel url already has a
                // query string.
                webView.loadUrl(tostring(channels.get(selectedIndex).get("url")) + "&preferscolortheme=light");
            }
            // Scrolls the strip so the matching primary tab is visible, then clicks that tab so
            // the selection logic runs, and closes the panel.
            private void scrollToChannelTab(LinearLayout container, View v) {
                View primaryTabView = container.findViewWithTag(v.getTag());
                HorizontalScrollView hsv = findViewById(R.id.menu_layout);

                if(hsv.getWidth() + hsv.getScrollX() < primaryTabView.getRight()){
                    // When the tab's right edge lies beyond the visible right edge, the strip
                    // scrolls right by the overshoot plus one tab width. For example, width 1000,
                    // scrollX 0, right 1200 and tab width 150 scroll by 200 + 150 = 350.
                    hsv.smoothScrollBy(primaryTabView.getRight() - (hsv.getWidth() + hsv.getScrollX()) + primaryTabView.getWidth(), 0);
                }

                if(hsv.getScrollX() > primaryTabView.getLeft()){
                    // When the tab starts left of the visible area, the strip scrolls left by the
                    // gap plus one tab width, which leaves room on that side.
                    hsv.smoothScrollBy(primaryTabView.getLeft() - hsv.getScrollX() - primaryTabView.getWidth(), 0);
                }
                container.findViewWithTag(v.getTag()).performClick();
                findViewById(R.id.channel_container).setVisibility(View.GONE);
            }
            /**
             * API返回数据
             */
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                // The list is read from "result" when that key exists, otherwise from "list".
                channels = (List<ArrayMap<String, Object>>) (result.containsKey("result") ? result.get("result") : result.get("list"));
                webView.loadUrl(tostring(channels.get(selectedIndex).get("url")) + "&preferscolortheme=light");

                LinearLayout primaryTabs = findViewById(R.id.tab);
                // Clearing both containers first keeps a repeated load from duplicating buttons.
                primaryTabs.removeAllViews();

                LinearLayout secondaryTabs = findViewById(R.id.layout);
                secondaryTabs.removeAllViews();
                int screenWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
                // Each panel button is a quarter of the screen width minus 60dp, which covers four
                // buttons with 6dp margins on each side (48dp). For example, a 1080px screen at
                // density 3 gives (1080 - 180) / 4 = 225px.
                int width = (screenWidth-AppUtils.dp2px(mActivity,60))/4;
                // 每行四个频道按钮
                int rowCount=0;
                for(int i =0;i<channels.size();i++){
                    View view = View.inflate(mActivity,R.layout.tab_button,null);
                    TextView textView = view.findViewById(R.id.center);
                    textView.setText(tostring(channels.get(i).get("title")));
                    textView.setTextSize( i==selectedIndex?20: 16);
                    textView.setTextColor( Color.parseColor(( i==selectedIndex?"#323232":"#848484")) );
                    view.findViewById(R.id.indicator).setVisibility(  i==selectedIndex?View.VISIBLE : View.INVISIBLE);
                    // The Integer tag i links this tab to its panel button and to its channels
                    // entry.
                    view.setTag(i);
                    view.setOnClickListener(v -> selectChannelTab(primaryTabs,secondaryTabs,v));
                    primaryTabs.addView(view);

                    LinearLayout secondaryLayout;
                    // A new row starts every fourth channel. i=0 creates "layout0" and sets
                    // rowCount to 1, i=1 to 3 reuse "layout0" through rowCount-1, and i=4 creates
                    // "layout1".
                    if(i%4 == 0){
                        secondaryLayout = new LinearLayout(mActivity);
                        secondaryLayout.setOrientation(LinearLayout.HORIZONTAL);
                        secondaryLayout.setTag("layout"+rowCount);
                        LinearLayout.LayoutParams linearParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        secondaryTabs.addView(secondaryLayout,linearParams);
                        rowCount++;
                    }
                    else{
                        secondaryLayout = secondaryTabs.findViewWithTag("layout"+(rowCount-1));
                    }

                    TextView panelTab=new TextView(mActivity);
                    panelTab.setText(tostring(channels.get(i).get("title")));
                    panelTab.setTextSize(14);
                    panelTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    panelTab.setTextColor(Color.parseColor(( i==selectedIndex?"#ffffff":"#313538")));
                    panelTab.setBackgroundResource(  i==selectedIndex ?R.drawable.button_shape_selected : R.drawable.button_shape);
                    panelTab.setGravity(Gravity.CENTER);
                    // Carries the same Integer tag as the primary tab, so scrollToChannelTab can
                    // find and click its counterpart.
                    panelTab.setTag(i);
                    panelTab.setOnClickListener(v->scrollToChannelTab(primaryTabs,v));
                    LinearLayout.LayoutParams linearParam =new LinearLayout.LayoutParams(width, AppUtils.dp2px(mActivity,43));
                    linearParam.leftMargin = AppUtils.dp2px(mActivity,6);
                    linearParam.rightMargin = AppUtils.dp2px(mActivity,6);
                    linearParam.topMargin = AppUtils.dp2px(mActivity,6);
                    linearParam.bottomMargin = AppUtils.dp2px(mActivity,6);

                    secondaryLayout.addView(panelTab,linearParam);
                }
            }
        }, "GET").execute("https://news-app.example/api/v2/news/channels/android?catid=0", null);
    }

    private void closeActivity(View view) {
        finish();
    }

    /**
     * Only a logged-out user is sent to login. A logged-in user's tap does nothing.
     */
    private void onRequireLoginClick(View view) {
        if(!AppConfig.loggedIn){
            startActivity(WxLoginActivity.class);
        }
    }

    /**
     * Flips the panel's visibility, then chooses the icon from the new state: btn_open while the
     * panel is visible, btn_close otherwise.
     */
    private void toggleChannelPanel(View view) {
        findViewById(R.id.channel_container).setVisibility(findViewById(R.id.channel_container).getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
        ((ImageView)findViewById(R.id.open_or_close)).setImageResource(findViewById(R.id.channel_container).getVisibility()==View.VISIBLE?R.drawable.btn_open:R.drawable.btn_close);
    }

    /**
     * Gives a tap on the open panel's container the same flip and icon update as the toggle
     * button.
     */
    private void onPanelToggleClick(View view) {
        findViewById(R.id.channel_container).setVisibility(findViewById(R.id.channel_container).getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
        ((ImageView)findViewById(R.id.open_or_close)).setImageResource(findViewById(R.id.channel_container).getVisibility()==View.VISIBLE?R.drawable.btn_open:R.drawable.btn_close);
    }
}
