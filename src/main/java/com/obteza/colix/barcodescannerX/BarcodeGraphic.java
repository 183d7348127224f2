package com.obteza.colix.barcodescannerX;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

/**
 * Frames a code found in the camera image and writes its value under it.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    public final Result barcode;
    public final Paint rectPaint = new Paint();
    public final Paint textPaint = new Paint();

    public BarcodeGraphic(GraphicOverlay overlay, Result barcode) {
        super(overlay);
        this.barcode = barcode;
        rectPaint.setColor(Color.GREEN);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(4.0f);
        textPaint.setColor(Color.GREEN);
        textPaint.setTextSize(48.0f);
    }

    @Override
    public void draw(Canvas canvas) {
        if (barcode == null || barcode.getResultPoints() == null || barcode.getResultPoints().length == 0) {
            return;
        }
        RectF rect = null;
        for (ResultPoint point : barcode.getResultPoints()) {
            if (point == null) {
                continue;
            }
            float x = translateX(point.getX());
            float y = translateY(point.getY());
            if (rect == null) {
                rect = new RectF(x, y, x, y);
            } else {
                rect.union(x, y);
            }
        }
        if (rect == null) {
            return;
        }
        canvas.drawRect(rect, rectPaint);
        canvas.drawText(barcode.getText(), rect.left, rect.bottom + textPaint.getTextSize(), textPaint);
    }
}
