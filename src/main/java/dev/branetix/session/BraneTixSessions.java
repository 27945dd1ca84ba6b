/*
 * Keeps at most one view session per player, keyed by player id. Opening a session for a player
 * who already has one replaces it.
 */
package dev.branetix.session;

import dev.branetix.model.ChunkKey;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

public final class BraneTixSessions {
    /**
     * Insertion order is kept; replacing a player's session leaves that key in its original
     * position.
     */
    private final Map<UUID, BraneTixSession> sessions = new LinkedHashMap<>();

    public BraneTixSession open(UUID playerId, ChunkKey center) {
        BraneTixSession session = new BraneTixSession(playerId, center);
        // The session constructor has already rejected a null id, so this check only guards the
        // map key.
        sessions.put(Objects.requireNonNull(playerId, "playerId"), session);
        return session;
    }

    public Optional<BraneTixSession> find(UUID playerId) {
        return Optional.ofNullable(sessions.get(Objects.requireNonNull(playerId, "playerId")));
    }

    public void remove(UUID playerId) {
        sessions.remove(Objects.requireNonNull(playerId, "playerId"));
    }

    public boolean hasActiveSessions() {
        return !sessions.isEmpty();
    }

    public int size() {
        return sessions.size();
    }

    public void clear() {
        sessions.clear();
    }
}
