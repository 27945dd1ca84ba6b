/*
 * Drains up to chunksPerTick keys from the shared queue, samples each one and stores the result in
 * the shared cache, then returns how many were processed. When not active it does nothing and
 * leaves requests queued.
 */
package dev.branetix.scan;

import dev.branetix.model.ChunkKey;
import dev.branetix.model.ChunkSample;

import java.util.Objects;
import java.util.Optional;

/** Samples at most a configured number of queued chunks in one main-thread cycle. */
final class ScanCycle {
    private final int chunksPerTick;
    private final ChunkScanQueue queue;
    private final ChunkSampleCache cache;
    private final ChunkSampler sampler;

    ScanCycle(int chunksPerTick, ChunkScanQueue queue, ChunkSampleCache cache, ChunkSampler sampler) {
        if (chunksPerTick <= 0) {
            throw new IllegalArgumentException("chunksPerTick must be positive");
        }
        this.chunksPerTick = chunksPerTick;
        this.queue = Objects.requireNonNull(queue, "queue");
        this.cache = Objects.requireNonNull(cache, "cache");
        this.sampler = Objects.requireNonNull(sampler, "sampler");
    }

    int run(boolean active) {
        if (!active) {
            return 0;
        }

        int processed = 0;
        while (processed < chunksPerTick) {
            Optional<ChunkKey> next = queue.poll();
            if (next.isEmpty()) {
                break;
            }
            // The key has already left the queue, so if the sampler throws, that key is neither
            // cached nor re-queued and the rest of the cycle is skipped.
            ChunkSample sample = Objects.requireNonNull(sampler.sample(next.orElseThrow()), "sample");
            cache.put(sample);
            processed++;
        }
        return processed;
    }
}
