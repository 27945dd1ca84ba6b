package dev.branetix.gui;

import dev.branetix.model.ChunkKey;
import dev.branetix.model.ChunkSample;
import dev.branetix.scan.ChunkScanner;
import dev.branetix.session.BraneTixSession;
import dev.branetix.session.BraneTixSessions;

import java.util.Objects;
import java.util.Optional;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** Main-thread GUI dispatcher: cancels all menu interaction and owns lifecycle cleanup. */
public final class GuiListener implements Listener {
    private final Server server;
    private final BraneTixSessions sessions;
    private final ChunkScanner scanner;
    private final MainGui mainGui;
    private final DetailGui detailGui;
    private final BukkitSafeTeleporter teleporter;
    private final GuiSessionLifecycle lifecycle;

    public GuiListener(Server server, BraneTixSessions sessions, ChunkScanner scanner,
                       MainGui mainGui, DetailGui detailGui, BukkitSafeTeleporter teleporter) {
        this.server = Objects.requireNonNull(server, "server");
        this.sessions = Objects.requireNonNull(sessions, "sessions");
        this.scanner = Objects.requireNonNull(scanner, "scanner");
        this.mainGui = Objects.requireNonNull(mainGui, "mainGui");
        this.detailGui = Objects.requireNonNull(detailGui, "detailGui");
        this.teleporter = Objects.requireNonNull(teleporter, "teleporter");
        this.lifecycle = new GuiSessionLifecycle(sessions);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        InventoryHolder rawHolder = top.getHolder();
        if (!GuiSafetyPolicy.cancelClick(
                rawHolder, event.getClick(), event.getAction(), event.isShiftClick())) {
            return;
        }
        event.setCancelled(true);
        if (!(rawHolder instanceof BraneTixGuiHolder holder)
                || !(event.getWhoClicked() instanceof Player player)
                || event.getRawSlot() < 0 || event.getRawSlot() >= top.getSize()) {
            return;
        }
        Optional<BraneTixSession> session = GuiAuthorization.openSession(
                holder, player.getUniqueId(), sessions);
        if (session.isEmpty()) {
            return;
        }
        holder.actionAt(event.getRawSlot()).ifPresent(action -> perform(player, top, action, session.orElseThrow()));
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryDrag(InventoryDragEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (GuiSafetyPolicy.cancelDrag(top.getHolder(), event.getRawSlots(), top.getSize())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (event.getInventory().getHolder() instanceof BraneTixGuiHolder holder
                && holder.playerId().equals(event.getPlayer().getUniqueId())) {
            Optional<BraneTixSession> session = sessions.find(event.getPlayer().getUniqueId());
            if (session.isPresent() && session.orElseThrow().consumePreservedClose()) {
                // in-plugin navigation re-opens a replacement view
                return;
            }
            sessions.remove(event.getPlayer().getUniqueId());
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        sessions.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        removeAndClose(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) {
        removeAndClose(event.getPlayer());
    }

    /** Plugin-disable cleanup: closes open BraneTix views and clears all sessions. */
    public void shutdown() {
        if (!server.isPrimaryThread()) {
            throw new IllegalStateException("BraneTix GUI shutdown must run on the server thread");
        }
        for (Player player : server.getOnlinePlayers()) {
            if (player.getOpenInventory().getTopInventory().getHolder() instanceof BraneTixGuiHolder) {
                player.closeInventory();
            }
        }
        sessions.clear();
    }

    private void perform(Player player, Inventory inventory, GuiAction action, BraneTixSession session) {
        switch (action.type()) {
            case DETAIL -> openDetail(player, session, requiredKey(action));
            case REFRESH -> {
                if (inventory.getHolder() instanceof MainGuiHolder) {
                    mainGui.refresh(player, session, inventory);
                } else {
                    detailGui.refresh(requiredKey(action), inventory);
                }
            }
            case LEGEND -> mainGui.showLegend(player);
            case RECENTER -> mainGui.recenter(player, session);
            case CLOSE -> player.closeInventory();
            case BACK -> {
                session.preserveOnNextClose();
                mainGui.openExisting(player, session);
            }
            case TELEPORT -> teleport(player, requiredKey(action));
        }
    }

    private void openDetail(Player player, BraneTixSession session, ChunkKey key) {
        Optional<ChunkSample> sample = scanner.sample(key);
        if (sample.isEmpty()) {
            scanner.request(key);
            player.sendMessage(Component.text("No measurement is available for this chunk yet.", NamedTextColor.YELLOW));
            return;
        }
        if (!sample.orElseThrow().loaded()) {
            player.sendMessage(Component.text("Details are available only for loaded chunks.", NamedTextColor.RED));
            return;
        }
        detailGui.open(player, session, key);
    }

    private void teleport(Player player, ChunkKey key) {
        if (!TeleportPolicy.permitted(player.hasPermission("branetix.teleport"))) {
            player.sendMessage(Component.text("You do not have permission to teleport from BraneTix.", NamedTextColor.RED));
            return;
        }
        teleporter.teleport(player, key);
    }

    private void removeAndClose(Player player) {
        boolean braneTixViewOpen = player.getOpenInventory().getTopInventory().getHolder()
                instanceof BraneTixGuiHolder;
        lifecycle.end(player.getUniqueId(), braneTixViewOpen, player::closeInventory);
    }

    private static ChunkKey requiredKey(GuiAction action) {
        return action.chunkKey().orElseThrow(() -> new IllegalStateException("chunk action has no ChunkKey"));
    }
}
