/*
 * Checks reload, tab completion and shutdown through console lines. A good file swaps in the new
 * scan budget and closes open views. A file that fails parsing or validation logs a severe line,
 * answers with the failure text and leaves the running scanner as it was. An invalid value at
 * startup aborts the enable. Tab completion offers reload only to reload-permitted senders, and
 * stopping the server closes views and logs that everything was cleared.
 */
package dev.branetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J12 reload, J13 tab completion, J14 disable and J1's strict validation, from the stand-in's console. */
class ReloadTabAndDisableTest {
    /**
     * This is the last console line expected after each failing reload.
     */
    private static final String FAILED =
            "CONSOLE <- BraneTix reload failed; the previous configuration remains active. Check the server log.";

    @TempDir
    Path folder;

    @Test
    void reloadSwapsInTheNewBudgetAndResetsOpenViews() throws Exception {
        StandInFixture fixture = new StandInFixture(folder);
        fixture.openScannedMap();
        Path config = folder.resolve("plugins/BraneTix/config.yml");
        // The test relies on the config file written at first enable containing "chunks-per-tick:
        // 2", so the replace turns it into 4.
        Files.writeString(config, Files.readString(config).replace("chunks-per-tick: 2", "chunks-per-tick: 4"));

        String output = fixture.run("branetix reload");
        assertTrue(output.contains("[INFO] [BraneTix] BraneTix configuration reloaded (scan budget: 4 chunks/tick;"
                + " GUI refresh: 10 ticks; cache TTL: 5000 ms)."), output);
        // The log line and the sender's reply word the same numbers differently; lastLine picks
        // out the reply.
        assertEquals("CONSOLE <- BraneTix configuration reloaded (scan budget: 4 chunks/tick, GUI refresh: 10 ticks)."
                + " Open views were reset.", StandInFixture.lastLine(output));
        assertEquals("Alex has no open view", fixture.view("Alex"));

        fixture.run("as Alex branetix");
        fixture.server.tick(10);
        // At 4 chunks per tick, 10 ticks cache 40 of the 45 tiles and leave 5 queued.
        assertTrue(fixture.slot("Alex", 45).contains("Cached chunks: 40 | Queued scans: 5"));
    }

    @Test
    void aFileThatFailsParsingOrValidationKeepsTheRunningRuntime() throws Exception {
        StandInFixture fixture = new StandInFixture(folder);
        fixture.run("join Alex", "op Alex", "join Bob", "perm Bob branetix.use");
        // The three files hold a zero budget, a warm level of 60 above the default hot level of
        // 50, and YAML that cannot be parsed.
        for (String bad : new String[] {"scanner:\n  chunks-per-tick: 0\n", "heat:\n  levels:\n    warm: 60\n", "scanner: ["}) {
            StandInFixture.writeConfig(folder, bad);
            String output = fixture.run("branetix reload");
            assertTrue(output.startsWith("[SEVERE] [BraneTix] BraneTix configuration reload failed; the current runtime was kept."));
            assertEquals(FAILED, StandInFixture.lastLine(output), bad);
        }

        // Bob holds only branetix.use, so he is refused before any reload runs.
        assertEquals("Bob <- You do not have permission to reload BraneTix.", fixture.run("as Bob branetix reload"));
        fixture.run("as Alex branetix");
        fixture.server.tick(10);
        // The old budget of 2 is still running, so 10 ticks cache 20 chunks, as before the failed
        // reloads.
        assertTrue(fixture.slot("Alex", 45).contains("Cached chunks: 20 | Queued scans: 25"));
    }

    @Test
    void aValueThatFailsValidationAbortsTheEnable() throws Exception {
        // The file is in place before enable, so validation fails during startup and the server
        // logs the enable error with the key that was rejected.
        StandInFixture fixture = new StandInFixture(folder, "heat:\n  hoppers:\n    weight: 0\n");

        String output = String.join("\n", fixture.output);
        assertTrue(output.contains("Error occurred while enabling BraneTix"));
        assertTrue(output.contains("heat.hoppers.weight must be a positive finite number"));
    }

    @Test
    void tabCompletionOffersReloadOnlyToThoseWhoMayReload() throws Exception {
        StandInFixture fixture = new StandInFixture(folder);
        fixture.run("join Alex", "op Alex", "join Bob", "perm Bob branetix.use");

        assertEquals("Completions: [reload]", fixture.run("tab Alex branetix"));
        assertEquals("Completions: [reload]", fixture.run("tab Alex branetix rel"));
        // Alex may reload, but "x" is not a prefix of "reload"; Bob, lacking the permission, gets
        // nothing even with no text typed.
        assertEquals("Completions: []", fixture.run("tab Alex branetix x"));
        assertEquals("Completions: []", fixture.run("tab Bob branetix"));
    }

    @Test
    void stopClosesOpenViewsAndClearsEverything() throws Exception {
        StandInFixture fixture = new StandInFixture(folder);
        fixture.openScannedMap();

        fixture.server.stop();

        assertEquals("Alex has no open view", fixture.view("Alex"));
        // The output list must hold this exact line, not just a line containing it.
        assertTrue(fixture.output.contains("[INFO] [BraneTix] BraneTix disabled; scanner tasks, queues, activity data,"
                + " and GUI sessions were cleared."));
    }
}
