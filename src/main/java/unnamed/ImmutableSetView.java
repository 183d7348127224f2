/*
 * Exposes a BaseCollectionView as a Set whose equals and hashCode come from static helpers rather
 * than the base class.
 */
package unnamed;

import java.util.Set;

public final class ImmutableSetView extends BaseCollectionView implements Set {

    public ImmutableSetView(ViewSource source, int i) {
        super(source, i);
    }

    @Override
    public final boolean equals(Object object) {
        return com.google.common.collect.l1.b(this, object);
    }

    @Override
    public final int hashCode() {
        return com.google.common.collect.l1.c(this);
    }
}
