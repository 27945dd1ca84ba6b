/*
 * Replaces a running lifecycle object in a fixed order: build the replacement, close the previous
 * object, then start the replacement. If a step fails after the close, it builds and starts a
 * rollback object instead. The returned Result carries a status and the object that is now active,
 * which is null only for UNAVAILABLE. Runtime exceptions from the steps are reported through the
 * caller's logger instead of being thrown.
 */
package dev.branetix;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * Runtime handoff that falls back to a rollback runtime on failure.
 */
final class RuntimeSwapPolicy {
    private RuntimeSwapPolicy() {
    }

    static <T extends Lifecycle> Result<T> replace(
            T previous,
            Supplier<T> replacementFactory,
            Supplier<T> rollbackFactory,
            FailureLogger logger) {
        Objects.requireNonNull(previous, "previous");
        Objects.requireNonNull(replacementFactory, "replacementFactory");
        Objects.requireNonNull(rollbackFactory, "rollbackFactory");
        Objects.requireNonNull(logger, "logger");

        final T replacement;
        try {
            replacement = Objects.requireNonNull(replacementFactory.get(), "replacement runtime");
        } catch (RuntimeException failure) {
            // Preparation failed before the previous runtime was touched.
            logger.log("prepare replacement", failure);
            return new Result<>(Status.PREVIOUS_RETAINED, previous);
        }

        try {
            // Once close has been attempted, the previous object is never returned again, even if
            // close threw, so every later failure path ends in rollback or UNAVAILABLE.
            previous.close();
        } catch (RuntimeException failure) {
            logger.log("close previous runtime", failure);
            // Do not start the dormant replacement while old resources remain unverified.
            closeSafely(replacement, "clean replacement runtime", logger);
            return rollback(rollbackFactory, logger);
        }

        try {
            replacement.start();
            return new Result<>(Status.SUCCESS, replacement);
        } catch (RuntimeException failure) {
            logger.log("activate replacement runtime", failure);
            // The replacement is closed again before the rollback starts, so nothing it acquired
            // stays active beside the rollback.
            closeSafely(replacement, "clean replacement runtime", logger);
            return rollback(rollbackFactory, logger);
        }
    }

    private static <T extends Lifecycle> Result<T> rollback(
            Supplier<T> rollbackFactory, FailureLogger logger) {
        final T rollback;
        try {
            rollback = Objects.requireNonNull(rollbackFactory.get(), "rollback runtime");
        } catch (RuntimeException failure) {
            logger.log("prepare rollback runtime", failure);
            // Both UNAVAILABLE paths return null, which the Result constructor accepts only for
            // that status.
            return new Result<>(Status.UNAVAILABLE, null);
        }
        try {
            rollback.start();
            return new Result<>(Status.ROLLED_BACK, rollback);
        } catch (RuntimeException failure) {
            logger.log("activate rollback runtime", failure);
            closeSafely(rollback, "clean rollback runtime", logger);
            return new Result<>(Status.UNAVAILABLE, null);
        }
    }

    /**
     * Logs a close failure instead of throwing, so the caller still reaches the rollback or its
     * result.
     */
    private static void closeSafely(Lifecycle runtime, String operation, FailureLogger logger) {
        try {
            runtime.close();
        } catch (RuntimeException failure) {
            logger.log(operation, failure);
        }
    }

    interface Lifecycle {
        void start();

        void close();
    }

    /**
     * SUCCESS means the replacement is active, PREVIOUS_RETAINED the untouched old object,
     * ROLLED_BACK a freshly built rollback object, and UNAVAILABLE nothing at all.
     */
    enum Status {
        SUCCESS,
        PREVIOUS_RETAINED,
        ROLLED_BACK,
        UNAVAILABLE
    }

    record Result<T>(Status status, T activeRuntime) {
        /**
         * Requires a non-null runtime for every status except UNAVAILABLE, so callers may use
         * activeRuntime directly for the other three statuses.
         */
        Result {
            Objects.requireNonNull(status, "status");
            if (status != Status.UNAVAILABLE) {
                Objects.requireNonNull(activeRuntime, "activeRuntime");
            }
        }
    }

    @FunctionalInterface
    interface FailureLogger {
        void log(String operation, RuntimeException failure);
    }
}
