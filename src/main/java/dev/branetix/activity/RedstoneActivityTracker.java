/*
 * Counts redstone events per chunk. Each BlockRedstoneEvent is mapped to a chunk key made from the
 * block's world UID and its x and z shifted right by four, then recorded with a clock timestamp.
 * An access-ordered map holds one timestamp deque per chunk. Each record call first drops chunks
 * idle for the stale period, then appends the event, cuts timestamps older than the window, and
 * evicts the least recently accessed chunks above the cap. recentEvents applies the same window
 * and stale rules when reading, and each method that touches the map holds the tracker's lock.
 */
package dev.branetix.activity;

import dev.branetix.model.ChunkKey;
import dev.branetix.scan.RedstoneEventSource;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.LongSupplier;

import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockRedstoneEvent;

/** Counts redstone events per chunk within a sliding time window, tracking a bounded number of chunks. */
public final class RedstoneActivityTracker implements Listener, RedstoneEventSource {
    private final long windowMillis;
    private final long staleEntryMillis;
    private final int maxEntries;
    private final LongSupplier clock;
    /**
     * The true access-order flag makes get and computeIfAbsent move a key to the tail, so
     * iteration starts at the least recently accessed chunk; trimToLimit relies on this.
     */
    private final LinkedHashMap<ChunkKey, Activity> activity = new LinkedHashMap<>(16, 0.75f, true);

    public RedstoneActivityTracker(long windowMillis, long staleEntryMillis, int maxEntries) {
        this(windowMillis, staleEntryMillis, maxEntries, System::currentTimeMillis);
    }

    /**
     * All three limits must be strictly positive; zero or negative values throw instead of falling
     * back.
     */
    RedstoneActivityTracker(long windowMillis, long staleEntryMillis, int maxEntries, LongSupplier clock) {
        if (windowMillis <= 0L) {
            throw new IllegalArgumentException("windowMillis must be positive");
        }
        if (staleEntryMillis <= 0L) {
            throw new IllegalArgumentException("staleEntryMillis must be positive");
        }
        if (maxEntries <= 0) {
            throw new IllegalArgumentException("maxEntries must be positive");
        }
        this.windowMillis = windowMillis;
        this.staleEntryMillis = staleEntryMillis;
        this.maxEntries = maxEntries;
        this.clock = Objects.requireNonNull(clock, "clock");
    }

    @EventHandler
    public void onBlockRedstone(BlockRedstoneEvent event) {
        Block block = event.getBlock();
        // Shifting by 4 divides by 16 rounding toward negative infinity, so block x = -1 lands in
        // chunk -1 and x = 15 in chunk 0.
        record(new ChunkKey(block.getWorld().getUID(), block.getX() >> 4, block.getZ() >> 4));
    }

    /** Records one activity event while retaining at most {@code maxEntries} active chunks. */
    public synchronized void record(ChunkKey key) {
        Objects.requireNonNull(key, "key");
        long now = clock.getAsLong();
        // Pruning comes before insertion, so a stale entry for this same key is removed and
        // recreated with an empty deque.
        pruneStale(now);

        Activity entry = activity.computeIfAbsent(key, ignored -> new Activity());
        entry.events.addLast(now);
        entry.lastTouched = now;
        // With a window of 10000, events at 1000 and 12000, and now = 12000, 12000 - 1000 = 11000
        // >= 10000, so the first is dropped and the count is 1.
        trimWindow(entry, now);
        // Eviction runs after insertion, when this key sits at the tail; with maxEntries 1, the
        // new key survives and the older one is removed.
        trimToLimit();
    }

    @Override
    public synchronized long recentEvents(ChunkKey key) {
        Objects.requireNonNull(key, "key");
        long now = clock.getAsLong();
        Activity entry = activity.get(key);
        if (entry == null) {
            return 0L;
        }
        // This applies the stale rule only to the requested key, so a read can shrink the map; the
        // get above also counts as an access and moves the key to the tail.
        if (elapsedAtLeast(now, entry.lastTouched, staleEntryMillis)) {
            activity.remove(key);
            return 0L;
        }
        trimWindow(entry, now);
        return entry.events.size();
    }

    /** Synchronously removes every stale chunk entry using one current clock reading. */
    public synchronized int prune() {
        return pruneStale(clock.getAsLong());
    }

    public synchronized int trackedChunks() {
        return activity.size();
    }

    public synchronized void clear() {
        activity.clear();
    }

    private int pruneStale(long now) {
        int removed = 0;
        Iterator<Map.Entry<ChunkKey, Activity>> iterator = activity.entrySet().iterator();
        while (iterator.hasNext()) {
            Activity entry = iterator.next().getValue();
            if (elapsedAtLeast(now, entry.lastTouched, staleEntryMillis)) {
                iterator.remove();
                removed++;
            }
        }
        return removed;
    }

    private void trimWindow(Activity entry, long now) {
        while (!entry.events.isEmpty() && elapsedAtLeast(now, entry.events.peekFirst(), windowMillis)) {
            entry.events.removeFirst();
        }
    }

    private void trimToLimit() {
        Iterator<ChunkKey> iterator = activity.keySet().iterator();
        while (activity.size() > maxEntries && iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
    }

    // Negative elapsed time is treated as zero.
    private static boolean elapsedAtLeast(long now, long then, long duration) {
        // If the clock steps backward, nothing counts as elapsed, so entries are neither trimmed
        // nor pruned until the clock passes the stored time again.
        return now >= then && now - then >= duration;
    }

    private static final class Activity {
        /**
         * Timestamps are appended in arrival order, so while the clock does not go backward the
         * head is the oldest; trimWindow stops at the first timestamp still inside the window.
         */
        private final ArrayDeque<Long> events = new ArrayDeque<>();
        private long lastTouched;
    }
}
