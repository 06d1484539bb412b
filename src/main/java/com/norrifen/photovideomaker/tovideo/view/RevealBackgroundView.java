/*
 * Paints a reveal effect: startFromLocation stores the centre and animates a radius from zero to
 * the distance of the farthest corner, and onDraw paints a circle of that radius until the state
 * is finished, then a full rectangle. changeState is the only place the state moves, so each real
 * change repaints and notifies the listener exactly once. setToFinished skips the animation and
 * goes straight to the filled rectangle. Colour and listener belong before the start, because the
 * first notification fires inside startFromLocation.
 */
package com.norrifen.photovideomaker.tovideo.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills itself with a circle that grows from a point until it covers the view. States: 0 = not
 * started, 1 = filling, 2 = finished.
 */
public class RevealBackgroundView extends View {
    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_FILL_STARTED = 1;
    public static final int STATE_FINISHED = 2;

    public interface RevealStateListener {
        void onRevealStateChanged(int state);
    }

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = STATE_NOT_STARTED;
    private int startX, startY;
    private float radius;
    private RevealStateListener listener;

    public RevealBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFillPaintColor(int color) {
        fillPaint.setColor(color);
    }

    public void setOnStateChangeListener(RevealStateListener listener) {
        this.listener = listener;
    }

    /** Grows the circle from location {x, y} and reaches state 2 when the view is covered. */
    public void startFromLocation(int[] location) {
        startX = location[0];
        startY = location[1];
        changeState(STATE_FILL_STARTED);
        // Radius that reaches the farthest corner, from the larger horizontal and the larger
        // vertical distance to the edges; e.g. a 1080x1920 view started at (200, 300) gives
        // hypot(880, 1620) ≈ 1843.
        float max = (float) Math.hypot(Math.max(startX, getWidth() - startX), Math.max(startY, getHeight() - startY));
        ValueAnimator animator = ValueAnimator.ofFloat(0, max).setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs after the last frame and swaps the circle for the full rectangle, notifying
                // the listener.
                changeState(STATE_FINISHED);
            }
        });
        animator.start();
    }

    public void setToFinished() {
        changeState(STATE_FINISHED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == STATE_FINISHED)
            canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        else if (state == STATE_FILL_STARTED)
            canvas.drawCircle(startX, startY, radius, fillPaint);
    }

    private void changeState(int newState) {
        // Repeated calls with the current state are ignored, so the listener never hears a
        // duplicate and a second setToFinished does nothing.
        if (state == newState)
            return;
        state = newState;
        invalidate();
        if (listener != null)
            listener.onRevealStateChanged(newState);
    }
}
