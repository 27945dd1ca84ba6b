package dev.branetix.gui;

import dev.branetix.session.BraneTixSessions;

import java.util.Objects;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/** Server-thread refresh loop over the players' open BraneTix views. */
public final class GuiRefreshTask implements Runnable {
    private final Server server;
    private final BraneTixSessions sessions;
    private final MainGui mainGui;
    private final DetailGui detailGui;

    public GuiRefreshTask(Server server, BraneTixSessions sessions, MainGui mainGui, DetailGui detailGui) {
        this.server = Objects.requireNonNull(server, "server");
        this.sessions = Objects.requireNonNull(sessions, "sessions");
        this.mainGui = Objects.requireNonNull(mainGui, "mainGui");
        this.detailGui = Objects.requireNonNull(detailGui, "detailGui");
    }

    @Override
    public void run() {
        if (!server.isPrimaryThread()) {
            throw new IllegalStateException("BraneTix GUI refresh must run on the server thread");
        }
        for (Player player : server.getOnlinePlayers()) {
            Inventory inventory = player.getOpenInventory().getTopInventory();
            GuiRefreshPolicy.refresh(
                    inventory.getHolder(),
                    player.getUniqueId(),
                    sessions,
                    session -> mainGui.render(player, session, inventory),
                    (session, key) -> detailGui.render(key, inventory));
        }
    }
}
