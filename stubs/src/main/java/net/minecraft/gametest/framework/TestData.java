// Stand-in for Minecraft's TestData: a game test's environment, structure and limits.
package net.minecraft.gametest.framework;

import net.minecraft.resources.Identifier;

/** What a test runs in and how long it may take. */
public record TestData<EnvironmentType>(EnvironmentType environment, Identifier structure, int maxTicks, int setupTicks,
        boolean required) {
}
