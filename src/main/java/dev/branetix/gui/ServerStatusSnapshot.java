/*
 * Immutable status values for the status item, clamped so display code never sees negative or
 * non-finite numbers.
 */
package dev.branetix.gui;

import java.util.Objects;

import org.bukkit.Server;

public record ServerStatusSnapshot(
    double tps,
    double mspt,
    int onlinePlayers,
    int cachedChunks) {
  public ServerStatusSnapshot {
    // NaN, infinities and negatives all become 0.0; for example, a tps of -3 is stored as 0.0.
    tps = finiteNonNegative(tps);
    mspt = finiteNonNegative(mspt);
    onlinePlayers = Math.max(0, onlinePlayers);
    cachedChunks = Math.max(0, cachedChunks);
  }

  public static ServerStatusSnapshot from(Server server, int cachedChunks) {
    Objects.requireNonNull(server, "server");
    double[] tpsValues = server.getTPS();
    // Only the first TPS entry is used, and an empty array gives 0.0.
    double currentTps = tpsValues.length == 0 ? 0.0 : tpsValues[0];
    return new ServerStatusSnapshot(
        currentTps,
        server.getAverageTickTime(),
        server.getOnlinePlayers().size(),
        cachedChunks);
  }

  private static double finiteNonNegative(double value) {
    return Double.isFinite(value) && value >= 0.0 ? value : 0.0;
  }
}
