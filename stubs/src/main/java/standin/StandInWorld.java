// Stand-in host's flat world: stone up to y=63, air above, changed blocks and a set of loaded chunks.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.Furnace;
import org.bukkit.block.Hopper;
import org.bukkit.entity.Entity;

/**
 * Imitates a Bukkit world whose blocks are fixed terrain overlaid by positions set through
 * setType. A chunk counts as loaded only after getChunkAt or load and until unload, unlike a
 * server, which loads and unloads chunks itself.
 */
final class StandInWorld implements World {
    static final int MIN_HEIGHT = -64;
    static final int MAX_HEIGHT = 320;
    static final int SURFACE = 63;

    private final UUID id = UUID.randomUUID();
    private final String name;
    private final Supplier<? extends Iterable<? extends Entity>> entities;
    private final Map<BlockPos, Material> changed = new HashMap<>();
    private final Set<ChunkPos> loaded = new HashSet<>();

    StandInWorld(String name, Supplier<? extends Iterable<? extends Entity>> entities) {
        this.name = name;
        this.entities = entities;
    }

    @Override
    public UUID getUID() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isChunkLoaded(int x, int z) {
        return loaded.contains(new ChunkPos(x, z));
    }

    /** Every chunk of a flat world exists, so the chunk is loaded whether or not generation is allowed. */
    @Override
    public Chunk getChunkAt(int x, int z, boolean generate) {
        load(x, z);
        return new StandInChunk(x, z);
    }

    @Override
    public int getHighestBlockYAt(int x, int z) {
        for (int y = MAX_HEIGHT - 1; y > MIN_HEIGHT; y--) {
            if (typeAt(x, y, z) != Material.AIR) {
                return y;
            }
        }
        return MIN_HEIGHT;
    }

    @Override
    public int getMinHeight() {
        return MIN_HEIGHT;
    }

    @Override
    public int getMaxHeight() {
        return MAX_HEIGHT;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(x, y, z);
    }

    void load(int x, int z) {
        loaded.add(new ChunkPos(x, z));
    }

    void unload(int x, int z) {
        loaded.remove(new ChunkPos(x, z));
    }

    void setType(int x, int y, int z, Material type) {
        changed.put(new BlockPos(x, y, z), type);
    }

    Material typeAt(int x, int y, int z) {
        Material type = changed.get(new BlockPos(x, y, z));
        if (type != null) {
            return type;
        }
        return y >= MIN_HEIGHT && y <= SURFACE ? Material.STONE : Material.AIR;
    }

    private record BlockPos(int x, int y, int z) {
    }

    private record ChunkPos(int x, int z) {
    }

    private final class StandInChunk implements Chunk {
        private final int x;
        private final int z;

        private StandInChunk(int x, int z) {
            this.x = x;
            this.z = z;
        }

        @Override
        public Entity[] getEntities() {
            List<Entity> inside = new ArrayList<>();
            for (Entity entity : entities.get()) {
                if (entity.getWorld() == StandInWorld.this && entity.getLocation().getBlockX() >> 4 == x
                        && entity.getLocation().getBlockZ() >> 4 == z) {
                    inside.add(entity);
                }
            }
            return inside.toArray(Entity[]::new);
        }

        @Override
        public BlockState[] getTileEntities(boolean useSnapshot) {
            // Unlike Bukkit, which reports every block entity present in the chunk, only positions
            // changed through setType count here. useSnapshot is ignored, and a chest gives a bare
            // BlockState rather than a Chest.
            return changed.entrySet().stream()
                    .filter(entry -> entry.getKey().x() >> 4 == x && entry.getKey().z() >> 4 == z)
                    .map(entry -> blockEntity(entry.getValue()))
                    .filter(Objects::nonNull)
                    .toArray(BlockState[]::new);
        }
    }

    private static BlockState blockEntity(Material type) {
        return switch (type) {
            case HOPPER -> new Hopper() { };
            case FURNACE -> new Furnace() { };
            case SPAWNER -> new CreatureSpawner() { };
            case CHEST -> new BlockState() { };
            default -> null;
        };
    }

    private final class StandInBlock implements Block {
        private final int x;
        private final int y;
        private final int z;

        private StandInBlock(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public World getWorld() {
            return StandInWorld.this;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getZ() {
            return z;
        }

        @Override
        public Material getType() {
            return typeAt(x, y, z);
        }

        @Override
        public boolean isLiquid() {
            return getType() == Material.WATER || getType() == Material.LAVA;
        }

        @Override
        public boolean isPassable() {
            return !getType().isSolid();
        }
    }
}
