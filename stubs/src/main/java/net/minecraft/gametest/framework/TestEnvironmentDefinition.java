// Stand-in for Minecraft's TestEnvironmentDefinition: world conditions set up around a game test.
package net.minecraft.gametest.framework;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;

/** Conditions applied to the level before a test and undone after it. */
public interface TestEnvironmentDefinition {
    default void setup(ServerLevel level) {
    }

    default void teardown(ServerLevel level) {
    }

    /** All of the given environments together; empty means the plain world. */
    record AllOf(List<Holder<TestEnvironmentDefinition>> definitions) implements TestEnvironmentDefinition {
        @Override
        public void setup(ServerLevel level) {
            for (Holder<TestEnvironmentDefinition> definition : definitions) definition.value().setup(level);
        }

        @Override
        public void teardown(ServerLevel level) {
            for (Holder<TestEnvironmentDefinition> definition : definitions.reversed()) definition.value().teardown(level);
        }
    }
}
