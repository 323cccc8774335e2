/*
 * Hosts a web page for a follow-to-earn task. The page URL and the coin reward come from a server
 * request, and the reward is shown in the title. Web links stay inside the WebView, other schemes
 * open external apps, downloads go to DownloadTask, and the page can call two methods through the
 * JavaScript object "flssdk". Back navigation walks the WebView history before closing the screen.
 */
package com.evsanix.qhlxx.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.view.BaseActivity;

import s7.HttpCallback;
import s7.HttpRequest;

import v7.DownloadTask;

public class WebDouYinActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_webdouyin);

        setStatusBar(R.color.color_ffffff, false, false);
    }

    @Override
    protected void onLoad(Bundle arguments) {
        findViewById(R.id.btn_back).setOnClickListener(this::onBackNavClick);

        webView = findViewById(R.id.web);

        initWebView(webView);

        // Exposed to page scripts as flssdk; only the methods marked @JavascriptInterface can be
        // called from the page.
        webView.addJavascriptInterface(new JavascriptInterfaceImpl(), "flssdk");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any TLS certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web schemes stay in the WebView. Below Android O the URL is loaded explicitly
                // and true is returned; from O on, the default handling returns false, so the
                // WebView loads the URL itself.
                if (url.startsWith("http")
                        || url.startsWith("https")
                        || url.startsWith("ftp")) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                        loadUrlSafely(url);
                    else
                        return super.shouldOverrideUrlLoading(view, url);

                    return true;
                }

                // Any other scheme is offered to an external app as a browsable VIEW intent in a
                // new task, with component and selector cleared. If starting it throws, the
                // exception is logged and true is still returned, so the WebView never loads that
                // URL.
                try {
                    Uri uri = Uri.parse(url);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    i.setComponent(null);
                    i.setSelector(null);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }
        });

        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, len) -> {
            onDownloadStart(url, userAgent, contentDisposition, mimetype, len);
        });

        loadIndexPage();
    }

    class JavascriptInterfaceImpl {
        @JavascriptInterface
        public void lanuchMiniProgram(String code) {
            // Empty codes are ignored. Otherwise the code is parsed into the data URI of an intent
            // that has no action, the browsable category and a cleared component and selector;
            // failures to start it are only logged.
            if (code.length() == 0) {
                return;
            }

            final Intent intent = new Intent();
            intent.setData(Uri.parse(code));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void openBrowser(final String url) {
            // JavaScript interface calls arrive on a WebView background thread, so the intent is
            // started from the UI thread; empty URLs are ignored.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (TextUtils.isEmpty(url)) {
                            return;
                        }

                        Uri uri = Uri.parse(url);
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        i.addCategory(Intent.CATEGORY_BROWSABLE);
                        i.setComponent(null);
                        i.setSelector(null);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Each download is passed to DownloadTask with the current time in milliseconds as its name.
     */
    private void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        new DownloadTask(mContext, "" + System.currentTimeMillis(), url, null, false);
    }

    /**
     * On success, loads the returned "url" into the WebView and writes the "coin" value into the
     * title text.
     */
    private void loadIndexPage() {
        new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> json) {
                loadUrlSafely(tostring(json.get("url")));

                setText(R.id.title, "每关注一个抖音号领" + json.get("coin") + "金币");
            }
        }, "GET")
                .execute("https://app-api.example/api/v2/douyin/index", null);
    }

    /**
     * Does nothing without a WebView or with an empty URL. Otherwise it posts the load to the UI
     * thread, so network callbacks and the WebViewClient can both call it.
     */
    private void loadUrlSafely(String url) {
        if (webView == null || strempty(url)) return;

        runOnUiThread(() -> loadPageUrl(url));
    }

    //在主线程中加载页面
    private void loadPageUrl(String url) {
        webView.loadUrl(url);
    }

    private void onBackNavClick(View view) {
        // The back button and system back follow the same rule: step back in web history while
        // possible, otherwise close the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
