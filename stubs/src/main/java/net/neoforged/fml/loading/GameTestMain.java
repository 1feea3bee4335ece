// Stand-in for the game-test server launcher: boots the mod and runs every registered game test.
package net.neoforged.fml.loading;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.resources.Identifier;

/** The game-test program: prints each result, then {@code N passed, N failed}; args filter test ids. */
public final class GameTestMain {
    private GameTestMain() {
    }

    public static void main(String[] args) {
        List<GameTestRunner.Result> results = runAll(System.out, args);
        long failed = results.stream().filter(result -> !result.passed()).count();
        System.out.println((results.size() - failed) + " passed, " + failed + " failed");
        System.out.flush();
        System.exit(failed > 0 ? 1 : 0);
    }

    /** Boots (once) and runs the matching tests, printing each result to {@code out}; returns the results. */
    public static List<GameTestRunner.Result> runAll(PrintStream out, String... filters) {
        StandInHost.boot(false);
        Map<Identifier, GameTestInstance> tests = new LinkedHashMap<>();
        StandInHost.gameTests().forEach((id, test) -> {
            if (filters.length == 0 || List.of(filters).stream().anyMatch(id.toString()::contains)) tests.put(id, test);
        });
        return GameTestRunner.runAll(StandInHost.server(), tests, out::println);
    }
}
