/*
 * Callback for scroll progress and for reaching a scroll limit.
 */
package unnamed;

public interface ScrollListener {

    void onScrollProgress(int i, int i2, int i3, int i4);

    void onScrollLimit(int i, int i2, int i3, boolean top);
}
