/*
 * Builds the plugin's settings from a flat map keyed by dotted paths. from reads each key
 * leniently: it replaces missing, non-numeric, non-positive or out-of-range values with defaults,
 * converts second-based keys to milliseconds, and builds the score profile from weight and budget
 * pairs. fromStrict checks the keys that are present, throws on bad ones, and then delegates to
 * from. The compact constructor repeats the positivity and threshold rules, so records built
 * directly obey them too.
 */
package dev.branetix.config;

import dev.branetix.score.HeatScoreEngine;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Objects;

/** Validated runtime settings; invalid values fall back to the defaults. */
public record BraneTixConfiguration(
        int chunksPerTick,
        int maxQueuedChunks,
        long cacheTtlMillis,
        int maxCachedSamples,
        long guiRefreshTicks,
        long activityWindowMillis,
        long activityStaleEntryMillis,
        int maxActivityEntries,
        HeatScoreEngine.Profile scoreProfile,
        double warmThreshold,
        double hotThreshold,
        double severeThreshold) {

    public static final int DEFAULT_CHUNKS_PER_TICK = 2;
    public static final int DEFAULT_MAX_QUEUED_CHUNKS = 4_096;
    public static final long DEFAULT_CACHE_TTL_MILLIS = 5_000L;
    public static final int DEFAULT_MAX_CACHED_SAMPLES = 4_096;
    public static final long DEFAULT_GUI_REFRESH_TICKS = 10L;
    public static final long DEFAULT_ACTIVITY_WINDOW_MILLIS = 10_000L;
    public static final long DEFAULT_ACTIVITY_STALE_ENTRY_MILLIS = 60_000L;
    public static final int DEFAULT_MAX_ACTIVITY_ENTRIES = 4_096;
    public static final double DEFAULT_WARM_THRESHOLD = 25.0D;
    public static final double DEFAULT_HOT_THRESHOLD = 50.0D;
    public static final double DEFAULT_SEVERE_THRESHOLD = 75.0D;

    /**
     * Non-positive numbers are replaced field by field. The three thresholds are replaced together
     * if any lies outside (0, 100] or they are not strictly increasing; for example 30/20/80
     * becomes 25/50/75. A null scoreProfile throws.
     */
    public BraneTixConfiguration {
        chunksPerTick = positiveOrDefault(chunksPerTick, DEFAULT_CHUNKS_PER_TICK);
        maxQueuedChunks = positiveOrDefault(maxQueuedChunks, DEFAULT_MAX_QUEUED_CHUNKS);
        cacheTtlMillis = positiveOrDefault(cacheTtlMillis, DEFAULT_CACHE_TTL_MILLIS);
        maxCachedSamples = positiveOrDefault(maxCachedSamples, DEFAULT_MAX_CACHED_SAMPLES);
        guiRefreshTicks = positiveOrDefault(guiRefreshTicks, DEFAULT_GUI_REFRESH_TICKS);
        activityWindowMillis = positiveOrDefault(activityWindowMillis, DEFAULT_ACTIVITY_WINDOW_MILLIS);
        activityStaleEntryMillis =
                positiveOrDefault(activityStaleEntryMillis, DEFAULT_ACTIVITY_STALE_ENTRY_MILLIS);
        maxActivityEntries = positiveOrDefault(maxActivityEntries, DEFAULT_MAX_ACTIVITY_ENTRIES);
        Objects.requireNonNull(scoreProfile, "scoreProfile");
        if (!validThreshold(warmThreshold) || !validThreshold(hotThreshold)
                || !validThreshold(severeThreshold) || warmThreshold >= hotThreshold
                || hotThreshold >= severeThreshold) {
            warmThreshold = DEFAULT_WARM_THRESHOLD;
            hotThreshold = DEFAULT_HOT_THRESHOLD;
            severeThreshold = DEFAULT_SEVERE_THRESHOLD;
        }
    }

    public static BraneTixConfiguration defaults() {
        // An empty map makes every lookup miss, so each field takes its default and each factor
        // comes from Profile.defaults().
        return from(Map.of());
    }

    public static BraneTixConfiguration from(Map<String, ?> values) {
        Objects.requireNonNull(values, "values");
        HeatScoreEngine.Profile defaults = HeatScoreEngine.Profile.defaults();
        double warm = positiveDouble(values, "heat.levels.warm", DEFAULT_WARM_THRESHOLD);
        double hot = positiveDouble(values, "heat.levels.hot", DEFAULT_HOT_THRESHOLD);
        // positiveDouble has no upper bound; the check below caps severe at 100, and because warm
        // < hot < severe is also required, that bounds all three.
        double severe = positiveDouble(values, "heat.levels.severe", DEFAULT_SEVERE_THRESHOLD);
        // Invalid levels fall back to the defaults as a group.
        if (warm >= hot || hot >= severe || severe > 100.0D) {
            warm = DEFAULT_WARM_THRESHOLD;
            hot = DEFAULT_HOT_THRESHOLD;
            severe = DEFAULT_SEVERE_THRESHOLD;
        }

        // Arguments are positional and must follow the record's component order; second-based keys
        // arrive here already in milliseconds, so a window of 10 seconds becomes 10000.
        return new BraneTixConfiguration(
                positiveInt(values, "scanner.chunks-per-tick", DEFAULT_CHUNKS_PER_TICK),
                positiveInt(values, "scanner.max-queued-chunks", DEFAULT_MAX_QUEUED_CHUNKS),
                secondsToMillis(values, "scanner.cache-ttl-seconds", DEFAULT_CACHE_TTL_MILLIS),
                positiveInt(values, "scanner.max-cached-samples", DEFAULT_MAX_CACHED_SAMPLES),
                positiveLong(values, "scanner.gui-refresh-ticks", DEFAULT_GUI_REFRESH_TICKS),
                secondsToMillis(values, "activity.redstone-window-seconds", DEFAULT_ACTIVITY_WINDOW_MILLIS),
                secondsToMillis(values, "activity.stale-entry-seconds", DEFAULT_ACTIVITY_STALE_ENTRY_MILLIS),
                positiveInt(values, "activity.max-entries", DEFAULT_MAX_ACTIVITY_ENTRIES),
                new HeatScoreEngine.Profile(
                        factor(values, "heat.entities", defaults.otherEntities()),
                        factor(values, "heat.villagers", defaults.villagers()),
                        factor(values, "heat.hoppers", defaults.hoppers()),
                        factor(values, "heat.block-entities", defaults.otherBlockEntities()),
                        factor(values, "heat.dropped-items", defaults.droppedItems()),
                        factor(values, "heat.xp-orbs", defaults.experienceOrbs()),
                        factor(values, "heat.redstone", defaults.redstoneEvents())),
                warm,
                hot,
                severe);
    }

    /** Rejects invalid configuration values instead of falling back to defaults. */
    public static BraneTixConfiguration fromStrict(Map<String, ?> values) {
        Objects.requireNonNull(values, "values");
        // The int-typed fields are capped at Integer.MAX_VALUE, and the second-based ones at
        // Long.MAX_VALUE / 1000 so that the later multiplication by 1000 cannot overflow.
        requirePositiveWholeNumber(values, "scanner.chunks-per-tick", Integer.MAX_VALUE);
        requirePositiveWholeNumber(values, "scanner.max-queued-chunks", Integer.MAX_VALUE);
        requirePositiveWholeNumber(values, "scanner.cache-ttl-seconds", Long.MAX_VALUE / 1_000L);
        requirePositiveWholeNumber(values, "scanner.max-cached-samples", Integer.MAX_VALUE);
        requirePositiveWholeNumber(values, "scanner.gui-refresh-ticks", Long.MAX_VALUE);
        requirePositiveWholeNumber(values, "activity.redstone-window-seconds", Long.MAX_VALUE / 1_000L);
        requirePositiveWholeNumber(values, "activity.stale-entry-seconds", Long.MAX_VALUE / 1_000L);
        requirePositiveWholeNumber(values, "activity.max-entries", Integer.MAX_VALUE);
        // A weight or budget key passes if it is absent or is a positive finite number; there is
        // no upper limit.
        requirePositiveDouble(values, "heat.entities.weight", Double.POSITIVE_INFINITY);
        requirePositiveDouble(values, "heat.entities.budget", Double.POSITIVE_INFINITY);
        requirePositiveDouble(values, "heat.villagers.weight", Double.POSITIVE_INFINITY);
        requirePositiveDouble(values, "heat.villagers.budget", Double.POSITIVE_INFINITY);
        requirePositiveDouble(values, "heat.hoppers.weight", Double.POSITIVE_INFINITY);
        requirePositiveDouble(values, "heat.hoppers.budget", Double.POSITIVE_INFINITY);
        requirePositiveDouble(values, "heat.block-entities.weight", Double.POSITIVE_INFINITY);
        requirePositiveDouble(values, "heat.block-entities.budget", Double.POSITIVE_INFINITY);
        requirePositiveDouble(values, "heat.dropped-items.weight", Double.POSITIVE_INFINITY);
        requirePositiveDouble(values, "heat.dropped-items.budget", Double.POSITIVE_INFINITY);
        requirePositiveDouble(values, "heat.xp-orbs.weight", Double.POSITIVE_INFINITY);
        requirePositiveDouble(values, "heat.xp-orbs.budget", Double.POSITIVE_INFINITY);
        requirePositiveDouble(values, "heat.redstone.weight", Double.POSITIVE_INFINITY);
        requirePositiveDouble(values, "heat.redstone.budget", Double.POSITIVE_INFINITY);
        // A missing level takes its default for the ordering check, so warm = 60 given alone
        // throws, because 60 >= the default hot of 50.
        double warm = requirePositiveDouble(values, "heat.levels.warm", 100.0, DEFAULT_WARM_THRESHOLD);
        double hot = requirePositiveDouble(values, "heat.levels.hot", 100.0, DEFAULT_HOT_THRESHOLD);
        double severe = requirePositiveDouble(values, "heat.levels.severe", 100.0, DEFAULT_SEVERE_THRESHOLD);
        if (warm >= hot || hot >= severe) {
            throw new IllegalArgumentException("heat level thresholds must be strictly increasing");
        }
        // Every present key has passed its check, so from keeps these values rather than replacing
        // them with defaults.
        return from(values);
    }

    private static HeatScoreEngine.Factor factor(Map<String, ?> values, String path, HeatScoreEngine.Factor defaults) {
        return new HeatScoreEngine.Factor(
                positiveDouble(values, path + ".weight", defaults.weight()),
                positiveDouble(values, path + ".budget", defaults.budget()));
    }

    private static int positiveInt(Map<String, ?> values, String path, int fallback) {
        // The cast cannot change the value, because anything above Integer.MAX_VALUE has already
        // become the fallback.
        return (int) positiveWholeNumber(values.get(path), fallback, Integer.MAX_VALUE);
    }

    private static long positiveLong(Map<String, ?> values, String path, long fallback) {
        return positiveWholeNumber(values.get(path), fallback, Long.MAX_VALUE);
    }

    private static long positiveWholeNumber(Object value, long fallback, long maximum) {
        if (value instanceof Number number) {
            try {
                // Going through the number's string and longValueExact accepts 3.0 as 3 but turns
                // 3.5 into the fallback. A Double NaN or infinity yields an unparsable string,
                // which also ends in the fallback.
                long candidate = new BigDecimal(number.toString()).longValueExact();
                return candidate > 0L && candidate <= maximum ? candidate : fallback;
            } catch (ArithmeticException | NumberFormatException ignored) {
                return fallback;
            }
        }
        return fallback;
    }

    private static void requirePositiveWholeNumber(Map<String, ?> values, String path, long maximum) {
        // An absent key passes, but a present key whose value is null or not a Number reaches the
        // throw at the end.
        if (!values.containsKey(path)) {
            return;
        }
        Object value = values.get(path);
        if (value instanceof Number number) {
            try {
                long candidate = new BigDecimal(number.toString()).longValueExact();
                if (candidate > 0L && candidate <= maximum) {
                    return;
                }
            } catch (ArithmeticException | NumberFormatException exception) {
                // The parse failure is kept as the cause of the thrown exception.
                throw new IllegalArgumentException(path + " must be a positive whole number", exception);
            }
        }
        throw new IllegalArgumentException(path + " must be a positive whole number");
    }

    private static void requirePositiveDouble(Map<String, ?> values, String path, double maximum) {
        requirePositiveDouble(values, path, maximum, 1.0D);
    }

    private static double requirePositiveDouble(
            Map<String, ?> values, String path, double maximum, double fallback) {
        // An absent key yields the fallback; for the heat levels this is the default threshold,
        // which then takes part in the ordering check.
        if (!values.containsKey(path)) {
            return fallback;
        }
        Object value = values.get(path);
        if (value instanceof Number number) {
            double candidate = number.doubleValue();
            // NaN, infinities, zero, negatives and values above the maximum all fall through to
            // the throw.
            if (Double.isFinite(candidate) && candidate > 0.0D && candidate <= maximum) {
                return candidate;
            }
        }
        throw new IllegalArgumentException(path + " must be a positive finite number");
    }

    /**
     * Lenient: wrong types, NaN, infinities and non-positive values all become the fallback.
     */
    private static double positiveDouble(Map<String, ?> values, String path, double fallback) {
        Object value = values.get(path);
        if (value instanceof Number number) {
            double candidate = number.doubleValue();
            return Double.isFinite(candidate) && candidate > 0.0D ? candidate : fallback;
        }
        return fallback;
    }

    private static long secondsToMillis(Map<String, ?> values, String path, long fallbackMillis) {
        // Integer division turns 10000 ms into 10 s, so a missing key gives back 10 * 1000 =
        // 10000; every default passed here is a whole number of seconds, so nothing is truncated.
        long fallbackSeconds = fallbackMillis / 1_000L;
        long seconds = positiveLong(values, path, fallbackSeconds);
        // positiveLong allows values up to Long.MAX_VALUE, so seconds above Long.MAX_VALUE / 1000
        // would overflow when multiplied and return the fallback instead.
        if (seconds > Long.MAX_VALUE / 1_000L) {
            return fallbackMillis;
        }
        return seconds * 1_000L;
    }

    private static int positiveOrDefault(int value, int fallback) {
        return value > 0 ? value : fallback;
    }

    private static long positiveOrDefault(long value, long fallback) {
        return value > 0L ? value : fallback;
    }

    /**
     * The upper bound of 100 matches the cap that from applies to the severe level.
     */
    private static boolean validThreshold(double value) {
        return Double.isFinite(value) && value > 0.0D && value <= 100.0D;
    }
}
