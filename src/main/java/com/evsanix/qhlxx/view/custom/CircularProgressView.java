/*
 * Draws a progress ring and animates it with a ValueAnimator. setProgress clamps to 0..100 and
 * redraws. onDraw paints a grey full circle and a blue arc from the top whose sweep is the
 * progress percent of 360 degrees. startProgress cancels any running animation before starting a
 * new one, so only the latest listener is called. reset and detaching from the window also cancel
 * it, and a cancelled run never calls onEnd.
 */
package com.evsanix.qhlxx.view.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A ring that fills clockwise from the top with the progress (0..100). startProgress animates it
 * to a target over a duration and tells the listener each new value and the end.
 */
public class CircularProgressView extends View {
    /** Told each new progress value while animating, then the end (not after reset). */
    public interface ProgressEndListener {
        /**
         * Both methods default to doing nothing, so a listener overrides only what it needs.
         */
        default void onProgress(int progress) {
        }

        default void onEnd() {
        }
    }

    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    /**
     * The running animation, or null; kept so the next start, a reset or a detach can cancel it.
     */
    private ValueAnimator animator;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four dp in pixels; a density of 3 gives a 12 px stroke.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(stroke);
        backPaint.setColor(Color.parseColor("#DDDDDD"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#1AB2FC"));
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamps out-of-range values: 130 becomes 100 and −5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /** Animates from the current progress to target in durationMs, reporting each step to the listener. */
    public void startProgress(int target, int durationMs, ProgressEndListener listener) {
        cancelAnimator();
        // One-element arrays let the lambda and the listener share values they change; reported
        // starts at −1, so the first value, even 0, is reported.
        final int[] reported = {-1};
        final boolean[] cancelled = {false};
        // Animates from the current progress; from 0 to 100 over 15000 ms, each percent lasts
        // about 150 ms.
        animator = ValueAnimator.ofInt(progress, target);
        // A negative duration becomes 0, which takes the animation straight to the target.
        animator.setDuration(Math.max(0, durationMs));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            setProgress((int) a.getAnimatedValue());
            // Many frames give the same int, so each value reaches the listener once; the value
            // reported is the one after clamping.
            if (listener != null && reported[0] != progress) {
                reported[0] = progress;
                listener.onProgress(progress);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator a) {
                // Android calls onAnimationEnd after onAnimationCancel as well; this flag keeps a
                // cancelled run from reporting an end.
                cancelled[0] = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (cancelled[0] || listener == null) return;
                // Makes sure the listener's last value is the target itself, in case the final
                // frame's value was missed.
                if (reported[0] != target) {
                    setProgress(target);
                    reported[0] = target;
                    listener.onProgress(target);
                }
                listener.onEnd();
            }
        });
        animator.start();
    }

    /** Stops a running animation and empties the ring. */
    public void reset() {
        cancelAnimator();
        setProgress(0);
    }

    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            // Cleared, so a second cancel does nothing.
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = progressPaint.getStrokeWidth() / 2;
        // Insets the oval by half the stroke inside the padding, so the stroke is not clipped at
        // the view's edges.
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(oval, 0, 360, false, backPaint);
        // A start angle of −90 is the top; progress 25 sweeps 90 degrees clockwise to the right
        // side.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, progressPaint);
    }
}
