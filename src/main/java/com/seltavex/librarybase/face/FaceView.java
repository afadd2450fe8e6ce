/*
 * Keeps the faces from the latest detection and redraws whenever setFaces is called. Each face's
 * camera coordinates are mapped linearly onto the view's width and height and drawn as a green
 * outline.
 */
package com.seltavex.librarybase.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a box around each face the camera detects, over its preview.
 */
public class FaceView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts as an empty array, so drawing before any detection draws nothing.
     */
    private Camera.Face[] faces = new Camera.Face[0];

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void setFaces(Camera.Face[] faces) {
        this.faces = faces;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Face rectangles run from -1000 to 1000 on both axes of the preview.
        float scaleX = getWidth() / 2000f;
        float scaleY = getHeight() / 2000f;
        for (Camera.Face face : faces) {
            // Shifts by 1000 and then scales: on a 1080-wide view the factor is 0.54, so a left
            // edge of -500 lands at 500 * 0.54 = 270.
            canvas.drawRect((face.rect.left + 1000) * scaleX, (face.rect.top + 1000) * scaleY,
                    (face.rect.right + 1000) * scaleX, (face.rect.bottom + 1000) * scaleY, paint);
        }
    }
}
