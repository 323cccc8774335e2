/*
 * Wraps a ListView it creates itself in a SwipeRefreshLayout, with a footer whose loading text
 * shows during a load-more. A pull calls the listener's onRefresh, and a scroll that stops with
 * the last row in view calls onLoadMore. loadingMore and the refreshing state keep the two from
 * overlapping, and finishRefresh must be called after either one before the next can start.
 * Callers get the ListView through getListView to set its adapter.
 */
package com.evsanix.qhlxx.view.activity.bdnews;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evsanix.qhlxx.R;

/**
 * A list that asks its listener to refresh when pulled down and to load more when it is scrolled
 * to its end (showing a "loading" footer meanwhile). finishRefresh() ends either.
 */
public class RefreshAndLoadMoreView extends SwipeRefreshLayout {
    private final ListView listView;
    private final View loadingView;
    private LoadListener listener;
    /**
     * True from a load-more until finishRefresh; while it is set, a pull or a second load-more
     * does nothing.
     */
    private boolean loadingMore;

    public RefreshAndLoadMoreView(Context context) {
        this(context, null);
    }

    public RefreshAndLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        View footer = LayoutInflater.from(context).inflate(R.layout.bdnews_load_more_footer, listView, false);
        loadingView = footer.findViewById(R.id.bdnews_loading_tv);
        // The footer is added as not selectable and stays in the list, so getCount includes it.
        listView.addFooterView(footer, null, false);
        addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnRefreshListener(this::onPulled);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops, the list holds rows beyond the footer, and the
                // last position (the footer) is visible. With 10 rows plus the footer, count is 11
                // and a last visible position of 10 reaches count − 1.
                if (scrollState == SCROLL_STATE_IDLE && listView.getCount() > listView.getFooterViewsCount() && listView.getLastVisiblePosition() >= listView.getCount() - 1) {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setLoadAndRefreshListener(LoadListener listener) {
        this.listener = listener;
    }

    public ListView getListView() {
        return listView;
    }

    /** Ends a refresh or a load-more. */
    public void finishRefresh() {
        setRefreshing(false);
        // Clears both states, so one call ends whichever was running.
        loadingMore = false;
        loadingView.setVisibility(View.GONE);
    }

    private void onPulled() {
        if (listener == null || loadingMore) {
            // A pull during a load-more, or with no listener, just stops the spinner.
            setRefreshing(false);
            return;
        }
        listener.onRefresh();
    }

    private void loadMore() {
        // A refresh also blocks a load-more, so the list is not grown and reloaded at the same
        // time.
        if (listener == null || loadingMore || isRefreshing()) {
            return;
        }
        loadingMore = true;
        loadingView.setVisibility(View.VISIBLE);
        listener.onLoadMore();
    }

    public interface LoadListener {
        void onRefresh();

        void onLoadMore();
    }
}
