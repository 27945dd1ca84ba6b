/*
 * Pairs a chunk key and timestamp with the chunk's metrics and heat score, which are present only
 * when the status is LOADED. The constructor enforces that pairing, and the two factories build
 * each valid shape.
 */
package dev.branetix.model;

import dev.branetix.score.HeatScore;

import java.util.Objects;
import java.util.Optional;

/** A chunk measurement taken at a point in time; unloaded samples carry no measurements. */
public record ChunkSample(
    ChunkKey key,
    Status status,
    Optional<ChunkMetrics> metrics,
    Optional<HeatScore> heatScore,
    long sampledAtEpochMillis
) {
    public enum Status {
        LOADED,
        UNLOADED
    }

    public ChunkSample {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(status, "status");
        Objects.requireNonNull(metrics, "metrics");
        Objects.requireNonNull(heatScore, "heatScore");
        // Zero is accepted; the cache compares this timestamp with its clock to decide expiry.
        if (sampledAtEpochMillis < 0L) {
            throw new IllegalArgumentException("sampledAtEpochMillis must not be negative");
        }
        // Both measurements must be present together, so a loaded sample with metrics but no score
        // is rejected.
        if (status == Status.LOADED && (metrics.isEmpty() || heatScore.isEmpty())) {
            throw new IllegalArgumentException("loaded samples require metrics and a heat score");
        }
        if (status == Status.UNLOADED && (metrics.isPresent() || heatScore.isPresent())) {
            throw new IllegalArgumentException("unloaded samples cannot contain measurements");
        }
    }

    public static ChunkSample loaded(
        ChunkKey key,
        ChunkMetrics metrics,
        HeatScore heatScore,
        long sampledAtEpochMillis
    ) {
        return new ChunkSample(
            key,
            Status.LOADED,
            Optional.of(Objects.requireNonNull(metrics, "metrics")),
            Optional.of(Objects.requireNonNull(heatScore, "heatScore")),
            sampledAtEpochMillis
        );
    }

    /**
     * Used when the world or chunk is not loaded; the sample still takes a cache slot under its
     * key.
     */
    public static ChunkSample unloaded(ChunkKey key, long sampledAtEpochMillis) {
        return new ChunkSample(key, Status.UNLOADED, Optional.empty(), Optional.empty(), sampledAtEpochMillis);
    }

    public boolean loaded() {
        return status == Status.LOADED;
    }
}
