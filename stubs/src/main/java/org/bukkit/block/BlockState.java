// Stand-in for the Paper API's BlockState: a block entity as a chunk lists it.
package org.bukkit.block;

public interface BlockState {
}
