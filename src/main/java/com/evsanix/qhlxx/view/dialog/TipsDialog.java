/*
 * An activity shown as a modal message popup. The "message" extra fills the body, and the title
 * changes only when a "title" extra is present. Both buttons just finish the activity, and back is
 * ignored.
 */
package com.evsanix.qhlxx.view.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.evsanix.qhlxx.view.BaseActivity;
import com.evsanix.qhlxx.R;

public class TipsDialog extends BaseActivity {
    private void onConfirmClick(View view) {
        finish();
    }
    private void onDismissClick(View view) {
        finish();
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.tips_dialog_activity);
        setStatusBarFullTransparent(false);
        // The alpha byte 0x99 is 153 of 255, so the backdrop is black at about 60% opacity.
        findViewById(R.id.dialog_bg).setBackgroundColor(Color.parseColor("#99000000"));
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        // Without a "title" extra, the layout's default title text stays.
        if (getIntent().hasExtra("title")) setText(R.id.title, getIntent().getStringExtra("title"));
        setText(R.id.message, getIntent().getStringExtra("message"));
        findViewById(R.id.ok_btn).setOnClickListener(this::onConfirmClick);
        findViewById(R.id.close_btn).setOnClickListener(this::onDismissClick);
    }

    @Override
    public void onBackPressed() {
        //不允开返回
    }
}
