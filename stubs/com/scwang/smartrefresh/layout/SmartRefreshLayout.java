package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import g9.j_2;
import k9.b_2;
import k9.d_2;

/**
 * Stand-in for SmartRefreshLayout (the library com.scwang.smartrefresh is not served), with the
 * obfuscated member names the app calls. A vertical LinearLayout that wraps one content view (from
 * XML or addView) between a text header and a text footer. Pulling down while the content is at
 * its top and releasing past a threshold starts a refresh (header "正在刷新...", refresh listener
 * k9.d_2.c); pulling up while the content is at its end, or scrolling the content to its end by
 * hand, starts a load-more (footer "正在加载...", load-more listener k9.b_2.b). n() ends a refresh;
 * j(), m() and l(...) end a load-more; E/D enable load-more/refresh; H/I set the listeners. A
 * refresh or load-more starts only when its listener is set, it is enabled, and nothing else is
 * running; load-more also not after "no more data". Everything runs on the main thread.
 */
public class SmartRefreshLayout extends LinearLayout implements j_2 {

    private static final int IDLE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;
    private static final int REFRESHING = 3;
    private static final int LOADING = 4;

    private final TextView header;
    private final TextView footer;
    private View content;

    private final int touchSlop;
    private final int threshold;
    private final int busyHeight;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean noMoreData = false;
    private d_2 refreshListener;
    private b_2 loadMoreListener;

    private int state = IDLE;
    /** Counts load-mores started, so a delayed l(...) ends only the one it was called for. */
    private int loadSerial = 0;
    private float downY;
    private int pullDistance;
    /** Set by a finger move; a load-more on reaching the end needs one since the last load-more. */
    private boolean userScrolled = false;

    /** Checks for "scrolled to the end" whenever something in the window scrolls (e.g. a fling). */
    private final ViewTreeObserver.OnScrollChangedListener scrollListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    checkReachedEnd();
                }
            };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = Math.round(60 * density);
        busyHeight = Math.round(50 * density);
        header = makeBar(context);
        footer = makeBar(context);
        super.addView(header, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        super.addView(footer, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    private static TextView makeBar(Context context) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(Color.GRAY);
        bar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        bar.setVisibility(GONE);
        return bar;
    }

    /** Any view other than the header and footer becomes the content, filling the space between. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child == header || child == footer) {
            super.addView(child, index, params);
            return;
        }
        content = child;
        super.addView(child, indexOfChild(footer), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDetachedFromWindow();
    }

    // ---- members the app calls ----

    @Override
    public void n() {
        if (state != REFRESHING) return;
        state = IDLE;
        showBar(header, 0, null);
    }

    @Override
    public void j() {
        endLoadMore(noMoreData);
    }

    @Override
    public void m() {
        endLoadMore(true);
    }

    @Override
    public void l(int delayed, boolean success, final boolean noMoreData) {
        final boolean wasLoading = state == LOADING;
        final int serial = loadSerial;
        Runnable end = new Runnable() {
            @Override
            public void run() {
                if (wasLoading && state == LOADING && serial == loadSerial) {
                    endLoadMore(noMoreData);
                } else {
                    SmartRefreshLayout.this.noMoreData = noMoreData;
                }
            }
        };
        if (delayed > 0) postDelayed(end, delayed); else end.run();
    }

    @Override
    public void E(boolean enabled) {
        enableLoadMore = enabled;
    }

    @Override
    public void D(boolean enabled) {
        enableRefresh = enabled;
    }

    /** Sets the load-more listener. */
    public void H(b_2 listener) {
        loadMoreListener = listener;
    }

    /** Sets the refresh listener. */
    public void I(d_2 listener) {
        refreshListener = listener;
    }

    // ---- states ----

    private void startRefresh() {
        state = REFRESHING;
        showBar(header, busyHeight, "正在刷新...");
        refreshListener.c(this);
    }

    private void startLoadMore() {
        if (!enableLoadMore || noMoreData || loadMoreListener == null) return;
        state = LOADING;
        loadSerial++;
        userScrolled = false;
        showBar(footer, busyHeight, "正在加载...");
        loadMoreListener.b(this);
    }

    private void endLoadMore(boolean noMore) {
        noMoreData = noMore;
        if (state != LOADING) return;
        state = IDLE;
        showBar(footer, 0, null);
    }

    private void showBar(TextView bar, int height, String text) {
        if (text != null) bar.setText(text);
        ViewGroup.LayoutParams lp = bar.getLayoutParams();
        lp.height = height;
        bar.setLayoutParams(lp);
        bar.setVisibility(height > 0 ? VISIBLE : GONE);
    }

    // ---- gestures ----

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) userScrolled = true;
        boolean handled = super.dispatchTouchEvent(ev);
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) checkReachedEnd();
        return handled;
    }

    /**
     * Starts a load-more when the user has scrolled the content (it can scroll back up) to its end
     * since the last load-more.
     */
    private void checkReachedEnd() {
        if (userScrolled && state == IDLE && content != null && content.isShown()
                && content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
            startLoadMore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return maybeStartPull(ev.getY() - downY);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return content != null;
            case MotionEvent.ACTION_MOVE:
                if (state == IDLE) maybeStartPull(ev.getY() - downY);
                if (state == PULL_DOWN) {
                    pullDistance = Math.max(0, Math.round((ev.getY() - downY) / 2));
                    showBar(header, pullDistance, pullDistance >= threshold ? "释放立即刷新" : "下拉刷新");
                } else if (state == PULL_UP) {
                    pullDistance = Math.max(0, Math.round((downY - ev.getY()) / 2));
                    showBar(footer, pullDistance, noMoreData ? "没有更多数据了"
                            : pullDistance >= threshold ? "释放立即加载" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP && pullDistance >= threshold;
                if (state == PULL_DOWN) {
                    state = IDLE;
                    showBar(header, 0, null);
                    if (released && refreshListener != null) startRefresh();
                } else if (state == PULL_UP) {
                    state = IDLE;
                    showBar(footer, 0, null);
                    if (released) startLoadMore();
                }
                pullDistance = 0;
                return true;
            default:
                return true;
        }
    }

    /** Enters a pull state when the finger has moved past the slop at the matching end. */
    private boolean maybeStartPull(float dy) {
        if (state != IDLE || content == null) return false;
        if (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)) {
            state = PULL_DOWN;
        } else if (dy < -touchSlop && enableLoadMore && !content.canScrollVertically(1)) {
            state = PULL_UP;
        } else {
            return false;
        }
        downY += dy > 0 ? touchSlop : -touchSlop;
        pullDistance = 0;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }
}
