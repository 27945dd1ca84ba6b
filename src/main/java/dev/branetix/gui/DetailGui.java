package dev.branetix.gui;

import dev.branetix.model.ChunkKey;
import dev.branetix.scan.ChunkScanner;
import dev.branetix.session.BraneTixSession;

import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class DetailGui {
    public static final int SIZE = 27;
    private static final Component TITLE = Component.text("BraneTix — Chunk Details", NamedTextColor.DARK_AQUA);

    private final Server server;
    private final ChunkScanner scanner;
    private final ItemFactory items;

    public DetailGui(Server server, ChunkScanner scanner, ItemFactory items) {
        this.server = Objects.requireNonNull(server, "server");
        this.scanner = Objects.requireNonNull(scanner, "scanner");
        this.items = Objects.requireNonNull(items, "items");
    }

    public void open(Player player, BraneTixSession session, ChunkKey key) {
        requireServerThread();
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(session, "session");
        Objects.requireNonNull(key, "key");
        if (!session.playerId().equals(player.getUniqueId())) {
            throw new IllegalArgumentException("session belongs to a different player");
        }
        session.preserveOnNextClose();
        DetailGuiHolder holder = new DetailGuiHolder(player.getUniqueId(), key);
        Inventory inventory = server.createInventory(holder, SIZE, TITLE);
        holder.bind(inventory);
        render(key, inventory);
        player.openInventory(inventory);
    }

    /**
     * Requests a fresh measurement for the chunk and re-renders the view.
     */
    public void refresh(ChunkKey key, Inventory inventory) {
        requireServerThread();
        scanner.request(key);
        render(key, inventory);
    }

    public void render(ChunkKey key, Inventory inventory) {
        requireServerThread();
        if (scanner.sample(key).isEmpty()) {
            scanner.request(key);
        }
        for (int slot = 0; slot < SIZE; slot++) {
            inventory.setItem(slot, items.decoration());
        }
        // Detail item in the center, controls along the bottom row.
        inventory.setItem(13, items.detail(key, scanner.displaySample(key), worldName(key)));
        inventory.setItem(18, items.back());
        inventory.setItem(22, items.refresh());
        inventory.setItem(26, items.teleport());
    }

    private void requireServerThread() {
        if (!server.isPrimaryThread()) {
            throw new IllegalStateException("BraneTix GUIs may only access Bukkit on the server thread");
        }
    }

    private String worldName(ChunkKey key) {
        World world = server.getWorld(key.worldId());
        return world == null ? key.worldId().toString() : world.getName();
    }
}
