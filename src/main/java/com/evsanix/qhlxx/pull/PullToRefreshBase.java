package com.evsanix.qhlxx.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view that can be pulled down to refresh and pulled up to load more. It holds the refreshable
 * view under a header that shows the pull; a pull past the ready distance that is let go calls the
 * listener, and no other pull starts until the subclass completes it. Pull-to-refresh is on and
 * pull-to-load is off until set otherwise; scroll loading (loading when the end is scrolled to) is
 * the subclass's part.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /** What a pull or a scroll to the end asks for. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);

        void onLoadMore(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private final T refreshableView;
    private final TextView header;
    private final int touchSlop;
    /** How far (after halving the finger's travel) a pull must go to count: 60 dp. */
    protected final int readyDistance;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = false;
    private boolean scrollLoadEnabled = false;
    private OnRefreshListener<T> listener;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private int pull = PULL_NONE;

    protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        readyDistance = (int) (60 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.refreshableView = refreshableView;
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    /** True when the content is at its top, so a downward pull refreshes. */
    protected abstract boolean isReadyForPullDown();

    /** True when the content is at its end, so an upward pull (or scroll) loads more. */
    protected abstract boolean isReadyForPullUp();

    /** Whether there is more to load; a subclass that knows says so. */
    protected boolean hasMoreData() {
        return true;
    }

    /** The upward pull has gone this far (0: it was let go short). */
    protected void onPullUp(int distance, boolean ready) {
    }

    /** A load has started (from a pull or a scroll). */
    protected void onLoadingStarted() {
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
    }

    protected boolean isScrollLoadEnabled() {
        return scrollLoadEnabled;
    }

    protected boolean isPullLoadEnabled() {
        return pullLoadEnabled;
    }

    /** A refresh or a load is under way. */
    protected boolean isBusy() {
        return refreshing || loading;
    }

    protected boolean isLoading() {
        return loading;
    }

    protected void startRefreshing() {
        refreshing = true;
        showHeader("正在刷新…", ViewGroup.LayoutParams.WRAP_CONTENT);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    protected void startLoading() {
        loading = true;
        onLoadingStarted();
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    /** Ends a refresh or load, so the next pull or scroll may start one. */
    protected void completeRefreshing() {
        refreshing = false;
        loading = false;
        header.setVisibility(GONE);
    }

    private void showHeader(String text, int height) {
        header.setText(text);
        header.getLayoutParams().height = height;
        header.setVisibility(VISIBLE);
        header.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pull == PULL_NONE && !isBusy()) {
                    float dy = ev.getY() - downY;
                    if (dy > touchSlop && pullRefreshEnabled && isReadyForPullDown()) {
                        pull = PULL_DOWN;
                    } else if (dy < -touchSlop && pullLoadEnabled && hasMoreData() && isReadyForPullUp()) {
                        pull = PULL_UP;
                    }
                }
                break;
            default:
                break;
        }
        return pull != PULL_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pull == PULL_NONE) {
            return super.onTouchEvent(ev);
        }
        int distance = (int) Math.abs(ev.getY() - downY) / 2;
        boolean ready = distance >= readyDistance;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (pull == PULL_DOWN) {
                    showHeader(ready ? "松开刷新" : "下拉刷新", distance);
                } else {
                    onPullUp(distance, ready);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ready &= ev.getActionMasked() == MotionEvent.ACTION_UP;
                int was = pull;
                pull = PULL_NONE;
                if (was == PULL_DOWN) {
                    if (ready) {
                        startRefreshing();
                    } else {
                        header.setVisibility(GONE);
                    }
                } else if (ready) {
                    startLoading();
                } else {
                    onPullUp(0, false);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
