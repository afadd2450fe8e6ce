/*
 * Rescales decoded result points by the ratio of previewSize to viewSize. Orientation decides
 * whether the axes are swapped, and the front camera adds a mirror step. The array overload maps
 * each point in order.
 */
package com.seltavex.librarybase.fastscan.view;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.zxing.ResultPoint;

public class QRToViewPointTransformer {

    public PointF[] transform(ResultPoint[] results, boolean isFrontCamera, Orientation orientation, Point previewSize, Point viewSize) {
        // Output keeps the input's order and length.
        PointF[] transformedPoints = new PointF[results.length];
        int index = 0;
        for(ResultPoint qrPoint : results){
            transformedPoints[index] = transform(qrPoint, isFrontCamera, orientation , previewSize, viewSize);
            index++;
        }

        return transformedPoints;
    }

    public PointF transform(ResultPoint qrPoint, boolean isFrontCamera, Orientation orientation, Point previewPoint, Point viewPoint) {
        float previewX =  previewPoint.x;
        float previewY =  previewPoint.y;

        float viewWidth = viewPoint.x;
        float viewHeight = viewPoint.y;

        // Portrait swaps axes. Example: preview 1920x1080, view 1080x1920 and point (100,200) give
        // both scales 1, so the result is (1920-200, 100) = (1720,100), or y becomes 1080-100 =
        // 980 for the front camera.
        if (orientation == Orientation.PORTRAIT){
            float scaleX = previewX / viewHeight;
            float scaleY = previewY / viewWidth;

            PointF transformedPoint = new PointF();
            transformedPoint.x = (viewHeight - qrPoint.getY()) * scaleX;
            transformedPoint.y = (qrPoint.getX()) * scaleY;

            if (isFrontCamera){
                transformedPoint.y = previewPoint.y - transformedPoint.y;
            }

            return transformedPoint;
        }

        // Landscape keeps the axes but measures from the far edges. Example: preview 1920x1080,
        // view 960x540 and point (100,50) give scale 2, so the result is (1720,980), and the front
        // camera turns x back to 200.
        if (orientation == Orientation.LANDSCAPE){
            float scaleX = previewX / viewWidth;
            float scaleY = previewY / viewHeight;

            PointF transformedPoint = new PointF();
            transformedPoint.x = (previewX - qrPoint.getX() * scaleX);
            transformedPoint.y = (previewY - qrPoint.getY() * scaleY);
            if (isFrontCamera){
                transformedPoint.x = previewPoint.x - transformedPoint.x;
            }

            return transformedPoint;
        }

        // Reached only when orientation is null, which puts a null entry in the array.
        return null;
    }

}
