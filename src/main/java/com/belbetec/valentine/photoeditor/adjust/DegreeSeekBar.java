/*
 * Draws a ruler of ticks from minDegrees to maxDegrees, placed so the current value sits at the
 * view's centre, and turns horizontal drags into whole-degree steps. Each touch sequence reports
 * its start, each change of value and its end to the listener. setCurrentDegrees clamps the value
 * into the range and redraws without reporting.
 */
package com.belbetec.valentine.photoeditor.adjust;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal ruler slider: one tick per degree, a label every ten, the current value in the
 * middle. Dragging the ruler moves the value and reports it to the ScrollingListener.
 */
public class DegreeSeekBar extends View {
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Eight density-independent pixels per degree, so dragging one tick spacing moves the value by
     * one degree on any screen density.
     */
    private final float tickSpacing;
    private int minDegrees = -45;
    private int maxDegrees = 45;
    private int currentDegrees;
    private float lastX;
    private float dragRemainder;
    private ScrollingListener scrollingListener;

    public DegreeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickSpacing = 8 * getResources().getDisplayMetrics().density;
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDegreeRange(int min, int max) {
        minDegrees = min;
        maxDegrees = max;
        // Re-clamps the current value so it stays inside the new range, e.g. 30 becomes 20 after
        // setDegreeRange(-20, 20).
        setCurrentDegrees(currentDegrees);
    }

    /** Moves the ruler without reporting to the listener. */
    public void setCurrentDegrees(int degrees) {
        currentDegrees = Math.max(minDegrees, Math.min(maxDegrees, degrees));
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setCenterTextColor(int color) {
        centerTextPaint.setColor(color);
        invalidate();
    }

    public void setTextSizes(int textSize, int centerTextSize) {
        textPaint.setTextSize(textSize);
        centerTextPaint.setTextSize(centerTextSize);
        invalidate();
    }

    public void setScrollingListener(ScrollingListener listener) {
        scrollingListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                dragRemainder = 0;
                // Stops a scrolling parent from taking over the gesture once the ruler has been
                // touched.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (scrollingListener != null) {
                    scrollingListener.onScrollStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging the ruler to the left brings higher degrees under the centre.
                dragRemainder += (lastX - event.getX()) / tickSpacing;
                lastX = event.getX();
                // The cast truncates toward zero and the fraction is carried over, so slow drags
                // still add up. At 16 px per tick, dragging 40 px left gives 2.5, which is a step
                // of 2 with 0.5 kept, and 8 px more makes the next step.
                int steps = (int) dragRemainder;
                dragRemainder -= steps;
                int before = currentDegrees;
                setCurrentDegrees(currentDegrees + steps);
                // onScroll is reported only when the clamped value actually changed, so dragging
                // past either end sends no further calls.
                if (currentDegrees != before && scrollingListener != null) {
                    scrollingListener.onScroll(currentDegrees);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollingListener != null) {
                    scrollingListener.onScrollEnd();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float baseline = getHeight() - getPaddingBottom();
        float tickTop = baseline - getHeight() / 4f;
        for (int degree = minDegrees; degree <= maxDegrees; degree++) {
            float x = centerX + (degree - currentDegrees) * tickSpacing;
            // Ticks outside the view's width are skipped. With 16 px spacing, a 320 px wide view
            // shows about ten degrees on either side of the centre.
            if (x < 0 || x > getWidth()) {
                continue;
            }
            // Multiples of ten, negatives included, get a tick half a spacing taller and a label.
            // The exception is the current value, whose number is drawn once after the loop in the
            // centre paint.
            boolean labelled = degree % 10 == 0;
            canvas.drawLine(x, labelled ? tickTop - tickSpacing / 2 : tickTop, x, baseline, tickPaint);
            if (labelled && degree != currentDegrees) {
                canvas.drawText(String.valueOf(degree), x, tickTop - tickSpacing, textPaint);
            }
        }
        canvas.drawText(String.valueOf(currentDegrees), centerX, tickTop - tickSpacing, centerTextPaint);
    }

    public interface ScrollingListener {
        void onScrollStart();

        void onScroll(int degrees);

        void onScrollEnd();
    }
}
