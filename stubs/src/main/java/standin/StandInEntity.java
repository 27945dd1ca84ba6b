// Stand-in host's entities: one class a kind, placed at a location.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Villager;

class StandInEntity implements Entity {
    private final UUID id = UUID.randomUUID();
    private Location location;

    StandInEntity(Location location) {
        this.location = location;
    }

    static StandInEntity of(String kind, Location location) {
        return switch (kind) {
            case "villager" -> new VillagerEntity(location);
            case "armor_stand" -> new ArmorStandEntity(location);
            case "minecart" -> new MinecartEntity(location);
            case "item" -> new ItemEntity(location);
            case "xp_orb" -> new ExperienceOrbEntity(location);
            case "zombie" -> new LivingStandInEntity(location);
            default -> throw new IllegalArgumentException("Unknown entity type: " + kind);
        };
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public Location getLocation() {
        // Returns the stored Location itself, where Bukkit hands back a new copy on each call.
        return location;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    void moveTo(Location location) {
        this.location = location;
    }

    static class LivingStandInEntity extends StandInEntity implements LivingEntity {
        LivingStandInEntity(Location location) {
            super(location);
        }
    }

    private static final class VillagerEntity extends LivingStandInEntity implements Villager {
        private VillagerEntity(Location location) {
            super(location);
        }
    }

    private static final class ArmorStandEntity extends LivingStandInEntity implements ArmorStand {
        private ArmorStandEntity(Location location) {
            super(location);
        }
    }

    private static final class MinecartEntity extends StandInEntity implements Minecart {
        private MinecartEntity(Location location) {
            super(location);
        }
    }

    private static final class ItemEntity extends StandInEntity implements Item {
        private ItemEntity(Location location) {
            super(location);
        }
    }

    private static final class ExperienceOrbEntity extends StandInEntity implements ExperienceOrb {
        private ExperienceOrbEntity(Location location) {
            super(location);
        }
    }
}
