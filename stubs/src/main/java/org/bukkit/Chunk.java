// Stand-in for the Paper API's Chunk: only the members BraneTix calls.
package org.bukkit;

import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;

public interface Chunk {
    Entity[] getEntities();

    BlockState[] getTileEntities(boolean useSnapshot);
}
