package com.obteza.colix.barcodescannerX;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.mlkit.vision.barcode.common.Barcode;

/**
 * Frames a code found in the camera image and writes its value under it.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    public final Barcode barcode;
    public final Paint rectPaint = new Paint();
    public final Paint textPaint = new Paint();

    public BarcodeGraphic(GraphicOverlay overlay, Barcode barcode) {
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
        if (barcode == null || barcode.getBoundingBox() == null || barcode.getRawValue() == null) {
            return;
        }
        Rect box = barcode.getBoundingBox();
        RectF rect = new RectF(translateX(box.left), translateY(box.top), translateX(box.right), translateY(box.bottom));
        canvas.drawRect(rect, rectPaint);
        canvas.drawText(barcode.getRawValue(), rect.left, rect.bottom + textPaint.getTextSize(), textPaint);
    }
}
