/*
 * Holds per-chunk counts, clamped to zero or more at construction, and derives two aggregates
 * without wrapping around: entities left after subtracting some categories, and the sum of the
 * block-entity counts. Both helpers rely on non-negative inputs, which the compact constructor
 * guarantees.
 */
package dev.branetix.model;

/** Raw, unweighted measurements from one loaded chunk. */
public record ChunkMetrics(
    long totalEntities,
    long livingEntities,
    long villagers,
    long armorStands,
    long minecarts,
    long droppedItems,
    long experienceOrbs,
    long hoppers,
    long furnaces,
    long spawners,
    long otherBlockEntities,
    long redstoneEvents
) {
    /**
     * Negative inputs become zero rather than being rejected, so a count of -3 is stored as 0.
     */
    public ChunkMetrics {
        totalEntities = nonNegative(totalEntities);
        livingEntities = nonNegative(livingEntities);
        villagers = nonNegative(villagers);
        armorStands = nonNegative(armorStands);
        minecarts = nonNegative(minecarts);
        droppedItems = nonNegative(droppedItems);
        experienceOrbs = nonNegative(experienceOrbs);
        hoppers = nonNegative(hoppers);
        furnaces = nonNegative(furnaces);
        spawners = nonNegative(spawners);
        otherBlockEntities = nonNegative(otherBlockEntities);
        redstoneEvents = nonNegative(redstoneEvents);
    }

    public static ChunkMetrics empty() {
        return new ChunkMetrics(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /** Entities other than villagers, dropped items and experience orbs, never below zero. */
    public long scoringOtherEntities() {
        // Each subtraction floors at zero; with total 10, villagers 3, items 4 and orbs 5 the
        // steps give 7, then 3, then 0.
        long remainder = subtractWithoutUnderflow(totalEntities, villagers);
        remainder = subtractWithoutUnderflow(remainder, droppedItems);
        return subtractWithoutUnderflow(remainder, experienceOrbs);
    }

    /** All block entities, including hoppers and furnaces, saturating at {@link Long#MAX_VALUE}. */
    public long totalBlockEntities() {
        long total = saturatingAdd(hoppers, furnaces);
        total = saturatingAdd(total, spawners);
        return saturatingAdd(total, otherBlockEntities);
    }

    private static long nonNegative(long value) {
        return Math.max(0L, value);
    }

    private static long subtractWithoutUnderflow(long value, long amount) {
        return amount >= value ? 0L : value - amount;
    }

    private static long saturatingAdd(long left, long right) {
        // Checks for overflow before adding; with left Long.MAX_VALUE - 1 and right 1 the test 1
        // >= 1 holds and the result is Long.MAX_VALUE. The check holds only because both operands
        // are non-negative.
        return right >= Long.MAX_VALUE - left ? Long.MAX_VALUE : left + right;
    }
}
