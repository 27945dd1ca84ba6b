/*
 * Checks BraneTixConfiguration.from, which takes dotted keys with raw values and never rejects
 * input. Each invalid or absent value falls back to its own default. The three heat levels are the
 * exception: they are kept or replaced together. Second-based settings come out in milliseconds.
 */
package dev.branetix.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class BraneTixConfigurationTest {
    @Test
    void invalidOrAbsentValuesFallBackToTheDefaults() {
        // Zero, a fraction for an integer setting, text and a negative weight each fall back on
        // their own. The valid hopper budget is kept.
        BraneTixConfiguration configuration = BraneTixConfiguration.from(Map.of(
                "scanner.chunks-per-tick", 0,
                "scanner.max-queued-chunks", 2.5,
                "scanner.gui-refresh-ticks", "fast",
                "heat.villagers.weight", -3.0,
                "heat.hoppers.budget", 12.0));

        assertEquals(2, configuration.chunksPerTick());
        assertEquals(4_096, configuration.maxQueuedChunks());
        assertEquals(10L, configuration.guiRefreshTicks());
        assertEquals(4_096, configuration.maxCachedSamples());
        assertEquals(25.0, configuration.scoreProfile().villagers().weight());
        assertEquals(12.0, configuration.scoreProfile().hoppers().budget());
        // The accepted hopper budget leaves the hopper weight at its default of 20.
        assertEquals(20.0, configuration.scoreProfile().hoppers().weight());
    }

    @Test
    void thresholdsAreReplacedAsAGroupWhenAnyIsOutOfOrderOrRange() {
        BraneTixConfiguration valid = BraneTixConfiguration.from(Map.of(
                "heat.levels.warm", 10, "heat.levels.hot", 20, "heat.levels.severe", 30));
        BraneTixConfiguration unordered = BraneTixConfiguration.from(Map.of(
                "heat.levels.warm", 60, "heat.levels.hot", 50, "heat.levels.severe", 90));
        BraneTixConfiguration overHundred = BraneTixConfiguration.from(Map.of(
                "heat.levels.warm", 30, "heat.levels.hot", 60, "heat.levels.severe", 120));

        // Levels in strictly increasing order within 0 to 100 are kept as given.
        assertEquals(20.0, valid.hotThreshold());
        for (BraneTixConfiguration replaced : new BraneTixConfiguration[] {unordered, overHundred}) {
            // Warm 60 above hot 50, or severe 120 over 100, replaces all three levels with the
            // defaults 25, 50 and 75, even where a single level was fine.
            assertEquals(25.0, replaced.warmThreshold());
            assertEquals(50.0, replaced.hotThreshold());
            assertEquals(75.0, replaced.severeThreshold());
        }
    }

    @Test
    void secondsBecomeMilliseconds() {
        BraneTixConfiguration configuration = BraneTixConfiguration.from(Map.of(
                "scanner.cache-ttl-seconds", 7, "activity.redstone-window-seconds", 3,
                "activity.stale-entry-seconds", 1e30));

        assertEquals(7_000L, configuration.cacheTtlMillis());
        assertEquals(3_000L, configuration.activityWindowMillis());
        // 1e30 seconds is too large to convert to milliseconds, so the default of 60 000 ms is
        // used.
        assertEquals(60_000L, configuration.activityStaleEntryMillis());
    }
}
