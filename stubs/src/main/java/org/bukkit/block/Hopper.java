// Stand-in for the Paper API's Hopper block state.
package org.bukkit.block;

public interface Hopper extends BlockState {
}
