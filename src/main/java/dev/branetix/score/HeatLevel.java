/*
 * Sorts a heat score into one of four bands, testing thresholds from highest down, so a score of
 * 60 lands in HOT.
 */
package dev.branetix.score;

public enum HeatLevel {
    COOL,
    WARM,
    HOT,
    SEVERE;

    public static HeatLevel fromScore(double score) {
        // NaN and non-positive scores fall straight to the lowest band.
        if (Double.isNaN(score) || score <= 0.0D) {
            return COOL;
        }

        if (score >= 75.0D) {
            return SEVERE;
        }
        if (score >= 50.0D) {
            return HOT;
        }
        if (score >= 25.0D) {
            return WARM;
        }
        return COOL;
    }
}
