// Stand-in for the Paper API's InventoryAction: the actions the stand-in console's clicks make.
package org.bukkit.event.inventory;

public enum InventoryAction {
    NOTHING,
    PICKUP_ALL,
    MOVE_TO_OTHER_INVENTORY
}
