// Stand-in host's console: ticks the stand-in server 20 times a second and plays standard input's lines between ticks.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class Console {
    private static final long TICK_NANOS = 50_000_000L;

    private Console() {
    }

    /** Arguments: the plug-in jars to load. End of input stops the server as `stop` does. */
    public static void main(String[] args) throws Exception {
        PrintStream stdout = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        System.setOut(stdout);
        StandInServer server = new StandInServer(new File("."), stdout::println);
        for (String plugin : args) {
            server.load(new File(plugin));
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException exception) {
                stdout.println("Console input failed: " + exception);
            }
            lines.add("stop");
        }, "console-reader");
        reader.setDaemon(true);
        reader.start();
        long ticks = 0;
        long heldUntil = 0;
        while (true) {
            long start = System.nanoTime();
            // Lines queue up while a `wait N` hold lasts. A Paper console has no such command;
            // here it keeps later lines back until N more ticks have run.
            while (ticks >= heldUntil && !lines.isEmpty()) {
                String line = lines.poll().trim();
                stdout.println("> " + line);
                if (line.equals("stop")) {
                    server.stop();
                    System.exit(0);
                } else if (line.matches("wait \\d+")) {
                    heldUntil = ticks + Long.parseLong(line.substring(5));
                } else {
                    server.run(line);
                }
            }
            server.tick();
            ticks++;
            long left = TICK_NANOS - (System.nanoTime() - start);
            if (left > 0) {
                Thread.sleep(left / 1_000_000L, (int) (left % 1_000_000L));
            }
        }
    }
}
