// Stand-in for the dedicated server launcher: boots the mod and runs commands typed on standard input.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The server program: boots, ticks 20 times a second, runs each input line as a console command; {@code stop} or end of input ends it. */
public final class ServerMain {
    private static final Logger LOGGER = LoggerFactory.getLogger("ServerMain");
    private static final long TICK = 50_000_000L;

    private ServerMain() {
    }

    public static void main(String[] args) throws InterruptedException {
        MinecraftServer server = StandInHost.boot(false);
        LOGGER.info("Server started; type commands, 'stop' to end");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                LOGGER.error("Reading the console failed", e);
            }
            // End of input or a read error stops the server; Minecraft's dedicated server keeps
            // running when its console input ends.
            lines.add("stop");
        }, "Server console");
        reader.setDaemon(true);
        reader.start();

        CommandSourceStack console = server.createCommandSourceStack();
        long next = System.nanoTime();
        while (true) {
            long now = System.nanoTime();
            if (now >= next) {
                long due = next + TICK;
                server.tickServer(() -> System.nanoTime() < due);
                // After a stall about 20 missed ticks at most run back to back, without
                // Minecraft's overload warning.
                next = Math.max(due, now - 20 * TICK);
                continue;
            }
            String line = lines.poll(next - now, TimeUnit.NANOSECONDS);
            if (line == null || line.isBlank()) continue;
            String command = line.strip();
            if (command.equals("stop") || command.equals("/stop")) break;
            server.getCommands().performPrefixedCommand(console, command);
        }
        LOGGER.info("Stopping the server");
        server.stopServer();
        System.out.flush();
        System.exit(0);
    }
}
