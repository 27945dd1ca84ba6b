/*
 * Checks the 9×5 heatmap view through console lines. Scanning advances by a per-tick budget, and
 * its numbers show in status slot 45. Tile colours and texts follow the heat levels, including
 * levels read from a config file. The bottom-row controls refresh the map, print the legend,
 * recentre it and close it. Redstone events and new samples reach open views on the refresh
 * period, and every click or drag is cancelled. Closing the view, quitting or changing world ends
 * the session, so scanning stops until the map is opened again.
 */
package dev.branetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J3, J4, J5, J8, J9, J10 and J11 from the stand-in's console lines. */
class HeatmapJobsTest {
    /**
     * These are the two lines that a click on slot 49 prints.
     */
    private static final String LEGEND = "Alex <- BraneTix estimates heuristic load; it does not measure per-chunk CPU time.\n"
            + "Alex <- Green COOL · Yellow WARM · Orange HOT · Red SEVERE · Gray UNLOADED · Light gray SCANNING";

    @TempDir
    Path folder;

    @Test
    void scanningSamplesTheBudgetPerTickAndScoresWhatIsInTheChunk() throws Exception {
        StandInFixture fixture = new StandInFixture(folder);
        fixture.run("spawn world villager 20 64 4 30", "join Alex", "op Alex", "as Alex branetix");
        fixture.server.tick(10);
        // With the default budget of 2 chunks per tick, 10 ticks cache 20 chunks and leave 25 of
        // the 45 tiles queued.
        assertTrue(fixture.slot("Alex", 45).contains("Cached chunks: 20 | Queued scans: 25"));
        // Slot 44 is the bottom-right tile, four columns east and two rows south of chunk 0,0, so
        // it shows chunk 4,2; it stays light gray until its scan arrives.
        assertTrue(fixture.slot("Alex", 44).contains("LIGHT_GRAY_STAINED_GLASS_PANE \"Chunk 4, 2\" | No measurement"));
        fixture.server.tick(30);
        // After 40 ticks every tile is scanned. The 30 villagers score 25.0, which reaches the
        // default warm level of 25 (levels 25, 50, 75).
        assertTrue(fixture.slot("Alex", 23).contains("YELLOW_STAINED_GLASS_PANE \"Chunk 1, 0 — WARM\""
                + " | Estimated Heat Score: 25.0 / 100 | Entities: 30 (villagers 30)"));

        // Each i puts a chest at y 65 in a column of chunk 1,0 (x = 16 + i % 16, z = i / 16, so z
        // runs 0 to 3). The first 30 columns also get a hopper at y 64, giving 50 + 30 = 80 block
        // entities.
        for (int i = 0; i < 50; i++) {
            fixture.run("block world " + (16 + i % 16) + " 65 " + i / 16 + " chest");
            if (i < 30) {
                fixture.run("block world " + (16 + i % 16) + " 64 " + i / 16 + " hopper");
            }
        }
        fixture.run("click Alex 47");
        fixture.server.tick(30);
        String tile = fixture.slot("Alex", 23);
        assertTrue(tile.contains("ORANGE_STAINED_GLASS_PANE \"Chunk 1, 0 — HOT\""), tile);
        assertTrue(tile.contains("Hoppers: 30 | Block entities: 80"), tile);
        // Slot 26 is row 2, column 8, which is chunk 4,0. It reads UNLOADED, and the assert
        // confirms the scan left it unloaded.
        assertTrue(fixture.slot("Alex", 26).contains("\"Chunk 4, 0 — UNLOADED\""));
        assertFalse(fixture.server.getWorld("world").isChunkLoaded(4, 0));
    }

    @Test
    void scanBudgetAndHeatLevelsComeFromTheConfigFile() throws Exception {
        // With a budget of 3, 10 ticks cache 30 chunks and leave 15 queued. The same 25.0 score
        // now passes hot at 20 but not severe at 30.
        StandInFixture fixture = new StandInFixture(folder,
                "scanner:\n  chunks-per-tick: 3\nheat:\n  levels:\n    warm: 10\n    hot: 20\n    severe: 30\n");
        fixture.run("spawn world villager 20 64 4 30", "join Alex", "op Alex", "as Alex branetix");
        fixture.server.tick(10);

        assertTrue(fixture.slot("Alex", 45).contains("Cached chunks: 30 | Queued scans: 15"));
        assertTrue(fixture.slot("Alex", 23).contains("\"Chunk 1, 0 — HOT\""));
    }

    @Test
    void statusItemShowsTheServerAndScannerNumbers() throws Exception {
        StandInFixture fixture = new StandInFixture(folder);
        fixture.run("join Bob");
        // Bob's join makes two online players, and 40 ticks are enough to cache all 45 tiles.
        fixture.openScannedMap();

        String status = fixture.slot("Alex", 45);
        assertTrue(status.startsWith("  45 COMPARATOR \"BraneTix Status\" | TPS: 20.0 | MSPT: "), status);
        assertTrue(status.contains(" | Online players: 2 | Cached chunks: 45 | Queued scans: 0 |"), status);
    }

    @Test
    void controlsRefreshShowTheLegendRecenterAndClose() throws Exception {
        StandInFixture fixture = new StandInFixture(folder);
        fixture.openScannedMap();

        fixture.run("click Alex 47");
        assertTrue(fixture.slot("Alex", 45).contains("Queued scans: 45"));
        // The legend is sent only as chat lines; the click itself is still cancelled.
        assertEquals(LEGEND + "\nclick Alex 49: cancelled", fixture.run("click Alex 49"));

        // Block 40,64,8 lies in chunk 2,0. Recentring with slot 51 puts that chunk in centre slot
        // 22 with the ▶ marker, and slot 18, four columns west, becomes chunk -2,0.
        fixture.run("move Alex 40 64 8", "click Alex 51");
        assertTrue(fixture.slot("Alex", 22).contains("\"▶ Chunk 2, 0 —"));
        assertTrue(fixture.slot("Alex", 18).contains("\"Chunk -2, 0 —"));

        fixture.run("click Alex 53");
        assertEquals("Alex has no open view", fixture.view("Alex"));
    }

    @Test
    void redstoneEventsCountInTheChunkAndTheScore() throws Exception {
        StandInFixture fixture = new StandInFixture(folder);
        fixture.openScannedMap();

        // The 60 redstone events in chunk 1,0 score 6.0 on their own, since the chunk holds no
        // entities or block entities.
        fixture.run("redstone world 20 64 4 60", "click Alex 47");
        fixture.server.tick(30);

        assertTrue(fixture.slot("Alex", 23).contains("Estimated Heat Score: 6.0 / 100 | Entities: 0 (villagers 0)"
                + " | Hoppers: 0 | Block entities: 0 | Redstone events: 60"));
    }

    @Test
    void openViewsPickUpNewSamplesOnTheRefreshPeriod() throws Exception {
        StandInFixture fixture = new StandInFixture(folder);
        fixture.openScannedMap();

        fixture.run("spawn world villager 20 64 4 30", "click Alex 47");
        // Right after the refresh, the tile still shows the old sample until its rescan lands.
        assertTrue(fixture.slot("Alex", 23).contains("— COOL"));
        fixture.server.tick(30);
        assertTrue(fixture.slot("Alex", 23).contains("— WARM"));

        // The details view at first shows the sample taken before the 50 items were spawned.
        // Within 10 ticks, the default GUI refresh, it shows them.
        fixture.run("click Alex 23", "spawn world item 20 64 4 50", "click Alex 22");
        assertTrue(fixture.slot("Alex", 13).contains("| Dropped items: 0 |"));
        fixture.server.tick(10);
        assertTrue(fixture.slot("Alex", 13).contains("| Dropped items: 50 |"));
    }

    @Test
    void everyClickAndDragOnAViewIsCancelledAndNothingMoves() throws Exception {
        StandInFixture fixture = new StandInFixture(folder);
        fixture.openScannedMap();
        String before = fixture.view("Alex");

        // Slot 60 is outside the 54-slot view, yet clicks there are cancelled too. Neither
        // shift-clicks nor the drag change what the view shows.
        assertEquals("click Alex 46: cancelled\nclick Alex 48: cancelled\nclick Alex 60: cancelled\n"
                        + "click Alex 60: cancelled\ndrag Alex [1, 60]: cancelled",
                fixture.run("click Alex 46", "click Alex 48 shift", "click Alex 60", "click Alex 60 shift",
                        "drag Alex 1 60"));
        assertEquals(before, fixture.view("Alex"));
    }

    @Test
    void closeQuitAndWorldChangeEndTheSessionSoScanningStops() throws Exception {
        // Each pair holds the line that ends the session and the lines that bring Alex back to the
        // same state afterwards.
        assertSessionEnds(new String[] {"close Alex"}, new String[] {});
        assertSessionEnds(new String[] {"quit Alex"}, new String[] {"join Alex", "op Alex"});
        assertSessionEnds(new String[] {"tp Alex world_nether 8 64 8"}, new String[] {"tp Alex world 8 64 8"});
    }

    private void assertSessionEnds(String[] ending, String[] back) throws Exception {
        // The test method shares one temporary folder, so each case gets its own subfolder named
        // after its ending line.
        StandInFixture fixture = new StandInFixture(folder.resolve(ending[0]));
        fixture.run("join Alex", "op Alex", "as Alex branetix");
        fixture.server.tick(5);
        fixture.run(ending);
        fixture.server.tick(40);
        fixture.run(back);
        assertEquals("Alex has no open view", fixture.view("Alex"));

        fixture.run("as Alex branetix");
        // Five ticks at 2 chunks per tick cached 10 chunks. The count is still 10 after 40 more
        // ticks, which shows scanning stopped once the session ended.
        assertTrue(fixture.slot("Alex", 45).contains("Cached chunks: 10 |"), ending[0]);
    }

    @Test
    void inPluginNavigationKeepsTheSession() throws Exception {
        StandInFixture fixture = new StandInFixture(folder);
        fixture.openScannedMap();

        // Moving from map to details, back, recentring and reopening all stay inside one session,
        // so the legend button still answers afterwards.
        fixture.run("click Alex 22", "click Alex 18", "click Alex 51", "as Alex branetix");

        assertTrue(fixture.view("Alex").startsWith("Alex views \"BraneTix — 9×5 Chunk Heatmap\""));
        assertEquals(LEGEND + "\nclick Alex 49: cancelled", fixture.run("click Alex 49"));
    }
}
