package dev.branetix.gui;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.inventory.InventoryHolder;

/**
 * Identifies BraneTix inventories and maps a clicked slot to its action.
 */
public interface BraneTixGuiHolder extends InventoryHolder {

  UUID playerId();

  /**
   * Empty for slots with no action.
   */
  Optional<GuiAction> actionAt(int slot);
}
