// Stand-in for the Paper API's Furnace block state.
package org.bukkit.block;

public interface Furnace extends BlockState {
}
