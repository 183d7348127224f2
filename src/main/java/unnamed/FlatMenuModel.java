package unnamed;

import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

/**
 * Flattens a menu and its submenus into one list of MenuItems,
 * with MenuSeparator entries between groups.
 */
public final class FlatMenuModel {

    public final ListItem menu;
    public final ArrayList items;
    public int itemCount = 0;
    public int visibleItemCount = 0;
    public int visibleTopLevelCount = 0;

    public FlatMenuModel(ListItem menu) {
        this.menu = menu;
        items = new ArrayList();
        rebuild();
    }

    /**
     * Rebuilds the list from scratch, so the counts always match the current menu. For example,
     * [A, Sub{B,C}, D] gives A, separator, Sub, B, C, separator, D, with itemCount 4.
     */
    public final void rebuild() {
        items.clear();
        itemCount = 0;
        visibleItemCount = 0;
        visibleTopLevelCount = 0;
        int i = 0;
        while (i < menu.items.size()) {
            MenuItem item = menu.getItem(i);
            if (!item.hasSubMenu()) {
                items.add(item);
                // itemCount counts leaf items only. Submenu header items are not counted.
                itemCount++;
                if (item.isVisible()) {
                    visibleItemCount++;
                    // visibleTopLevelCount counts only visible items that have no submenu.
                    visibleTopLevelCount++;
                }
            }
            else {
                // A separator goes before a visible submenu, unless the list is empty or already
                // ends with one.
                if (!items.isEmpty() && !(SqlBuilder.fromEnd(1, items) instanceof MenuSeparator) && item.isVisible()) {
                    items.add(new MenuSeparator());
                }
                items.add(item);
                Menu subMenu = item.getSubMenu();
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subItem = subMenu.getItem(j);
                    if (!item.isVisible()) {
                        // The children of a hidden submenu are left out of the list; the menu
                        // itself keeps them as they are, so they come back when it is shown again.
                        continue;
                    }
                    items.add(subItem);
                    itemCount++;
                    if (subItem.isVisible()) {
                        visibleItemCount++;
                    }
                }
                items.add(new MenuSeparator());
            }
            i++;
        }
        // The separator added after the last submenu is dropped, so the list never ends with a
        // separator.
        if (!items.isEmpty() && SqlBuilder.fromEnd(1, items) instanceof MenuSeparator) {
            items.remove(items.size() - 1);
        }
    }

    public final MenuItem getItem(int position) {
        return (MenuItem)items.get(position);
    }
}
