/*
 * Stand-in for speedviewlib (com.github.anastr:speedviewlib): a plain View with only the members the
 * app calls. It draws its coloured sections, a needle mark at the current value and the value as text.
 */
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.anastr.speedviewlib.components.Section;

import java.util.ArrayList;
import java.util.List;

public abstract class Gauge extends View {

    protected float minSpeed = 0f;
    protected float maxSpeed = 100f;
    protected float speed = 0f;
    protected final ArrayList<Section> sections = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Gauge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinSpeed(float minSpeed) {
        this.minSpeed = minSpeed;
        invalidate();
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
        invalidate();
    }

    /** Sets the value at once, kept inside min..max; the move duration is not animated here. */
    public void speedTo(float speed, long moveDuration) {
        this.speed = Math.max(minSpeed, Math.min(maxSpeed, speed));
        invalidate();
    }

    public void setWithTremble(boolean withTremble) {
    }

    public void setTrembleDuration(int trembleDuration) {
    }

    public void clearSections() {
        sections.clear();
        invalidate();
    }

    public void addSections(List<Section> list) {
        sections.addAll(list);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        for (Section section : sections) {
            paint.setColor(section.color);
            canvas.drawRect(section.startOffset * w, h * 0.8f, section.endOffset * w, h, paint);
        }
        float range = maxSpeed - minSpeed;
        float x = range == 0f ? 0f : (speed - minSpeed) / range * w;
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(x - 3f, h * 0.7f, x + 3f, h, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(h * 0.4f);
        canvas.drawText(String.valueOf(Math.round(speed)), w / 2f, h * 0.6f, paint);
    }
}
