/*
 * Builds a mapping from x to y points, stored as two parallel float lists ordered by x.
 */
package unnamed;

import java.util.Arrays;

import kotlin.Pair;

public final class FloatMapping {

    public final FloatList xValues;
    public final FloatList yValues;

    static {
        new FloatMapping(new Pair(Float.valueOf(0.0f), Float.valueOf(0.0f)), new Pair(Float.valueOf(0.5f), Float.valueOf(0.5f)));
    }

    public FloatMapping(Pair... pairArr) {
        NullChecks.checkNotNull(pairArr, "mappings");
        // The points are put in x order, so each y stays with its own x.
        Arrays.sort(pairArr, (a, b) -> Float.compare(((Number) a.getFirst()).floatValue(), ((Number) b.getFirst()).floatValue()));
        this.xValues = new FloatList(pairArr.length);
        this.yValues = new FloatList(pairArr.length);
        // After sorting, index k in xValues and yValues is one point: input (1, a), (0, b) gives x
        // [0, 1] and y [b, a].
        for (Pair pair : pairArr) {
            this.xValues.add(((Number) pair.getFirst()).floatValue());
            this.yValues.add(((Number) pair.getSecond()).floatValue());
        }
    }
}
