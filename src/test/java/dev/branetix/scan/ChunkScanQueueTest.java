/*
 * Checks that ChunkScanQueue refuses duplicates and offers beyond its capacity of two, and polls
 * in offer order.
 */
package dev.branetix.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.branetix.model.ChunkKey;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class ChunkScanQueueTest {
    private static final UUID WORLD = UUID.randomUUID();

    @Test
    void duplicatesAndOffersPastCapacityAreRefusedAndAPolledKeyCanReturn() {
        ChunkScanQueue queue = new ChunkScanQueue(2);
        ChunkKey first = new ChunkKey(WORLD, 0, 0);
        ChunkKey second = new ChunkKey(WORLD, 1, 0);

        // The repeated first is a duplicate and key (2, 0) arrives with two already queued, so two
        // are taken; a polled key may later be offered again.
        assertEquals(2, queue.offerAll(List.of(first, first, second, new ChunkKey(WORLD, 2, 0))));
        assertFalse(queue.offer(second));
        assertEquals(Optional.of(first), queue.poll());
        assertTrue(queue.offer(first));
        assertEquals(Optional.of(second), queue.poll());
        assertEquals(1, queue.size());
    }
}
