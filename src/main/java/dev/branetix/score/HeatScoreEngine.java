/*
 * Turns a chunk's raw counts into a heat score by weighting each count against a budget. Each of
 * the seven measurements is paired with one Factor of the Profile, converted to a capped
 * contribution, and the contributions are summed into a HeatScore whose constructor clamps the
 * total and assigns the band.
 */
package dev.branetix.score;

import dev.branetix.model.ChunkMetrics;

import java.util.Objects;

public final class HeatScoreEngine {
    private final Profile profile;

    public HeatScoreEngine() {
        this(Profile.defaults());
    }

    public HeatScoreEngine(Profile profile) {
        this.profile = Objects.requireNonNull(profile, "profile");
    }

    /**
     * Reads one measurement per factor; other entities come from the scoring-specific count rather
     * than a plain entity count.
     */
    public HeatScore score(ChunkMetrics metrics) {
        Objects.requireNonNull(metrics, "metrics");

        HeatScore.Contributions contributions = new HeatScore.Contributions(
                contribution(metrics.scoringOtherEntities(), profile.otherEntities()),
                contribution(metrics.villagers(), profile.villagers()),
                contribution(metrics.hoppers(), profile.hoppers()),
                contribution(metrics.otherBlockEntities(), profile.otherBlockEntities()),
                contribution(metrics.droppedItems(), profile.droppedItems()),
                contribution(metrics.experienceOrbs(), profile.experienceOrbs()),
                contribution(metrics.redstoneEvents(), profile.redstoneEvents())
        );

        // COOL is only a placeholder, because the HeatScore constructor recomputes the band from
        // the total.
        return new HeatScore(contributions.total(), HeatLevel.COOL, contributions);
    }

    private static double contribution(long measurement, Factor factor) {
        // A zero budget would divide by zero below, and Factor has already mapped negative or
        // non-finite inputs to 0, so both cases yield no contribution.
        if (factor.weight() == 0.0D || factor.budget() == 0.0D) {
            return 0.0D;
        }

        // Negative counts are treated as 0 and the ratio is capped at 1, so a factor never
        // contributes more than its weight: with default villagers (weight 25, budget 30), a count
        // of 15 gives 0.5 * 25 = 12.5.
        double ratio = Math.min(1.0D, Math.max(0L, measurement) / factor.budget());
        double contribution = ratio * factor.weight();
        return Double.isFinite(contribution) ? contribution : 0.0D;
    }

    /**
     * Weight is the most a factor can add; budget is the count at which that maximum is reached.
     */
    public record Factor(double weight, double budget) {
        public Factor {
            weight = finitePositiveOrZero(weight);
            budget = finitePositiveOrZero(budget);
        }

        private static double finitePositiveOrZero(double value) {
            return Double.isFinite(value) && value > 0.0D ? value : 0.0D;
        }
    }

    public record Profile(
            Factor otherEntities,
            Factor villagers,
            Factor hoppers,
            Factor otherBlockEntities,
            Factor droppedItems,
            Factor experienceOrbs,
            Factor redstoneEvents
    ) {
        public Profile {
            Objects.requireNonNull(otherEntities, "otherEntities");
            Objects.requireNonNull(villagers, "villagers");
            Objects.requireNonNull(hoppers, "hoppers");
            Objects.requireNonNull(otherBlockEntities, "otherBlockEntities");
            Objects.requireNonNull(droppedItems, "droppedItems");
            Objects.requireNonNull(experienceOrbs, "experienceOrbs");
            Objects.requireNonNull(redstoneEvents, "redstoneEvents");
        }

        /**
         * The default weights sum to 100, so only a chunk at or over every budget reaches the
         * score ceiling.
         */
        public static Profile defaults() {
            return new Profile(
                    new Factor(15.0D, 80.0D),
                    new Factor(25.0D, 30.0D),
                    new Factor(20.0D, 30.0D),
                    new Factor(15.0D, 50.0D),
                    new Factor(10.0D, 100.0D),
                    new Factor(5.0D, 100.0D),
                    new Factor(10.0D, 100.0D)
            );
        }
    }
}
