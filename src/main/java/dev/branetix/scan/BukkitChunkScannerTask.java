/*
 * Starts the scanner as a synchronous repeating task and returns a handle whose close() cancels
 * it, so scanning stops when the owner closes the handle.
 */
package dev.branetix.scan;

import java.util.Objects;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/** Owns the repeating scanner task; closing it cancels the task. */
public final class BukkitChunkScannerTask implements AutoCloseable {
    private final BukkitTask task;

    private BukkitChunkScannerTask(BukkitTask task) {
        this.task = task;
    }

    public static BukkitChunkScannerTask schedule(Plugin plugin, ChunkScanner scanner) {
        Objects.requireNonNull(plugin, "plugin");
        Objects.requireNonNull(scanner, "scanner");
        // Runs after one tick and then every tick on the server thread, which the scanner's thread
        // guard requires.
        BukkitTask task = plugin.getServer().getScheduler().runTaskTimer(plugin, scanner, 1L, 1L);
        return new BukkitChunkScannerTask(task);
    }

    @Override
    public void close() {
        task.cancel();
    }
}
