/*
 * Handles the plug-in's command and its tab completion, with both actions supplied as callbacks at
 * construction and checked for null there. With no arguments, a player sender is handed to the
 * open-map callback, and any other sender is refused. With the single argument "reload", the
 * sender's permission is checked first. The reload supplier then runs, and its message is sent
 * back green on success and red on failure. Any other arguments get a usage line. Tab completion
 * offers "reload" only to senders holding the same permission.
 */
package dev.branetix;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/** The /branetix command: opens the map for a player, or runs a reload for a permitted sender. */
final class BraneTixCommand implements CommandExecutor, TabCompleter {
    private static final String RELOAD = "reload";
    /**
     * This one permission gates both the reload branch of onCommand and the suggestion in
     * onTabComplete, so changing it changes both.
     */
    private static final String RELOAD_PERMISSION = "branetix.reload";

    private final Consumer<Player> openMap;
    private final Supplier<ReloadResult> reload;

    BraneTixCommand(Consumer<Player> openMap, Supplier<ReloadResult> reload) {
        this.openMap = Objects.requireNonNull(openMap, "openMap");
        this.reload = Objects.requireNonNull(reload, "reload");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            if (sender instanceof Player player) {
                openMap.accept(player);
            } else {
                sender.sendMessage(Component.text("Only players can open the BraneTix map.", NamedTextColor.RED));
            }
            // Every branch returns true, even on refusal or bad usage, so Bukkit never adds the
            // command's own usage text to the messages sent here.
            return true;
        }
        // The comparison ignores case, so "RELOAD" also reloads. "reload" followed by more
        // arguments fails the length check and falls through to the usage line.
        if (args.length == 1 && args[0].equalsIgnoreCase(RELOAD)) {
            if (!sender.hasPermission(RELOAD_PERMISSION)) {
                sender.sendMessage(Component.text("You do not have permission to reload BraneTix.", NamedTextColor.RED));
                return true;
            }
            ReloadResult result = reload.get();
            sender.sendMessage(Component.text(result.message(),
                    result.successful() ? NamedTextColor.GREEN : NamedTextColor.RED));
            return true;
        }
        sender.sendMessage(Component.text("Usage: /branetix [reload]", NamedTextColor.YELLOW));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // The typed prefix is lowercased with Locale.ROOT before matching. "Rel" becomes "rel" and
        // matches, and an empty first argument also matches because every string starts with "".
        if (args.length == 1 && sender.hasPermission(RELOAD_PERMISSION)
                && RELOAD.startsWith(args[0].toLowerCase(Locale.ROOT))) {
            return List.of(RELOAD);
        }
        return List.of();
    }

    /** The outcome of a reload, told to the sender who asked for it. */
    record ReloadResult(boolean successful, String message) {
        /**
         * The compact constructor rejects a null message because onCommand sends the message text
         * to the sender.
         */
        ReloadResult {
            Objects.requireNonNull(message, "message");
        }

        static ReloadResult success(String message) {
            return new ReloadResult(true, message);
        }

        static ReloadResult failure(String message) {
            return new ReloadResult(false, message);
        }
    }
}
