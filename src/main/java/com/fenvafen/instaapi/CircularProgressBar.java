/*
 * Each setter stores its value or paint colour and calls invalidate, and onDraw rebuilds the
 * ring's box from the current size on every draw, so changes appear on the next frame.
 */
package com.fenvafen.instaapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose arc, drawn clockwise from the top, shows a progress of 0 to 100, with the
 * percentage written in its middle unless showProgressText(false).
 */
public class CircularProgressBar extends View {

    private int progress = 0;
    /**
     * In pixels; onDraw insets the ring by half of this width so the stroke stays inside the view.
     */
    private int progressWidth = 10;
    private boolean showText = true;
    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF ring = new RectF();

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // The value is not clamped: above 100 the sweep passes a full circle, and below 0 it runs
        // counterclockwise.
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    public void setProgressWidth(int width) {
        progressWidth = width;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void showProgressText(boolean show) {
        showText = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float half = progressWidth / 2f;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        // Example: a 200 x 100 view with width 10 gives size 100, left 50 and top 0, so the ring's
        // box runs from 55,5 to 145,95.
        ring.set(left + half, top + half, left + size - half, top + size - half);
        ringPaint.setStrokeWidth(progressWidth);
        // -90 is twelve o'clock, so a progress of 25 sweeps 90 degrees.
        canvas.drawArc(ring, -90, 360f * progress / 100, false, ringPaint);

        if (showText) {
            textPaint.setTextSize(size / 4);
            float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(progress + "%", getWidth() / 2f, baseline, textPaint);
        }
    }
}
