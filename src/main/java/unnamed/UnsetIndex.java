/*
 * IndexValue subclass whose single shared UNSET instance is built with -1.
 */
package unnamed;

public final class UnsetIndex extends IndexValue {
    public static final UnsetIndex UNSET = new UnsetIndex(-1);

    public UnsetIndex(int v) {
        super(v);
    }
}
