/*
 * Runs ChunkScanner with fake samplers, an activity flag the test flips and a thread check that
 * passes or throws. The tests show when a run samples queued chunks, when it prunes expired ones,
 * and that a failed thread check takes nothing off the queue.
 */
package dev.branetix.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.branetix.config.BraneTixConfiguration;
import dev.branetix.model.ChunkKey;
import dev.branetix.model.ChunkSample;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

class ChunkScannerTest {
    private static final UUID WORLD = UUID.randomUUID();

    @Test
    void samplesAtMostTheBudgetPerRunAndOnlyWhileAViewIsActive() {
        AtomicBoolean active = new AtomicBoolean(false);
        // Samples carry the current time, so none expire during the test; the last argument is a
        // thread check that always passes.
        ChunkScanner scanner = new ChunkScanner(BraneTixConfiguration.defaults(),
                key -> ChunkSample.unloaded(key, System.currentTimeMillis()), active::get, () -> { });
        scanner.requestAll(List.of(new ChunkKey(WORLD, 0, 0), new ChunkKey(WORLD, 1, 0), new ChunkKey(WORLD, 2, 0)));

        // With no active view the run samples nothing; once active, one run takes two of the three
        // keys, so the default per-run budget is two.
        scanner.run();
        assertEquals(3, scanner.pendingRequests());
        active.set(true);
        scanner.run();
        assertEquals(1, scanner.pendingRequests());
        assertEquals(2, scanner.cachedChunks());
    }

    @Test
    void expiredSamplesArePrunedOnlyWhileIdleOnTheMaintenanceInterval() {
        AtomicBoolean active = new AtomicBoolean(true);
        // Stamped at the epoch, so the sample has long expired.
        ChunkScanner scanner = new ChunkScanner(BraneTixConfiguration.defaults(),
                key -> ChunkSample.unloaded(key, 0L), active::get, () -> { });
        scanner.request(new ChunkKey(WORLD, 0, 0));
        for (int run = 0; run < 100; run++) {
            scanner.run();
        }
        assertEquals(1, scanner.cachedChunks());

        // The 100 active runs sampled the chunk but never pruned it; with the defaults the prune
        // lands on the 100th idle run, the 200th overall.
        active.set(false);
        for (int run = 0; run < 99; run++) {
            scanner.run();
        }
        assertEquals(1, scanner.cachedChunks());
        scanner.run();
        assertEquals(0, scanner.cachedChunks());
    }

    @Test
    void runOffTheServerThreadFailsAndLeavesRequestsQueued() {
        ChunkScanner scanner = new ChunkScanner(BraneTixConfiguration.from(Map.of()),
                key -> ChunkSample.unloaded(key, 0L), () -> true, () -> {
                    throw new IllegalStateException("not the server thread");
                });
        scanner.request(new ChunkKey(WORLD, 0, 0));

        // The request is still pending after the exception, so the thread check has to come before
        // any key is taken off the queue.
        assertThrows(IllegalStateException.class, scanner::run);
        assertEquals(1, scanner.pendingRequests());
    }
}
