package com.obteza.colix.utilitaire;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that zooms with two fingers (from 1 to 5 times, around the fingers).
 */
public class TouchImageView extends AppCompatImageView {
    public final Matrix zoomMatrix = new Matrix();
    public final Matrix fitMatrix = new Matrix();
    public float scale = 1f;
    public final ScaleGestureDetector detector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector gestureDetector) {
                final float factor = Math.max(1f, Math.min(5f, scale * gestureDetector.getScaleFactor())) / scale;
                scale *= factor;
                if (scale == 1f) {
                    zoomMatrix.set(fitMatrix);
                }
                zoomMatrix.postScale(factor, factor, gestureDetector.getFocusX(), gestureDetector.getFocusY());
                setImageMatrix(zoomMatrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // From the first touch on, the view draws through the zoom matrix, starting from the
        // fitted image.
        if (getScaleType() != ScaleType.MATRIX) {
            fitMatrix.set(getImageMatrix());
            zoomMatrix.set(fitMatrix);
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(zoomMatrix);
        }
        detector.onTouchEvent(event);
        return true;
    }
}
