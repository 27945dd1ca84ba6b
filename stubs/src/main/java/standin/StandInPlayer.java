// Stand-in host's player: permissions, an open view, messages printed as "NAME <- text", teleports with events.
package standin;

import java.util.HashSet;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

final class StandInPlayer extends StandInEntity.LivingStandInEntity implements Player {
    private final StandInServer server;
    private final String name;
    private final Set<String> granted = new HashSet<>();
    private final InventoryView craftingView = new InventoryView(new StandInInventory(null, 5, Component.text("Crafting")));
    private InventoryView view = craftingView;
    private boolean op;

    StandInPlayer(StandInServer server, String name, Location location) {
        super(location);
        this.server = server;
        this.name = name;
    }

    String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        server.print(name + " <- " + message);
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public boolean hasPermission(String node) {
        // Only the exact words `not op` give the non-operator default. Bukkit also reads forms
        // such as `notop` or `!op`, which here fall to the operator-only default.
        return granted.contains(node) || switch (server.permissionDefault(node)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    void setOp(boolean op) {
        this.op = op;
    }

    void grant(String node) {
        granted.add(node);
    }

    @Override
    public InventoryView getOpenInventory() {
        return view;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // No InventoryOpenEvent is fired, unlike Bukkit, so a view opens even where a listener
        // would cancel it.
        closeInventory();
        view = new InventoryView(inventory);
        return view;
    }

    /** Closing or replacing a view fires InventoryCloseEvent; the player is back in their own inventory. */
    @Override
    public void closeInventory() {
        if (view == craftingView) {
            return;
        }
        Inventory closed = view.getTopInventory();
        view = craftingView;
        server.events().call(new InventoryCloseEvent(closed, this));
    }

    /** Fires PlayerTeleportEvent before moving, and PlayerChangedWorldEvent after a move across worlds. */
    @Override
    public boolean teleport(Location location) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this);
        server.events().call(event);
        if (event.isCancelled()) {
            return false;
        }
        World from = getWorld();
        moveTo(location);
        server.info(name + " teleported to " + location.getWorld().getName() + " " + location.getX() + " "
                + location.getY() + " " + location.getZ());
        if (from != location.getWorld()) {
            server.events().call(new PlayerChangedWorldEvent(this));
        }
        return true;
    }
}
