// Stand-in for Minecraft's GameTestInstance: one registered game test (its data and what it runs).
package net.minecraft.gametest.framework;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

/** A registered test: its {@link TestData} and the code that runs against a {@link GameTestHelper}. */
public abstract class GameTestInstance {
    private final TestData<Holder<TestEnvironmentDefinition>> info;

    protected GameTestInstance(TestData<Holder<TestEnvironmentDefinition>> info) {
        this.info = info;
    }

    /** Starts the test; it passes by {@code succeed()} or a sequence reaching {@code thenSucceed()}. */
    public abstract void run(GameTestHelper helper);

    public TestData<Holder<TestEnvironmentDefinition>> info() {
        return info;
    }

    public Holder<TestEnvironmentDefinition> batch() {
        return info.environment();
    }

    public Identifier structure() {
        return info.structure();
    }

    public int maxTicks() {
        return info.maxTicks();
    }

    public int setupTicks() {
        return info.setupTicks();
    }

    public boolean required() {
        return info.required();
    }
}
