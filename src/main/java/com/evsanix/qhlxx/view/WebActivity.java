/*
 * Shows a web page in a WebView, with the URL, title and behaviour chosen by Intent extras: "ref"
 * gives the page to load, "title" a fixed header text, "setwebtitle" follows the page title,
 * "nopadding" removes the frame's margins and "nogoback" makes back close the screen. onLoad wires
 * the WebView's clients. The chrome client hands file-picker requests to a system chooser, and
 * onActivityResult returns the picked URIs through the stored fileCallback. The view client keeps
 * web schemes inside the WebView and passes other schemes to external apps.
 */
package com.evsanix.qhlxx.view;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evsanix.qhlxx.R;

import v7.DownloadTask;

public class WebActivity extends BaseActivity {

    /**
     * Callback held between onShowFileChooser and onActivityResult; it is cleared after one
     * delivery.
     */
    private ValueCallback<Uri[]> fileCallback=null;

    private WebView webView;

    private void loadUrl(String url){
        webView.loadUrl(url);
    }

    /**
     * Only url reaches DownloadTask; the other listener arguments are dropped, and the current
     * time in milliseconds is passed as its second argument.
     */
    private void downloadFile(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        new DownloadTask(mContext, String.valueOf(System.currentTimeMillis()), url, null, false);
    }

    private void loadUrlOnUiThread(String url) {
        // Returns without loading when the view is not yet set or strempty reports the URL as
        // empty.
        if (null == webView) return;
        if (strempty(url))return;
        runOnUiThread(() -> loadUrl(url));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 51 is the request code used by onShowFileChooser.
        if (requestCode == 51) {
            if (fileCallback == null) return;
            // Stays null when the picker is cancelled or returns no intent, and a null value tells
            // the WebView that no file was chosen.
            Uri[] results = null;
            if (resultCode == RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A data string takes precedence: when the intent carries both, the clip list
                // built above is replaced by this single URI.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            fileCallback.onReceiveValue(results);
            // Cleared so a stale callback is never invoked a second time.
            fileCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        // With "nogoback", back closes the screen even when the WebView has history to return to.
        if (getIntent().hasExtra("nogoback"))
            finish();
        else if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            finish();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            if (getIntent().hasExtra("nogoback"))
                finish();
            else if (webView != null && webView.canGoBack())
                webView.goBack();
            else
                finish();
        }
    }

    @Override
    protected void onLoad(Bundle bundle) {
        initWebView(webView = (WebView) findViewById(R.id.web));
        if (getIntent().hasExtra("ref"))
            loadUrlOnUiThread(getIntent().getStringExtra("ref"));
        if (getIntent().hasExtra("title"))
            setText(R.id.title, getIntent().getStringExtra("title"));
        // Assumes the WebView's parent is a RelativeLayout inside a LinearLayout; a different
        // layout structure would fail at these casts.
        if (getIntent().hasExtra("nopadding")) {
            RelativeLayout parent = (RelativeLayout) webView.getParent();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) parent.getLayoutParams();
            layoutParams.bottomMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            parent.setLayoutParams(layoutParams);
            parent.setPadding(0, 0, 0, 0);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The header follows the page title only when "setwebtitle" is present and true.
                if (getIntent().hasExtra("setwebtitle"))
                    if (getIntent().getBooleanExtra("setwebtitle", false))
                        setText(R.id.title, title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                fileCallback = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                // Returning true tells the WebView that this activity now owns filePathCallback
                // and will answer it in onActivityResult.
                startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 51);
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels that load.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {
                    // Below Android O the URL is loaded directly and true is returned; from O
                    // onward super's result is returned, so the WebView handles the navigation
                    // itself.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                        loadUrlOnUiThread(url);
                    else
                        return super.shouldOverrideUrlLoading(view, url);
                }
                else {
                    // other schemes are handed to an app that can open them
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        // A failure such as no app handling the scheme is only logged, and true is
                        // still returned so the WebView does not try to load it.
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            downloadFile(url, userAgent, contentDisposition, mimetype, contentLength);
        });
        setOnClickListener(R.id.back);
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_web);
        setStatusBar(R.color.white, false, true);
    }
}
