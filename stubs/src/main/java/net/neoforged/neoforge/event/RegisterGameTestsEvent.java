// Stand-in for NeoForge's RegisterGameTestsEvent: mod-bus event where mods register game-test environments and tests.
package net.neoforged.neoforge.event;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Collects the game tests and environments mods register. */
public class RegisterGameTestsEvent extends Event implements IModBusEvent {
    private final Map<Identifier, GameTestInstance> tests = new LinkedHashMap<>();

    /** An environment made of all the given definitions. */
    public Holder<TestEnvironmentDefinition> registerEnvironment(Identifier id, TestEnvironmentDefinition... definitions) {
        return Holder.direct(new TestEnvironmentDefinition.AllOf(List.of(definitions).stream()
                .<Holder<TestEnvironmentDefinition>>map(Holder::direct).toList()));
    }

    public void registerTest(Identifier id, GameTestInstance test) {
        if (tests.putIfAbsent(id, test) != null) throw new IllegalArgumentException("Duplicate game test " + id);
    }

    /** The registered tests, in registration order. */
    public Map<Identifier, GameTestInstance> getTests() {
        return tests;
    }
}
