// Stand-in for the Paper API's Inventory: only the members BraneTix calls, plus getItem to show a view.
package org.bukkit.inventory;

public interface Inventory {
    void setItem(int index, ItemStack item);

    ItemStack getItem(int index);

    InventoryHolder getHolder();

    int getSize();
}
