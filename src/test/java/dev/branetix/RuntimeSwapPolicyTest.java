/*
 * Specifies RuntimeSwapPolicy.replace through a Runtime that logs each start and close call to a
 * shared event list and can throw from either. On success, the previous runtime is closed before
 * the replacement starts. A supplier that throws leaves the previous runtime untouched. A failure
 * closing the previous runtime or starting the replacement closes the replacement and starts a
 * fresh rollback runtime. If the rollback fails to start too, it is closed and no runtime remains.
 * The failure callback logs "failed to" plus the operation, placing each reported failure in the
 * sequence.
 */
package dev.branetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class RuntimeSwapPolicyTest {
    /**
     * JUnit makes a new test instance for each test method, so the list starts empty in every
     * test.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * An inner class, so each runtime writes into the enclosing test's event list.
     */
    private final class Runtime implements RuntimeSwapPolicy.Lifecycle {
        private final String name;
        private final boolean failStart;
        private final boolean failClose;

        private Runtime(String name, boolean failStart, boolean failClose) {
            this.name = name;
            this.failStart = failStart;
            this.failClose = failClose;
        }

        @Override
        public void start() {
            // The call is logged before any throw, so a failed start still shows in the expected
            // sequence.
            events.add(name + " start");
            if (failStart) {
                throw new IllegalStateException(name + " start");
            }
        }

        @Override
        public void close() {
            events.add(name + " close");
            if (failClose) {
                throw new IllegalStateException(name + " close");
            }
        }
    }

    private RuntimeSwapPolicy.Result<Runtime> replace(Runtime previous, Supplier<Runtime> replacement,
            Supplier<Runtime> rollback) {
        // Each reported failure becomes an event, in order with the lifecycle calls.
        return RuntimeSwapPolicy.replace(previous, replacement, rollback,
                (operation, failure) -> events.add("failed to " + operation));
    }

    @Test
    void successClosesThePreviousBeforeStartingTheReplacement() {
        Runtime replacement = new Runtime("new", false, false);
        RuntimeSwapPolicy.Result<Runtime> result = replace(new Runtime("old", false, false), () -> replacement,
                () -> new Runtime("rollback", false, false));

        assertEquals(RuntimeSwapPolicy.Status.SUCCESS, result.status());
        assertSame(replacement, result.activeRuntime());
        // The order is what matters: the old runtime is closed before the new one starts.
        assertEquals(List.of("old close", "new start"), events);
    }

    @Test
    void aFailedPreparationRetainsThePreviousRuntimeUntouched() {
        Runtime previous = new Runtime("old", false, false);
        RuntimeSwapPolicy.Result<Runtime> result = replace(previous, () -> {
            throw new IllegalArgumentException("bad");
        }, () -> new Runtime("rollback", false, false));

        assertEquals(RuntimeSwapPolicy.Status.PREVIOUS_RETAINED, result.status());
        assertSame(previous, result.activeRuntime());
        // A supplier that throws leads to no close or start call on any runtime.
        assertEquals(List.of("failed to prepare replacement"), events);
    }

    @Test
    void aFailedCloseOrStartRollsBackToAFreshRuntime() {
        Runtime rollback = new Runtime("rollback", false, false);
        RuntimeSwapPolicy.Result<Runtime> closeFailed = replace(new Runtime("old", false, true),
                () -> new Runtime("new", false, false), () -> rollback);
        assertEquals(RuntimeSwapPolicy.Status.ROLLED_BACK, closeFailed.status());
        assertSame(rollback, closeFailed.activeRuntime());
        // The old runtime's close fails, so the replacement is closed without ever having been
        // started, and only then does the rollback start.
        assertEquals(List.of("old close", "failed to close previous runtime", "new close", "rollback start"), events);

        // The list is shared across both cases in this test, so it is cleared in between.
        events.clear();
        RuntimeSwapPolicy.Result<Runtime> startFailed = replace(new Runtime("old", false, false),
                () -> new Runtime("new", true, false), () -> rollback);
        assertEquals(RuntimeSwapPolicy.Status.ROLLED_BACK, startFailed.status());
        assertEquals(List.of("old close", "new start", "failed to activate replacement runtime", "new close",
                "rollback start"), events);
    }

    @Test
    void aFailedRollbackLeavesNoRuntime() {
        RuntimeSwapPolicy.Result<Runtime> result = replace(new Runtime("old", false, false),
                () -> new Runtime("new", true, false), () -> new Runtime("rollback", true, false));

        assertEquals(RuntimeSwapPolicy.Status.UNAVAILABLE, result.status());
        assertNull(result.activeRuntime());
        // The rollback fails to start and is closed as well, and the result carries a null
        // runtime.
        assertEquals(List.of("old close", "new start", "failed to activate replacement runtime", "new close",
                "rollback start", "failed to activate rollback runtime", "rollback close"), events);
    }
}
