/* Stand-in for speedviewlib's ImageLinearGauge: see Gauge. */
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.util.AttributeSet;

public class ImageLinearGauge extends Gauge {

    public ImageLinearGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
