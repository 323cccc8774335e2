package com.evsanix.qhlxx.view.duobao;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.view.BaseActivity;
import com.evsanix.qhlxx.view.duobao.bean.DuobaoIndex;

import s7.HttpCallback;
import s7.HttpRequest;

import w0.ResultMap;

import z7.CheckUtils;

/**
 * The prize-draw round: its title, price, opening date and the user's numbers; one button buys a
 * number (the server's refusals show as its message, HttpCallback's default), one leads to 我的夺宝.
 */
public class DuoBaoActivity extends BaseActivity {

    // 声明控件
    private TextView titleView, coinView, openDateView, myView;

    /**
     * GET shows the round in progress; POST buys a number and answers the round it was bought in,
     * with the user's numbers.
     */
    private void loadIndex(String method){
        HttpRequest httpRequest = new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                ResultMap resultMap = new ResultMap();
                resultMap.putAll(result);
                DuobaoIndex duobaoIndex = resultMap.toObject(DuobaoIndex.class);
                if(CheckUtils.isEmpty(duobaoIndex))return;
                titleView.setText(duobaoIndex.getTitle());
                coinView.setText(duobaoIndex.getCoin() + "金币/个");
                // The opening date is empty until the round's num numbers are all taken.
                if(CheckUtils.isEmpty(duobaoIndex.getOpen_date())){
                    openDateView.setText("满" + duobaoIndex.getNum() + "个号码后开奖");
                }else {
                    openDateView.setText("开奖时间:" + duobaoIndex.getOpen_date());
                }
                if(CheckUtils.isEmpty(duobaoIndex.getMy())){
                    myView.setText("我的号码:暂无");
                }else {
                    myView.setText("我的号码:" + TextUtils.join(" ", duobaoIndex.getMy()));
                }
            }
        }, method);
        httpRequest.execute("https://app.example/api/v2/draw/index", null);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        setContentView(R.layout.activity_duobao);

        // 实现标题栏 - 返回键
        this.findViewById(R.id.my_titlebar_back).setOnClickListener(v -> finish());

        titleView = this.findViewById(R.id.duobao_title_textview);
        coinView = this.findViewById(R.id.duobao_coin_textview);
        openDateView = this.findViewById(R.id.duobao_opendate_textview);
        myView = this.findViewById(R.id.duobao_my_textview);

        loadIndex("GET");

        this.findViewById(R.id.duobao_join_button).setOnClickListener(v -> loadIndex("POST"));
        this.findViewById(R.id.duobao_my_button).setOnClickListener(v -> startActivity(DuoBaoMyActivity.class));
    }
}
