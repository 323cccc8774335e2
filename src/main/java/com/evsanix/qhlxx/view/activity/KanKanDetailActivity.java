/*
 * Shows one article page in a WebView and, for an unclaimed page with a logged-in user, runs the
 * timed read that earns coins. startReading asks the server to begin and gets back a ticket and a
 * time in seconds. A CountDownTimer shows the seconds left and, when it runs out, claim sends the
 * id and ticket back. The server's reply is packed into the result Intent, so the result stays
 * unset until a claim succeeds. onDestroy cancels the timer so no claim starts after the screen is
 * gone.
 */
package com.evsanix.qhlxx.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.ArrayMap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.view.BaseActivity;

import n7.AppConfig;
import s7.HttpCallback;
import s7.HttpRequest;

/**
 * One 看看赚 page (extras ref, id, is_ok, jinbi, title from DetailActivity). An unclaimed page
 * starts its reading at the server; when the read time is over the server grants the coins, and
 * the result (fb_num: a reward video may double it, fb_jinbi: the coins, fb_str: the ticket for
 * that video) goes back to DetailActivity.
 */
public class KanKanDetailActivity extends BaseActivity {
    private WebView webView;
    /**
     * Set only once the start request succeeds, so it may still be null at onDestroy.
     */
    private CountDownTimer timer;
    private int id;

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_kankandetail);
        setStatusBar(R.color.white, false, true);
    }

    @Override
    protected void onLoad(Bundle bundle) {
        // Defaults to 0 when the extra is absent; the id goes into both the start and the reward
        // request.
        id = getIntent().getIntExtra("id", 0);
        setText(R.id.title, getIntent().getStringExtra("title"));
        initWebView(webView = findViewById(R.id.web));
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("ref"));
        setOnClickListener(R.id.back);
        // A claimed page, or one opened without a login, is only shown.
        if (getIntent().getIntExtra("is_ok", 0) == 1)
            setText(R.id.tip, getString(R.string.kankan_claimed));
        else if (AppConfig.loggedIn)
            startReading();
    }

    private void startReading() {
        new HttpRequest(mContext, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                String ticket = tostring(data.get("ticket"));
                int jinbi = getIntent().getIntExtra("jinbi", 0);
                // The server's time is in seconds, so "30" gives a 30000 ms countdown that ticks
                // once a second.
                timer = new CountDownTimer(Integer.parseInt(tostring(data.get("time"))) * 1000L, 1000) {
                    @Override
                    public void onTick(long left) {
                        // Rounds the remaining milliseconds up to whole seconds, so 29001 ms shows
                        // 30 and a partial second still counts as one.
                        setText(R.id.tip, getString(R.string.kankan_reading, (left + 999) / 1000, jinbi));
                    }

                    @Override
                    public void onFinish() {
                        claim(ticket);
                    }
                }.start();
            }
        }).execute("https://app-api.example/api/v2/kan/start", "id=" + id);
    }

    private void claim(String ticket) {
        new HttpRequest(mContext, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                Intent result = new Intent();
                // Integer.parseInt throws when "double" or "coin" is not a whole number, so both
                // fields must come back numeric.
                result.putExtra("fb_num", Integer.parseInt(tostring(data.get("double"))));
                result.putExtra("fb_jinbi", Integer.parseInt(tostring(data.get("coin"))));
                result.putExtra("fb_str", tostring(data.get("ticket")));
                // The result reaches the caller when this screen finishes, whether by the top
                // button or the system back.
                setResult(RESULT_OK, result);
                setText(R.id.tip, getString(R.string.kankan_granted, data.get("coin")));
            }
        }).execute("https://app-api.example/api/v2/kan/reward", "id=" + id + "&ticket=" + ticket);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) finish();
    }

    @Override
    public void onBackPressed() {
        // System back walks the WebView's own history first and leaves only from its first page;
        // the top back button leaves at once.
        if (webView != null && webView.canGoBack()) webView.goBack();
        else finish();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) timer.cancel();
        super.onDestroy();
    }
}
