/*
 * Reads a chunk's entities, block entities and recent redstone count on the server thread. It
 * packs them into metrics, scores them with the heat score engine and wraps the result in a loaded
 * sample. A missing world or a chunk that is not loaded yields an unloaded sample instead, so
 * sampling does not load or generate terrain.
 */
package dev.branetix.scan;

import dev.branetix.model.ChunkKey;
import dev.branetix.model.ChunkMetrics;
import dev.branetix.model.ChunkSample;
import dev.branetix.score.HeatScoreEngine;

import java.util.Objects;

import org.bukkit.Chunk;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.Furnace;
import org.bukkit.block.Hopper;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Villager;

/** Samples already-loaded Bukkit chunks without requesting generation or taking block state snapshots. */
public final class BukkitChunkSampler implements ChunkSampler {
    private final Server server;
    private final HeatScoreEngine scoreEngine;
    private final RedstoneEventSource redstoneEvents;

    public BukkitChunkSampler(Server server, HeatScoreEngine scoreEngine, RedstoneEventSource redstoneEvents) {
        this.server = Objects.requireNonNull(server, "server");
        this.scoreEngine = Objects.requireNonNull(scoreEngine, "scoreEngine");
        this.redstoneEvents = Objects.requireNonNull(redstoneEvents, "redstoneEvents");
    }

    @Override
    public ChunkSample sample(ChunkKey key) {
        Objects.requireNonNull(key, "key");
        // Throws rather than rescheduling; callers must already be on the server thread.
        if (!server.isPrimaryThread()) {
            throw new IllegalStateException("Bukkit chunk state cannot be read outside the server thread");
        }

        // Taken before the lookups, so it marks when sampling began; the cache measures its
        // time-to-live from this value.
        long sampledAt = System.currentTimeMillis();
        World world = server.getWorld(key.worldId());
        // Checking isChunkLoaded first reports an unloaded chunk without fetching it.
        if (world == null || !world.isChunkLoaded(key.x(), key.z())) {
            return ChunkSample.unloaded(key, sampledAt);
        }

        // The false argument asks for no generation; a null result is still treated as unloaded.
        Chunk chunk = world.getChunkAt(key.x(), key.z(), false);
        if (chunk == null) {
            return ChunkSample.unloaded(key, sampledAt);
        }

        ChunkMetrics metrics = metrics(key, chunk);
        return ChunkSample.loaded(key, metrics, scoreEngine.score(metrics), sampledAt);
    }

    private ChunkMetrics metrics(ChunkKey key, Chunk chunk) {
        long totalEntities = 0;
        long livingEntities = 0;
        long villagers = 0;
        long armorStands = 0;
        long minecarts = 0;
        long droppedItems = 0;
        long experienceOrbs = 0;

        // Entity categories overlap: a villager raises totalEntities, livingEntities and
        // villagers, so these counts are not additive.
        for (Entity entity : chunk.getEntities()) {
            totalEntities++;
            if (entity instanceof LivingEntity) {
                livingEntities++;
            }
            if (entity instanceof Villager) {
                villagers++;
            }
            if (entity instanceof ArmorStand) {
                armorStands++;
            }
            if (entity instanceof Minecart) {
                minecarts++;
            }
            if (entity instanceof Item) {
                droppedItems++;
            }
            if (entity instanceof ExperienceOrb) {
                experienceOrbs++;
            }
        }

        long hoppers = 0;
        long furnaces = 0;
        long spawners = 0;
        long otherBlockEntities = 0;
        // false requests live block states rather than snapshots. Each block entity lands in
        // exactly one bucket, tested as hopper, then furnace, then spawner, so the four counts sum
        // to the block-entity total.
        for (BlockState blockEntity : chunk.getTileEntities(false)) {
            if (blockEntity instanceof Hopper) {
                hoppers++;
            } else if (blockEntity instanceof Furnace) {
                furnaces++;
            } else if (blockEntity instanceof CreatureSpawner) {
                spawners++;
            } else {
                otherBlockEntities++;
            }
        }

        // The redstone count comes from the injected source by key, not from the chunk; with
        // RedstoneEventSource.none() it is always 0.
        return new ChunkMetrics(
            totalEntities,
            livingEntities,
            villagers,
            armorStands,
            minecarts,
            droppedItems,
            experienceOrbs,
            hoppers,
            furnaces,
            spawners,
            otherBlockEntities,
            redstoneEvents.recentEvents(key)
        );
    }
}
