package net.torrorel.arcforge;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.gametest.framework.GameTestRunner;
import net.neoforged.fml.loading.GameTestMain;
import org.junit.jupiter.api.Test;

/** Runs the mod's registered game tests through the stand-in runner; fails naming each failure. */
class GameTestsTest {
    @Test
    void registeredGameTestsPass() {
        List<GameTestRunner.Result> results = GameTestMain.runAll(System.out);
        String failures = results.stream().filter(result -> !result.passed())
                .map(String::valueOf).collect(Collectors.joining("\n"));
        assertTrue(failures.isEmpty(), "Failing game tests:\n" + failures);
    }
}
