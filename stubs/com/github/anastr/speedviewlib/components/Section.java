/* Stand-in for speedviewlib's Section: a coloured band of a Gauge, offsets 0..1 of its range. */
package com.github.anastr.speedviewlib.components;

public class Section {

    public final float startOffset;
    public final float endOffset;
    public final int color;

    public Section(float startOffset, float endOffset, int color) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.color = color;
    }
}
