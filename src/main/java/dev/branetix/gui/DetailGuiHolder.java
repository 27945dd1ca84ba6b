package dev.branetix.gui;

import dev.branetix.model.ChunkKey;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.inventory.Inventory;

public final class DetailGuiHolder implements BraneTixGuiHolder {
    private final UUID playerId;
    private final ChunkKey chunkKey;
    private final Map<Integer, GuiAction> actions;
    private Inventory inventory;

    public DetailGuiHolder(UUID playerId, ChunkKey chunkKey) {
        this.playerId = Objects.requireNonNull(playerId, "playerId");
        this.chunkKey = Objects.requireNonNull(chunkKey, "chunkKey");
        this.actions = Map.of(
                18, GuiAction.plain(GuiAction.Type.BACK),
                22, GuiAction.forChunk(GuiAction.Type.REFRESH, chunkKey),
                26, GuiAction.forChunk(GuiAction.Type.TELEPORT, chunkKey)
        );
    }

    @Override
    public UUID playerId() {
        return playerId;
    }

    public ChunkKey chunkKey() {
        return chunkKey;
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
