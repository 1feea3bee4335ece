// Stand-in for Minecraft's GameTestInstance: one registered game test (its data and what it runs).
package net.minecraft.gametest.framework;

import net.minecraft.core.Holder;

/** A registered test: its {@link TestData} and the code run against a {@link GameTestHelper}. */
public abstract class GameTestInstance {
    private final TestData<Holder<TestEnvironmentDefinition>> info;

    protected GameTestInstance(TestData<Holder<TestEnvironmentDefinition>> info) {
        this.info = info;
    }

    public abstract void run(GameTestHelper helper);

    public TestData<Holder<TestEnvironmentDefinition>> info() {
        return info;
    }
}
