/*
 * Custom view that draws a white 270-degree arc and redraws itself on each animation frame,
 * advancing the arc, until stop is called.
 */
package com.seltavex.librarybase.retrofit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The spinner of loading_dialog: an arc that turns between start and stop.
 */
public class RotateLoading extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean started;
    private int angle;

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    public void start() {
        started = true;
        invalidate();
    }

    public void stop() {
        started = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started) {
            return;
        }
        // Inset by the 6-pixel stroke width so the stroke, which is centred on the oval, stays
        // inside the view.
        oval.set(6, 6, getWidth() - 6, getHeight() - 6);
        canvas.drawArc(oval, angle, 270, false, paint);
        // Moves 10 degrees a frame and wraps to 0..350.
        angle = (angle + 10) % 360;
        // Schedules the next frame; once stop clears started, the early return ends the loop.
        postInvalidateOnAnimation();
    }
}
