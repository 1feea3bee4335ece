// Stand-in for the dedicated server launcher: boots the mod and runs commands typed on standard input.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server program: boots the mod (configs under {@code run/config}), then ticks the server 20
 * times a second and runs each line read from standard input as a command from the console,
 * printing its feedback. {@code stop}, or the end of the input, ends it.
 */
public final class ServerMain {
    private static final Logger LOGGER = LoggerFactory.getLogger("ServerMain");
    private static final String END = new String("end of input");
    private static final long TICK_NANOS = 50_000_000L;

    private ServerMain() {
    }

    public static void main(String[] args) throws InterruptedException {
        StandInHost.setConfigDirectory(Paths.get("run", "config"));
        MinecraftServer server = StandInHost.boot(false);
        for (ModContainer mod : StandInHost.mods()) {
            LOGGER.info("Loaded mod {} ({} game tests registered)", mod.getModId(), StandInHost.gameTests().size());
        }
        LOGGER.info("Server started with {} mod(s); type commands, 'stop' to end", StandInHost.mods().size());

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> readLines(lines), "Server console");
        reader.setDaemon(true);
        reader.start();

        CommandSourceStack console = server.createCommandSourceStack();
        long next = System.nanoTime();
        while (true) {
            long now = System.nanoTime();
            if (now >= next) {
                long due = next + TICK_NANOS;
                server.tickServer(() -> System.nanoTime() < due);
                // A slow tick does not make the server race to catch up.
                next = Math.max(due, now - 20 * TICK_NANOS);
                continue;
            }
            String line = lines.poll(next - now, TimeUnit.NANOSECONDS);
            if (line == null) continue;
            if (line == END) break;
            String command = line.strip();
            if (command.isEmpty()) continue;
            if (command.equals("stop") || command.equals("/stop")) break;
            server.getCommands().performPrefixedCommand(console, command);
        }
        LOGGER.info("Stopping the server");
        server.stopServer();
        System.out.flush();
        System.exit(0);
    }

    private static void readLines(BlockingQueue<String> lines) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) lines.add(line);
        } catch (IOException e) {
            LOGGER.error("Reading the console failed", e);
        }
        lines.add(END);
    }
}
