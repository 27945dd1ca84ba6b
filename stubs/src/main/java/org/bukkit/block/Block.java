// Stand-in for the Paper API's Block: only the members BraneTix calls.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    World getWorld();

    int getX();

    int getZ();

    Material getType();

    boolean isLiquid();

    boolean isPassable();
}
