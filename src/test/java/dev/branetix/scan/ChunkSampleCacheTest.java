/*
 * Drives ChunkSampleCache with a hand-set clock to show that an expired sample is hidden from
 * plain lookups but kept until pruned, and that at capacity the oldest insertion is dropped.
 */
package dev.branetix.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.branetix.model.ChunkKey;
import dev.branetix.model.ChunkSample;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

class ChunkSampleCacheTest {
    private static final UUID WORLD = UUID.randomUUID();

    private static ChunkKey key(int x) {
        return new ChunkKey(WORLD, x, 0);
    }

    @Test
    void expiredSamplesAreHiddenButStillShownUntilPruned() {
        AtomicLong now = new AtomicLong(1_000L);
        ChunkSampleCache cache = new ChunkSampleCache(5_000L, 10, now::get);
        ChunkSample sample = ChunkSample.unloaded(key(1), 1_000L);
        cache.put(sample);

        // Stamped at 1000 with a 5000 ms lifetime: at 5999 the age is 4999 and it is served; at
        // 6000 the age equals the lifetime and it counts as expired.
        now.set(5_999L);
        assertEquals(Optional.of(sample), cache.sample(key(1)));
        now.set(6_000L);
        assertTrue(cache.sample(key(1)).isEmpty());
        assertEquals(Optional.of(sample), cache.sampleIncludingExpired(key(1)));
        assertEquals(1, cache.prune());
        assertTrue(cache.sampleIncludingExpired(key(1)).isEmpty());
    }

    @Test
    void theOldestInsertedSampleIsEvictedAndARefreshedOneCountsAsNew() {
        ChunkSampleCache cache = new ChunkSampleCache(5_000L, 2, () -> 0L);
        cache.put(ChunkSample.unloaded(key(1), 0L));
        cache.put(ChunkSample.unloaded(key(2), 0L));
        // Putting key 1 again makes it the newest, so with capacity 2 the put of key 3 drops key
        // 2; the clock stays at 0, so nothing expires.
        cache.put(ChunkSample.unloaded(key(1), 0L));
        cache.put(ChunkSample.unloaded(key(3), 0L));

        assertEquals(2, cache.size());
        assertTrue(cache.sampleIncludingExpired(key(2)).isEmpty());
        assertTrue(cache.sampleIncludingExpired(key(1)).isPresent());
    }
}
