package dev.branetix.gui;

import dev.branetix.model.ChunkKey;
import dev.branetix.session.BraneTixSession;
import dev.branetix.session.BraneTixSessions;

import java.util.Objects;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.bukkit.inventory.InventoryHolder;

/** Capability-checked refresh dispatch used by the scheduled refresh task. */
final class GuiRefreshPolicy {
    private GuiRefreshPolicy() { }

    static boolean refresh(
            InventoryHolder holder,
            UUID viewerId,
            BraneTixSessions sessions,
            Consumer<BraneTixSession> renderMain,
            BiConsumer<BraneTixSession, ChunkKey> renderDetail) {
        Objects.requireNonNull(viewerId, "viewerId");
        Objects.requireNonNull(sessions, "sessions");
        Objects.requireNonNull(renderMain, "renderMain");
        Objects.requireNonNull(renderDetail, "renderDetail");
        if (!(holder instanceof BraneTixGuiHolder braneTixHolder)) {
            return false;
        }
        BraneTixSession session = GuiAuthorization.openSession(braneTixHolder, viewerId, sessions).orElse(null);
        if (session == null) {
            return false;
        }
        if (holder instanceof MainGuiHolder) {
            renderMain.accept(session);
            return true;
        }
        if (holder instanceof DetailGuiHolder detail) {
            renderDetail.accept(session, detail.chunkKey());
            return true;
        }
        return false;
    }
}
