// Stand-in for the Paper API's Minecart.
package org.bukkit.entity;

public interface Minecart extends Entity {
}
