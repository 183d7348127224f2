package unnamed;

import kotlin.Pair;

public final class FloatMapping {

    public final FloatList xValues;
    public final FloatList yValues;

    static {
        new FloatMapping(new Pair(Float.valueOf(0.0f), Float.valueOf(0.0f)), new Pair(Float.valueOf(0.5f), Float.valueOf(0.5f)));
    }

    public FloatMapping(Pair... pairArr) {
        NullChecks.checkNotNull(pairArr, "mappings");
        this.xValues = new FloatList(pairArr.length);
        this.yValues = new FloatList(pairArr.length);
        for (Pair pair : pairArr) {
            this.xValues.add(((Number) pair.getFirst()).floatValue());
            this.yValues.add(((Number) pair.getSecond()).floatValue());
        }
        // Each list is sorted on its own, so yValues[i] is the i-th smallest y, not always the
        // partner of xValues[i].
        ColorUtils.sort(this.xValues);
        ColorUtils.sort(this.yValues);
    }
}
