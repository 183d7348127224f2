package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Linked map whose entries can be removed while it is being iterated; live iterators are told about removals.
 *
 * @param <K> the type of keys maintained by this map
 * @param <V> the type of mapped values
 */
@SuppressWarnings({"unused", "UnusedReturnValue"})
public class IterableLinkedMap<K, V> implements Iterable<Map.Entry<K, V>> {
    // Weak keys let abandoned iterators drop out. Each iterator() call registers one, including
    // the calls made by equals, hashCode and toString.
    public final WeakHashMap<RemoveListener<K, V>, Boolean> iterators = new WeakHashMap<>();
    public SourceEntry<K, V> head;
    public SourceEntry<K, V> tail;
    public int size = 0;

    // Linear scan from head. Stored keys must be non-null, while a null argument simply finds
    // nothing.
    public SourceEntry find(Object key) {
        for (SourceEntry entry = this.head; true; entry = entry.next) {
            if (entry == null) {
                return null;
            }
            if (entry.key.equals(key)) {
                return entry;
            }


        }
    }

    /**
     * Removes the entry for a key from this map if it is present and tells the live iterators about it.
     *
     * @param key key whose mapping is to be removed from the map
     * @return the value that was associated with {@code key}, or
     *         {@code null} if there was no mapping for {@code key}.
     */
    public V remove(Object key) {
        SourceEntry<K, V> toRemove = find(key);
        if (toRemove == null) {
            return null;
        } else {
            size--;
            // Iterators are told before unlinking, so they can still read the removed entry's prev
            // and next links.
            if (!iterators.isEmpty()) {
                for (RemoveListener<K, V> iter : iterators.keySet()) {
                    iter.onRemove(toRemove);
                }
            }

            SourceEntry<K, V> prev = toRemove.prev;
            SourceEntry<K, V> next = toRemove.next;
            if (prev != null) {
                prev.next = next;
            } else {
                head = next;
            }

            if (next != null) {
                next.prev = prev;
            } else {
                tail = prev;
            }

            // The detached entry keeps no links into the chain.
            toRemove.next = null;
            toRemove.prev = null;

            return toRemove.value;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof IterableLinkedMap)) {
            return false;
        } else {
            IterableLinkedMap that = (IterableLinkedMap) obj;
            if (size != that.size) {
                return false;
            } else {
                // Compares pairwise in order, so the same entries in another order are not equal.
                Iterator i1 = iterator();
                Iterator i2 = that.iterator();

                while (true) {
                    if (i1.hasNext() && i2.hasNext()) {
                        Map.Entry e1 = (Map.Entry) i1.next();
                        Object e2 = i2.next();
                        // A null entry matches only a null entry.
                        if ((e1 != null || e2 == null) && (e1 == null || e1.equals(e2))) {
                            continue;
                        }

                        return false;
                    }

                    return !i1.hasNext() && !i2.hasNext();
                }
            }
        }
    }

    @Override
    public final int hashCode() {
        Iterator i = iterator();

        int h;
        // Sum of entry hashes, independent of order, so maps equal under the ordered check above
        // also hash alike.
        for (h = 0; i.hasNext(); h += i.next().hashCode()) {
            ;
        }

        return h;
    }

    @Override
    public final Iterator<Map.Entry<K, V>> iterator() {
        EntryIterator<K, V> iterator = new EntryIterator<>(head, tail, 0);
        iterators.put(iterator, false);
        return (Iterator) iterator;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");

        Iterator it = iterator();

        while (it.hasNext()) {
            sb.append(it.next().toString());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }

        sb.append("]");
        return sb.toString();
    }
}
