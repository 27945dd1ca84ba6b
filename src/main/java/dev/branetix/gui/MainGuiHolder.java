/*
 * Tags a main heatmap inventory with its owner's UUID and a fixed slot-to-action map. The chunks
 * are read from the session once, when the holder is built. MainGui creates the holder, passes it
 * to createInventory, then calls bind once with the result; getInventory throws until bind has
 * run.
 */
package dev.branetix.gui;

import dev.branetix.model.MapCoordinates;
import dev.branetix.session.BraneTixSession;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.inventory.Inventory;

public final class MainGuiHolder implements BraneTixGuiHolder {
  private final UUID playerId;
  private final Map<Integer, GuiAction> actions;
  private Inventory inventory;

  public MainGuiHolder(BraneTixSession session) {
    Objects.requireNonNull(session, "session");
    this.playerId = session.playerId();
    Map<Integer, GuiAction> slots = new HashMap<>();
    // Only map slots and the four control slots get entries; slot 45 and the decoration slots
    // return an empty Optional.
    for (int slot = 0; slot < MapCoordinates.MAP_SLOTS; slot++) {
      slots.put(slot, GuiAction.forChunk(GuiAction.Type.DETAIL, session.chunkAtSlot(slot)));
    }
    slots.put(47, GuiAction.plain(GuiAction.Type.REFRESH));
    slots.put(49, GuiAction.plain(GuiAction.Type.LEGEND));
    slots.put(51, GuiAction.plain(GuiAction.Type.RECENTER));
    slots.put(53, GuiAction.plain(GuiAction.Type.CLOSE));
    this.actions = Map.copyOf(slots);
  }

  @Override
  public UUID playerId() {
    return playerId;
  }

  @Override
  public Optional<GuiAction> actionAt(int slot) {
    return Optional.ofNullable(actions.get(slot));
  }

  void bind(Inventory inventory) {
    if (this.inventory != null) {
      throw new IllegalStateException("inventory already bound");
    }
    this.inventory = Objects.requireNonNull(inventory, "inventory");
  }

  @Override
  public Inventory getInventory() {
    return Objects.requireNonNull(inventory, "inventory not bound");
  }
}
