/*
 * Builds and owns the whole service graph for one configuration: sessions, redstone activity
 * tracker, score engine, chunk sampler and scanner, item factory, main and detail GUIs, GUI
 * listener and refresh task. The create method only wires objects together. The start method
 * registers the two listeners and schedules the scanner and refresh tasks. The close method undoes
 * those steps and clears scanner, activity and session data. Both start and close must run on the
 * server thread, and start is rejected while the runtime is already started.
 */
package dev.branetix;

import dev.branetix.activity.RedstoneActivityTracker;
import dev.branetix.config.BraneTixConfiguration;
import dev.branetix.gui.BukkitSafeTeleporter;
import dev.branetix.gui.DetailGui;
import dev.branetix.gui.GuiListener;
import dev.branetix.gui.GuiRefreshTask;
import dev.branetix.gui.ItemFactory;
import dev.branetix.gui.MainGui;
import dev.branetix.scan.BukkitChunkSampler;
import dev.branetix.scan.BukkitChunkScannerTask;
import dev.branetix.scan.ChunkScanner;
import dev.branetix.scan.ServerThreadGuard;
import dev.branetix.score.HeatScoreEngine;
import dev.branetix.session.BraneTixSessions;

import java.util.Objects;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/** Complete BraneTix service graph for a single configuration generation. */
final class BraneTixRuntime implements RuntimeSwapPolicy.Lifecycle {
    private final JavaPlugin plugin;
    private final BraneTixConfiguration configuration;
    private final BraneTixSessions sessions;
    private final RedstoneActivityTracker activityTracker;
    private final ChunkScanner scanner;
    private final MainGui mainGui;
    private final GuiListener guiListener;
    private final GuiRefreshTask guiRefreshTask;
    /**
     * Set by start and reset to null by close; still null if start threw before scheduling reached
     * them.
     */
    private BukkitChunkScannerTask scannerTask;
    private BukkitTask refreshTask;
    /**
     * Guards against a double start and tells close whether listeners and tasks may need undoing.
     */
    private boolean started;

    private BraneTixRuntime(JavaPlugin plugin, BraneTixConfiguration configuration, BraneTixSessions sessions,
            RedstoneActivityTracker activityTracker, ChunkScanner scanner, MainGui mainGui,
            GuiListener guiListener, GuiRefreshTask guiRefreshTask) {
        this.plugin = plugin;
        this.configuration = configuration;
        this.sessions = sessions;
        this.activityTracker = activityTracker;
        this.scanner = scanner;
        this.mainGui = mainGui;
        this.guiListener = guiListener;
        this.guiRefreshTask = guiRefreshTask;
    }

    /**
     * Builds every component without registering listeners or scheduling tasks here. This lets the
     * swap policy prepare a replacement while the old runtime keeps running.
     */
    static BraneTixRuntime create(JavaPlugin plugin, BraneTixConfiguration configuration) {
        Objects.requireNonNull(plugin, "plugin");
        Objects.requireNonNull(configuration, "configuration");
        Server server = plugin.getServer();
        BraneTixSessions sessions = new BraneTixSessions();
        RedstoneActivityTracker activityTracker = new RedstoneActivityTracker(
                configuration.activityWindowMillis(), configuration.activityStaleEntryMillis(),
                configuration.maxActivityEntries());
        HeatScoreEngine scoreEngine = new HeatScoreEngine(configuration.scoreProfile());
        BukkitChunkSampler sampler = new BukkitChunkSampler(server, scoreEngine, activityTracker);
        ChunkScanner scanner = new ChunkScanner(configuration, sampler, sessions::hasActiveSessions,
                ServerThreadGuard.bukkit(server));
        ItemFactory items = new ItemFactory(configuration);
        MainGui mainGui = new MainGui(server, scanner, sessions, items);
        DetailGui detailGui = new DetailGui(server, scanner, items);
        GuiListener guiListener = new GuiListener(server, sessions, scanner, mainGui, detailGui,
                new BukkitSafeTeleporter(server));
        GuiRefreshTask guiRefreshTask = new GuiRefreshTask(server, sessions, mainGui, detailGui);
        return new BraneTixRuntime(plugin, configuration, sessions, activityTracker, scanner, mainGui,
                guiListener, guiRefreshTask);
    }

    @Override
    public void start() {
        requireServerThread();
        if (started) {
            throw new IllegalStateException("BraneTix runtime is already started");
        }
        // Set before any registration so that the catch block's close takes the started branch and
        // undoes whichever steps already succeeded.
        started = true;
        try {
            plugin.getServer().getPluginManager().registerEvents(activityTracker, plugin);
            plugin.getServer().getPluginManager().registerEvents(guiListener, plugin);
            scannerTask = BukkitChunkScannerTask.schedule(plugin, scanner);
            // The initial delay and the period are both guiRefreshTicks; for example, 20 ticks
            // gives a first refresh about one second after start and one every second afterwards
            // at 20 ticks per second.
            refreshTask = plugin.getServer().getScheduler().runTaskTimer(plugin, guiRefreshTask,
                    configuration.guiRefreshTicks(), configuration.guiRefreshTicks());
        } catch (RuntimeException exception) {
            close();
            // Rethrown after cleanup so the caller, such as the swap policy, sees the failure and
            // can roll back.
            throw exception;
        }
    }

    void open(Player player) {
        // Rejects opening a GUI on a runtime that was never started or has already been closed.
        if (!started) {
            throw new IllegalStateException("BraneTix runtime is not started");
        }
        mainGui.open(Objects.requireNonNull(player, "player"));
    }

    BraneTixConfiguration configuration() {
        return configuration;
    }

    @Override
    public void close() {
        requireServerThread();
        if (started) { // best-effort; safe to close even if start() failed
            // The null checks in the task steps cover a start that threw before those tasks were
            // scheduled.
            cleanup("GUI sessions", guiListener::shutdown);
            cleanup("GUI refresh task", () -> { if (refreshTask != null) refreshTask.cancel(); });
            cleanup("chunk scanner task", () -> { if (scannerTask != null) scannerTask.close(); });
            cleanup("GUI listener", () -> HandlerList.unregisterAll(guiListener));
            cleanup("redstone listener", () -> HandlerList.unregisterAll(activityTracker));
        }
        // These clears run whether or not the runtime was started, so closing a never-started
        // replacement still empties its scanner, activity and session stores.
        cleanup("scanner queue and cache", scanner::clear);
        cleanup("redstone activity", activityTracker::clear);
        cleanup("session registry", sessions::clear);
        // Resetting the handles and the flag lets start be called again and prevents a stale task
        // from being cancelled a second time.
        refreshTask = null;
        scannerTask = null;
        started = false;
    }

    /**
     * Runs one cleanup step and logs any RuntimeException as a warning instead of propagating it,
     * so close itself can throw only from the thread check.
     */
    private void cleanup(String resource, Runnable action) {
        try {
            action.run();
        } catch (RuntimeException exception) {
            // Continue independent cleanup so one faulty API does not keep the rest alive.
            plugin.getLogger().log(Level.WARNING, "Could not cleanly stop BraneTix " + resource + ".", exception);
        }
    }

    /**
     * Listener registration and task scheduling happen in start and close, so both methods are
     * confined to the primary server thread.
     */
    private void requireServerThread() {
        if (!plugin.getServer().isPrimaryThread()) {
            throw new IllegalStateException("BraneTix lifecycle must run on the server thread");
        }
    }
}
