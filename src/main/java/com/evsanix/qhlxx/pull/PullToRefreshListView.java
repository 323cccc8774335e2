package com.evsanix.qhlxx.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that refreshes and loads more (see PullToRefreshBase). Its footer, the list's last
 * row, tells the load state: loading, failed, or the no-more-data message once the owner says
 * there is no more; with more to load it shows only while a pull or scroll can load. With scroll
 * loading on, letting the list rest at its end loads the next page.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
    private final TextView footer;
    private boolean hasMoreData = true;
    private boolean loadFailed = false;
    private String noMoreDataMsg = "没有更多数据了";

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs, new ListView(context));
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, padding, 0, padding);
        // The text sits in a frame, so hiding it leaves a row of no height.
        FrameLayout frame = new FrameLayout(context);
        frame.addView(footer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        getRefreshableView().addFooterView(frame, null, false);
        getRefreshableView().setOnScrollListener(this);
        updateFooter();
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        updateFooter();
    }

    /** What the footer says when there is no more data (an empty list's tip, say). */
    public void setHasMoreDataMsg(String msg) {
        noMoreDataMsg = msg;
        updateFooter();
    }

    /** Ends the refresh or load under way; failed keeps paging open for another try. */
    public void onLoadFinished(boolean hasMoreData, boolean failed) {
        this.hasMoreData = hasMoreData;
        loadFailed = failed;
        completeRefreshing();
        updateFooter();
    }

    @Override
    public void setScrollLoadEnabled(boolean enabled) {
        super.setScrollLoadEnabled(enabled);
        updateFooter();
    }

    @Override
    public void setPullLoadEnabled(boolean enabled) {
        super.setPullLoadEnabled(enabled);
        updateFooter();
    }

    @Override
    protected boolean hasMoreData() {
        return hasMoreData;
    }

    @Override
    protected void onLoadingStarted() {
        loadFailed = false;
        updateFooter();
    }

    @Override
    protected void onPullUp(int distance, boolean ready) {
        footer.setText(ready ? "松开加载更多" : "上拉加载更多");
        footer.setVisibility(VISIBLE);
        if (distance == 0) {
            updateFooter();
        }
    }

    private void updateFooter() {
        String text;
        if (isLoading()) {
            text = "正在加载…";
        } else if (!hasMoreData) {
            text = noMoreDataMsg;
        } else if (loadFailed) {
            text = "加载失败，请重试";
        } else if (isScrollLoadEnabled() || isPullLoadEnabled()) {
            text = "上拉加载更多";
        } else {
            text = null;
        }
        footer.setText(text);
        footer.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView list = getRefreshableView();
        if (list.getCount() == 0 || list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView list = getRefreshableView();
        if (list.getCount() == 0 || list.getChildCount() == 0) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getLastVisiblePosition() >= list.getCount() - 1 && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && isScrollLoadEnabled() && hasMoreData && !isBusy() && isReadyForPullUp()) {
            startLoading();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
