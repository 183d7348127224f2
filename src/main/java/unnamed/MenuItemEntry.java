package unnamed;

/**
 * One toolbar menu entry of a screen: the menu item id (-1 for the navigation group), the action
 * name handed to handleAction, and whether the entry is shown on that screen.
 */
public final class MenuItemEntry {
    public final int itemId;
    public final String name;
    public final boolean visible;

    public MenuItemEntry(final int itemId, final String name, final boolean visible) {
        this.itemId = itemId;
        this.name = name;
        this.visible = visible;
    }
}
