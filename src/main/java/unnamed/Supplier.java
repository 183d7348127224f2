package unnamed;

/**
 * Holds one fixed value.
 */
public final class Supplier {
    public final Object value;

    public Supplier(final Object value) {
        this.value = value;
    }
}
