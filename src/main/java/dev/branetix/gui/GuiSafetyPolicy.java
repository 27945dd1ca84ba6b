package dev.branetix.gui;

import java.util.Objects;
import java.util.Set;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.inventory.InventoryHolder;

/** Menu-safety decisions kept independent of Bukkit event objects. */
final class GuiSafetyPolicy {
    private GuiSafetyPolicy() { }

    static boolean cancelClick(
            InventoryHolder topHolder,
            ClickType clickType,
            InventoryAction action,
            boolean shiftClick) {
        Objects.requireNonNull(clickType, "clickType");
        Objects.requireNonNull(action, "action");
        return topHolder instanceof BraneTixGuiHolder;
    }

    static boolean cancelDrag(InventoryHolder topHolder, Set<Integer> rawSlots, int topSize) {
        Objects.requireNonNull(rawSlots, "rawSlots");
        if (topSize <= 0) {
            throw new IllegalArgumentException("topSize must be positive");
        }
        return topHolder instanceof BraneTixGuiHolder;
    }
}
