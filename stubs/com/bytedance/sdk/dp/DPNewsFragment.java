/*
 * Builds its list and article view in code from the fixed ARTICLES table each time the view is
 * created, and calls onDPRequestStart, onDPRequestSuccess and onDPRefreshFinish synchronously
 * inside onCreateView, before the view is returned. Only one article can be open at a time. A
 * fragment recreated through the no-argument constructor has no listener, so it reports nothing.
 */
package com.bytedance.sdk.dp;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the DP SDK's news-tabs page (the SDK is not served). Shows a vertical list of a few
 * fixed article titles built in code. Tapping one opens a plain article view over the list and
 * tells the listener (onDPNewsItemClick, then onDPNewsDetailEnter with the article's map, which
 * holds "group_id" and "title"). The article view's "返回" button, or the Back key while the
 * article view has focus, closes it and calls onDPNewsDetailExit with the same map.
 */
public class DPNewsFragment extends Fragment {

    /** group_id and title of each article in the list. */
    private static final Object[][] ARTICLES = {
            {6900000000000000001L, "本地新闻：城市公园春季花展开幕"},
            {6900000000000000002L, "科技：手机电池续航的几个小技巧"},
            {6900000000000000003L, "生活：夏季饮食要注意的五件事"},
            {6900000000000000004L, "体育：周末联赛赛果汇总"},
            {6900000000000000005L, "财经：本周市场简要回顾"},
    };

    private IDPNewsListener listener;
    private ScrollView listView;
    private LinearLayout articleView;
    private TextView articleTitle;
    private TextView articleBody;
    /** Map of the article being shown, or null while the list is shown. */
    private Map<String, Object> openArticle;

    /** Public no-argument constructor so the FragmentManager can recreate it (without listener). */
    public DPNewsFragment() {
    }

    static DPNewsFragment create(DPWidgetNewsParams params) {
        DPNewsFragment fragment = new DPNewsFragment();
        fragment.listener = params == null ? null : params.listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.WHITE);

        List<Map<String, Object>> articles = new ArrayList<>();
        for (Object[] a : ARTICLES) {
            Map<String, Object> map = new HashMap<>();
            map.put("group_id", a[0]);
            map.put("title", a[1]);
            articles.add(map);
        }

        if (listener != null) listener.onDPRequestStart(null);

        listView = new ScrollView(context);
        LinearLayout items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        for (final Map<String, Object> article : articles) {
            TextView item = new TextView(context);
            item.setText(String.valueOf(article.get("title")));
            item.setTextColor(Color.BLACK);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            int pad = dp(context, 16);
            item.setPadding(pad, pad, pad, pad);
            item.setClickable(true);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openArticle(article);
                }
            });
            items.addView(item, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            View divider = new View(context);
            divider.setBackgroundColor(Color.LTGRAY);
            items.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        listView.addView(items, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(listView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        articleView = new LinearLayout(context);
        articleView.setOrientation(LinearLayout.VERTICAL);
        articleView.setBackgroundColor(Color.WHITE);
        int pad = dp(context, 16);
        articleView.setPadding(pad, pad, pad, pad);
        TextView close = new TextView(context);
        close.setText("返回");
        close.setTextColor(Color.BLUE);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        close.setPadding(0, 0, 0, pad);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeArticle();
            }
        });
        articleTitle = new TextView(context);
        articleTitle.setTextColor(Color.BLACK);
        articleTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        articleBody = new TextView(context);
        articleBody.setTextColor(Color.DKGRAY);
        articleBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        articleView.addView(close);
        articleView.addView(articleTitle);
        articleView.addView(articleBody);
        articleView.setFocusable(true);
        articleView.setFocusableInTouchMode(true);
        articleView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK || openArticle == null) return false;
                if (event.getAction() == KeyEvent.ACTION_UP) closeArticle();
                return true;
            }
        });
        articleView.setVisibility(View.GONE);
        root.addView(articleView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (listener != null) {
            listener.onDPRequestSuccess(articles);
            listener.onDPRefreshFinish();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        openArticle = null;
        listView = null;
        articleView = null;
        articleTitle = null;
        articleBody = null;
    }

    private void openArticle(Map<String, Object> article) {
        if (openArticle != null || articleView == null) return;
        openArticle = article;
        articleTitle.setText(String.valueOf(article.get("title")));
        articleBody.setText("正文（" + article.get("group_id") + "）");
        listView.setVisibility(View.GONE);
        articleView.setVisibility(View.VISIBLE);
        articleView.requestFocus();
        if (listener != null) {
            listener.onDPNewsItemClick(article);
            listener.onDPNewsDetailEnter(article);
        }
    }

    private void closeArticle() {
        Map<String, Object> article = openArticle;
        if (article == null) return;
        openArticle = null;
        articleView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        if (listener != null) listener.onDPNewsDetailExit(article);
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
