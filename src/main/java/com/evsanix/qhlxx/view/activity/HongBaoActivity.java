/*
 * Lists a group's red packets as tappable cover images and opens them through the server.
 * loadHongBaoList fetches the list and builds one ImageView per entry, tagged with the entry id. A
 * tap may first show an ad, then calls openHongBao. openHongBao finds the same image by its tag,
 * switches it to the opened cover and shows the coin reward. Both requests hide the loading
 * indicator on failure or error, and both success handlers refresh the "state" view from the
 * reply's status.
 */
package com.evsanix.qhlxx.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsanix.qhlxx.view.BaseActivity;
import com.evsanix.qhlxx.view.dialog.RewardDialog;
import com.evsanix.qhlxx.R;

import java.util.List;

import ad.AdManager;

import s7.HttpCallback;
import s7.HttpRequest;

import v7.AppUtils;

public class HongBaoActivity extends BaseActivity {
    private void onBackClicked(View v) {
        finish();
    }

    @Override
    protected void onLoad(Bundle bundle) {
        // The indicator is hidden by the list request's success, failure or error handler.
        AppUtils.showLoading(mContext);
        loadHongBaoList();
        findViewById(R.id.back).setOnClickListener(v -> { onBackClicked(v); });
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_hongbao);
        setStatusBarFullTransparent(true);
        TextView statusbar = (TextView) findViewById(R.id.statusbar);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) statusbar.getLayoutParams();
        lp.height = getStatusBarHeight();
        statusbar.setLayoutParams(lp);
    }

    protected void loadHongBaoList() {
        new HttpRequest(mContext, new HttpCallback() {

            @Override
            public void onFailure() {
                AppUtils.hideLoading();
            }

            @Override
            public void onError(ArrayMap<String, Object> json, Context context) {
                super.onError(json, context);
                AppUtils.hideLoading();
            }

            private void onHongBaoClick(List list, int index, View v) {
                // Entries with adv == 1 show ad 33 first, and the packet opens whether the ad ends
                // or fails.
                if (parseint(((ArrayMap) list.get(index)).get("adv")) == 1)
                    AdManager.getInstance().showAd(mContext, 33, "", new AdManager.AdCallback() {
                        @Override
                        public void onAdEnd() {
                            openHongBao(parseint(((ArrayMap) list.get(index)).get("id")));
                        }

                        @Override
                        public void onAdFailed() {
                            openHongBao(parseint(((ArrayMap) list.get(index)).get("id")));
                        }
                    });
                else
                    openHongBao(parseint(((ArrayMap) list.get(index)).get("id")));
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> json) {
                AppUtils.hideLoading();
                final List list = (List) json.get("item");
                LinearLayout content = (LinearLayout) findViewById(R.id.content);
                // Clears earlier covers so a reload does not duplicate them.
                content.removeAllViews();
                findViewById(R.id.qunname).setVisibility(View.VISIBLE);
                for (int i = 0; i < list.size(); i++) {
                    ImageView iv = new ImageView(mContext);
                    // The tag "hongbao_<id>" is how openHongBao finds this image again.
                    iv.setTag("hongbao_" + ((ArrayMap) list.get(i)).get("id"));
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    iv.setAdjustViewBounds(true);
                    // State 0 shows cover popencover0; any other state shows popencover1, the same
                    // image used once a packet is opened.
                    iv.setImageResource(parseint(((ArrayMap) list.get(i)).get("state")) == 0 ? R.drawable.popencover0 : R.drawable.popencover1);
                    // A per-iteration copy of i, because the lambda can only capture an
                    // effectively final variable.
                    int index = i;
                    iv.setOnClickListener(v -> { onHongBaoClick(list, index, v); });
                    // Each cover is 254 dp wide with a height that follows its image, plus 12 dp
                    // margins above and below.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(diptopx(254), ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.topMargin = diptopx(12);
                    lp.bottomMargin = diptopx(12);
                    iv.setLayoutParams(lp);
                    content.addView(iv);
                }
                // The "state" view is visible only when the reply's status is 0.
                findViewById(R.id.state).setVisibility(parseint(json.get("status")) == 0 ? View.VISIBLE : View.GONE);
            }
        }, "GET").execute("https://app.example/api/v2/qun/index", null);
    }

    protected void openHongBao(int id) {
        new HttpRequest(mContext, new HttpCallback() {
            @Override
            public void onFailure() {
                AppUtils.hideLoading();
            }

            @Override
            public void onError(ArrayMap<String, Object> json, Context context) {
                super.onError(json, context);
                AppUtils.hideLoading();
            }

            private static void onOpenedHongBaoClick(View v) {
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> json) {
                LinearLayout content = (LinearLayout) findViewById(R.id.content);
                // Matches the tag set when the list was built; the image must still be in the
                // content layout, or iv is null here.
                ImageView iv = content.findViewWithTag("hongbao_" + id);
                iv.setImageResource(R.drawable.popencover1);
                // Replaces the click handler so tapping an opened cover no longer calls
                // openHongBao.
                iv.setOnClickListener(v -> { onOpenedHongBaoClick(v); });
                findViewById(R.id.state).setVisibility(parseint(json.get("status")) == 0 ? View.VISIBLE : View.GONE);
                // The reply's "coin" value is passed as the reward dialog's third argument; the
                // other values are fixed.
                RewardDialog.getInstance().show(mContext, 0, parseint(json.get("coin")), 0, 0, "", "", null);
            }
        }).execute("https://app.example/api/v2/qun/index", "id=" + id);
    }
}
