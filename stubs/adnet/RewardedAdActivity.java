// Stand-in for the ad networks behind the app's AdManager (not served): the full-screen rewarded ad,
// a countdown text and a close button that works once the countdown has ended.
package adnet;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class RewardedAdActivity extends Activity {
    static final String EXTRA_ID = "adnet_listener", EXTRA_SLOT = "adnet_slot";
    /** View ids of the countdown text and the close button. */
    public static final int COUNTDOWN_ID = 0x00ad0001, CLOSE_ID = 0x00ad0002;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedAdListener listener;
    private TextView countdown;
    private Button close;
    private int left = AdNet.REWARDED_SECONDS;
    private boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = AdNet.takeListener(getIntent().getIntExtra(EXTRA_ID, 0));
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.parseColor("#222222"));
        TextView title = new TextView(this);
        title.setText("广告 " + getIntent().getStringExtra(EXTRA_SLOT));
        title.setTextColor(Color.WHITE);
        title.setTextSize(28);
        root.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        countdown = new TextView(this);
        countdown.setId(COUNTDOWN_ID);
        countdown.setTextColor(Color.WHITE);
        root.addView(countdown, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        close = new Button(this);
        close.setId(CLOSE_ID);
        close.setText("关闭");
        close.setEnabled(false);
        close.setOnClickListener(v -> close());
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        showLeft();
        if (listener != null) listener.onShown();
        // The reward comes from a fixed timer of REWARDED_SECONDS one-second ticks, with no ad
        // loaded or played; an ad network's rewarded ad instead pays out once its served ad has
        // played.
        handler.postDelayed(this::tick, 1000);
    }

    private void tick() {
        left--;
        showLeft();
        if (left > 0) {
            handler.postDelayed(this::tick, 1000);
            return;
        }
        close.setEnabled(true);
        if (listener != null) listener.onRewarded();
    }

    private void showLeft() {
        countdown.setText(left > 0 ? left + "s" : "奖励已发放");
    }

    private void close() {
        if (left > 0) return;
        report();
        finish();
    }

    private void report() {
        if (closed) return;
        closed = true;
        handler.removeCallbacksAndMessages(null);
        if (listener != null) listener.onClosed();
    }

    @Override
    public void onBackPressed() {
        // Like the close button: only once the countdown has ended.
        if (left <= 0) close();
    }

    @Override
    protected void onDestroy() {
        report();
        super.onDestroy();
    }
}
