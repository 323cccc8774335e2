package com.evsanix.qhlxx.view.activity.bdnews;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.baidu.mobads.sdk.api.NativeCPUManager;
import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.view.BaseActivity;

import java.util.HashMap;
import java.util.List;

/**
 * The native-list twin of BdNewsListActivity: the Baidu CPU content of the recommended channel as
 * a list of titles, a page more when the end is reached; a tap opens the item's landing page.
 */
public class BdNewsCustomListActivity extends BaseActivity {
    /** Baidu's "推荐" channel. */
    private static final int CHANNEL = 1022;
    private static final int PAGE_SIZE = 10;

    private NativeCPUManager cpuManager;
    private ArrayAdapter<IBasicCPUData> adapter;
    private int page = 1;
    private boolean loading;

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_bdnews_custom);
        setStatusBar(R.color.white, false, true);
    }

    @Override
    protected void onLoad(Bundle bundle) {
        setOnClickListener(R.id.back);
        adapter = new ArrayAdapter<IBasicCPUData>(mContext, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                IBasicCPUData data = getItem(position);
                view.setText(data.getTitle());
                data.onImpression(view);
                return view;
            }
        };
        ListView list = findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> adapter.getItem(position).handleClick(view));
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (!loading && total > 0 && first + visible >= total) load(++page);
            }
        });
        cpuManager = new NativeCPUManager(mActivity, "", new NativeCPUManager.CPUAdListener() {
            @Override
            public void onAdLoaded(List<IBasicCPUData> items) {
                loading = false;
                adapter.addAll(items);
            }

            @Override
            public void onAdError(String message, int code) {
                loading = false;
            }

            @Override
            public void onDisLikeAdClick(int position, String reason) {
            }

            @Override
            public void onLpCustomEventCallBack(HashMap<String, Object> info, NativeCPUManager.DataPostBackListener postBack) {
            }

            @Override
            public void onVideoDownloadFailed() {
            }

            @Override
            public void onVideoDownloadSuccess() {
            }

            @Override
            public void onExitLp() {
            }
        });
        cpuManager.setPageSize(PAGE_SIZE);
        load(page);
    }

    private void load(int page) {
        loading = true;
        cpuManager.loadAd(page, CHANNEL, true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) finish();
    }
}
