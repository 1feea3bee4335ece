// Stand-in for Minecraft's game-test runner: runs registered tests one at a time, each in its own area of the overworld.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

/** Runs tests one at a time, test i at (i * SPACING, 0, 0), ticking the server until each passes, fails or times out. */
public final class GameTestRunner {
    private static final int SPACING = 1024;

    private GameTestRunner() {
    }

    /** The outcome of one test. */
    public record Result(Identifier id, boolean passed, String message) {
        @Override
        public String toString() {
            return id + " " + (passed ? "PASS" : "FAIL: " + message);
        }
    }

    /** Runs every test in order, handing each result to {@code listener} as it comes. */
    public static List<Result> runAll(MinecraftServer server, Map<Identifier, GameTestInstance> tests, Consumer<Result> listener) {
        List<Result> results = new ArrayList<>();
        for (Map.Entry<Identifier, GameTestInstance> entry : tests.entrySet()) {
            BlockPos origin = new BlockPos((results.size() + 1) * SPACING, 0, 0);
            GameTestInfo info = run(server, entry.getValue(), origin);
            Result result = new Result(entry.getKey(), info.passed, info.message);
            results.add(result);
            listener.accept(result);
        }
        return results;
    }

    private static GameTestInfo run(MinecraftServer server, GameTestInstance test, BlockPos origin) {
        TestData<Holder<TestEnvironmentDefinition>> data = test.info();
        ServerLevel level = server.overworld();
        GameTestInfo info = new GameTestInfo(level, origin, data.maxTicks());
        String template = "data/" + data.structure().getNamespace() + "/structure/" + data.structure().getPath() + ".nbt";
        if (GameTestRunner.class.getClassLoader().getResource(template) == null) {
            info.fail("Missing structure template " + data.structure() + " (" + template + ")");
            return info;
        }
        TestEnvironmentDefinition environment = data.environment().value();
        try {
            // The chunks around the test area are loaded, as on the real test server.
            for (int cx = (origin.getX() >> 4) - 1; cx <= (origin.getX() >> 4) + 2; cx++)
                for (int cz = -1; cz <= 2; cz++) level.getChunk(cx, cz);
            environment.setup(level);
            for (int i = 0; i < data.setupTicks(); i++) server.tickServer(() -> true);
            if (runStep(info, () -> test.run(new GameTestHelper(info)))) info.stepSequences();
            while (!info.done) {
                server.tickServer(() -> true);
                info.tick++;
                info.stepSequences();
                info.checkTimeout();
            }
            environment.teardown(level);
        } catch (RuntimeException | Error e) {
            info.fail("Crashed: " + describe(e));
        } finally {
            for (Entity entity : info.spawned) entity.discard();
            for (ChunkPos chunk : level.loadedChunks()) {
                if (Math.abs(chunk.x() * 16 + 8 - origin.getX()) < SPACING / 2) level.unloadChunk(chunk.x(), chunk.z());
            }
        }
        return info;
    }

    /** Runs a step of the test; an exception fails it. Returns whether the step completed. */
    static boolean runStep(GameTestInfo info, Runnable step) {
        try {
            step.run();
            return true;
        } catch (RuntimeException | Error e) {
            info.fail(describe(e));
            return false;
        }
    }

    /** A failure's message: the assertion's text, or the exception and where it came from. */
    static String describe(Throwable e) {
        if (e instanceof GameTestAssertException) return e.getMessage();
        StringBuilder out = new StringBuilder(e.toString());
        for (StackTraceElement frame : e.getStackTrace()) {
            if (frame.getClassName().startsWith("net.torrorel.")) return out.append(" at ").append(frame).toString();
        }
        StackTraceElement[] trace = e.getStackTrace();
        return trace.length == 0 ? out.toString() : out.append(" at ").append(trace[0]).toString();
    }
}
