package dev.branetix.gui;

import dev.branetix.session.BraneTixSessions;

import java.util.Objects;
import java.util.UUID;

/** Plain lifecycle policy that ends a session and closes an open BraneTix view. */
final class GuiSessionLifecycle {
    private final BraneTixSessions sessions;

    GuiSessionLifecycle(BraneTixSessions sessions) {
        this.sessions = Objects.requireNonNull(sessions, "sessions");
    }

    void end(UUID playerId, boolean braneTixViewOpen, Runnable closeView) {
        sessions.remove(Objects.requireNonNull(playerId, "playerId"));
        Objects.requireNonNull(closeView, "closeView");
        if (braneTixViewOpen) {
            closeView.run();
        }
    }
}
