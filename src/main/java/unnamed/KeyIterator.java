/*
 * Adapts an entry iterator into a key iterator: hasNext delegates directly, and next casts each
 * returned element to Map.Entry and yields its key.
 */
package unnamed;

import java.util.Map;

/**
 * Iterates over the keys of an entry iterator.
 */
@SuppressWarnings("rawtypes")
public final class KeyIterator extends BaseIterator {
    public final BaseIterator mEntryIterator;

    public KeyIterator(BaseIterator iterator) {
        mEntryIterator = iterator;
    }

    @Override
    public final boolean hasNext() {
        return mEntryIterator.hasNext();
    }

    @Override
    public final Object next() {
        return ((Map.Entry) mEntryIterator.next()).getKey();
    }
}
