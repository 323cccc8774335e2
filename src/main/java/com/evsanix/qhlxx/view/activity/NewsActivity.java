/*
 * Shows the page at extra "ref" in a WebView, with the title bar following the page title that
 * WebChromeClient reports. Both the system back and the top back button step back through the
 * WebView's history before closing. SVideoActivity reuses this screen unchanged.
 */
package com.evsanix.qhlxx.view.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.view.BaseActivity;

/** An article from the home tab: the page of extra "ref" in a WebView, titled by the page. */
public class NewsActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_web);
        setStatusBar(R.color.white, false, true);
    }

    @Override
    protected void onLoad(Bundle bundle) {
        initWebView(webView = findViewById(R.id.web));
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setText(R.id.title, title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("ref"));
        setOnClickListener(R.id.back);
    }

    @Override
    public void onClick(View v) {
        // Routed through onBackPressed, so the top button and the system back behave alike.
        if (v.getId() == R.id.back) onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) webView.goBack();
        else finish();
    }
}
