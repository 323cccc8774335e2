/*
 * An activity shown as a share popup. On load it fetches the share title, description, link and
 * image URL from the server, and Glide decodes the image into a Bitmap. The friend and timeline
 * buttons send a webpage message through WeChat. They do nothing until that bitmap has arrived,
 * while copying works at any time. Back is ignored, so the close button is the way out.
 */
package com.evsanix.qhlxx.view.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.ArrayMap;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.view.BaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import n7.AppConfig;

import s7.HttpCallback;
import s7.HttpRequest;

import v7.AppUtils;

public class ShareDialog extends BaseActivity {
    /**
     * These stay empty until the server responds, so copying before then puts an empty string on
     * the clipboard.
     */
    private String ref = "", title = "", desc = "", imgUrl = "";
    private Bitmap bitmap;

    private void loadShareInfo() {
        new HttpRequest(mContext, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                title = tostring(data.get("title"));
                desc = tostring(data.get("desc"));
                ref = tostring(data.get("ref"));
                imgUrl = tostring(data.get("img_url"));
                // Skips the image load if the activity is already closing when the response
                // arrives.
                if (!mActivity.isFinishing())
                    Glide.with(mContext).asBitmap().load(imgUrl).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            bitmap = resource;
                        }
                    });
            }
        }, "GET").execute("https://app-api.example/api/v2/app/share", null);
    }

    private void shareToFriend(View view) {
        // Stops with a message when WeChat is missing. While the thumbnail has not loaded, a tap
        // silently does nothing.
        if (!AppUtils.ensureWechatInstalled(mContext, false, "分享失败，请先安装微信")) return;
        if (bitmap != null) {
            AppUtils.showLoading(mContext);
            sendToWeixin(SendMessageToWX.Req.WXSceneSession);
        }
    }

    private void shareToTimeline(View view) {
        if (!AppUtils.ensureWechatInstalled(mContext, false, "分享失败，请先安装微信")) return;
        if (bitmap != null) {
            AppUtils.showLoading(mContext);
            sendToWeixin(SendMessageToWX.Req.WXSceneTimeline);
        }
    }

    private void copyShareText(View view) {
        // The link is appended straight after the title, with no separator.
        AppUtils.copyToClipboard(mContext, title + ref);
    }

    private void closeShare(View view) {
        finish();
    }

    private void sendToWeixin(int scene) {
        // Records a tag for this share in shared config before the request goes out.
        AppConfig.wxShareTag = "qhlxx_share";
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = ref;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        // The downloaded bitmap becomes the message thumbnail, which is why sending waits for it.
        msg.thumbData = AppUtils.bitmapToBytes(bitmap, false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond timestamp makes the transaction id differ between sends.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        AppUtils.getWxApi(this).sendReq(req);
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.share_dialog_activity);
        setStatusBarFullTransparent(false);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        // Only the presence of the "zhuli" extra matters, and it switches the popup to the
        // invite-for-help title and tip.
        if (getIntent().hasExtra("zhuli")) {
            setText(R.id.title, "邀请好友助力");
            findViewById(R.id.zhuli_tip).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.share_to_friend).setOnClickListener(this::shareToFriend);
        findViewById(R.id.share_to_timeline).setOnClickListener(this::shareToTimeline);
        findViewById(R.id.copy_share_text).setOnClickListener(this::copyShareText);
        findViewById(R.id.close_btn).setOnClickListener(this::closeShare);

        loadShareInfo();
    }

    @Override
    public void onBackPressed() {
        //不允开返回
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the loading indicator shown before sending when the user comes back from WeChat.
        AppUtils.hideLoading();
    }
}
