package dev.branetix.gui;

import dev.branetix.model.ChunkKey;

import java.util.Objects;
import java.util.Optional;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/** Bukkit adapter for conservative destination selection. */
public final class BukkitSafeTeleporter {
    private final Server server;
    private final SafeTeleportFinder finder;

    public BukkitSafeTeleporter(Server server) {
        this(server, new SafeTeleportFinder());
    }

    BukkitSafeTeleporter(Server server, SafeTeleportFinder finder) {
        this.server = Objects.requireNonNull(server, "server");
        this.finder = Objects.requireNonNull(finder, "finder");
    }

    public boolean teleport(Player player, ChunkKey key) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(key, "key");
        TeleportPolicy.requireServerThread(server.isPrimaryThread());
        World world = server.getWorld(key.worldId());
        if (world == null || !world.isChunkLoaded(key.x(), key.z())) {
            player.sendMessage(Component.text("Teleport failed: the target chunk is not loaded.", NamedTextColor.RED));
            return false;
        }
        SafeTeleportFinder.BlockAccess access = new SafeTeleportFinder.BlockAccess() {
            @Override public int highestBlockYAt(int x, int z) { return world.getHighestBlockYAt(x, z); }

            @Override public SafeTeleportFinder.BlockSafety blockAt(int x, int y, int z) {
                // Out-of-range samples are treated as solid, fluid-free and non-passable.
                if (y < world.getMinHeight() || y >= world.getMaxHeight()) {
                    return new SafeTeleportFinder.BlockSafety(true, false, false);
                }
                Block block = world.getBlockAt(x, y, z);
                return new SafeTeleportFinder.BlockSafety(block.getType().isSolid(), block.isLiquid(), block.isPassable());
            }
        };
        Optional<SafeTeleportFinder.Position> safe = finder.find(key.x(), key.z(), access);
        if (safe.isEmpty()) {
            player.sendMessage(Component.text("Teleport failed: no safe solid position was found near the chunk center.", NamedTextColor.RED));
            return false;
        }
        SafeTeleportFinder.Position target = safe.orElseThrow();
        Location location = new Location(world, target.x() + 0.5D, target.y(), target.z() + 0.5D,
                player.getLocation().getYaw(), player.getLocation().getPitch());
        if (!player.teleport(location)) {
            player.sendMessage(Component.text("Teleport failed: the server rejected the destination.", NamedTextColor.RED));
            return false;
        }
        player.sendMessage(Component.text("Teleported to a safe position in the selected chunk.", NamedTextColor.GREEN));
        return true;
    }
}
