package dev.branetix.gui;

import dev.branetix.session.BraneTixSession;
import dev.branetix.session.BraneTixSessions;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

/** Opaque capability check for opened inventories; possession of a holder is not authority. */
final class GuiAuthorization {
    private GuiAuthorization() { }

    static Optional<BraneTixSession> openSession(
            BraneTixGuiHolder holder, UUID viewerId, BraneTixSessions sessions) {
        Objects.requireNonNull(holder, "holder");
        Objects.requireNonNull(viewerId, "viewerId");
        Objects.requireNonNull(sessions, "sessions");
        if (!holder.playerId().equals(viewerId)) {
            return Optional.empty();
        }
        return sessions.find(viewerId);
    }
}
