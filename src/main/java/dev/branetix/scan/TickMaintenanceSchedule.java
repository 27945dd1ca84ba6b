/*
 * Counts calls to due() and returns true on every intervalTicks-th call, then resets the count;
 * with 100, calls 1 to 99 return false and call 100 returns true.
 */
package dev.branetix.scan;

/** Reports maintenance as due once in each fixed interval of ticks. */
final class TickMaintenanceSchedule {
    static final int DEFAULT_INTERVAL_TICKS = 100;

    private final int intervalTicks;
    private int elapsedTicks;

    TickMaintenanceSchedule(int intervalTicks) {
        if (intervalTicks <= 0) {
            throw new IllegalArgumentException("intervalTicks must be positive");
        }
        this.intervalTicks = intervalTicks;
    }

    boolean due() {
        elapsedTicks++;
        if (elapsedTicks < intervalTicks) {
            return false;
        }
        elapsedTicks = 0;
        return true;
    }
}
