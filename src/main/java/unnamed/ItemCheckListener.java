/*
 * Reads and sets the checked state of a ListItem.
 */
package unnamed;

public interface ItemCheckListener {
    boolean isChecked(ListItem item);

    void setChecked(ListItem item, boolean checked);
}
