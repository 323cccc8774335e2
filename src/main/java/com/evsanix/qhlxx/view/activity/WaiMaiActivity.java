/*
 * Shows a poster image fetched from the server and lets the user save it to the gallery. onLoad
 * shows a loading indicator and requests the image URL. The callback loads the image with Glide
 * and enables the save button only when a URL is present. The indicator is hidden on success,
 * failure or error.
 */
package com.evsanix.qhlxx.view.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.view.BaseActivity;

import s7.HttpCallback;
import s7.HttpRequest;

import v7.AppUtils;

public class WaiMaiActivity extends BaseActivity {
    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_waimai);

        setStatusBarFullTransparent(false);

        TextView mStatusBar = findViewById(R.id.statusBarView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mStatusBar.getLayoutParams();
        params.height = getStatusBarHeight();
        mStatusBar.setLayoutParams(params);
    }

    @Override
    protected void onLoad(Bundle arguments) {
        AppUtils.showLoading(mContext);
        loadPosterImage();
        findViewById(R.id.btn_back).setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    protected void loadPosterImage() {
        new HttpRequest(mContext, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> json) {
                // Without a non-empty "url" the image and the save button stay untouched, so
                // saving becomes possible only after a URL has arrived.
                if (json.containsKey("url") && !strempty(json.get("url"))) {
                    Glide.with(mContext).load(tostring(json.get("url"))).into((ImageView) findViewById(R.id.img));

                    findViewById(R.id.btn_save).setOnClickListener(v -> saveBitmap(v));
                }

                AppUtils.hideLoading();
            }

            // Saves what the ImageView currently shows. The drawing cache is copied into a new
            // bitmap before caching is turned off, because turning it off discards the cached
            // bitmap. The success toast follows the save call.
            private void saveBitmap(View view) {
                ImageView img = findViewById(R.id.img);
                img.setDrawingCacheEnabled(true);

                Bitmap bitmap = Bitmap.createBitmap(img.getDrawingCache());

                img.setDrawingCacheEnabled(false);

                AppUtils.saveImageToGallery(mContext, bitmap).length();

                showSuccessToast("保存成功");
            }

            // A failed request only clears the indicator and leaves the screen as it is.
            @Override
            public void onFailure() {
                AppUtils.hideLoading();
            }

            // Runs the base error handling first, then clears the indicator.
            @Override
            public void onError(ArrayMap<String, Object> map, Context context) {
                super.onError(map, context);

                AppUtils.hideLoading();
            }
        }, "GET")
                .execute("https://app-api.example/api/v2/zhuan/mp", null);
    }
}
