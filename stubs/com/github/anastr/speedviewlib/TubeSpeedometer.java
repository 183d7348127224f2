/* Stand-in for speedviewlib's TubeSpeedometer: see Gauge. */
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.util.AttributeSet;

public class TubeSpeedometer extends Gauge {

    public TubeSpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
