/*
 * Shows the user's account tab. The profile and balance fields are filled from AppConfig.userInfo,
 * and click handlers send the user to withdraw, detail, profile, sign-in, customer-service, invite
 * and settings screens. Most handlers check AppConfig.loggedIn and send a logged-out user to
 * WxLoginActivity instead. onResume redraws the profile each time the screen returns and calls
 * updateuser(). The ad banner is created lazily, only while logged in, and is released in
 * onDestroy.
 */
package com.evsanix.qhlxx.view.tabactivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.evsanix.qhlxx.view.BaseActivity;
import com.evsanix.qhlxx.view.WebActivity;
import com.evsanix.qhlxx.view.WxLoginActivity;
import com.evsanix.qhlxx.view.activity.InfoActivity;
import com.evsanix.qhlxx.view.activity.SettingActivity;
import com.evsanix.qhlxx.view.activity.TiXianNewActivity;
import com.evsanix.qhlxx.view.dialog.QianDaoDialog;
import com.evsanix.qhlxx.R;

import ad.AdBannerHolder;

import n7.AppConfig;

public class TabMineActivity extends BaseActivity {

	/**
	 * Stays null until initAdBanner runs. Both onLoad and onResume check for null first, so only
	 * one holder is attached to the container.
	 */
	private AdBannerHolder adBanner;

	@Override
	protected void onLoadContentView() {
		// The status_bar_view spacer is then resized to the status bar height, so the layout below
		// it starts under the system bar.
		setContentView(R.layout.activity_tabmine);
		setStatusBarFullTransparent(false);
		TextView status_bar_view = findViewById(R.id.status_bar_view);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) status_bar_view.getLayoutParams();
		layoutParams.height = getStatusBarHeight();
		status_bar_view.setLayoutParams(layoutParams);
	}

	@Override
	protected void onLoad(Bundle savedInstanceState) {

		findViewById(R.id.back).setOnClickListener(this::onBackClick);

		// The banner is shown only to a logged-in user. If the user is logged out here, onResume
		// creates it later, once login has been done in another screen.
		if (AppConfig.loggedIn && adBanner == null)
			initAdBanner();
		findViewById(R.id.back).setOnClickListener(this::onCloseClick);
		findViewById(R.id.exchange_coin).setOnClickListener(this::onWithdrawCoinClick);
		findViewById(R.id.signin_button).setOnClickListener(this::onSignInClick);
		findViewById(R.id.edit_info).setOnClickListener(this::onProfileClick);
		findViewById(R.id.avatar_layout).setOnClickListener(this::onAvatarClick);
		findViewById(R.id.nickname_layout).setOnClickListener(this::onNicknameClick);
		findViewById(R.id.exchange_hongbao).setOnClickListener(this::onWithdrawRedPacketClick);
		findViewById(R.id.exchange_suipian).setOnClickListener(this::onFragmentClick);
		findViewById(R.id.coin_detail).setOnClickListener(this::onCoinDetailClick);
		findViewById(R.id.hongbao_detail).setOnClickListener(this::onRedPacketDetailClick);
		findViewById(R.id.suipian_detail).setOnClickListener(this::onFragmentDetailClick);
		findViewById(R.id.feedback).setOnClickListener(this::onCustomerServiceClick);
		findViewById(R.id.invite_friend).setOnClickListener(this::onInviteClick);
		findViewById(R.id.setting).setOnClickListener(this::onSettingClick);
	}

	private void onBackClick(View v) {
		finish();
	}

	private void onCloseClick(View v) {
		finish();
	}

	/**
	 * The same TiXianNewActivity screen serves coin and red-packet withdrawal, told apart by the
	 * "act" extra ("jinbi" here, "hongbao" in onWithdrawRedPacketClick).
	 */
	private void onWithdrawCoinClick(View v) {
		if (AppConfig.loggedIn) {
			Intent intent = new Intent(mContext, TiXianNewActivity.class);
			intent.putExtra("act", "jinbi");
			startActivity(intent);
		} else
			startActivity(WxLoginActivity.class);
	}

	private void onSignInClick(View v) {
		// When logged in, QianDaoDialog is opened through the same class-based startActivity used
		// for plain screens.
		startActivity(AppConfig.loggedIn ? QianDaoDialog.class : WxLoginActivity.class);
	}

	private void onProfileClick(View v) {
		startActivity(AppConfig.loggedIn ? InfoActivity.class : WxLoginActivity.class);
	}

	private void onAvatarClick(View v) {
		startActivity(AppConfig.loggedIn ? InfoActivity.class : WxLoginActivity.class);
	}

	private void onNicknameClick(View v) {
		startActivity(AppConfig.loggedIn ? InfoActivity.class : WxLoginActivity.class);
	}

	private void onWithdrawRedPacketClick(View v) {
		if (AppConfig.loggedIn) {
			Intent intent = new Intent(mContext, TiXianNewActivity.class);
			intent.putExtra("act", "hongbao");
			startActivity(intent);
		} else
			startActivity(WxLoginActivity.class);
	}

	/**
	 * DetailActivity picks its content from "act". The values sent from this class are "suipian",
	 * "jinbi", "hongbao" and "yaoqing". Both fragment handlers send "suipian".
	 */
	private void onFragmentClick(View v) {
		if (AppConfig.loggedIn) {
			Intent intent = new Intent(mActivity, com.evsanix.qhlxx.view.activity.DetailActivity.class);
			intent.putExtra("act", "suipian");
			startActivity(intent);
		} else
			startActivity(WxLoginActivity.class);
	}

	private void onCoinDetailClick(View v) {
		if (AppConfig.loggedIn) {
			Intent intent = new Intent(mActivity, com.evsanix.qhlxx.view.activity.DetailActivity.class);
			intent.putExtra("act", "jinbi");
			startActivity(intent);
		} else
			startActivity(WxLoginActivity.class);
	}

	private void onRedPacketDetailClick(View v) {
		if (AppConfig.loggedIn) {
			Intent intent = new Intent(mActivity, com.evsanix.qhlxx.view.activity.DetailActivity.class);
			intent.putExtra("act", "hongbao");
			startActivity(intent);
		} else
			startActivity(WxLoginActivity.class);
	}

	private void onFragmentDetailClick(View v) {
		if (AppConfig.loggedIn) {
			Intent intent = new Intent(mActivity, com.evsanix.qhlxx.view.activity.DetailActivity.class);
			intent.putExtra("act", "suipian");
			startActivity(intent);
		} else
			startActivity(WxLoginActivity.class);
	}

	/**
	 * Opens the chat page in WebActivity. The "nogoback" and "nopadding" flags are passed as the
	 * string "1", and the chat URL goes in "ref".
	 */
	private void onCustomerServiceClick(View v) {
		Intent intent = new Intent(mContext, WebActivity.class);
		intent.putExtra("title", "在线客服");
		intent.putExtra("nogoback", "1");
		intent.putExtra("nopadding", "1");
		if (AppConfig.userInfo != null) {
			// The nickname and avatar are encoded as query values. The openid is the app name
			// followed directly by the uuid.
			intent.putExtra("ref", "https://crm.example/chat/pc?token=YOUR_CHAT_TOKEN&openid=" + getString(R.string.app_name) + AppConfig.userInfo.get("uuid") + "&nickName=" + Uri.encode(String.valueOf(AppConfig.userInfo.get("nickname"))) + "&avatar=" + Uri.encode(String.valueOf(AppConfig.userInfo.get("avatar"))));
		} else {
			// With no user info, openid is the app name alone, and no nickname or avatar is sent.
			intent.putExtra("ref", "https://crm.example/chat/pc?token=YOUR_CHAT_TOKEN&openid=" + getString(R.string.app_name));
		}
		startActivity(intent);
	}

	private void onInviteClick(View v) {
		if (AppConfig.loggedIn) {
			Intent intent = new Intent(mActivity, com.evsanix.qhlxx.view.activity.DetailActivity.class);
			intent.putExtra("act", "yaoqing");
			startActivity(intent);
		} else
			startActivity(WxLoginActivity.class);
	}

	/**
	 * Settings are reachable whether or not the user is logged in.
	 */
	private void onSettingClick(View v) {
		startActivity(SettingActivity.class);
	}

	/**
	 * A non-null map fills the coin, cash, fragment, uuid and nickname fields from the keys
	 * "point", "cash_balance", "fragment", "uuid" and "nickname". A null map resets every field to
	 * "-", except the nickname, which gets the logged-out label. Either way the avatar falls back
	 * to R.mipmap.ic_default.
	 */
	@Override
	protected void setProFile(ArrayMap<String, Object> map) {
		if (map != null) {
			setText(R.id.coin_value, map.get("point"));
			setText(R.id.cash, map.get("cash_balance"));
			setText(R.id.fragment, map.get("fragment"));
			setText(R.id.uuid, map.get("uuid"));
			setText(R.id.nickname, map.get("nickname"));
			RequestOptions option = new RequestOptions();
			option.transform(new CircleCrop());
			// The avatar URL is drawn circle-cropped through Glide. If the value is empty, e.g.
			// "", the default icon is set instead.
			if (!strempty(map.get("avatar"))) {
				Glide.with(mContext).load(tostring(map.get("avatar"))).apply(option).into((ImageView) findViewById(R.id.avatar));
			} else {
				((ImageView) findViewById(R.id.avatar)).setImageResource(R.mipmap.ic_default);
			}
		} else {
			setText(R.id.uuid, "-");
			setText(R.id.nickname, "未登录");
			setText(R.id.coin_value, "-");
			setText(R.id.cash, "-");
			setText(R.id.fragment, "-");
			ImageView avatar = findViewById(R.id.avatar);
			avatar.setImageResource(R.mipmap.ic_default);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The cached map is drawn first so the screen is filled at once on every return.
		setProFile(AppConfig.userInfo);
		updateuser();

		if (AppConfig.loggedIn && adBanner == null)
			initAdBanner();
	}

	public void initAdBanner() {
		adBanner = new AdBannerHolder(mActivity);
		adBanner.attach((LinearLayout) findViewById(R.id.ad_banner_container));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// adBanner is still null if the user never logged in while this activity was alive.
		if (adBanner != null) adBanner.release();
	}

}
