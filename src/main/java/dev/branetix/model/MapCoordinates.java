/*
 * Converts between a row-major index into the 45-slot grid and an offset from a center chunk, with
 * x running -4..4 across columns and z running -2..2 down rows.
 */
package dev.branetix.model;

import java.util.Objects;

/**
 * Maps a 9-column by 5-row GUI slot to a relative chunk position around the
 * center chunk.
 */
public record MapCoordinates(int xOffset, int zOffset) {
    public static final int WIDTH = 9;
    public static final int HEIGHT = 5;
    public static final int MAP_SLOTS = WIDTH * HEIGHT;

    public MapCoordinates {
        if (xOffset < -4 || xOffset > 4) {
            throw new IllegalArgumentException("xOffset must be between -4 and 4");
        }
        if (zOffset < -2 || zOffset > 2) {
            throw new IllegalArgumentException("zOffset must be between -2 and 2");
        }
    }

    public static MapCoordinates fromSlot(int slot) {
        if (slot < 0 || slot >= MAP_SLOTS) {
            throw new IllegalArgumentException("slot must be between 0 and 44");
        }
        // Slot 0 gives (-4, -2), slot 22 gives (0, 0) and slot 44 gives (4, 2).
        return new MapCoordinates(slot % WIDTH - 4, slot / WIDTH - 2);
    }

    public int slot() {
        // Inverse of fromSlot: offset (0, 0) gives 2 * 9 + 0 + 4 = 22.
        return (zOffset + 2) * WIDTH + xOffset + 4;
    }

    public ChunkKey chunkFrom(ChunkKey center) {
        Objects.requireNonNull(center, "center");
        return new ChunkKey(center.worldId(), center.x() + xOffset, center.z() + zOffset);
    }
}
