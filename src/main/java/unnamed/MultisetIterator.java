/*
 * Expands an iterator of counted entries into a flat sequence where each element repeats count
 * times; next fetches a new entry only after the current one's occurrences run out.
 */
package unnamed;

import java.util.Iterator;
import java.util.Objects;

public final class MultisetIterator extends BaseIterator {

    public int occurrences;

    public final Iterator entryIterator;

    public Object currentElement;

    public MultisetIterator(BaseIterator baseIterator)
    {
        this.entryIterator = baseIterator;
    }

    @Override
    public final boolean hasNext()
    {
        return occurrences > 0 || entryIterator.hasNext();
    }

    @Override
    public final Object next()
    {
        CountedEntry entry;
        if (occurrences <= 0) {
            entry = (CountedEntry) entryIterator.next();
            currentElement = entry.getElement();
            // An entry with count 0 still yields its element once.
            occurrences = entry.getCount();
        }
        occurrences--;
        return Objects.requireNonNull(currentElement);
    }
}
