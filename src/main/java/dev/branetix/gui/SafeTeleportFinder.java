package dev.branetix.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Looks for a standing position inside one chunk: the centre column first, then the other columns
 * of that chunk nearest the centre first. Only the chunk's own columns are read.
 */
final class SafeTeleportFinder {
    private static final int CHUNK_SIZE = 16;
    private static final int HALF_CHUNK = CHUNK_SIZE / 2;

    /**
     * A column qualifies when its highest block is solid and dry and the two blocks above it are
     * passable and dry; the position stands on that block.
     */
    Optional<Position> find(int chunkX, int chunkZ, BlockAccess access) {
        Objects.requireNonNull(access, "access");
        int centerX = chunkX * CHUNK_SIZE + HALF_CHUNK;
        int centerZ = chunkZ * CHUNK_SIZE + HALF_CHUNK;
        List<int[]> offsets = new ArrayList<>(CHUNK_SIZE * CHUNK_SIZE);
        for (int dx = -HALF_CHUNK; dx < HALF_CHUNK; dx++) {
            for (int dz = -HALF_CHUNK; dz < HALF_CHUNK; dz++) {
                offsets.add(new int[] {dx, dz});
            }
        }
        // A stable sort keeps equally distant columns in a fixed order; (0, 0), the centre, is first.
        offsets.sort(Comparator.comparingInt(offset -> offset[0] * offset[0] + offset[1] * offset[1]));
        for (int[] offset : offsets) {
            int x = centerX + offset[0];
            int z = centerZ + offset[1];
            int y = access.highestBlockYAt(x, z);
            BlockSafety ground = access.blockAt(x, y, z);
            if (ground.solid() && !ground.liquid() && clear(access.blockAt(x, y + 1, z))
                    && clear(access.blockAt(x, y + 2, z))) {
                return Optional.of(new Position(x, y + 1, z));
            }
        }
        return Optional.empty();
    }

    private static boolean clear(BlockSafety block) {
        return block.passable() && !block.liquid();
    }

    /** Reads the world for the finder; coordinates are block coordinates. */
    interface BlockAccess {
        int highestBlockYAt(int x, int z);

        BlockSafety blockAt(int x, int y, int z);
    }

    record BlockSafety(boolean solid, boolean liquid, boolean passable) {
    }

    /** Block coordinates; y is the feet level. */
    record Position(int x, int y, int z) {
    }
}
