// Stand-in for NeoForge's RegisterGameTestsEvent: mod-bus event where mods register game-test environments and tests.
package net.neoforged.neoforge.event;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Collects the game tests and environments mods register. */
public class RegisterGameTestsEvent extends Event implements IModBusEvent {
    private final Map<Identifier, Holder<TestEnvironmentDefinition>> environments = new LinkedHashMap<>();
    private final Map<Identifier, GameTestInstance> tests = new LinkedHashMap<>();

    /** Registers an environment made of all the given definitions. */
    public Holder<TestEnvironmentDefinition> registerEnvironment(Identifier id, TestEnvironmentDefinition... definitions) {
        TestEnvironmentDefinition environment = definitions.length == 1 ? definitions[0]
                : new TestEnvironmentDefinition.AllOf(Arrays.stream(definitions)
                        .<Holder<TestEnvironmentDefinition>>map(Holder::direct).toList());
        Holder<TestEnvironmentDefinition> holder = Holder.direct(environment);
        if (environments.putIfAbsent(id, holder) != null) {
            throw new IllegalArgumentException("Duplicate game-test environment " + id);
        }
        return holder;
    }

    public void registerTest(Identifier id, GameTestInstance test) {
        if (tests.putIfAbsent(id, test) != null) throw new IllegalArgumentException("Duplicate game test " + id);
    }

    public void registerTest(Identifier id,
            Function<TestData<Holder<TestEnvironmentDefinition>>, GameTestInstance> factory,
            TestData<Holder<TestEnvironmentDefinition>> data) {
        registerTest(id, factory.apply(data));
    }

    /** The registered tests by id, in registration order. */
    public Map<Identifier, GameTestInstance> getTests() {
        return Collections.unmodifiableMap(tests);
    }
}
