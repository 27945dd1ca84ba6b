// Stand-in for the Paper API's CreatureSpawner block state.
package org.bukkit.block;

public interface CreatureSpawner extends BlockState {
}
