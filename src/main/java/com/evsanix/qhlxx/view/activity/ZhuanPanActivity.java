/*
 * Runs the lucky wheel. onLoad fetches the prize names and the spins left, and each tap on start
 * asks the server for a draw and animates the wheel to the drawn prize. The spinning flag blocks a
 * new spin from the request until the animation ends or the request fails. prizeCount stays 0
 * until the prize list has loaded, and that also blocks spins. The server's index chooses the
 * sector; the wheel only shows it.
 */
package com.evsanix.qhlxx.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;

import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.view.BaseActivity;

import java.util.List;

import s7.HttpCallback;
import s7.HttpRequest;

/**
 * The lucky wheel: a spin asks the server, which draws the prize and credits it; the wheel then
 * turns to that prize's sector (the prizes lie clockwise from the top) and the prize is shown.
 */
public class ZhuanPanActivity extends BaseActivity {
    /**
     * Number of equal sectors on the wheel; 0 until the index request succeeds.
     */
    private int prizeCount;
    private boolean spinning;

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_zhuanpan);
        setStatusBar(R.color.white, false, true);
    }

    @Override
    protected void onLoad(Bundle bundle) {
        setOnClickListener(R.id.back, R.id.start);
        new HttpRequest(mContext, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                List<Object> prizes = (List<Object>) data.get("prizes");
                // The order of this list is the sector order, clockwise from the top.
                prizeCount = prizes.size();
                setText(R.id.prizes, TextUtils.join(" · ", prizes));
                setText(R.id.left, getString(R.string.zhuanpan_left, data.get("left")));
            }
        }, "GET").execute("https://app-api.example/api/v2/zhuanpan/index", null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) finish();
        else if (v.getId() == R.id.start && !spinning && prizeCount > 0) spin();
    }

    private void spin() {
        spinning = true;
        new HttpRequest(mContext, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // Each prize gets an equal slice; with 8 prizes a slice is 45 degrees.
                float sector = 360f / prizeCount;
                // With 8 prizes and index 2, the wheel turns to 1800 − 2.5 × 45 = 1687.5 degrees:
                // five turns less the middle of slice 2, which brings that slice's centre under
                // the top.
                View wheel = findViewById(R.id.wheel);
                // Resetting to 0 makes every spin start from the same angle, so the target below
                // is an absolute angle and not a turn added to the last one.
                wheel.setRotation(0);
                // Five turns, ending with the prize's sector under the pointer at the top.
                wheel.animate().rotation(360 * 5 - (Integer.parseInt(tostring(data.get("index"))) + 0.5f) * sector)
                        .setDuration(3000).withEndAction(() -> {
                            // Cleared only here, after the animation, so a tap during the three
                            // seconds is ignored.
                            spinning = false;
                            setText(R.id.result, getString(R.string.zhuanpan_result, data.get("name")));
                            setText(R.id.left, getString(R.string.zhuanpan_left, data.get("left")));
                            // Refreshes the user through the base class, so the profile reflects
                            // what the server credited.
                            updateuser();
                        });
            }

            @Override
            public void onError(ArrayMap<String, Object> result, Context context) {
                // An error reply also clears the flag, as does a failed request below; otherwise
                // the wheel could never spin again.
                spinning = false;
                super.onError(result, context);
            }

            @Override
            public void onFailure() {
                spinning = false;
            }
        }).execute("https://app-api.example/api/v2/zhuanpan/index", null);
    }
}
