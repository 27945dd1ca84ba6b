/*
 * Tracks one player's map view: the center chunk and the list of chunks shown in each map slot,
 * rebuilt whenever the center moves. A one-shot flag lets a caller mark the next close as one to
 * keep.
 */
package dev.branetix.session;

import dev.branetix.model.ChunkKey;
import dev.branetix.model.MapCoordinates;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public final class BraneTixSession {
    private final UUID playerId;
    private ChunkKey center;
    private List<ChunkKey> visibleChunks;
    private boolean preserveNextClose;

    /**
     * Delegating to recenter ensures center and visibleChunks are set before the object is used.
     */
    public BraneTixSession(UUID playerId, ChunkKey center) {
        this.playerId = Objects.requireNonNull(playerId, "playerId");
        recenter(center);
    }

    public UUID playerId() {
        return playerId;
    }

    public ChunkKey center() {
        return center;
    }

    public List<ChunkKey> visibleChunks() {
        return visibleChunks;
    }

    /**
     * Rejects out-of-range slots before indexing; the list index equals the slot number.
     */
    public ChunkKey chunkAtSlot(int slot) {
        if (slot < 0 || slot >= MapCoordinates.MAP_SLOTS) {
            throw new IllegalArgumentException("slot must be between 0 and 44");
        }
        return visibleChunks.get(slot);
    }

    public void recenter(ChunkKey center) {
        this.center = Objects.requireNonNull(center, "center");

        List<ChunkKey> chunks = new ArrayList<>(MapCoordinates.MAP_SLOTS);
        // Each slot's chunk is computed relative to the new center, so list position matches slot
        // order.
        for (int slot = 0; slot < MapCoordinates.MAP_SLOTS; slot++) {
            chunks.add(MapCoordinates.fromSlot(slot).chunkFrom(center));
        }
        // Stored as an unmodifiable copy, so callers of visibleChunks cannot alter the view.
        this.visibleChunks = List.copyOf(chunks);
    }

    public void preserveOnNextClose() {
        preserveNextClose = true;
    }

    /**
     * Returns the flag and clears it, so one preserveOnNextClose call covers exactly one close.
     */
    public boolean consumePreservedClose() {
        boolean preserved = preserveNextClose;
        preserveNextClose = false;
        return preserved;
    }
}
