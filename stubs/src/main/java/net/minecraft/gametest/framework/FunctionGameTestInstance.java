// Stand-in for Minecraft's FunctionGameTestInstance: a game test whose body is a registered test function.
package net.minecraft.gametest.framework;

import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** Runs the {@code Consumer<GameTestHelper>} registered under {@code function} in the test-function registry. */
public class FunctionGameTestInstance extends GameTestInstance {
    private final ResourceKey<Consumer<GameTestHelper>> function;

    public FunctionGameTestInstance(ResourceKey<Consumer<GameTestHelper>> function,
            TestData<Holder<TestEnvironmentDefinition>> info) {
        super(info);
        this.function = function;
    }

    @Override
    public void run(GameTestHelper helper) {
        Consumer<GameTestHelper> body = BuiltInRegistries.TEST_FUNCTION.getValue(function);
        if (body == null) throw new GameTestAssertException("No test function " + function.identifier());
        body.accept(helper);
    }
}
