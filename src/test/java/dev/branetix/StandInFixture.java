package dev.branetix;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** A stand-in server in a temporary folder with BraneTix loaded from its plugin.yml, ticked by hand. */
public final class StandInFixture {
    public final List<String> output = new ArrayList<>();
    public final StandInServer server;

    public StandInFixture(Path folder) throws Exception {
        this(folder, null);
    }

    /** With a config text, that file is in place before the plug-in is enabled. */
    public StandInFixture(Path folder, String config) throws Exception {
        if (config != null) {
            writeConfig(folder, config);
        }
        server = new StandInServer(folder.toFile(), output::add);
        server.load(new File("target/classes"));
    }

    public static void writeConfig(Path folder, String config) throws Exception {
        Files.createDirectories(folder.resolve("plugins/BraneTix"));
        Files.writeString(folder.resolve("plugins/BraneTix/config.yml"), config);
    }

    /** Runs console lines and returns what they printed. */
    public String run(String... lines) {
        int from = output.size();
        for (String line : lines) {
            server.run(line);
        }
        return String.join("\n", output.subList(from, output.size()));
    }

    /** An op named Alex at world 8 64 8 with the map open and scanned. */
    public void openScannedMap() {
        run("join Alex", "op Alex", "as Alex branetix");
        server.tick(40);
    }

    public static String lastLine(String output) {
        return output.lines().reduce((first, second) -> second).orElse("");
    }

    public String view(String player) {
        return run("view " + player);
    }

    /** The printed line of one slot of the player's open view. */
    public String slot(String player, int slot) {
        String prefix = String.format("  %2d ", slot);
        return view(player).lines().filter(line -> line.startsWith(prefix)).findFirst().orElse("");
    }
}
