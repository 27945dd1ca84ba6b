/*
 * Keeps at most maxEntries samples in insertion order in a LinkedHashMap, with every public method
 * synchronized on the instance. Lookups hide samples older than the time-to-live but keep them
 * stored, and prune() deletes them. put() moves a re-inserted key to the newest position before
 * trimming from the oldest end.
 */
package dev.branetix.scan;

import dev.branetix.model.ChunkKey;
import dev.branetix.model.ChunkSample;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.LongSupplier;

/**
 * Bounded, time-limited cache for chunk samples, guarded by a single lock.
 *
 * <p>When the entry limit is exceeded, the oldest inserted samples are evicted first.
 */
public final class ChunkSampleCache {
    private final long ttlMillis;
    private final int maxEntries;
    private final LongSupplier clock;
    private final LinkedHashMap<ChunkKey, ChunkSample> samples = new LinkedHashMap<>();

    public ChunkSampleCache(long ttlMillis, int maxEntries) {
        this(ttlMillis, maxEntries, System::currentTimeMillis);
    }

    /**
     * Takes the clock as a parameter; the public constructor passes System.currentTimeMillis, the
     * same source the Bukkit sampler uses for timestamps.
     */
    ChunkSampleCache(long ttlMillis, int maxEntries, LongSupplier clock) {
        if (ttlMillis <= 0L) {
            throw new IllegalArgumentException("ttlMillis must be positive");
        }
        if (maxEntries <= 0) {
            throw new IllegalArgumentException("maxEntries must be positive");
        }
        this.ttlMillis = ttlMillis;
        this.maxEntries = maxEntries;
        this.clock = Objects.requireNonNull(clock, "clock");
    }

    public synchronized Optional<ChunkSample> sample(ChunkKey key) {
        Objects.requireNonNull(key, "key");
        ChunkSample sample = samples.get(key);
        if (sample == null) {
            return Optional.empty();
        }
        // An expired sample stays in the map until prune(), invalidate(), clear() or eviction
        // removes it, so sampleIncludingExpired can still return it.
        if (expired(sample, clock.getAsLong())) {
            return Optional.empty();
        }
        return Optional.of(sample);
    }

    /** Returns the latest sample even when it has expired, for display purposes. */
    public synchronized Optional<ChunkSample> sampleIncludingExpired(ChunkKey key) {
        Objects.requireNonNull(key, "key");
        return Optional.ofNullable(samples.get(key));
    }

    public synchronized void put(ChunkSample sample) {
        Objects.requireNonNull(sample, "sample");
        // Removing first makes the key the newest in insertion order. A plain put on an existing
        // key would keep its old position and make it the next to be evicted.
        samples.remove(sample.key());
        samples.put(sample.key(), sample);
        trimToLimit();
    }

    public synchronized void invalidate(ChunkKey key) {
        samples.remove(Objects.requireNonNull(key, "key"));
    }

    public synchronized int prune() {
        long now = clock.getAsLong();
        int removed = 0;
        Iterator<Map.Entry<ChunkKey, ChunkSample>> iterator = samples.entrySet().iterator();
        while (iterator.hasNext()) {
            if (expired(iterator.next().getValue(), now)) {
                iterator.remove();
                removed++;
            }
        }
        return removed;
    }

    public synchronized int size() {
        return samples.size();
    }

    public synchronized void clear() {
        samples.clear();
    }

    private boolean expired(ChunkSample sample, long now) {
        long sampledAt = sample.sampledAtEpochMillis();
        // A timestamp later than now never counts as expired. With a ttl of 5000 and a sample
        // taken at 1000, the sample expires once now reaches 6000.
        return now >= sampledAt && now - sampledAt >= ttlMillis;
    }

    private void trimToLimit() {
        Iterator<ChunkKey> iterator = samples.keySet().iterator();
        // Keys iterate oldest first, so with maxEntries 2 and three entries only the earliest
        // inserted key is removed.
        while (samples.size() > maxEntries && iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
    }
}
