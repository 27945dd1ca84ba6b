/*
 * Builds a queue, cache and scan cycle from the configuration, and exposes request, lookup and
 * invalidation methods that delegate to them. On each tick, run() checks the thread. It then
 * either prunes expired samples on idle maintenance ticks or lets the cycle sample queued chunks
 * while a view is active. The queue and cache are shared with the cycle, so requests made from
 * other threads are consumed on a later active tick.
 */
package dev.branetix.scan;

import dev.branetix.config.BraneTixConfiguration;
import dev.branetix.model.ChunkKey;
import dev.branetix.model.ChunkSample;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BooleanSupplier;

/**
 * Coordinates queued requests, bounded main-thread sampling, and expiration.
 *
 * <p>Requests and cache lookups may be made from any thread. Only {@link #run()}
 * must execute on the server thread; calling it from another thread fails
 * through the thread guard.
 */
public final class ChunkScanner implements Runnable {
    private final ChunkScanQueue queue;
    private final ChunkSampleCache cache;
    private final ScanCycle cycle;
    private final TickMaintenanceSchedule maintenanceSchedule;
    private final BooleanSupplier hasActiveView;
    private final ServerThreadGuard threadGuard;

    public ChunkScanner(
        BraneTixConfiguration configuration,
        ChunkSampler sampler,
        BooleanSupplier hasActiveView,
        ServerThreadGuard threadGuard
    ) {
        Objects.requireNonNull(configuration, "configuration");
        // Non-positive limits make these constructors throw IllegalArgumentException.
        this.queue = new ChunkScanQueue(configuration.maxQueuedChunks());
        this.cache = new ChunkSampleCache(configuration.cacheTtlMillis(), configuration.maxCachedSamples());
        this.cycle = new ScanCycle(configuration.chunksPerTick(), queue, cache, sampler);
        this.maintenanceSchedule = new TickMaintenanceSchedule(TickMaintenanceSchedule.DEFAULT_INTERVAL_TICKS);
        this.hasActiveView = Objects.requireNonNull(hasActiveView, "hasActiveView");
        this.threadGuard = Objects.requireNonNull(threadGuard, "threadGuard");
    }

    public boolean request(ChunkKey key) {
        return queue.offer(key);
    }

    public int requestAll(Collection<ChunkKey> keys) {
        return queue.offerAll(keys);
    }

    public Optional<ChunkSample> sample(ChunkKey key) {
        return cache.sample(key);
    }

    public Optional<ChunkSample> displaySample(ChunkKey key) {
        return cache.sampleIncludingExpired(key);
    }

    public void invalidate(ChunkKey key) {
        cache.invalidate(key);
    }

    public int pendingRequests() {
        return queue.size();
    }

    public int cachedChunks() {
        return cache.size();
    }

    /**
     * Drops pending requests and every stored sample, expired ones included.
     */
    public void clear() {
        queue.clear();
        cache.clear();
    }

    @Override
    public void run() {
        threadGuard.requireServerThread();
        boolean active = hasActiveView.getAsBoolean();
        // Because of the short-circuit, due() advances only on idle ticks, so pruning happens on
        // every 100th idle tick, with the count carried across active ticks in between.
        if (!active && maintenanceSchedule.due()) {
            cache.prune();
        }
        // Queued requests are only sampled while a view is active.
        cycle.run(active);
    }
}
