package dev.branetix.model;

import java.util.Objects;
import java.util.UUID;

/**
 * Identifies a chunk by world UUID and chunk coordinates without retaining a
 * Bukkit world reference.
 */
public record ChunkKey(UUID worldId, int x, int z) {
    /**
     * A null world would otherwise surface later as a failure far from where the key was built.
     */
    public ChunkKey {
        Objects.requireNonNull(worldId, "worldId");
    }
}
