// Stand-in for the Paper API's Server: only the members BraneTix calls.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    boolean isPrimaryThread();

    World getWorld(UUID uid);

    Inventory createInventory(InventoryHolder owner, int size, Component title);

    Collection<? extends Player> getOnlinePlayers();

    double[] getTPS();

    double getAverageTickTime();

    String getVersion();
}
