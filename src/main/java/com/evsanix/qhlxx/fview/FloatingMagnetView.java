/*
 * Drags a floating view and snaps it to an edge. The intercept and touch handlers share one
 * gesture state, set by startTouch on each down and advanced by trackMove. Once a move passes the
 * slop while dragging is enabled, the intercept takes the gesture from any child, and the moves go
 * to moveTo. On up or cancel, release turns the dragged position into layout params and reports
 * it. A touch that never passed the slop ends as a click.
 */
package com.evsanix.qhlxx.fview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import q7.FloatListener;

/**
 * A floating view that can be dragged inside its parent. On release it moves to the nearer side
 * edge (when auto attach is on) and stays there; a tap that does not drag it is a click. Its
 * clickable children keep their own taps; a drag that starts on one of them still moves the view.
 */
public class FloatingMagnetView extends FrameLayout {
    /**
     * This is the distance in pixels a finger must travel from its down point before the touch
     * counts as a move.
     */
    private final int touchSlop;
    private FloatListener listener;
    private boolean dragEnabled = true;
    private boolean autoAttach = true;
    /**
     * These hold the raw screen point of the down and the view's position at that moment. During a
     * drag the view goes to its start position plus the finger's raw travel: start x 100, down raw
     * x 300, now raw x 340 gives moveTo x 140.
     */
    private float downRawX, downRawY, startX, startY;
    /**
     * moved stays true until the next down. dragging is moved combined with dragEnabled as it was
     * when the slop was passed, so with dragging off, a moving touch is neither a drag nor a
     * click.
     */
    private boolean moved, dragging;

    public FloatingMagnetView(Context context) {
        this(context, null);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public void setListener(FloatListener listener) {
        this.listener = listener;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setAutoAttach(boolean autoAttach) {
        this.autoAttach = autoAttach;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The start is recorded even when a child will take the down, so a later move over
                // that child can still be measured and taken over.
                startTouch(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                trackMove(event);
                // Returning true takes the rest of the gesture from the child, which gets a
                // cancel; later events come to onTouchEvent.
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                // Taking the down when no child did is what lets this view receive the moves and
                // the up.
                return true;
            case MotionEvent.ACTION_MOVE:
                trackMove(event);
                if (dragging) {
                    // Raw coordinates are used because the view itself moves, so event coordinates
                    // relative to the view would shift under the finger.
                    moveTo(startX + event.getRawX() - downRawX, startY + event.getRawY() - downRawY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    release();
                } else if (!moved) {
                    // Only a touch that never passed the slop is a click.
                    performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    release();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        // super runs any plain OnClickListener. A set listener makes the click count as handled
        // either way.
        boolean handled = super.performClick();
        if (listener != null) {
            listener.onClick(this);
            return true;
        }
        return handled;
    }

    private void startTouch(MotionEvent event) {
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        startX = getX();
        startY = getY();
        moved = false;
        dragging = false;
    }

    private void trackMove(MotionEvent event) {
        // Worked example: dx 6 and dy 8 give a distance of 10, which counts as a move when the
        // slop is 8.
        if (!moved && Math.hypot(event.getRawX() - downRawX, event.getRawY() - downRawY) > touchSlop) {
            moved = true;
            dragging = dragEnabled;
        }
    }

    /** Moves the view, kept inside its parent. */
    private void moveTo(float x, float y) {
        View parent = (View) getParent();
        if (parent != null) {
            // When the view is larger than its parent, the upper bound is negative and max pins
            // the position at 0.
            x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
        }
        setX(x);
        setY(y);
    }

    /**
     * Fixes the place where the drag ended in the layout params (at the nearer side edge when auto
     * attach is on, so the view stays at that edge when its size changes) and reports it.
     */
    private void release() {
        View parent = (View) getParent();
        int x = Math.round(getX());
        int y = Math.round(getY());
        int gravity = Gravity.LEFT;
        if (autoAttach && parent != null) {
            // This compares centres with integer halves. In a parent 1080 wide, a view 200 wide at
            // x 300 has 300 + 100 = 400 < 540, so it goes to x 0. At x 500, 600 is not below 540,
            // so it goes right to x 880.
            if (x + getWidth() / 2 < parent.getWidth() / 2) {
                x = 0;
            } else {
                x = parent.getWidth() - getWidth();
                gravity = Gravity.RIGHT;
            }
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
            // A right gravity with no right margin keeps the view against the right edge even when
            // its width changes.
            frameParams.gravity = gravity | Gravity.TOP;
            frameParams.leftMargin = gravity == Gravity.LEFT ? x : 0;
            frameParams.rightMargin = 0;
            frameParams.topMargin = y;
            frameParams.bottomMargin = 0;
            // setX and setY during the drag worked through translation, so the translation must be
            // cleared or it would add to the new margins.
            setTranslationX(0);
            setTranslationY(0);
            setLayoutParams(frameParams);
        } else {
            setX(x);
            setY(y);
        }
        if (listener != null) {
            // For the right edge, the reported x is the parent's width minus the view's, not a
            // margin.
            listener.onMoved(x, y);
        }
    }
}
