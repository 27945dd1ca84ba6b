/*
 * Checks RedstoneActivityTracker against a clock read from an AtomicLong, so tests move time by
 * hand. Events count only inside the window. A chunk idle up to the stale time reports zero and is
 * dropped. Past the entry bound, the least recently used chunk is evicted, and reads count as use.
 */
package dev.branetix.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.branetix.model.ChunkKey;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

class RedstoneActivityTrackerTest {
    private static final UUID WORLD = UUID.randomUUID();
    private final AtomicLong now = new AtomicLong(1_000L);

    private static ChunkKey key(int x) {
        return new ChunkKey(WORLD, x, 0);
    }

    @Test
    void onlyEventsInsideTheWindowCount() {
        // With a 10 000 ms window, the event at 1 000 still counts at 10 999 but not at 11 000, so
        // an event exactly one window old is excluded.
        RedstoneActivityTracker tracker = new RedstoneActivityTracker(10_000L, 60_000L, 10, now::get);
        tracker.record(key(1));
        now.set(6_000L);
        tracker.record(key(1));

        now.set(10_999L);
        assertEquals(2, tracker.recentEvents(key(1)));
        now.set(11_000L);
        assertEquals(1, tracker.recentEvents(key(1)));
    }

    @Test
    void staleChunksReportNothingAndAreDropped() {
        RedstoneActivityTracker tracker = new RedstoneActivityTracker(100_000L, 5_000L, 10, now::get);
        tracker.record(key(1));
        tracker.record(key(2));
        now.set(5_500L);
        tracker.record(key(2));

        // Key 1 was last touched at 1 000, so at 6 000 it has been idle exactly the 5 000 ms stale
        // time, reports 0 and is dropped. Key 2, touched at 5 500, keeps both events.
        now.set(6_000L);
        assertEquals(0, tracker.recentEvents(key(1)));
        assertEquals(1, tracker.trackedChunks());
        assertEquals(2, tracker.recentEvents(key(2)));
    }

    @Test
    void theLeastRecentlyUsedChunkIsEvictedPastTheBound() {
        RedstoneActivityTracker tracker = new RedstoneActivityTracker(10_000L, 60_000L, 2, now::get);
        tracker.record(key(1));
        tracker.record(key(2));
        // Reading key 1 makes key 2 the least recently used, so adding key 3 beyond the bound of 2
        // evicts key 2.
        tracker.recentEvents(key(1));
        tracker.record(key(3));

        assertEquals(2, tracker.trackedChunks());
        assertEquals(0, tracker.recentEvents(key(2)));
        assertEquals(1, tracker.recentEvents(key(1)));
    }
}
