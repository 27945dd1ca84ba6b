// Stand-in for the Paper API's ClickType: the clicks the stand-in console makes.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT,
    SHIFT_LEFT
}
