/*
 * Immutable triple of an anchor, a list item and an integer position, all set once in the
 * constructor.
 */
package unnamed;

public final class SourceAnchor {
    public final androidx.appcompat.widget.a anchor;
    public final ListItem item;
    public final int position;

    public SourceAnchor(androidx.appcompat.widget.a anchor, ListItem item, int position) {
        this.anchor = anchor;
        this.item = item;
        this.position = position;
    }
}
