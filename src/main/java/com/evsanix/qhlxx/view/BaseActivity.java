package com.evsanix.qhlxx.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.view.dialog.TipsDialog;

import listener.ConfirmDialogListener;
import s7.HttpCallback;
import user.UserInfoLoader;

/**
 * The screens' base: onLoadContentView sets the layout, onLoad fills it; clicks registered with
 * setOnClickListener(int...) go to onClick.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    public Activity mActivity;
    public Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this;
        onLoadContentView();
        onLoad(savedInstanceState);
    }

    protected void onLoadContentView() {
    }

    protected abstract void onLoad(Bundle bundle);

    @Override
    public void onClick(View v) {
    }

    public void setOnClickListener(int... ids) {
        for (int id : ids) findViewById(id).setOnClickListener(this);
    }

    /** Fetches the user again; the profile then goes to setProFile. */
    public void updateuser() {
        new UserInfoLoader(this, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                setProFile(data);
            }
        }).update();
    }

    protected void setProFile(ArrayMap<String, Object> map) {
    }

    /** Shows the value as HTML in the TextView with that id. */
    public void setText(int id, Object value) {
        ((TextView) findViewById(id)).setText(Html.fromHtml(tostring(value)));
    }

    public String tostring(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    public boolean strempty(Object value) {
        return value == null || tostring(value).trim().isEmpty() || "null".equals(tostring(value));
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showSuccessToast(String text) {
        showToast(text);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    public int getStatusBarHeight() {
        int res = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return res > 0 ? getResources().getDimensionPixelSize(res) : 0;
    }

    /** Draws the layout under a transparent status bar; darkIcons for a light background. */
    public void setStatusBarFullTransparent(boolean darkIcons) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        window.getDecorView().setSystemUiVisibility(darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags);
    }

    /** A status bar of the given colour; under it the layout starts unless overlay is set. */
    public void setStatusBar(int colorRes, boolean overlay, boolean darkIcons) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(colorRes));
        int flags = overlay ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : 0;
        window.getDecorView().setSystemUiVisibility(darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags);
    }

    public int parseint(Object value) {
        String text = tostring(value).trim();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    /** Shows the value as HTML in the TextView with that id in the window (a dialog's). */
    public void setText(Window window, int id, Object value) {
        ((TextView) window.findViewById(id)).setText(Html.fromHtml(tostring(value)));
    }

    public int diptopx(int dip) {
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A tip with an HTML message. With single set, its one button closes it and then tells
     * listener.onAction; otherwise a cancel button shows too, and both hand the dialog to the
     * listener (onConfirm/onCancel). A null listener just closes it.
     */
    public void showTipsDialog(String title, String message, String button, boolean single, ConfirmDialogListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.tips_dialog_activity);
        setText(window, R.id.title, title);
        setText(window, R.id.message, message);
        ((TextView) window.findViewById(R.id.ok_btn)).setText(button);
        window.findViewById(R.id.close_btn).setVisibility(single ? View.GONE : View.VISIBLE);
        window.findViewById(R.id.ok_btn).setOnClickListener(v -> {
            if (listener == null) dialog.dismiss();
            else if (single) {
                dialog.dismiss();
                listener.onAction();
            } else listener.onConfirm(dialog);
        });
        window.findViewById(R.id.close_btn).setOnClickListener(v -> {
            if (listener == null) dialog.dismiss();
            else listener.onCancel(dialog);
        });
    }

    /** Shows the value as HTML in that activity's TextView with that id, if it has one. */
    public void setText(Activity activity, int id, Object value) {
        TextView view = activity.findViewById(id);
        if (view != null) view.setText(Html.fromHtml(tostring(value)));
    }

    /** Shows the value as HTML in the TextView with that id inside the view, if it has one. */
    public void setText(View parent, int id, Object value) {
        TextView view = parent.findViewById(id);
        if (view != null) view.setText(Html.fromHtml(tostring(value)));
    }

    /** The number without trailing zeros: 49.50 gives "49.5", 25.0 gives "25". */
    public String delzero(Object number) {
        return new java.math.BigDecimal(tostring(number)).stripTrailingZeros().toPlainString();
    }

    /** A tip with one button that closes it: the TipsDialog screen. */
    public void showCustomTipsDialog(String title, String message) {
        startActivity(new Intent(this, TipsDialog.class).putExtra("title", title).putExtra("message", message));
    }

    public void initListView(android.widget.ListView listView, android.widget.BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }
}
