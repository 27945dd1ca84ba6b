/*
 * Checks SafeTeleportFinder against a fake world that is solid ground up to y=63 in every column,
 * so a standing spot is y=64. Each test overrides single blocks through the changed map, and every
 * highestBlockYAt call is logged in columnsRead so the columns read and their order can be
 * checked.
 */
package dev.branetix.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.branetix.gui.SafeTeleportFinder.BlockSafety;
import dev.branetix.gui.SafeTeleportFinder.Position;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class SafeTeleportFinderTest {
    /**
     * TORCH has the same three flags as AIR, so as a floor it is refused just as an empty block
     * is.
     */
    private static final BlockSafety GROUND = new BlockSafety(true, false, false);
    private static final BlockSafety AIR = new BlockSafety(false, false, true);
    private static final BlockSafety WATER = new BlockSafety(false, true, true);
    private static final BlockSafety TORCH = new BlockSafety(false, false, true);

    /**
     * Keyed by List.of(x, y, z), whose equality is element by element, so a lookup built from
     * fresh coordinates finds an earlier entry.
     */
    private final Map<List<Integer>, BlockSafety> changed = new HashMap<>();
    private final List<List<Integer>> columnsRead = new CopyOnWriteArrayList<>();

    /** Ground up to y=63 with air above, except the changed blocks. */
    private final SafeTeleportFinder.BlockAccess world = new SafeTeleportFinder.BlockAccess() {
        @Override
        public int highestBlockYAt(int x, int z) {
            columnsRead.add(List.of(x, z));
            return 63;
        }

        @Override
        public BlockSafety blockAt(int x, int y, int z) {
            return changed.getOrDefault(List.of(x, y, z), y <= 63 ? GROUND : AIR);
        }
    };

    @Test
    void standsOnTheCentreColumnOfTheChunk() {
        SafeTeleportFinder finder = new SafeTeleportFinder();

        // The centre column is the chunk coordinate times 16 plus 8: chunk (1, 0) gives x 24 and z
        // 8, and chunk (-1, -2) gives x -16 + 8 = -8 and z -32 + 8 = -24. The y is the highest
        // block, 63, plus one.
        assertEquals(Optional.of(new Position(24, 64, 8)), finder.find(1, 0, world));
        assertEquals(Optional.of(new Position(-8, 64, -24)), finder.find(-1, -2, world));
    }

    @Test
    void aCentreWithWetOrUnsolidGroundOrABlockedHeadroomSendsItToTheNearestColumn() {
        List<Map.Entry<List<Integer>, BlockSafety>> blockers = List.of(
                Map.entry(List.of(24, 63, 8), WATER),
                Map.entry(List.of(24, 63, 8), TORCH),
                Map.entry(List.of(24, 64, 8), WATER),
                Map.entry(List.of(24, 65, 8), GROUND));
        for (Map.Entry<List<Integer>, BlockSafety> blocker : blockers) {
            // Cleared each round so only one blocker stands at a time; each of the four makes the
            // centre fail, and the neighbour at x = 23 is chosen.
            changed.clear();
            changed.put(blocker.getKey(), blocker.getValue());
            assertEquals(Optional.of(new Position(23, 64, 8)), new SafeTeleportFinder().find(1, 0, world),
                    blocker.toString());
        }
    }

    @Test
    void noQualifyingColumnGivesNothingAfterReadingOnlyTheChunksOwnColumns() {
        for (int x = 16; x < 32; x++) {
            for (int z = 0; z < 16; z++) {
                changed.put(List.of(x, 63, z), WATER);
            }
        }

        assertTrue(new SafeTeleportFinder().find(1, 0, world).isEmpty());
        // Every column has failed, so each of the 256 was read at least once, none outside x
        // 16..31 and z 0..15, and the centre (24, 8) came first.
        assertEquals(256, columnsRead.stream().distinct().count());
        assertTrue(columnsRead.stream().allMatch(c -> c.get(0) >= 16 && c.get(0) < 32 && c.get(1) >= 0 && c.get(1) < 16));
        assertEquals(List.of(24, 8), columnsRead.get(0));
    }
}
