/*
 * Checks BraneTixConfiguration.fromStrict, which throws IllegalArgumentException for a bad value
 * where the lenient parser would fall back. The message starts with the offending key, absent keys
 * take the defaults, and heat levels must strictly increase, with absent levels counted at their
 * defaults.
 */
package dev.branetix.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.Test;

class StrictConfigurationTest {
    @Test
    void everyKindOfBadValueIsRejected() {
        // Each entry is tested alone: zero, negative, fractional and text values, seconds too
        // large to fit in milliseconds, a count beyond int range, a zero weight, infinity, NaN and
        // a level over 100.
        Map<String, Object> bad = Map.of(
                "scanner.chunks-per-tick", 0,
                "scanner.max-queued-chunks", -5,
                "scanner.max-cached-samples", 2.5,
                "scanner.gui-refresh-ticks", "fast",
                "scanner.cache-ttl-seconds", 10_000_000_000_000_000L,
                "activity.max-entries", 3_000_000_000L,
                "heat.villagers.weight", 0.0,
                "heat.hoppers.budget", Double.POSITIVE_INFINITY,
                "heat.redstone.weight", Double.NaN,
                "heat.levels.severe", 120);
        bad.forEach((path, value) -> {
            IllegalArgumentException rejected = assertThrows(IllegalArgumentException.class,
                    () -> BraneTixConfiguration.fromStrict(Map.of(path, value)), path);
            // The first word of the message must be the key itself.
            assertEquals(path, rejected.getMessage().split(" ")[0]);
        });
    }

    @Test
    void absentKeysTakeTheDefaults() {
        assertEquals(BraneTixConfiguration.defaults(), BraneTixConfiguration.fromStrict(Map.of()));
        assertEquals(4, BraneTixConfiguration.fromStrict(Map.of("scanner.chunks-per-tick", 4)).chunksPerTick());
    }

    @Test
    void levelsMustStrictlyIncreaseCountingAbsentOnesAtTheirDefaults() {
        // Warm 60 alone exceeds the default hot level of 50. Hot 75 alone equals the default
        // severe level of 75, which is not strictly greater.
        assertThrows(IllegalArgumentException.class,
                () -> BraneTixConfiguration.fromStrict(Map.of("heat.levels.warm", 60)));
        assertThrows(IllegalArgumentException.class,
                () -> BraneTixConfiguration.fromStrict(Map.of("heat.levels.hot", 75)));
        assertEquals(60.0, BraneTixConfiguration.fromStrict(
                Map.of("heat.levels.warm", 60, "heat.levels.hot", 70, "heat.levels.severe", 80)).warmThreshold());
    }
}
