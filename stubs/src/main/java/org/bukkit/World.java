// Stand-in for the Paper API's World: only the members BraneTix calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.block.Block;

public interface World {
    UUID getUID();

    String getName();

    boolean isChunkLoaded(int x, int z);

    Chunk getChunkAt(int x, int z, boolean generate);

    int getHighestBlockYAt(int x, int z);

    int getMinHeight();

    int getMaxHeight();

    Block getBlockAt(int x, int y, int z);
}
