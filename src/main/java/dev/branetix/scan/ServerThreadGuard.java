package dev.branetix.scan;

import java.util.Objects;

import org.bukkit.Server;

/** Throws when the current thread is not the server thread; replaceable in tests. */
@FunctionalInterface
public interface ServerThreadGuard {
    void requireServerThread();

    static ServerThreadGuard bukkit(Server server) {
        Objects.requireNonNull(server, "server");
        // The check runs on each call, not once when the guard is created.
        return () -> {
            if (!server.isPrimaryThread()) {
                throw new IllegalStateException("Chunk scanning is only allowed on the server thread");
            }
        };
    }
}
