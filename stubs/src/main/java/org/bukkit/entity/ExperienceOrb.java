// Stand-in for the Paper API's ExperienceOrb.
package org.bukkit.entity;

public interface ExperienceOrb extends Entity {
}
