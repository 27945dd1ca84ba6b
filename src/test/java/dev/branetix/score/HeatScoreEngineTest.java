/*
 * Checks HeatScoreEngine's arithmetic: each factor adds its weight times its count over its
 * budget, capped at the full weight, and the score is the sum of these shares.
 */
package dev.branetix.score;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.branetix.model.ChunkMetrics;

import org.junit.jupiter.api.Test;

class HeatScoreEngineTest {
    /**
     * Sets only the ChunkMetrics fields these tests vary and leaves the rest at zero.
     */
    private static ChunkMetrics metrics(long entities, long villagers, long items, long orbs, long hoppers,
            long otherBlockEntities, long redstone) {
        return new ChunkMetrics(entities, 0, villagers, 0, 0, items, orbs, hoppers, 0, 0, otherBlockEntities, redstone);
    }

    @Test
    void eachFactorContributesItsWeightTimesItsShareOfTheBudget() {
        HeatScore score = new HeatScoreEngine().score(metrics(24, 6, 10, 4, 15, 10, 20));
        HeatScore.Contributions contributions = score.contributions();

        // 24 entities less 6 villagers, 10 items and 4 orbs leave 4 others: 4 / 80 * 15.
        assertEquals(0.75, contributions.otherEntities(), 1e-9);
        assertEquals(5.0, contributions.villagers(), 1e-9);
        assertEquals(1.0, contributions.droppedItems(), 1e-9);
        assertEquals(0.2, contributions.experienceOrbs(), 1e-9);
        // Hoppers weigh 20 (see the next test), so 15 hoppers giving 10.0 means a budget of 30.
        assertEquals(10.0, contributions.hoppers(), 1e-9);
        assertEquals(3.0, contributions.otherBlockEntities(), 1e-9);
        assertEquals(2.0, contributions.redstoneEvents(), 1e-9);
        // The sum of the seven shares: 0.75 + 5 + 1 + 0.2 + 10 + 3 + 2 = 21.95.
        assertEquals(21.95, score.value(), 1e-9);
        assertEquals(HeatLevel.COOL, score.level());
    }

    @Test
    void aFactorPastItsBudgetGivesItsFullWeightAndAllFactorsPastBudgetGiveOneHundred() {
        HeatScoreEngine engine = new HeatScoreEngine();

        assertEquals(20.0, engine.score(metrics(0, 0, 0, 0, 45, 0, 0)).contributions().hoppers(), 1e-9);
        // Every count is past its budget (1000 entities less 500 of the named kinds still leaves
        // 500 others), so each factor gives its full weight and the default weights add up to 100.
        HeatScore full = engine.score(metrics(1_000, 100, 200, 200, 100, 100, 500));
        assertEquals(100.0, full.value(), 1e-9);
        assertEquals(HeatLevel.SEVERE, full.level());
    }

    @Test
    void aFactorWithZeroWeightOrBudgetIsDisabled() {
        HeatScoreEngine.Profile defaults = HeatScoreEngine.Profile.defaults();
        HeatScoreEngine engine = new HeatScoreEngine(new HeatScoreEngine.Profile(defaults.otherEntities(),
                new HeatScoreEngine.Factor(0.0, 30.0), new HeatScoreEngine.Factor(20.0, 0.0),
                defaults.otherBlockEntities(), defaults.droppedItems(), defaults.experienceOrbs(),
                defaults.redstoneEvents()));

        // All 30 entities are villagers, leaving no other entities; the exact 0.0 asserts show
        // that a zero budget yields zero rather than an infinite or NaN share.
        HeatScore score = engine.score(metrics(30, 30, 0, 0, 30, 0, 0));

        assertEquals(0.0, score.contributions().villagers());
        assertEquals(0.0, score.contributions().hoppers());
        assertEquals(0.0, score.value());
    }
}
