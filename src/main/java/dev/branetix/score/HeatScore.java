/*
 * Holds a chunk's heat score from 0 to 100, its band and the per-source parts it was summed from.
 * The canonical constructors clamp every input, so any instance holds a finite score whose band
 * matches its value, whatever the caller passed.
 */
package dev.branetix.score;

import java.util.Objects;

public record HeatScore(double value, HeatLevel level, HeatScore.Contributions contributions) {
    /**
     * The level argument is discarded and rederived from the clamped value, so a caller cannot
     * build a score whose band disagrees with its number.
     */
    public HeatScore {
        value = finiteScore(value);
        level = HeatLevel.fromScore(value);
        contributions = Objects.requireNonNull(contributions, "contributions");
    }

    public static HeatScore zero() {
        return new HeatScore(0.0D, HeatLevel.COOL, Contributions.zero());
    }

    /**
     * NaN and non-positive values become 0, and anything above 100, including positive infinity,
     * is capped at 100.
     */
    private static double finiteScore(double value) {
        if (Double.isNaN(value) || value <= 0.0D) {
            return 0.0D;
        }
        return Math.min(100.0D, value);
    }

    public record Contributions(
            double otherEntities,
            double villagers,
            double hoppers,
            double otherBlockEntities,
            double droppedItems,
            double experienceOrbs,
            double redstoneEvents
    ) {
        public Contributions {
            otherEntities = finiteContribution(otherEntities);
            villagers = finiteContribution(villagers);
            hoppers = finiteContribution(hoppers);
            otherBlockEntities = finiteContribution(otherBlockEntities);
            droppedItems = finiteContribution(droppedItems);
            experienceOrbs = finiteContribution(experienceOrbs);
            redstoneEvents = finiteContribution(redstoneEvents);
        }

        public static Contributions zero() {
            return new Contributions(0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        /**
         * Adds the seven parts in a fixed order, stopping at the 100 ceiling rather than letting
         * the sum grow past it.
         */
        public double total() {
            double total = 0.0D;
            total = addSaturated(total, otherEntities);
            total = addSaturated(total, villagers);
            total = addSaturated(total, hoppers);
            total = addSaturated(total, otherBlockEntities);
            total = addSaturated(total, droppedItems);
            total = addSaturated(total, experienceOrbs);
            total = addSaturated(total, redstoneEvents);
            return total;
        }

        /**
         * Infinities, NaN and non-positive parts become 0; there is no upper cap here, since the
         * ceiling applies only when summing.
         */
        private static double finiteContribution(double value) {
            if (!Double.isFinite(value) || value <= 0.0D) {
                return 0.0D;
            }
            return value;
        }

        private static double addSaturated(double total, double contribution) {
            // Compares against the remaining headroom instead of adding first, so with total 90
            // and contribution 15 the test 15 >= 10 returns exactly 100.
            if (contribution >= 100.0D - total) {
                return 100.0D;
            }
            return total + contribution;
        }
    }
}
