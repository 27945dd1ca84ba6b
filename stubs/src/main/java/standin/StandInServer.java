// Stand-in for the Paper server: loads plug-ins by their plugin.yml, runs them on ticks and plays console lines.
package standin;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class StandInServer implements Server {
    private static final int PLAYER_INVENTORY_SLOTS = 36;
    private static final int TIMING_WINDOW = 100;

    private final File folder;
    private final Consumer<String> out;
    private final Thread mainThread = Thread.currentThread();
    private final Logger logger;
    private final Scheduler scheduler;
    private final EventBus events;
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<StandInEntity> entities = new ArrayList<>();
    private final List<LoadedPlugin> plugins = new ArrayList<>();
    private final Map<String, LoadedPlugin> commandOwners = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final ArrayDeque<Long> tickStarts = new ArrayDeque<>();
    private final ArrayDeque<Long> tickDurations = new ArrayDeque<>();
    private final CommandSender console = new ConsoleSender();

    /** A server whose plug-ins keep their data under folder/plugins and whose output goes to out. */
    public StandInServer(File folder, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
        this.logger = logger("Server");
        this.scheduler = new Scheduler(logger);
        this.events = new EventBus(logger);
        for (String name : List.of("world", "world_nether")) {
            StandInWorld world = new StandInWorld(name, () -> entities);
            for (int x = -3; x <= 3; x++) {
                for (int z = -3; z <= 3; z++) {
                    world.load(x, z);
                }
            }
            worlds.put(name, world);
        }
    }

    /** Loads a plug-in jar (or class folder) by its plugin.yml and enables it. */
    public void load(File file) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        URL descriptionFile = loader.findResource("plugin.yml");
        if (descriptionFile == null) {
            throw new IOException(file + " holds no plugin.yml");
        }
        Map<String, Object> description;
        try (InputStream in = descriptionFile.openStream()) {
            description = new Yaml(new SafeConstructor(new LoaderOptions())).load(in);
        }
        // Only name, version, main, the commands with their permission and usage, and the
        // permission defaults are read. Keys that Bukkit acts on, such as depend, aliases or
        // api-version, are ignored here, and the plug-in is enabled at once rather than after
        // every plug-in has loaded.
        String name = String.valueOf(description.get("name"));
        String version = String.valueOf(description.get("version"));
        logger.info("Loading " + name + " v" + version);
        Map<String, PluginCommand> own = new HashMap<>();
        section(description, "commands").forEach((command, spec) -> own.put(command,
                new PluginCommand((String) section(spec).get("permission"), (String) section(spec).get("usage"))));
        section(description, "permissions").forEach((node, spec) ->
                permissionDefaults.put(node, String.valueOf(section(spec).getOrDefault("default", "op"))));
        JavaPlugin plugin = Class.forName(String.valueOf(description.get("main")), true, loader)
                .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(this, new Meta(version), new File(folder, "plugins/" + name), loader, logger(name), own);
        LoadedPlugin loaded = new LoadedPlugin(name, version, plugin, loader);
        plugins.add(loaded);
        // A later plug-in with the same command name takes it over here. Bukkit keeps the first
        // owner and reaches the later one only under its plug-in prefix.
        own.forEach((command, value) -> {
            commands.put(command, value);
            commandOwners.put(command, loaded);
        });
        enable(loaded);
    }

    /** Runs one console line; `wait` and `stop` belong to the console loop. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(words[1], words.length > 2 ? location(words, 2) : location("world", 8, 64, 8));
                case "op" -> player(words[1]).setOp(true);
                case "perm" -> player(words[1]).grant(words[2]);
                case "as" -> dispatch(player(words[1]), rest(words, 2));
                case "tab" -> print("Completions: " + tabComplete(player(words[1]), rest(words, 2)));
                case "click" -> click(player(words[1]), Integer.parseInt(words[2]),
                        words.length > 3 && words[3].equals("shift"));
                case "drag" -> drag(player(words[1]), Arrays.stream(words, 2, words.length)
                        .map(Integer::valueOf).collect(Collectors.toSet()));
                case "close" -> player(words[1]).closeInventory();
                case "view" -> view(player(words[1]));
                case "tp" -> {
                    if (!player(words[1]).teleport(location(words, 2))) {
                        print(words[1] + "'s teleport was cancelled");
                    }
                }
                case "quit" -> quit(player(words[1]));
                case "move" -> player(words[1]).moveTo(location(player(words[1]).getWorld().getName(), words, 2));
                case "spawn" -> {
                    for (int i = 0; i < count(words, 6); i++) {
                        entities.add(StandInEntity.of(words[2], location(words[1], words, 3)));
                    }
                }
                case "block" -> world(words[1]).setType(integer(words[2]), integer(words[3]), integer(words[4]),
                        Material.valueOf(words[5].toUpperCase(Locale.ROOT)));
                case "redstone" -> {
                    for (int i = 0; i < count(words, 5); i++) {
                        events.call(new BlockRedstoneEvent(
                                world(words[1]).getBlockAt(integer(words[2]), integer(words[3]), integer(words[4]))));
                    }
                }
                case "load" -> world(words[1]).load(integer(words[2]), integer(words[3]));
                case "unload" -> world(words[1]).unload(integer(words[2]), integer(words[3]));
                default -> dispatch(console, line.trim());
            }
        } catch (RuntimeException exception) {
            print("Could not run '" + line.trim() + "': " + exception);
        }
    }

    /** One server tick: due tasks run on this thread, and the tick is timed for TPS and MSPT. */
    public void tick() {
        long start = System.nanoTime();
        remember(tickStarts, start);
        scheduler.tick();
        remember(tickDurations, System.nanoTime() - start);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    /** Disables every plug-in, the last loaded first. */
    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            disable(plugins.get(i));
            try {
                plugins.get(i).loader.close();
            } catch (IOException exception) {
                logger.log(Level.WARNING, "Could not close the class loader of " + plugins.get(i).name, exception);
            }
        }
        logger.info("Server stopped");
    }

    /** The world of that name, for a check of what the plug-in left loaded. */
    public World getWorld(String name) {
        return world(name);
    }

    private StandInWorld world(String name) {
        StandInWorld world = worlds.get(name);
        if (world == null) {
            throw new IllegalArgumentException("No world named " + name);
        }
        return world;
    }

    StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name);
        }
        return player;
    }

    EventBus events() {
        return events;
    }

    String permissionDefault(String node) {
        // A permission that no plugin.yml declares is granted to operators only.
        return permissionDefaults.getOrDefault(node, "op");
    }

    void info(String message) {
        logger.info(message);
    }

    void print(String line) {
        out.accept(line);
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PluginManager getPluginManager() {
        return events;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    @Override
    public World getWorld(UUID uid) {
        return worlds.values().stream().filter(world -> world.getUID().equals(uid)).findFirst().orElse(null);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        if (size <= 0 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Inventory size must be a multiple of 9 up to 54, not " + size);
        }
        return new StandInInventory(owner, size, title);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    /** Ticks a second over the last ticks, never above 20. */
    @Override
    public double[] getTPS() {
        // Returns a single value over the last 100 ticks, where Paper returns three: for the last
        // 1, 5 and 15 minutes.
        if (tickStarts.size() < 2) {
            return new double[] {20.0D};
        }
        double seconds = (tickStarts.peekLast() - tickStarts.peekFirst()) / 1.0E9D;
        return new double[] {Math.min(20.0D, (tickStarts.size() - 1) / seconds)};
    }

    /** Milliseconds a tick took, averaged over the last ticks. */
    @Override
    public double getAverageTickTime() {
        return tickDurations.stream().mapToLong(Long::longValue).average().orElse(0.0D) / 1.0E6D;
    }

    @Override
    public String getVersion() {
        return "StandIn 1.0.0 (stand-in for Paper)";
    }

    private void join(String name, Location location) {
        if (players.containsKey(name)) {
            throw new IllegalArgumentException(name + " is already online");
        }
        StandInPlayer player = new StandInPlayer(this, name, location);
        players.put(name, player);
        entities.add(player);
        logger.info(name + " joined " + location.getWorld().getName());
    }

    private void quit(StandInPlayer player) {
        events.call(new PlayerQuitEvent(player));
        player.closeInventory();
        players.remove(player.getName());
        entities.remove(player);
        logger.info(player.getName() + " left the game");
    }

    /** Runs a command line as the sender types it, after the command's plugin.yml permission. */
    private void dispatch(CommandSender sender, String line) {
        String[] words = line.split("\\s+");
        String label = words[0].toLowerCase(Locale.ROOT);
        PluginCommand command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command: " + label);
            return;
        }
        if (!commandOwners.get(label).enabled) {
            sender.sendMessage("Cannot run /" + label + ": plug-in " + commandOwners.get(label).name + " is disabled.");
            return;
        }
        if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            sender.sendMessage("You do not have permission to run /" + label + ".");
            return;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        try {
            if (command.getExecutor() == null || !command.getExecutor().onCommand(sender, command, label, args)) {
                // The usage text is printed as written. Bukkit replaces `<command>` in it with the
                // label typed.
                sender.sendMessage("Usage: " + command.getUsage());
            }
        } catch (RuntimeException exception) {
            logger.log(Level.SEVERE, "Unhandled exception running /" + label, exception);
            sender.sendMessage("An internal error occurred while running /" + label + ".");
        }
    }

    private List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split("\\s+");
        String label = words[0].toLowerCase(Locale.ROOT);
        PluginCommand command = commands.get(label);
        if (command == null || command.getTabCompleter() == null || !commandOwners.get(label).enabled
                || command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            return List.of();
        }
        String[] args = words.length == 1 ? new String[] {""} : Arrays.copyOfRange(words, 1, words.length);
        List<String> completions = command.getTabCompleter().onTabComplete(sender, command, label, args);
        // A null result gives no completions, and so does a command without a tab completer.
        // Bukkit offers online player names for a null result, and falls back to the plug-in as
        // completer.
        return completions == null ? List.of() : completions;
    }

    /** Raw slots below the top inventory's size are the view's; the next 36 are the player's own. */
    private void click(StandInPlayer player, int rawSlot, boolean shift) {
        InventoryView view = player.getOpenInventory();
        Inventory top = view.getTopInventory();
        if (rawSlot < 0 || rawSlot >= top.getSize() + PLAYER_INVENTORY_SLOTS) {
            throw new IllegalArgumentException("No raw slot " + rawSlot + " in the open view");
        }
        boolean holdsItem = rawSlot < top.getSize() && top.getItem(rawSlot) != null;
        InventoryAction action = !holdsItem ? InventoryAction.NOTHING
                : shift ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.PICKUP_ALL;
        InventoryClickEvent event = new InventoryClickEvent(view, player, rawSlot,
                shift ? ClickType.SHIFT_LEFT : ClickType.LEFT, action);
        events.call(event);
        if (!event.isCancelled() && holdsItem) {
            // The item leaves the slot: onto the cursor, or into the player's own inventory.
            top.setItem(rawSlot, null);
        }
        print("click " + player.getName() + " " + rawSlot + (event.isCancelled() ? ": cancelled" : ": allowed"));
    }

    private void drag(StandInPlayer player, Set<Integer> rawSlots) {
        InventoryDragEvent event = new InventoryDragEvent(player.getOpenInventory(), rawSlots);
        events.call(event);
        print("drag " + player.getName() + " " + rawSlots + (event.isCancelled() ? ": cancelled" : ": allowed"));
    }

    /** Prints the open view: title and size, then a line per filled slot. */
    private void view(StandInPlayer player) {
        Inventory top = player.getOpenInventory().getTopInventory();
        if (top.getHolder() == null) {
            print(player.getName() + " has no open view");
            return;
        }
        print(player.getName() + " views \"" + plain(((StandInInventory) top).title()) + "\" (" + top.getSize() + " slots)");
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item == null) {
                continue;
            }
            ItemMeta meta = item.getItemMeta();
            StringBuilder line = new StringBuilder(String.format(Locale.ROOT, "  %2d %s \"%s\"", slot, item.getType(),
                    meta.displayName() == null ? "" : plain(meta.displayName())));
            if (Boolean.TRUE.equals(meta.getEnchantmentGlintOverride())) {
                line.append(" glint");
            }
            meta.lore().forEach(lore -> line.append(" | ").append(plain(lore)));
            print(line.toString());
        }
    }

    private void enable(LoadedPlugin loaded) {
        logger.info("Enabling " + loaded.name + " v" + loaded.version);
        loaded.enabled = true;
        try {
            loaded.plugin.onEnable();
        } catch (RuntimeException | LinkageError exception) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + loaded.name + "; it is disabled", exception);
            disable(loaded);
        }
    }

    private void disable(LoadedPlugin loaded) {
        if (!loaded.enabled) {
            return;
        }
        logger.info("Disabling " + loaded.name + " v" + loaded.version);
        try {
            loaded.plugin.onDisable();
        } catch (RuntimeException | LinkageError exception) {
            logger.log(Level.SEVERE, "Error occurred while disabling " + loaded.name, exception);
        }
        scheduler.cancelTasks(loaded.plugin);
        events.unregister(loaded.plugin);
        loaded.enabled = false;
    }

    /** A logger that prints "[LEVEL] [name] message", with the stack trace of a thrown exception. */
    private Logger logger(String name) {
        Logger created = Logger.getAnonymousLogger();
        created.setUseParentHandlers(false);
        created.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                StringBuilder line = new StringBuilder("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    line.append(System.lineSeparator()).append(trace.toString().stripTrailing());
                }
                print(line.toString());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return created;
    }

    private Location location(String[] words, int from) {
        return location(words[from], words, from + 1);
    }

    private Location location(String world, String[] words, int from) {
        return location(world, Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]),
                Double.parseDouble(words[from + 2]));
    }

    private Location location(String world, double x, double y, double z) {
        return new Location(world(world), x, y, z, 0.0F, 0.0F);
    }

    private static int integer(String word) {
        return Integer.parseInt(word);
    }

    private static int count(String[] words, int index) {
        return words.length > index ? Integer.parseInt(words[index]) : 1;
    }

    private static String rest(String[] words, int from) {
        return String.join(" ", Arrays.copyOfRange(words, from, words.length));
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    private static void remember(ArrayDeque<Long> window, long value) {
        window.addLast(value);
        if (window.size() > TIMING_WINDOW) {
            window.removeFirst();
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> section(Object value) {
        return value instanceof Map<?, ?> map ? (Map<String, Object>) map : Map.of();
    }

    private static Map<String, Object> section(Map<String, Object> description, String key) {
        return section(description.get(key));
    }

    private record Meta(String getVersion) implements PluginMeta {
    }

    private static final class LoadedPlugin {
        private final String name;
        private final String version;
        private final JavaPlugin plugin;
        private final URLClassLoader loader;
        private boolean enabled;

        private LoadedPlugin(String name, String version, JavaPlugin plugin, URLClassLoader loader) {
            this.name = name;
            this.version = version;
            this.plugin = plugin;
            this.loader = loader;
        }
    }

    private final class ConsoleSender implements CommandSender {
        @Override
        public void sendMessage(String message) {
            print("CONSOLE <- " + message);
        }

        @Override
        public void sendMessage(Component message) {
            sendMessage(plain(message));
        }

        @Override
        public boolean hasPermission(String name) {
            // Every permission is granted to the console here. In Bukkit the console is an
            // operator, so a permission declared with default false or not op is refused to it.
            return true;
        }
    }
}
