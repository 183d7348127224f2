/*
 * Single-method interface mapping one object to another of unspecified type.
 */
package unnamed;

public interface Transformer
{
    Object apply(Object object);
}
