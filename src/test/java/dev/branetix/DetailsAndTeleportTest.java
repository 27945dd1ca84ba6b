/*
 * Drives the plug-in through StandInFixture console lines to check the chunk details view and the
 * teleport button. A scanned tile opens details that list every count and score contribution, and
 * slot 18 leads back to the map. Unscanned or unloaded tiles answer with a message instead of
 * opening. Teleport needs its own permission, lands on the nearest dry column and closes the view.
 * It fails when no column qualifies or when the chunk was unloaded. Each test builds a fresh
 * fixture in its own temporary folder.
 */
package dev.branetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J6 chunk details and J7 safe teleport from the stand-in's console lines. */
class DetailsAndTeleportTest {
    /**
     * JUnit gives each test a new empty folder, so plug-in files and config never carry over
     * between tests.
     */
    @TempDir
    Path folder;

    @Test
    void detailsListEveryCountAndContributionAndBackReturnsToTheMap() throws Exception {
        StandInFixture fixture = new StandInFixture(folder);
        // Every spawn lies at block 20,64,4, which falls in chunk 1,0 (20/16 = 1, 4/16 = 0). The
        // four block entities at x 20 to 23 stay in that chunk too. The counts give 3+2+1+4+4+1 =
        // 15 entities, and 6 of them are living: villagers, armor stands and the zombie.
        fixture.run("spawn world villager 20 64 4 3", "spawn world armor_stand 20 64 4 2", "spawn world minecart 20 64 4",
                "spawn world xp_orb 20 64 4 4", "spawn world item 20 64 4 4", "spawn world zombie 20 64 4",
                "block world 20 64 4 furnace", "block world 21 64 4 spawner", "block world 22 64 4 hopper",
                "block world 23 64 4 chest", "redstone world 20 64 4 5");
        fixture.openScannedMap();

        // Alex stands at 8,64,8, in chunk 0,0, which sits at the map's centre slot 22 (row 2 × 9 +
        // column 4). Slot 23, one column east, is therefore chunk 1,0.
        fixture.run("click Alex 23");
        assertTrue(fixture.view("Alex").startsWith("Alex views \"BraneTix — Chunk Details\" (27 slots)"));
        assertEquals("  13 LIME_STAINED_GLASS_PANE \"Chunk 1, 0 — COOL\" | World: world | Chunk X: 1 | Chunk Z: 0"
                + " | Estimated Heat Score: 5.3 / 100 | Total entities: 15 | Living entities: 6 | Villagers: 3"
                + " | Armor stands: 2 | Minecarts: 1 | Dropped items: 4 | Experience orbs: 4 | Total block entities: 4"
                + " | Hoppers: 1 | Furnaces: 1 | Spawners: 1 | Other block entities: 1 | Redstone events: 5"
                + " | — Score contributions — | Other entities: 0.8 | Villagers: 2.5 | Hoppers: 0.7"
                + " | Other block entities: 0.3 | Dropped items: 0.4 | Experience orbs: 0.2 | Redstone: 0.5",
                fixture.slot("Alex", 13));

        // In the 27-slot details view, slot 18 is the first slot of the bottom row; clicking it
        // brings back the heatmap.
        fixture.run("click Alex 18");
        assertTrue(fixture.view("Alex").startsWith("Alex views \"BraneTix — 9×5 Chunk Heatmap\""));
    }

    @Test
    void unscannedAndUnloadedTilesAnswerInsteadOfOpeningDetails() throws Exception {
        StandInFixture fixture = new StandInFixture(folder);
        // No tick has run yet, so no tile has a sample, and clicking one only sends a message; the
        // click is still cancelled.
        fixture.run("join Alex", "op Alex", "as Alex branetix");
        assertEquals("Alex <- No measurement is available for this chunk yet.\nclick Alex 23: cancelled",
                fixture.run("click Alex 23"));

        // Slot 8 is the map's top-right tile, four columns east and two rows north of the centre,
        // so it shows chunk 4,-2. The final assert shows that clicking it does not load that
        // chunk.
        fixture.server.tick(40);
        assertEquals("Alex <- Details are available only for loaded chunks.\nclick Alex 8: cancelled",
                fixture.run("click Alex 8"));
        assertTrue(fixture.view("Alex").startsWith("Alex views \"BraneTix — 9×5 Chunk Heatmap\""));
        assertFalse(fixture.server.getWorld("world").isChunkLoaded(4, -2));
    }

    @Test
    void teleportNeedsPermissionThenLandsOnTheNearestDryColumnAndEndsTheSession() throws Exception {
        StandInFixture fixture = new StandInFixture(folder);
        // The centre column of chunk 1,0 is 16+8, 0+8 = 24,8, and lava is placed there at y 63, so
        // the finder rejects it as liquid. Among the columns at distance 1, offset (-1,0) is
        // generated first and the stable sort keeps it first. That yields column 23,8, with feet
        // at 63+1. The expected log line adds 0.5 to x and z.
        fixture.run("block world 24 63 8 lava", "join Bob", "perm Bob branetix.use", "as Bob branetix");
        fixture.server.tick(40);
        fixture.run("click Bob 23");

        // Slot 26, the last slot of the details view, is the teleport button. Bob holds only
        // branetix.use, so he is refused and the details view stays open.
        assertTrue(fixture.run("click Bob 26").contains("Bob <- You do not have permission to teleport from BraneTix."));
        assertTrue(fixture.view("Bob").startsWith("Bob views \"BraneTix — Chunk Details\""));

        // The permission is granted mid-session, and the same click now teleports.
        assertTrue(fixture.run("perm Bob branetix.teleport", "click Bob 26").startsWith(
                "[INFO] [Server] Bob teleported to world 23.5 64.0 8.5\n"
                        + "Bob <- Teleported to a safe position in the selected chunk."));
        // A successful teleport ends the session, so no view remains open.
        assertEquals("Bob has no open view", fixture.view("Bob"));
    }

    @Test
    void teleportFailsWithoutASafeColumnOrWhenTheChunkWasUnloaded() throws Exception {
        StandInFixture fixture = new StandInFixture(folder);
        // Water is placed at y 64 in all 256 columns of chunk 1,0 (x 16 to 31, z 0 to 15), so no
        // column has a dry solid top and the finder finds nothing.
        for (int column = 0; column < 256; column++) {
            fixture.run("block world " + (16 + column % 16) + " 64 " + column / 16 + " water");
        }
        fixture.openScannedMap();
        fixture.run("click Alex 23");

        assertTrue(fixture.run("click Alex 26").startsWith(
                "Alex <- Teleport failed: no safe solid position was found near the chunk center."));
        // The chunk is unloaded while its details are still open. Teleport then refuses, and the
        // next assert shows it did not load the chunk again.
        assertTrue(fixture.run("unload world 1 0", "click Alex 26").startsWith(
                "Alex <- Teleport failed: the target chunk is not loaded."));
        assertFalse(fixture.server.getWorld("world").isChunkLoaded(1, 0));
    }
}
