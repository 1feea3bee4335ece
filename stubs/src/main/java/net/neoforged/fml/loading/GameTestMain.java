// Stand-in for the game-test server launcher: boots the mod and runs every registered game test.
package net.neoforged.fml.loading;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;

/**
 * The game-test program: boots the mod, runs every test registered through
 * {@code RegisterGameTestsEvent} one at a time, prints each result and last {@code N passed, N failed}.
 * Arguments, if any, keep only the tests whose id contains one of them. Exits non-zero on a failure.
 */
public final class GameTestMain {
    private GameTestMain() {
    }

    public static void main(String[] args) {
        List<GameTestRunner.Result> results;
        try {
            results = runAll(System.out, args);
        } catch (RuntimeException | Error e) {
            System.out.println("The host failed to boot: " + e);
            e.printStackTrace();
            System.exit(2);
            return;
        }
        long failed = results.stream().filter(result -> !result.passed()).count();
        System.out.println((results.size() - failed) + " passed, " + failed + " failed");
        System.out.flush();
        System.exit(failed > 0 || results.isEmpty() ? 1 : 0);
    }

    /**
     * Boots (once) and runs the registered tests whose id contains one of {@code filters} (all when
     * none), printing each result to {@code out} as it comes; returns the results in run order.
     */
    public static List<GameTestRunner.Result> runAll(PrintStream out, String... filters) {
        MinecraftServer server = StandInHost.boot(false);
        Map<Identifier, GameTestInstance> tests = new LinkedHashMap<>();
        StandInHost.gameTests().forEach((id, test) -> {
            if (filters.length == 0 || List.of(filters).stream().anyMatch(filter -> id.toString().contains(filter))) {
                tests.put(id, test);
            }
        });
        if (tests.isEmpty()) out.println("No game tests registered" + (filters.length == 0 ? "" : " matching " + List.of(filters)));
        return GameTestRunner.runAll(server, tests, out::println);
    }
}
