// Stand-in for Minecraft's game-test runner: runs registered tests one at a time, each in its own area of the overworld.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

/**
 * Runs game tests one after another. Test {@code i} stands at {@code (i + 1) * SPACING, 0, 0} in
 * the overworld; its structure template must exist in the data on the classpath. After the
 * environment's setup and the setup ticks the test body runs; then the server ticks until the test
 * passes, fails or exceeds its {@code maxTicks}; then the test's entities are discarded and its
 * stretch of chunks unloaded.
 */
public final class GameTestRunner {
    /** Distance along x between the origins of two tests. */
    public static final int SPACING = 1024;
    /** Tick limit for a test whose data gives none. */
    public static final int DEFAULT_MAX_TICKS = 1200;

    private GameTestRunner() {
    }

    /** The outcome of one test. */
    public record Result(Identifier id, boolean passed, String message, int ticks) {
        @Override
        public String toString() {
            return id + " " + (passed ? "PASS" : "FAIL: " + message);
        }
    }

    /** Runs every test in order, handing each result to {@code listener} as it comes. */
    public static List<Result> runAll(MinecraftServer server, Map<Identifier, GameTestInstance> tests,
            Consumer<Result> listener) {
        List<Result> results = new ArrayList<>();
        int index = 0;
        for (Map.Entry<Identifier, GameTestInstance> entry : tests.entrySet()) {
            index++;
            BlockPos origin = new BlockPos(index * SPACING, 0, 0);
            Result result = run(server, entry.getKey(), entry.getValue(), origin);
            results.add(result);
            listener.accept(result);
        }
        return results;
    }

    /** Runs one test with its origin at {@code origin}. */
    public static Result run(MinecraftServer server, Identifier id, GameTestInstance test, BlockPos origin) {
        ServerLevel level = server.overworld();
        GameTestInfo info = new GameTestInfo(id, test, level, origin);
        GameTestHelper helper = new GameTestHelper(info);
        TestEnvironmentDefinition environment = test.info().environment() == null
                ? null : test.info().environment().value();
        try {
            Identifier structure = test.structure();
            if (structure != null && !structureExists(structure)) {
                info.fail("Missing structure template " + structure + " (data/" + structure.getNamespace() + "/structure/"
                        + structure.getPath() + ".nbt)");
                return new Result(id, false, info.getMessage(), 0);
            }
            if (environment != null) environment.setup(level);
            for (int i = 0; i < test.setupTicks(); i++) server.tickServer(() -> true);
            if (runStep(info, () -> test.run(helper))) info.stepSequences();
            while (!info.isDone()) {
                try {
                    server.tickServer(() -> true);
                } catch (Throwable e) {
                    info.fail("While ticking: " + describe(e));
                    break;
                }
                info.countTick();
                info.stepSequences();
                info.checkTimeout();
            }
        } catch (Throwable e) {
            info.fail(describe(e));
        } finally {
            try {
                if (environment != null) environment.teardown(level);
            } catch (Throwable ignored) {
                // a failing teardown must not hide the test's own outcome
            }
            cleanUp(info);
        }
        return new Result(id, info.hasPassed(), info.getMessage(), info.getTick());
    }

    /** Whether the test's structure template is on the classpath, where the data packs are read from. */
    private static boolean structureExists(Identifier structure) {
        String path = "data/" + structure.getNamespace() + "/structure/" + structure.getPath() + ".nbt";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = GameTestRunner.class.getClassLoader();
        return loader.getResource(path) != null;
    }

    /** Runs a step of the test; an exception fails the test. Returns whether the step completed. */
    static boolean runStep(GameTestInfo info, Runnable step) {
        try {
            step.run();
            return true;
        } catch (Throwable e) {
            info.fail(describe(e));
            return false;
        }
    }

    /** A failure's message: the assertion's own text, or the exception and where it was thrown. */
    static String describe(Throwable e) {
        if (e instanceof GameTestAssertException) return e.getMessage();
        StringBuilder out = new StringBuilder(e.toString());
        StackTraceElement[] trace = e.getStackTrace();
        if (trace.length > 0) out.append(" at ").append(trace[0]);
        for (StackTraceElement frame : trace) {
            if (frame.getClassName().startsWith("net.torrorel.") && frame != trace[0]) {
                out.append(" (from ").append(frame).append(")");
                break;
            }
        }
        return out.toString();
    }

    private static void cleanUp(GameTestInfo info) {
        for (Entity entity : info.getSpawned()) {
            try {
                entity.discard();
            } catch (Throwable ignored) {
                // already gone
            }
        }
        ServerLevel level = info.getLevel();
        int minX = info.getOrigin().getX() - SPACING / 2;
        int maxX = info.getOrigin().getX() + SPACING / 2;
        for (ChunkPos chunk : List.copyOf(level.loadedChunks())) {
            int middle = chunk.x() * 16 + 8;
            if (middle >= minX && middle < maxX) level.unloadChunk(chunk.x(), chunk.z());
        }
    }
}
