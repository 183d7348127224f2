/*
 * STAND-IN for ML Kit's Barcode (com.google.mlkit:barcode-scanning-common), with only what the
 * app reads: a code found by the stand-in scanner, from zxing's result.
 */
package com.google.mlkit.vision.barcode.common;

import android.graphics.Rect;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

public class Barcode {

    private final String rawValue;
    private final Rect boundingBox;

    public Barcode(Result result) {
        rawValue = result.getText();
        Rect box = null;
        for (ResultPoint point : result.getResultPoints() == null ? new ResultPoint[0] : result.getResultPoints()) {
            if (point == null) {
                continue;
            }
            int x = (int) point.getX();
            int y = (int) point.getY();
            if (box == null) {
                box = new Rect(x, y, x, y);
            } else {
                box.union(x, y);
            }
        }
        boundingBox = box;
    }

    public String getRawValue() {
        return rawValue;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
