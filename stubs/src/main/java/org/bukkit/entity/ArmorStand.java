// Stand-in for the Paper API's ArmorStand.
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {
}
