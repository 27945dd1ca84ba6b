package dev.branetix.scan;

import dev.branetix.model.ChunkKey;
import dev.branetix.model.ChunkSample;

/** Converts a requested chunk identity into measured current state. */
@FunctionalInterface
public interface ChunkSampler {
    /**
     * Implementations return a sample for every key, marking unavailable chunks as unloaded;
     * ScanCycle rejects null.
     */
    ChunkSample sample(ChunkKey key);
}
