// Stand-in for Minecraft's TestData: a game test's environment, structure and limits.
package net.minecraft.gametest.framework;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Rotation;

/**
 * What a test runs in and how long it may take: the environment, the structure template id, the
 * tick limit, the ticks to wait before starting, whether it must pass, and its rotation and attempts.
 */
public record TestData<EnvironmentType>(
        EnvironmentType environment,
        Identifier structure,
        int maxTicks,
        int setupTicks,
        boolean required,
        Rotation rotation,
        boolean manualOnly,
        int maxAttempts,
        int requiredSuccesses,
        boolean skyAccess) {

    public TestData(EnvironmentType environment, Identifier structure, int maxTicks, int setupTicks, boolean required) {
        this(environment, structure, maxTicks, setupTicks, required, Rotation.NONE, false, 1, 1, false);
    }

    public TestData(EnvironmentType environment, Identifier structure, int maxTicks, int setupTicks, boolean required,
            Rotation rotation) {
        this(environment, structure, maxTicks, setupTicks, required, rotation, false, 1, 1, false);
    }
}
