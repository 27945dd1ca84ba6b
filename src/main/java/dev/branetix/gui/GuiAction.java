package dev.branetix.gui;

import dev.branetix.model.ChunkKey;

import java.util.Objects;
import java.util.Optional;

/** Typed GUI action attached to a slot; interpretation uses the trusted holder type. */
public record GuiAction(Type type, Optional<ChunkKey> chunkKey) {
    public enum Type { DETAIL, REFRESH, LEGEND, RECENTER, CLOSE, BACK, TELEPORT }

    public GuiAction {
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(chunkKey, "chunkKey");
    }

    public static GuiAction plain(Type type) { return new GuiAction(type, Optional.empty()); }

    public static GuiAction forChunk(Type type, ChunkKey key) {
        return new GuiAction(type, Optional.of(Objects.requireNonNull(key, "key")));
    }
}
