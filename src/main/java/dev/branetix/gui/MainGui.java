/*
 * Builds and refreshes the main heatmap inventory for a player: a grid of chunk tiles around the
 * session's centre plus a bottom row of controls. open finds or creates the player's session,
 * openExisting wraps it in a new MainGuiHolder and inventory, and render fills the slots from the
 * scanner while queuing scans for chunks that have no sample. Every public method except
 * showLegend first checks that it runs on the server thread and throws IllegalStateException
 * otherwise.
 */
package dev.branetix.gui;

import dev.branetix.model.ChunkKey;
import dev.branetix.model.MapCoordinates;
import dev.branetix.scan.ChunkScanner;
import dev.branetix.session.BraneTixSession;
import dev.branetix.session.BraneTixSessions;

import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class MainGui {
  public static final int SIZE = 54;
  private static final Component TITLE =
      Component.text("BraneTix — 9×5 Chunk Heatmap", NamedTextColor.DARK_AQUA);

  private final Server server;
  private final ChunkScanner scanner;
  private final BraneTixSessions sessions;
  private final ItemFactory items;

  public MainGui(
      Server server,
      ChunkScanner scanner,
      BraneTixSessions sessions,
      ItemFactory items) {
    this.server = Objects.requireNonNull(server, "server");
    this.scanner = Objects.requireNonNull(scanner, "scanner");
    this.sessions = Objects.requireNonNull(sessions, "sessions");
    this.items = Objects.requireNonNull(items, "items");
  }

  public void open(Player player) {
    requireServerThread();
    Objects.requireNonNull(player, "player");
    // An existing session is reused, recentred on the player's current chunk and marked with
    // preserveOnNextClose before openExisting opens the replacement inventory.
    BraneTixSession session = sessions.find(player.getUniqueId()).orElse(null);
    if (session == null) {
      session = sessions.open(player.getUniqueId(), currentChunk(player));
    } else {
      session.recenter(currentChunk(player));
      session.preserveOnNextClose();
    }
    openExisting(player, session);
  }

  public void openExisting(Player player, BraneTixSession session) {
    requireServerThread();
    Objects.requireNonNull(player, "player");
    Objects.requireNonNull(session, "session");
    // Rejects a session whose owner differs from the viewer, so the holder's playerId always
    // matches the player who sees the inventory.
    if (!session.playerId().equals(player.getUniqueId())) {
      throw new IllegalArgumentException("session belongs to a different player");
    }
    // The holder must exist before createInventory and is bound to its result right after;
    // rendering happens before openInventory, so the first view is already filled.
    MainGuiHolder holder = new MainGuiHolder(session);
    Inventory inventory = server.createInventory(holder, SIZE, TITLE);
    holder.bind(inventory);
    render(player, session, inventory);
    player.openInventory(inventory);
  }

  public void refresh(Player player, BraneTixSession session, Inventory inventory) {
    requireServerThread();
    // Queues scans for every visible chunk, then redraws the same inventory in place without
    // building a new holder.
    scanner.requestAll(session.visibleChunks());
    render(player, session, inventory);
  }

  public void recenter(Player player, BraneTixSession session) {
    requireServerThread();
    // A new inventory is opened rather than re-rendering this one, because each MainGuiHolder
    // fixes its slot-to-chunk actions when it is built.
    session.recenter(currentChunk(player));
    session.preserveOnNextClose();
    openExisting(player, session);
  }

  public void render(Player player, BraneTixSession session, Inventory inventory) {
    requireServerThread();
    ChunkKey current = currentChunk(player);
    // A tile with no sample queues a scan but is still drawn from displaySample; if that is empty,
    // the tile shows the no-measurement pane.
    for (int slot = 0; slot < MapCoordinates.MAP_SLOTS; slot++) {
      ChunkKey key = session.chunkAtSlot(slot);
      if (scanner.sample(key).isEmpty()) {
        scanner.request(key);
      }
      inventory.setItem(slot, items.mapTile(key, scanner.displaySample(key), key.equals(current)));
    }
    // Every non-map slot is first filled with decoration, and the control slots below then
    // overwrite their panes.
    for (int slot = MapCoordinates.MAP_SLOTS; slot < SIZE; slot++) {
      inventory.setItem(slot, items.decoration());
    }
    // Slot 45 shows status only; MainGuiHolder binds no action to it.
    inventory.setItem(
        45,
        items.status(
            ServerStatusSnapshot.from(server, scanner.cachedChunks()),
            scanner.pendingRequests()));
    inventory.setItem(47, items.refresh());
    inventory.setItem(49, items.legend());
    inventory.setItem(51, items.recenter());
    inventory.setItem(53, items.close());
  }

  public void showLegend(Player player) {
    player.sendMessage(Component.text(
        "BraneTix estimates heuristic load; it does not measure per-chunk CPU time.",
        NamedTextColor.AQUA));
    player.sendMessage(Component.text(
        "Green COOL · Yellow WARM · Orange HOT · Red SEVERE · Gray UNLOADED · Light gray SCANNING",
        NamedTextColor.GRAY));
  }

  // Block coordinates shifted by 4 give chunk coordinates.
  private static ChunkKey currentChunk(Player player) {
    // The arithmetic shift rounds down, so block X -1 gives chunk -1 and block X 31 gives chunk 1;
    // dividing by 16 would put -1 in chunk 0.
    return new ChunkKey(
        player.getWorld().getUID(),
        player.getLocation().getBlockX() >> 4,
        player.getLocation().getBlockZ() >> 4);
  }

  private void requireServerThread() {
    if (!server.isPrimaryThread()) {
      throw new IllegalStateException("BraneTix GUIs may only access Bukkit on the server thread");
    }
  }
}
