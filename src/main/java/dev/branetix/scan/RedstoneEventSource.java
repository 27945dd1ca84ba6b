package dev.branetix.scan;

import dev.branetix.model.ChunkKey;

/** Supplies recent redstone activity for a chunk. */
@FunctionalInterface
public interface RedstoneEventSource {
    long recentEvents(ChunkKey key);

    static RedstoneEventSource none() {
        // Used when no redstone data is available; every chunk reports zero events.
        return ignored -> 0L;
    }
}
