// Stand-in for the Paper API's Villager.
package org.bukkit.entity;

public interface Villager extends LivingEntity {
}
