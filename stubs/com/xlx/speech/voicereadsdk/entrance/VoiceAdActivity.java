// Stand-in for the xlx voice-ad SDK (com.xlx.speech.voicereadsdk), which is not served.
package com.xlx.speech.voicereadsdk.entrance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xlx.speech.voicereadsdk.bean.AdReward;

/**
 * The shown voice ad, full screen: the slogan to read, the reward of the next step (named by the
 * listener's getRewardInfo), a "read" button that completes the step (onRewardVerify with the step
 * number, 1 then 2) and a close button. Closing, by the button, Back or the page going away,
 * reports onAdClose once.
 */
public class VoiceAdActivity extends Activity {
    /** Ids of the two buttons, for a test that presses them. */
    public static final int READ_BUTTON_ID = 0x00f1;
    public static final int CLOSE_BUTTON_ID = 0x00f2;

    private static SpeechVoiceSdk.VoiceAd pendingAd;
    private static SimpleVoiceAdListener pendingListener;

    private SpeechVoiceSdk.VoiceAd ad;
    private SimpleVoiceAdListener listener;
    /** Steps done so far. */
    private int step;
    private TextView rewardText;
    private Button readButton;

    static void open(Activity activity, SpeechVoiceSdk.VoiceAd ad, SimpleVoiceAdListener listener) {
        pendingAd = ad;
        pendingListener = listener;
        activity.startActivity(new Intent(activity, VoiceAdActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = pendingAd;
        listener = pendingListener;
        pendingAd = null;
        pendingListener = null;
        if (ad == null || listener == null) {
            finish();
            return;
        }
        int pad = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, pad);
        column.setBackgroundColor(Color.WHITE);

        Button close = new Button(this);
        close.setId(CLOSE_BUTTON_ID);
        close.setText("关闭");
        close.setOnClickListener(v -> close());
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.END;
        column.addView(close, closeParams);

        TextView title = new TextView(this);
        title.setText("语音广告");
        title.setTextSize(22);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        column.addView(title);

        TextView slogan = new TextView(this);
        slogan.setText("请朗读广告语：动动嘴，领奖励");
        slogan.setTextSize(18);
        slogan.setTextColor(Color.DKGRAY);
        slogan.setGravity(Gravity.CENTER);
        slogan.setPadding(0, pad, 0, pad);
        column.addView(slogan);

        rewardText = new TextView(this);
        rewardText.setTextColor(Color.rgb(0xF9, 0x32, 0x32));
        rewardText.setGravity(Gravity.CENTER);
        column.addView(rewardText);

        readButton = new Button(this);
        readButton.setId(READ_BUTTON_ID);
        readButton.setOnClickListener(v -> completeStep());
        column.addView(readButton);

        setContentView(column);
        listener.onAdShow();
        showNextStep();
    }

    private void showNextStep() {
        int next = step + 1;
        if (next > SpeechVoiceSdk.STEP_COUNT) {
            rewardText.setText("奖励已领完");
            readButton.setText("朗读完成");
            readButton.setEnabled(false);
            return;
        }
        AdReward reward = listener.getRewardInfo(ad.ecpm, new AdReward("奖励", Math.round(ad.ecpm)), next,
                next == SpeechVoiceSdk.STEP_COUNT);
        if (reward != null) {
            rewardText.setText("读完可得 " + reward.getRewardCount() + " " + reward.getRewardName());
        }
        readButton.setText(next == 1 ? "我读完了" : "再读一次");
    }

    private void completeStep() {
        if (listener == null || step >= SpeechVoiceSdk.STEP_COUNT) {
            return;
        }
        step++;
        listener.onRewardVerify(ad.tagId, ad.ecpm, step, step == SpeechVoiceSdk.STEP_COUNT);
        showNextStep();
    }

    private void close() {
        reportClose();
        finish();
    }

    private void reportClose() {
        SimpleVoiceAdListener closing = listener;
        listener = null;
        if (closing != null) {
            closing.onAdClose();
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        reportClose();
    }
}
