/*
 * Checks how BraneTixSession maps slots 0 to 44 of a nine-wide, five-row grid onto chunks around
 * its centre, and that recentring shifts the whole grid.
 */
package dev.branetix.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.branetix.model.ChunkKey;
import dev.branetix.model.MapCoordinates;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class BraneTixSessionTest {
    private static final UUID WORLD = UUID.randomUUID();

    @Test
    void slotsMapRowByRowOntoTheChunksAroundTheCentre() {
        BraneTixSession session = new BraneTixSession(UUID.randomUUID(), new ChunkKey(WORLD, 10, -5));

        // As the asserts show, slot s gives centre x + s % 9 - 4 and centre z + s / 9 - 2: slot 22
        // is column 4, row 2, the centre itself, and slot 44 gives (14, -3).
        assertEquals(new ChunkKey(WORLD, 6, -7), session.chunkAtSlot(0));
        assertEquals(new ChunkKey(WORLD, 14, -7), session.chunkAtSlot(8));
        assertEquals(new ChunkKey(WORLD, 6, -6), session.chunkAtSlot(9));
        assertEquals(new ChunkKey(WORLD, 10, -5), session.chunkAtSlot(22));
        assertEquals(new ChunkKey(WORLD, 14, -3), session.chunkAtSlot(44));
        assertEquals(37, MapCoordinates.fromSlot(37).slot());
        assertThrows(IllegalArgumentException.class, () -> session.chunkAtSlot(45));

        session.recenter(new ChunkKey(WORLD, 0, 0));
        assertEquals(new ChunkKey(WORLD, -4, -2), session.chunkAtSlot(0));
    }
}
