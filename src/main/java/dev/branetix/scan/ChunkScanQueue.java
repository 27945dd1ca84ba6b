/*
 * Keeps a FIFO of chunk keys alongside a hash set of the same keys, so duplicate checks take
 * constant time. Every mutation updates both under the instance lock. A key can be offered again
 * once it has been polled or removed.
 */
package dev.branetix.scan;

import dev.branetix.model.ChunkKey;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Bounded request queue for chunks that still need scanning.
 *
 * <p>Keys already queued and offers beyond the capacity are rejected.
 */
public final class ChunkScanQueue {
    private final int maxSize;
    private final ArrayDeque<ChunkKey> queue = new ArrayDeque<>();
    private final Set<ChunkKey> queued = new HashSet<>();

    public ChunkScanQueue(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize must be positive");
        }
        this.maxSize = maxSize;
    }

    public synchronized boolean offer(ChunkKey key) {
        Objects.requireNonNull(key, "key");
        // Capacity counts waiting keys only; a duplicate is refused even when space remains.
        if (queued.contains(key) || queue.size() >= maxSize) {
            return false;
        }
        queued.add(key);
        queue.addLast(key);
        return true;
    }

    /**
     * Calls offer for each key under the same reentrant lock and returns how many were accepted;
     * once the queue is full, the remaining keys are rejected.
     */
    public synchronized int offerAll(Collection<ChunkKey> keys) {
        Objects.requireNonNull(keys, "keys");
        int accepted = 0;
        for (ChunkKey key : keys) {
            if (offer(key)) {
                accepted++;
            }
        }
        return accepted;
    }

    public synchronized Optional<ChunkKey> poll() {
        ChunkKey key = queue.pollFirst();
        if (key == null) {
            return Optional.empty();
        }
        queued.remove(key);
        return Optional.of(key);
    }

    public synchronized void remove(ChunkKey key) {
        Objects.requireNonNull(key, "key");
        // The set check avoids a linear deque scan for keys that are not queued.
        if (queued.remove(key)) {
            queue.remove(key);
        }
    }

    public synchronized int size() {
        return queue.size();
    }

    public synchronized void clear() {
        queue.clear();
        queued.clear();
    }
}
