// Stand-in for the Paper API's Item.
package org.bukkit.entity;

public interface Item extends Entity {
}
