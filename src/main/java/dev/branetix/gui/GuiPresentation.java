package dev.branetix.gui;

import dev.branetix.model.ChunkKey;
import dev.branetix.model.ChunkMetrics;
import dev.branetix.score.HeatScore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

final class GuiPresentation {
    private GuiPresentation() { }

    static List<String> statusLore(ServerStatusSnapshot status, int pendingRequests) {
        Objects.requireNonNull(status, "status");
        return List.of(
                "TPS: " + decimal(status.tps()),
                "MSPT: " + decimal(status.mspt()),
                "Online players: " + status.onlinePlayers(),
                "Cached chunks: " + status.cachedChunks(),
                "Queued scans: " + Math.max(0, pendingRequests),
                "Views update progressively from cache"
        );
    }

    static List<String> detailLore(ChunkKey key, ChunkMetrics metrics, HeatScore score,
                                   String worldName) {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(metrics, "metrics");
        Objects.requireNonNull(score, "score");
        Objects.requireNonNull(worldName, "worldName");
        HeatScore.Contributions contributions = score.contributions();
        List<String> lore = new ArrayList<>();
        lore.add("World: " + worldName);
        lore.add("Chunk X: " + key.x());
        lore.add("Chunk Z: " + key.z());
        lore.add("Estimated Heat Score: " + decimal(score.value()) + " / 100");
        lore.add("Total entities: " + metrics.totalEntities());
        lore.add("Living entities: " + metrics.livingEntities());
        lore.add("Villagers: " + metrics.villagers());
        lore.add("Armor stands: " + metrics.armorStands());
        lore.add("Minecarts: " + metrics.minecarts());
        lore.add("Dropped items: " + metrics.droppedItems());
        lore.add("Experience orbs: " + metrics.experienceOrbs());
        lore.add("Total block entities: " + metrics.totalBlockEntities());
        lore.add("Hoppers: " + metrics.hoppers());
        lore.add("Furnaces: " + metrics.furnaces());
        lore.add("Spawners: " + metrics.spawners());
        lore.add("Other block entities: " + metrics.otherBlockEntities());
        lore.add("Redstone events: " + metrics.redstoneEvents());
        lore.add("— Score contributions —");
        lore.add("Other entities: " + decimal(contributions.otherEntities()));
        lore.add("Villagers: " + decimal(contributions.villagers()));
        lore.add("Hoppers: " + decimal(contributions.hoppers()));
        lore.add("Other block entities: " + decimal(contributions.otherBlockEntities()));
        lore.add("Dropped items: " + decimal(contributions.droppedItems()));
        lore.add("Experience orbs: " + decimal(contributions.experienceOrbs()));
        lore.add("Redstone: " + decimal(contributions.redstoneEvents()));
        return List.copyOf(lore);
    }

    static String decimal(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
