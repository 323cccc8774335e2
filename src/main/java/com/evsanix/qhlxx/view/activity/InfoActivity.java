/*
 * Shows the profile cached in AppConfig.userInfo and lets a user with no phone open
 * SettingPhoneActivity to bind one. onResume fills the views from the cached map at once and then
 * calls updateuser, the base-class refresh. The screen is therefore current each time it returns
 * to the front, including after a bind. setProFile is the override that fills the views.
 */
package com.evsanix.qhlxx.view.activity;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.view.BaseActivity;

import n7.AppConfig;

/** The logged-in user's profile: avatar, nickname, id and phone; an unbound phone opens the bind screen. */
public class InfoActivity extends BaseActivity {
    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_info);
        setStatusBar(R.color.white, false, true);
    }

    @Override
    protected void onLoad(Bundle bundle) {
        setOnClickListener(R.id.back, R.id.phone_layout);
    }

    @Override
    public void onClick(View v) {
        // The phone row reacts only when a user is cached and their phone is empty; with a bound
        // phone, a tap does nothing.
        if (v.getId() == R.id.back)
            finish();
        else if (v.getId() == R.id.phone_layout && AppConfig.userInfo != null && strempty(AppConfig.userInfo.get("phone")))
            startActivity(SettingPhoneActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no user cached (logged out) nothing is shown until updateuser supplies data.
        if (AppConfig.userInfo != null) setProFile(AppConfig.userInfo);
        updateuser();
    }

    @Override
    protected void setProFile(ArrayMap<String, Object> map) {
        setText(R.id.nickname, map.get("nickname"));
        setText(R.id.uuid, map.get("uuid"));
        setText(R.id.phone, strempty(map.get("phone")) ? getString(R.string.info_phone_unbound) : map.get("phone"));
        // An empty avatar leaves the layout's image as it is; otherwise Glide loads the avatar
        // cropped to a circle.
        if (!strempty(map.get("avatar")))
            Glide.with(mContext).load(tostring(map.get("avatar"))).apply(new RequestOptions().transform(new CircleCrop()))
                    .into((ImageView) findViewById(R.id.avatar));
    }
}
